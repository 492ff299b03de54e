/*
 * Builds a 4-byte packet made of just the version and type header, used only for sending.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class DBSynMessage4 extends Message{
	
	public short sType = MessageType.sType_DBSynMessage4;
	
	//无消息体，只有头
	byte[] dpData = new byte[4];
	
	//构造协议
	public DBSynMessage4(){

		//构造发送包		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		
		dp = new DatagramPacket(dpData, dpData.length);
	}

}
