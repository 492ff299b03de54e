/*
 * Builds Mdf command 3, two bytes holding only its command type.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class GetMdfCOM3 extends Command{
	public GetMdfCOM3() {
		data = new byte[2];
		commandType = CommandType.command_GetMdfCOM3;
		ByteShortSwitch.toByteArray(commandType, data, 0);
	}

}
