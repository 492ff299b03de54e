/*
 * Builds and parses a six-byte Mdf command 2: the two-byte command type followed by a four-byte
 * int length at offset 2, which getLength returns.
 */
package peer.rudp.command;

import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class GetMdfCOM2 extends Command{
	int length;
	
	public GetMdfCOM2(int i){
		length = i;
		data = new byte[6];
		commandType = CommandType.command_GetMdfCOM2;
		ByteShortSwitch.toByteArray(commandType ,data ,0);
		ByteIntSwitch.toByteArray(length ,data ,2);
	}
	public GetMdfCOM2(byte[] data){
		this.data = data;
		commandType = ByteShortSwitch.toShort(data ,0);
		length = ByteIntSwitch.toInt(data ,2);
	}
	public int getLength(){
		return length;
	}
}
