/*
 * Encodes and decodes the 16-byte datagram that carries a reverse TCP connection session id with a
 * target IPv4 address and port. One constructor packs the fields into a fresh buffer and wraps it
 * in a DatagramPacket with no destination. The other reads the same offsets back out of a received
 * packet for the getters.
 */
package peer.assist.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class ReverseConnTCPMessage2 extends Message {

	public ReverseConnTCPMessage2(int revConnTCPSessionId, InetAddress dstIp, int dstPort) {
		this.revConnTCPSessionId = revConnTCPSessionId;

		// Layout is bytes 0–1 version, 2–3 type, 4–7 address, 8–11 port and 12–15 session id, and
		// the parsing constructor reads exactly these offsets.
		dpData = new byte[16];
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		System.arraycopy(dstIp.getAddress(), 0, dpData, 4, 4);
		ByteIntSwitch.toByteArray(dstPort, dpData, 4 + 4);
		ByteIntSwitch.toByteArray(revConnTCPSessionId, dpData, 4 + 4 + 4);

		dp = new DatagramPacket(dpData, dpData.length);
		//新生成的dp默认目标地址是null,因为这个信息当前不需要
		new ReverseConnTCPMessage2(dp);
	}

	public ReverseConnTCPMessage2(DatagramPacket dp) {
		this.dp = dp;
		dpData = dp.getData();
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		byte[] b = new byte[4];
		System.arraycopy(dpData, 4, b, 0, 4);
		try {
			dstIp = InetAddress.getByAddress(b);
		} catch (UnknownHostException e) {
			// On failure the exception is only printed and dstIp stays null, so getDstIp then
			// returns null.
			e.printStackTrace();
		}
		dstPort = ByteIntSwitch.toInt(dpData, 4 + 4);
		revConnTCPSessionId = ByteIntSwitch.toInt(dpData, 4 + 4 + 4);
	}

	public InetAddress getDstIp() {
		return dstIp;
	}

	public int getDstPort() {
		return dstPort;
	}

	public int getRevConnTCPSessionId() {
		return revConnTCPSessionId;
	}

	public short sType = MessageType.sType_ReverseConnTCPMessage2;
	byte[] dpData;
	int revConnTCPSessionId;
	InetAddress dstIp;
	int dstPort;

}
