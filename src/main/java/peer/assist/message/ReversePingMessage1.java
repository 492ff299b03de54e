/*
 * Builds and parses the 12-byte datagram that carries a ping session id and an assist session id
 * after the same version-and-type header as the other assist messages.
 */
package peer.assist.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class ReversePingMessage1 extends Message {

	/**
	 * 
	 * @param pingSessionId
	 * @param assistSessionId
	 */
	public ReversePingMessage1(int pingSessionId, int assistSessionId) {
		// Layout is bytes 0–1 version, 2–3 type, 4–7 assist session id and 8–11 ping session id,
		// so the assist id comes first even though it is the second argument.
		dpData = new byte[12];
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		ByteIntSwitch.toByteArray(assistSessionId, dpData, 4);
		ByteIntSwitch.toByteArray(pingSessionId, dpData, 4 + 4);

		dp = new DatagramPacket(dpData, dpData.length);
	}

	public ReversePingMessage1(DatagramPacket dp) {
		this.dp = dp;
		dpData = dp.getData();
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		assistSessionId = ByteIntSwitch.toInt(dpData, 4);
		pingSessionId = ByteIntSwitch.toInt(dpData, 4 + 4);
	}

	public int getPingSessionId() {
		return pingSessionId;
	}

	public int getAssistSessionId() {
		return assistSessionId;
	}

	public short sType = MessageType.sType_ReversePingMessage1;
	byte[] dpData;
	int assistSessionId;
	int pingSessionId;

}
