/*
 * Builds and parses the ping reply. Its 8-byte layout is the same as the request: version, type
 * and ping session id. Only the type value differs.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class PingMessage2 extends Message{

	public short sType = MessageType.sType_PingMessage2;
	byte[] dpData = new byte[8];
	int pingSessionId;
	
	public PingMessage2(int pingSessionId){
		
		this.pingSessionId = pingSessionId;
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		
		// This echoes the id from the request, so the sender can pair the reply with its ping.
		ByteIntSwitch.toByteArray(pingSessionId, dpData, 4);
		
		dp = new DatagramPacket(dpData, dpData.length);
		
	}
	
	public PingMessage2(DatagramPacket dp){
		
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		
		// The id is read at offset 4, the same position the sending constructor writes.
		pingSessionId = ByteIntSwitch.toInt(dpData, 4);
		
	}
	
	public int getPingSessionId() {
		return pingSessionId;
	}

	
}
