/*
 * Builds GetDB command 3, two bytes holding only its command type.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class GetDBCOM3 extends Command{
	public GetDBCOM3() {
		data = new byte[2];
		commandType = CommandType.command_GetDBCOM3;
		ByteShortSwitch.toByteArray(commandType, data, 0);
	}

}
