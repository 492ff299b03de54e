/*
 * Encodes and decodes the 16-byte datagram through which the assist node passes a ping session id
 * plus the IPv4 address and port to ping. AssistClient parses received copies and hands the three
 * fields to a ReversePingMessage3 send. A built packet has no destination, so one must be set
 * before sending.
 */
package peer.assist.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class ReversePingMessage2 extends Message {

	public ReversePingMessage2(int pingSessionId, InetAddress dstIp, int dstPort) {
		this.pingSessionId = pingSessionId;

		// Uses the same layout as ReverseConnTCPMessage2: header at 0–3, address at 4–7, port at
		// 8–11 and ping session id at 12–15.
		dpData = new byte[16];
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		System.arraycopy(dstIp.getAddress(), 0, dpData, 4, 4);
		ByteIntSwitch.toByteArray(dstPort, dpData, 4 + 4);
		ByteIntSwitch.toByteArray(pingSessionId, dpData, 4 + 4 + 4);

		dp = new DatagramPacket(dpData, dpData.length);
		//新生成的dp默认目标地址是null,因为这个信息当前不需要
	}

	public ReversePingMessage2(DatagramPacket dp) {
		this.dp = dp;
		dpData = dp.getData();
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		byte[] b = new byte[4];
		System.arraycopy(dpData, 4, b, 0, 4);
		try {
			dstIp = InetAddress.getByAddress(b);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		dstPort = ByteIntSwitch.toInt(dpData, 4 + 4);
		pingSessionId = ByteIntSwitch.toInt(dpData, 4 + 4 + 4);
	}

	public InetAddress getDstIp() {
		return dstIp;
	}

	public int getDstPort() {
		return dstPort;
	}

	public int getPingSessionId() {
		return pingSessionId;
	}

	public short sType = MessageType.sType_ReversePingMessage2;
	byte[] dpData;
	int pingSessionId;
	InetAddress dstIp;
	int dstPort;

}
