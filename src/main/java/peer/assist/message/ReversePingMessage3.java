/*
 * Builds and parses the 8-byte reply that carries only a ping session id after the
 * version-and-type header.
 */
package peer.assist.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class ReversePingMessage3 extends Message {


	public ReversePingMessage3(int pingSessionId) {
		this.pingSessionId = pingSessionId;

		// Field initializers run before this body, so dpData is already the 8-byte array and sType
		// already holds the type constant; the id goes at bytes 4–7.
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		ByteIntSwitch.toByteArray(pingSessionId, dpData, 4);

		dp = new DatagramPacket(dpData, dpData.length);
	}

	public ReversePingMessage3(DatagramPacket dp) {
		this.dp = dp;
		dpData = dp.getData();
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		pingSessionId = ByteIntSwitch.toInt(dpData, 4);
	}

	public int getPingSessionId() {
		return pingSessionId;
	}

	public short sType = MessageType.sType_ReversePingMessage3;
	byte[] dpData = new byte[8];
	int pingSessionId;

}
