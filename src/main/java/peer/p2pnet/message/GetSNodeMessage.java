/*
 * Builds the 8-byte request for an S node address: version, type and a 4-byte session id. This
 * class only sends, so it has no parsing constructor.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class GetSNodeMessage extends Message{
	
	public short sType = MessageType.sType_GetSNodeMessage;
	int sessionId = 0;
	byte[] dpData = new byte[8];
	
	/**
	 * 构造请求S节点地址的报文
	 */
	public GetSNodeMessage(){
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		ByteIntSwitch.toByteArray(sessionId, dpData, 4);
		
		dp = new DatagramPacket(dpData, dpData.length);
		
	}

	/**
	 * The constructor already wrote 0 at bytes 4–7, and this overwrites those bytes in the packet
	 * buffer.
	 */
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
		ByteIntSwitch.toByteArray(this.sessionId, dpData, 4);
	}
	
	public int getSessionId() {
		return sessionId;
	}
	
}
