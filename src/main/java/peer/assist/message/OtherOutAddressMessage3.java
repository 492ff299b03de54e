/*
 * Four-byte error reply holding only the version and type. The server sends it when the requested
 * session id is not in the table.
 */
package peer.assist.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class OtherOutAddressMessage3 extends Message{
	public short sType = MessageType.sType_Assist_OtherOutAddressMessage4;
	

	public OtherOutAddressMessage3(){
		byte[] dpData = new byte[4];

		ByteShortSwitch.toByteArray(this.ver, dpData, 0);
		ByteShortSwitch.toByteArray(this.sType, dpData, 2);
		
		this.dp = new DatagramPacket(dpData, dpData.length);
	}
}
