/*
 * Builds and parses a 12-byte datagram: ver and sType as shorts, followed by a long holding the
 * sender's System.currentTimeMillis taken when the message is built.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteLongSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class TimeSynMessage2 extends Message {

	public short sType = MessageType.sType_TimeSynMessage2;
	byte[] dpData=new byte[4+8];
	long nowTime;
	public TimeSynMessage2() {
		super();
		ByteShortSwitch.toByteArray(ver, this.dpData, 0);
		ByteShortSwitch.toByteArray(this.sType, this.dpData, 2);
		ByteLongSwitch.toByteArray(System.currentTimeMillis(), this.dpData, 4);
		this.dp = new DatagramPacket(dpData, dpData.length);
	}
	
	public long getTime(){
		// nowTime is set only by the receiving constructor, so on a message built for sending this
		// returns 0.
		return this.nowTime;
	}
	
	public TimeSynMessage2(DatagramPacket dp) {
		super();
		this.dp = dp;
		this.dpData = dp.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		this.nowTime = ByteLongSwitch.toLong(this.dpData, 4);
	}
}
