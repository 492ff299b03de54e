/*
 * Builds a 4-byte datagram that holds only ver and sType, with no payload and no decoding
 * constructor.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class TimeSynMessage extends Message {
	
	public short sType = MessageType.sType_TimeSynMessage1;

	public TimeSynMessage() {
		super();
		byte[] dpData=new byte[4];
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		this.dp = new DatagramPacket(dpData, dpData.length);
	}

}
