/*
 * Builds the four-byte close datagram holding only the version and the close message type. The
 * bytes are written into the array after the packet wraps it, and they still end up in the sent
 * data.
 */
package peer.rudp.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class CloseMessage extends Message{
	public short sType = MessageType.sType_CloseMessage;
		
	public CloseMessage(){
		byte[] dpData = new byte[4];
		
		dp = new DatagramPacket(dpData ,dpData.length);
		ByteShortSwitch.toByteArray(ver ,dpData ,0);
		ByteShortSwitch.toByteArray(sType ,dpData ,2);
	}
}
