/*
 * Request for another session's registered addresses: an 8-byte datagram of version, type and the
 * target's assist session id at offset 4. One constructor builds it for sending, and the other
 * parses a received packet.
 */
package peer.assist.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class OtherOutAddressMessage extends Message{
	public short sType = MessageType.sType_Assist_OtherOutAddressMessage;

	int assistSessionId = 0;
	byte[] dpData;
	
	public OtherOutAddressMessage(int assistSessionId){
		this.dpData = new byte[8];

		ByteShortSwitch.toByteArray(this.ver, this.dpData, 0);
		ByteShortSwitch.toByteArray(this.sType, this.dpData, 2);
		this.assistSessionId = assistSessionId;
		ByteIntSwitch.toByteArray(this.assistSessionId, this.dpData, 4);
		
		this.dp = new DatagramPacket(this.dpData, this.dpData.length);
	}

	/**
	 * Returns the target's session id, which the server looks up in its table. It is not the
	 * sender's own id.
	 */
	public int getSessionId() {
		return this.assistSessionId;
	}
	
	public OtherOutAddressMessage(DatagramPacket p){
		this.dp = p;
		this.dpData = p.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		
		this.assistSessionId = ByteIntSwitch.toInt(this.dpData,4);
	}
}
