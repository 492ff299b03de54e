/*
 * Builds a 4-byte header-only packet of version and type, answering a failed-join query.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class JoinDBFailMessage2 extends Message{

	public short sType = MessageType.sType_JoinDBFailMessage2;
	
	public JoinDBFailMessage2(){
		
		byte[] dpData = new byte[4];
		
		dp = new DatagramPacket(dpData, dpData.length);
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
	}

	
}
