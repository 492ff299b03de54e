/*
 * Builds and parses a 12-byte datagram: ver and sType as shorts, an int session id at offset 4 and
 * an int event offset at offset 8. The sender writes the current Config.groupEventOffset into the
 * buffer, and the receiver stores that value in eventOffset.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Config;
import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class SLiveMessage extends Message {
	
	public short sType = MessageType.sType_SLiveMessage;
	int sessionId = 0;
	byte[] dpData = new byte[4 + 2 + 2 + 4];
	int eventOffset;
	public SLiveMessage() {
		super();
		ByteShortSwitch.toByteArray(ver, this.dpData, 0);
		ByteShortSwitch.toByteArray(sType, this.dpData, 2);
		ByteIntSwitch.toByteArray(this.sessionId, this.dpData, 4);
		ByteIntSwitch.toByteArray(Config.groupEventOffset, this.dpData, 8);
		this.dp = new DatagramPacket(dpData, dpData.length);
	}
	
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
		// Patches the session id into the packet's existing buffer, so call this before sending;
		// otherwise the id sent is 0.
		ByteIntSwitch.toByteArray(this.sessionId, this.dpData, 4);
	}
	
	public int getSessionId() {
		return this.sessionId;
	}
	
	public int getEventOffset(){
		return this.eventOffset;
	}
	
	public SLiveMessage(DatagramPacket dp) {
		super();
		this.dp = dp;
		this.dpData = dp.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		this.sessionId = ByteIntSwitch.toInt(this.dpData, 4);
		this.eventOffset = ByteIntSwitch.toInt(this.dpData, 8);
	}
}
