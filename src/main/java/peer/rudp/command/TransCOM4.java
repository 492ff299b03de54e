/*
 * Builds transfer command 4, two bytes holding only its command type.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class TransCOM4 extends Command{
	public TransCOM4(){
		data = new byte[2];
		commandType = CommandType.command_TransCom4;
		ByteShortSwitch.toByteArray(commandType , data, 0);
	}
}
