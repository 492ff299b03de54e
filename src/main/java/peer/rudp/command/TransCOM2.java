/*
 * Builds and parses a six-byte transfer command 2 with a four-byte int after the two-byte type.
 * getLength returns that int, not the array size.
 */
package peer.rudp.command;

import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class TransCOM2 extends Command{
	int length = 0;
	
	public TransCOM2(int i){
		data = new byte[6]; 
		length = i;
		commandType = CommandType.command_TransCom2;
		ByteShortSwitch.toByteArray(commandType ,data  ,0);
		ByteIntSwitch.toByteArray(length, data, 2);
	}
	public TransCOM2(byte[] data){
		this.data = data;
		commandType = ByteShortSwitch.toShort(data ,0);
		length = ByteIntSwitch.toInt(data, 2);
	}
	
	public int getLength(){
		return length;
	}
}
