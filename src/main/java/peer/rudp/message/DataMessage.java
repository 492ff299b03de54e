/*
 * Builds and parses the data datagram: version, message type, four-byte sequence, two-byte length,
 * then a payload whose first two bytes are the tunnel id. Sending copies a slice of the caller's
 * buffer behind the tunnel id. Receiving reads the header and copies out the declared payload,
 * clamped to the bytes present after the 10-byte header.
 */
package peer.rudp.message;

import java.net.DatagramPacket;

import peer.Config;
import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

/**
 * All fields are required
 * 
 * 0               1               2               3
 *  0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |           VERSION             |  Message Type     |SEQUENCE ...
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |  ... SEQUENCE | Length        |                              |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+                               +
 * ~             DATA (include TUNNEL HEAD)                        ~
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * 
 */

public class DataMessage extends Message{
	short ver = Config.ver;
	short sType = MessageType.sType_DataMessage;
	int sequence = 0;
	short length = 0;
	byte[] data;
	byte[] dpData;

	public DataMessage(short tunnelId ,int sequence ,byte[] data ,int offset ,short length){
		this.sequence = sequence;
		this.length = (short) (length + 2);  //Here adds tunnelId's size
		
		this.data = new byte[this.length];
		// The payload goes to index 2, leaving room for the tunnel id written next.
		System.arraycopy(data ,offset ,this.data ,2 ,length); 
		
		ByteShortSwitch.toByteArray(tunnelId ,this.data ,0);
		
		// The buffer is this.length + 12, while the header and payload fill this.length + 10, so
		// the last two bytes stay zero. A 100-byte slice gives length 102 and a 114-byte packet.
		dpData = new byte[this.length + 12];
		ByteShortSwitch.toByteArray(ver ,dpData ,0);
		ByteShortSwitch.toByteArray(sType ,dpData ,2);
		ByteIntSwitch.toByteArray(this.sequence ,dpData ,4);
		ByteShortSwitch.toByteArray(this.length ,dpData ,8);
		
		System.arraycopy(this.data ,0 ,dpData ,10 ,this.length);
		
		dp = new DatagramPacket(dpData ,dpData.length);
	}
	
	public DataMessage(DatagramPacket dp){
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData ,0);
		sType = ByteShortSwitch.toShort(dpData ,2);
		sequence = ByteIntSwitch.toInt(dpData ,4);
		length = ByteShortSwitch.toShort(dpData ,8);
		// Clamps the declared length to the buffer after the header. A declared 300 in a 114-byte
		// buffer gives 104, and a negative value gives 0.
		length = (short)boundedLength(length ,dpData.length - 10);
		// On the receiving side, data includes the two tunnel id bytes, matching what the sender
		// counted in length.
		data = new byte[length];
		System.arraycopy(dpData ,10 ,data ,0 ,length);
	}
	
	private static int boundedLength(int length ,int available){
		return Math.max(0, Math.min(length, Math.max(0, available)));
	}
	
	public int getSequence(){
		return sequence;
	}
	public byte[] getData(){
		return data;
	}
	public int getLength(){
		return length;
	}
}
