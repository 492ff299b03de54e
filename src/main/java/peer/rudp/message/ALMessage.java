/*
 * Encodes and decodes the ack list datagram: version, message type, a four-byte last-read value, a
 * one-byte count, then one four-byte sequence per acknowledged entry. The list constructor
 * serializes everything into a new DatagramPacket, and the packet constructor reads the fields
 * back out of the packet's buffer.
 */
package peer.rudp.message;

import java.net.DatagramPacket;
import java.util.ArrayList;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

/**
 * Ack List Message
 * 
 * All fields are required.
 * 
 * 0               1               2               3
 *  0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |         VERSION               |   Message Type    |  Last Read
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |Last Read(cont.)       | AL Sum| AL1 SEQUENCE      |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * | AL2 SEQUENCE   | ...          ...              | ALn SEQUENCE  |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+  
 * 
 */

public class ALMessage extends Message{
	ArrayList<Integer> ackList;
	byte[] dpData = null;
	int lastRead;
	public ALMessage(ArrayList ackList, int lastRead){
		this.ackList = ackList;
		this.lastRead = lastRead;

		// The size is 9 header bytes plus 4 per sequence, so three acks give 21 bytes. The count
		// is stored in the single byte at offset 8.
		dpData = new byte[9 + 4*(ackList.size())];
		sType = MessageType.sType_ALMessage;
		ByteShortSwitch.toByteArray(ver ,dpData ,0);
		ByteShortSwitch.toByteArray(sType ,dpData ,2);
		ByteIntSwitch.toByteArray(lastRead, dpData, 4);
		dpData[8] = (byte)ackList.size();
		for (int i=0;i<ackList.size();i++){
			// The list is raw, so each element must be an Integer or this cast throws.
			int sequence = (Integer)ackList.get(i);
			ByteIntSwitch.toByteArray(sequence ,dpData ,9 + 4*i);
		}
		dp = new DatagramPacket(dpData ,dpData.length);
	}
	public ArrayList getAckList(){
		return ackList;
	}
	public ALMessage(DatagramPacket dp){
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData ,0);
		sType = ByteShortSwitch.toShort(dpData ,2);
		lastRead = ByteIntSwitch.toInt(dpData, 4);
		// Takes the smaller of the count byte and the number of whole 4-byte entries after the
		// header. A count of 5 in a 21-byte buffer gives min(5, 3) = 3, and a negative count byte
		// yields no entries.
		int sum = Math.min(dpData[8], (dpData.length - 9) / 4);
		ackList = new ArrayList<>();
		int sequence;
		for(int i=0;i<sum;i++){
			sequence = ByteIntSwitch.toInt(dpData ,9 + 4*i);
			ackList.add(sequence);
		}
	}
	public int getLastRead(){
		return lastRead;
	}
}
