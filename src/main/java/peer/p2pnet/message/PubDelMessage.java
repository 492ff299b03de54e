/*
 * Builds and parses a fixed 24-byte datagram that carries a 16-byte md value. The layout is ver (2
 * bytes), sType (2 bytes), a 4-byte session id at offset 4, and md at offset 8. One constructor
 * encodes a packet for sending, taking the session id from Config.sessionId. The other decodes a
 * received packet into the fields.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Config;
import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class PubDelMessage extends Message {

	public short sType = MessageType.sType_PubDelMessage;
	int sessionId = 0;
	byte[] dpData = null;
	byte[] md = null;

	public PubDelMessage(byte[] md) {
		this.md = md;
		this.dpData = new byte[8 + 16];
		ByteShortSwitch.toByteArray(this.ver, this.dpData, 0);
		ByteShortSwitch.toByteArray(this.sType, this.dpData, 2);
		ByteIntSwitch.toByteArray(Config.sessionId, this.dpData, 4);
		// md must hold at least 16 bytes or arraycopy throws, and any bytes beyond the first 16
		// are dropped.
		System.arraycopy(md, 0, this.dpData, 8, 16);

		this.dp = new DatagramPacket(this.dpData, this.dpData.length);
	}

	public PubDelMessage(DatagramPacket dp) {
		this.dp = dp;
		this.dpData = dp.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		this.sessionId = ByteIntSwitch.toInt(this.dpData, 4);
		this.md = new byte[16];
		System.arraycopy(this.dpData, 8, this.md, 0, 16);
	}

	public int getSessionId() {
		return this.sessionId;
	}

	public byte[] getMd() {
		return md;
	}
}
