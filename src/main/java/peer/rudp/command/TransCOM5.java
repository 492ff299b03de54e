/*
 * Builds transfer command 5, two bytes of command type. Its constructor is package-private, so
 * only this package can create one.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class TransCOM5 extends Command{
	TransCOM5(){
		data = new byte[2];
		commandType = CommandType.command_TransCom5;
		ByteShortSwitch.toByteArray(commandType , data ,0);
	}
}
