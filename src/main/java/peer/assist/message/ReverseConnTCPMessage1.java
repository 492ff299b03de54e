/*
 * Request relayed through the assist server that asks client B to open a TCP connection. Its 20
 * bytes hold version (0), type (2), B's assist session id (4), the connection session id (8), a
 * target IPv4 (12) and a port (16). The server parses it, finds B by the assist session id, and
 * forwards the connection id and target to B in a ReverseConnTCPMessage2.
 */
package peer.assist.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class ReverseConnTCPMessage1 extends Message{
	public short sType = MessageType.sType_ReverseConnTCPMessage1;
	
	byte[] dpData;
	
	int assistSessionId;
	int revConnTCPSessionId;

	InetAddress dstIp;
	int dstPort;
	
	/**
	 * The argument order differs from the byte layout: revConnTCPSessionId is the first parameter
	 * but goes at offset 8, after assistSessionId at offset 4.
	 */
	public ReverseConnTCPMessage1(int revConnTCPSessionId, int assistSessionId, InetAddress dstIp, int dstPort){
		this.dpData = new byte[20];
		ByteShortSwitch.toByteArray(this.ver, this.dpData, 0);
		ByteShortSwitch.toByteArray(this.sType, this.dpData, 2);		
		
		ByteIntSwitch.toByteArray(assistSessionId, this.dpData, 4);
		ByteIntSwitch.toByteArray(revConnTCPSessionId, this.dpData, 8);
		System.arraycopy(dstIp.getAddress(), 0, this.dpData, 12, 4);
		ByteIntSwitch.toByteArray(dstPort, this.dpData, 16);
		
		this.dp = new DatagramPacket(this.dpData, this.dpData.length);
	}
	
	public ReverseConnTCPMessage1(DatagramPacket p){
		this.dp = p;
		this.dpData = p.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		
		this.assistSessionId = ByteIntSwitch.toInt(this.dpData, 4);
		this.revConnTCPSessionId = ByteIntSwitch.toInt(this.dpData, 8);
		byte[] b = new byte[4];
		System.arraycopy(this.dpData, 12, b, 0, 4);
		try {
			this.dstIp = InetAddress.getByAddress(b);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// The port is read as a full 4-byte int from offset 16, matching how it is written.
		this.dstPort = ByteIntSwitch.toInt(this.dpData, 16);
	}
	
	/**
	 * Returns the IPv4 parsed from offset 12, which the server passes on to B as the address to
	 * connect to.
	 */
	public InetAddress getDstAddress() {
		return this.dstIp;
	}

	public int getDstPort() {
		return this.dstPort;
	}

	public int getRevConnTCPSessionId() {
		return this.revConnTCPSessionId;
	}

	public int getAssistSessionId() {
		return this.assistSessionId;
	}
}
