/*
 * Builds and parses an 8-byte ping: version, type and a 4-byte ping session id at offset 4. The id
 * lets a reply be matched to this request.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class PingMessage extends Message{

	public short sType = MessageType.sType_PingMessage;
	byte[] dpData = new byte[8];
	int pingSessionId;
	
	public PingMessage(int pingSessionId){
		
		this.pingSessionId = pingSessionId;
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		
		// The id goes at offset 4, where the parsing constructor reads it back.
		ByteIntSwitch.toByteArray(pingSessionId, dpData, 4);
		
		dp = new DatagramPacket(dpData, dpData.length);
		
	}
	
	public PingMessage(DatagramPacket dp){
		
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		
		// Only the first 8 bytes are read, so extra received bytes are ignored.
		pingSessionId = ByteIntSwitch.toInt(dpData, 4);
	}

	public int getPingSessionId() {
		return pingSessionId;
	}

}
