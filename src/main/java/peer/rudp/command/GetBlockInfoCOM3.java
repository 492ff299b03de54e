/*
 * Builds block info command 3, two bytes holding only its command type.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class GetBlockInfoCOM3 extends Command{
	public GetBlockInfoCOM3(){
		data = new byte[2];
		commandType = CommandType.command_QueryBlockInfo3;
		ByteShortSwitch.toByteArray(commandType ,data ,0);
	}
}
