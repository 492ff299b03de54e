/*
 * Builds or parses a 20-byte query naming a file by its 16-byte digest: version at 0, message type
 * at 2, digest at 4. The parser wraps the copied digest in a new Mdb.
 */
package peer.dstdb.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;
import peer.tools.MessageType;

public class SourceSumMessage extends Message{
	public short sType = MessageType.sType_DB_SourceSumMessage1;
	byte[] dpData = null;

	Mdb mdb;

	/**
	 * mdb.md must hold at least 16 bytes, and only the first 16 are sent.
	 */
	public SourceSumMessage( Mdb mdb) {
		this.mdb = mdb;

		dpData = new byte[2+2+16];
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		System.arraycopy(mdb.md, 0, dpData, 4, 16);

		dp = new DatagramPacket(dpData, dpData.length);
	}

	public SourceSumMessage( DatagramPacket dp ) {
		this.dp = dp;
		dpData = dp.getData();

		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		byte[] md = new byte[16];

		System.arraycopy(dpData, 4, md, 0, 16);
		mdb = new Mdb( md );
	}


	public Mdb getMdb() {
		return this.mdb;
	}


}
