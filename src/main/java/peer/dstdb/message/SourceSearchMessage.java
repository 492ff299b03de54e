/*
 * Asks peers for sources of one block of a file, as a 22-byte packet. It holds the version, the
 * message type, a 16-byte digest at 4 and the block number as a short at 20. The parsing
 * constructor reads the same offsets back.
 */
package peer.dstdb.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class SourceSearchMessage extends Message{
	public short sType = MessageType.sType_DB_SourceSearchMessage;
	byte[] dpData = null;

	byte[] md = null;

	short blockNum;

	/**
	 * md must hold at least 16 bytes, and only the first 16 are sent.
	 */
	public SourceSearchMessage( byte[] md ,short blockNum) {
		this.md = md;
		this.blockNum = blockNum;

		dpData = new byte[2+2+16+2];
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		System.arraycopy(md, 0, dpData, 4, 16);
		ByteShortSwitch.toByteArray(blockNum, dpData, 20);

		dp = new DatagramPacket(dpData, dpData.length);
	}

	public SourceSearchMessage( DatagramPacket dp ) {
		this.dp = dp;
		dpData = dp.getData();

		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		md = new byte[16];
		blockNum = ByteShortSwitch.toShort(dpData, 20);

		System.arraycopy(dpData, 4, md, 0, 16);
	}

	public byte[] getMd() {
		return this.md;
	}

	public short getBlockNum() {
		return this.blockNum;
	}

}
