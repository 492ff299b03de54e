/*
 * Builds or parses a 24-byte packet holding a version, a message type, a source session id and a
 * 16-byte digest.
 */
package peer.dstdb.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class CastRemoveMessage extends Message{
	public short sType = MessageType.sType_DB_CastRemoveMessage;//2
	byte[] dpData = null;
	byte[] md = null;
	int sourceSessionId;

	/**
	 * Layout: version at 0, type at 2, session id at 4, and digest at 8 to 23; md must hold at
	 * least 16 bytes or the copy throws.
	 */
	public CastRemoveMessage( int sourceSessionId, byte[] md) {
		this.sourceSessionId = sourceSessionId;
		this.md = md;

		dpData = new byte[2+2+4+16];
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);

		ByteIntSwitch.toByteArray(sourceSessionId, dpData, 4);

		System.arraycopy(md, 0, dpData, 8, 16);

		dp = new DatagramPacket(dpData, dpData.length);
	}

	/**
	 * Reads the same fixed offsets the building constructor writes, taking the digest as a fresh
	 * 16-byte array.
	 */
	public CastRemoveMessage( DatagramPacket dp ) {
		this.dp = dp;
		dpData = dp.getData();

		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);

		sourceSessionId = ByteIntSwitch.toInt(dpData, 4);

		md = new byte[16];
		System.arraycopy(dpData, 8, md, 0, 16);
	}

	public int getsourceSessionId() {
		return this.sourceSessionId;
	}
	public byte[] getMd() {
		return this.md;
	}

}
