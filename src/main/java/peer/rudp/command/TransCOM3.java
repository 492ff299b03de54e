/*
 * Builds transfer command 3, two bytes holding only its command type.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class TransCOM3 extends Command{
	public TransCOM3(){
		data = new byte[2];
		commandType = CommandType.command_TransCom3;
		ByteShortSwitch.toByteArray(commandType , data, 0);
	}
}
