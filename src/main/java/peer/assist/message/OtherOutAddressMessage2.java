/*
 * Reply carrying one session's registered addresses as 32 bytes. The layout is version (0), type
 * (2), public IPv4 (4), public UDP port (8), public TCP port (12), LAN IPv4 (16), LAN UDP port
 * (20), LAN TCP port (24) and net type (28). The server builds it from an AssistUser, and the
 * receiver parses it with the packet constructor and reads the getters.
 */
package peer.assist.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import peer.Config;
import peer.Message;
import peer.assist.AssistUser;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class OtherOutAddressMessage2 extends Message{
	public short sType = MessageType.sType_Assist_OtherOutAddressMessage2;
	

	InetAddress nIp;
	byte[] dpData = new byte[8];
	
	InetAddress outIp;	
	int outPortUDP;
	int outPortTCP;
	AssistUser au;
	
	InetAddress lanIp;
	int lanPortUDP;
	int lanPortTCP;
	
	int netType = Config.nodeType_PubNet;

	public OtherOutAddressMessage2(
			InetAddress outIp,	int outPortUDP, int outPortTCP,
			InetAddress lanIp,	int lanPortUDP,	int lanPortTCP,
			int netType
			){
		// The packet is backed by this local 32-byte array, not by the dpData field.
		byte[] dpData = new byte[32];

		ByteShortSwitch.toByteArray(this.ver, dpData, 0);
		ByteShortSwitch.toByteArray(this.sType, dpData, 2);

		// Only the first 4 bytes of the address are written, filling the slot at offsets 4 to 7
		// before the UDP port at 8.
		System.arraycopy(outIp.getAddress(),	0, dpData, 4,	4);
		ByteIntSwitch.toByteArray(outPortUDP,					dpData, 8);
		ByteIntSwitch.toByteArray(outPortTCP,					dpData, 12);

		System.arraycopy(lanIp.getAddress(),	0, dpData, 16,	4);
		ByteIntSwitch.toByteArray(lanPortUDP,					dpData, 20);
		ByteIntSwitch.toByteArray(lanPortTCP,					dpData, 24);
		
		ByteIntSwitch.toByteArray(netType,						dpData, 28);
		
		this.dp = new DatagramPacket(dpData, dpData.length);
	}


	public OtherOutAddressMessage2(DatagramPacket p){
		this.dp = p;
		this.dpData = p.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		// The same 4-byte scratch array is reused for the LAN address at offset 16, after the
		// public address has been built from it.
		byte[] b = new byte[4];
		System.arraycopy(this.dpData, 4, b, 0, 4);
		try {
			// getByAddress throws only for an illegal length, and this array is always 4 bytes, so
			// the catch is not reached here.
			this.outIp = InetAddress.getByAddress(b);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		this.outPortUDP = ByteIntSwitch.toInt(this.dpData, 8);
		this.outPortTCP = ByteIntSwitch.toInt(this.dpData, 12);

		System.arraycopy(this.dpData, 16, b, 0, 4);
		try {
			this.lanIp = InetAddress.getByAddress(b);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		this.lanPortUDP = ByteIntSwitch.toInt(this.dpData, 20);
		this.lanPortTCP = ByteIntSwitch.toInt(this.dpData, 24);
		
		// Net type is the last field, at offsets 28 to 31, so a packet shorter than 32 bytes
		// leaves it unfilled.
		this.netType = ByteIntSwitch.toInt(this.dpData, 28);
	}
	
	public InetAddress getOutIp() {
		return this.outIp;
	}
	public int getOutPortUDP() {
		return this.outPortUDP;
	}
	public int getOutPortTCP() {
		return this.outPortTCP;
	}
	public InetAddress getLanIp() {
		return this.lanIp;
	}
	public int getLanPortUDP() {
		return this.lanPortUDP;
	}
	public int getLanPortTCP() {
		return this.lanPortTCP;
	}


	public int getNetType() {
		return this.netType;
	}
}
