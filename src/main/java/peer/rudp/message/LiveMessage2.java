/*
 * Builds and parses the four-byte second live message, which carries only the version and its own
 * message type. The packet constructor is package-private, so decoding happens only within this
 * package.
 */
package peer.rudp.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class LiveMessage2 extends Message{
	public short sType = MessageType.sType_RDP_LiveMessage2;
	byte[] dpData = new byte[4];
	
	public LiveMessage2(){
		ByteShortSwitch.toByteArray(ver ,dpData ,0);
		ByteShortSwitch.toByteArray(sType ,dpData ,2);
		
		dp = new DatagramPacket(dpData ,dpData.length);
	}
	
	LiveMessage2(DatagramPacket dp){
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData ,0);
		sType = ByteShortSwitch.toShort(dpData ,2);
	}
}
