/*
 * Four-byte keep-alive acknowledgement holding only the version and type, which the assist server
 * sends back to the sender.
 */
package peer.assist.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class LiveMessage2 extends Message {
	public short sType = MessageType.sType_Assist_LiveMessage2;
	
	public LiveMessage2(){
		byte[] dpData = new byte[4];
		this.dp = new DatagramPacket(dpData,dpData.length);
		
		ByteShortSwitch.toByteArray(this.ver, dpData, 0);
		ByteShortSwitch.toByteArray(this.sType, dpData, 2);		
	}
}
