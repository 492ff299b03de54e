/*
 * Builds and parses an 8-byte datagram made of ver, sType and an int session id at offset 4. The
 * id starts at 0 for a message built for sending.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class RegMessage2 extends Message {
	public short sType = MessageType.sType_RegMessage2;
	int sessionId = 0;
	byte[] dpData = new byte[4 + 2 + 2];

	public RegMessage2() {
		super();
		ByteShortSwitch.toByteArray(ver, this.dpData, 0);
		ByteShortSwitch.toByteArray(sType, this.dpData, 2);
		ByteIntSwitch.toByteArray(this.sessionId, this.dpData, 4);
		this.dp = new DatagramPacket(dpData, dpData.length);
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
		// Rewrites bytes 4 to 7 of the same array the packet wraps, so the id set here is the one
		// that gets sent.
		ByteIntSwitch.toByteArray(this.sessionId, this.dpData, 4);
	}

	public int getSessionId() {
		return this.sessionId;
	}

	public RegMessage2(DatagramPacket dp) {
		super();
		this.dp = dp;
		this.dpData = dp.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		this.sessionId = ByteIntSwitch.toInt(this.dpData, 4);
	}
}
