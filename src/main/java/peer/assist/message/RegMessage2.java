/*
 * Registration reply carrying the session id the assist server allocated: 8 bytes of version, type
 * and the id at offset 4. The server builds it with the id constructor, and the client reads it
 * back with the packet constructor.
 */
package peer.assist.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class RegMessage2 extends Message {
	public short sType = MessageType.sType_Assist_RegMessage2;
	int sessionId = 0;
	byte[] dpData;
	
	public int getSessionId() {
		return this.sessionId;
	}
	
	public RegMessage2(int sessionId){
		this.sessionId = sessionId;
		this.dpData = new byte[8];

		ByteShortSwitch.toByteArray(this.ver, this.dpData, 0);
		ByteShortSwitch.toByteArray(this.sType, this.dpData, 2);
		ByteIntSwitch.toByteArray(sessionId, this.dpData, 4);

		this.dp = new DatagramPacket(this.dpData, this.dpData.length);
	}
	
	/**
	 * Parsing fills the same three fields the building constructor writes, so getSessionId returns
	 * the allocated id.
	 */
	public RegMessage2(DatagramPacket p){
		this.dp = p;
		this.dpData = p.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		this.sessionId = ByteIntSwitch.toInt(this.dpData,4);
	}
}
