/*
 * Builds and parses an eight-byte request naming one sequence number: version, message type, then
 * the four-byte sequence. Instances built for sending also record their connection and creation
 * time. equals and hashCode treat two requests as the same only when both creation time and
 * sequence match.
 */
package peer.rudp.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.rudp.ConnectionUDP;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class AskFillMessage extends Message{
	int sequence = 0;
	byte[] dpData = new byte[8];

	ConnectionUDP conn;
	
	public long creatTime = 0;
	
	public AskFillMessage(ConnectionUDP conn ,int sequence){
		this.conn = conn;
		this.sequence = sequence;
		sType = MessageType.sType_AskFillMessage;
		ByteShortSwitch.toByteArray(ver,dpData ,0);
		ByteShortSwitch.toByteArray(sType ,dpData ,2);
		ByteIntSwitch.toByteArray(sequence ,dpData ,4);
		dp = new DatagramPacket(dpData ,dpData.length);
		
		// Only this constructor sets creatTime, so parsed messages keep 0.
		creatTime = System.currentTimeMillis();
	}
	
	public AskFillMessage(DatagramPacket dp){
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData ,0);;
		sType = ByteShortSwitch.toShort(dpData ,2);
		sequence = ByteIntSwitch.toInt(dpData ,4);
	}
	

	public int getSequence(){
		return sequence;
	}
	long getCreatTime(){
		return creatTime;
	}
	
	public boolean equals(Object obj){
		AskFillMessage rm = (AskFillMessage)obj;
		if (creatTime == rm.creatTime && sequence == rm.sequence)
			return true;
		else 
			return false;
	}
	/**
	 * Hashes the decimal text of the sequence, so equal objects, which share a sequence, get equal
	 * hashes.
	 */
	public int hashCode(){
		return Long.toString(sequence).hashCode();
	}
}
