/*
 * Builds and parses a six-byte GetDB command 2 that carries a four-byte group data length right
 * after the two-byte command type. The byte-array constructor reads both back from offsets 0 and
 * 2.
 */
package peer.rudp.command;

import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class GetDBCOM2 extends Command{
	int groupDataLength;
	
	public GetDBCOM2(int i){
		groupDataLength = i;
		data = new byte[6];
		commandType = CommandType.command_GetDBCOM2;
		ByteShortSwitch.toByteArray(commandType ,data ,0);
		ByteIntSwitch.toByteArray(groupDataLength ,data ,2);
	}
	public GetDBCOM2(byte[] data){
		this.data = data;
		commandType = ByteShortSwitch.toShort(data ,0);
		groupDataLength = ByteIntSwitch.toInt(data ,2);
	}
	public int getGroupDataLength(){
		return groupDataLength;
	}
}
