/*
 * Builds or parses an 8-byte packet holding a version, a message type and a source session id.
 */
package peer.dstdb.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class CastAddMessage2 extends Message{
	public short sType = MessageType.sType_DB_CastAddMessage2;//2
	int sourceSessionId;
	byte[] dpData = null;

	/**
	 * The session id goes at offset 4, where the parsing constructor reads it back, so both sides
	 * must keep this layout in step.
	 */
	public CastAddMessage2( int sourceSessionId ) {
		this.sourceSessionId = sourceSessionId;
		byte[] dpData = new byte[2+2+4];

		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		ByteIntSwitch.toByteArray(sourceSessionId, dpData, 4);

		dp = new DatagramPacket(dpData, dpData.length);
	}

	public int getSourceSessionId() {
		return this.sourceSessionId;
	}

	public CastAddMessage2( DatagramPacket dp ) {
		this.dp = dp;
		dpData = dp.getData();

		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		sourceSessionId = ByteIntSwitch.toInt(dpData, 4);
	}

}
