/*
 * Builds and parses the 12-byte reply that carries an external address: version, type, a 4-byte
 * IPv4 address and a 4-byte port. The sender fills it from the given address and port. The
 * receiver reads them back and exposes them through the getters.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class GetOutAddressMessage2 extends Message{

	public short sType = MessageType.sType_getOutAddressMessage2;
	byte[] dpData = new byte[12];
	
	InetAddress outIp;
	int outPort;
	
	/**
	 * 构造回复外网地址的报文
	 * @param outIp 外网IP
	 * @param outPort 外网端口
	 */
	public GetOutAddressMessage2(InetAddress outIp, int outPort){
		
		this.outIp = outIp;
		this.outPort = outPort;
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		
		// Only the first four address bytes are written, the IPv4 form the parser rebuilds.
		System.arraycopy(outIp.getAddress(), 0, dpData, 4, 4);
		ByteIntSwitch.toByteArray(this.outPort, dpData, 8);
		
		dp = new DatagramPacket(dpData, dpData.length);
		
	}
	
	public GetOutAddressMessage2(DatagramPacket dp){
		
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		
		byte[] data = new byte[4];
		System.arraycopy(dpData, 4, data, 0, 4);
		// If the lookup fails, outIp stays null and the port is still read.
		try {
			outIp = InetAddress.getByAddress(data);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// The port is a 4-byte int at offset 8, so no 16-bit range is enforced here.
		outPort = ByteIntSwitch.toInt(dpData, 8);
	}

	public InetAddress getOutIp() {
		return outIp;
	}

	public int getOutPort() {
		return outPort;
	}
	
	
}
