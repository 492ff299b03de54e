/*
 * Builds a 4-byte packet of just version and type, sent to tell a replaced node to exit.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

/**
 * 告知被顶替的节点退出
 *
 */
public class ExitMessage2 extends Message{
	
	public short sType = MessageType.sType_ExitMessage2;
	
	public ExitMessage2(){
		
		byte[] dpData = new byte[4];
		// The packet is built before the header is written, which works because it wraps the same
		// array.
		dp = new DatagramPacket(dpData, dpData.length);
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
	}

}
