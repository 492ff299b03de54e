/*
 * Builds and parses the 12-byte reply that carries an S node address. The layout is the same as
 * the external-address reply: version, type, a 4-byte IPv4 address at offset 4 and a 4-byte port
 * at offset 8.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class GetSNodeMessage2 extends Message{

	public short sType = MessageType.sType_GetSNodeMessage2;
	byte[] dpData = new byte[12];
	
	InetAddress sIp;
	int sPort;
	
	/**
	 * 构造回复S节点地址的报文
	 * @param sIp S节点IP
	 * @param sPort S节点端口
	 */
	public GetSNodeMessage2(InetAddress sIp, int sPort){
		
		this.sIp = sIp;
		this.sPort = sPort;
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		
		// The address must supply at least four bytes, and only those four are sent.
		System.arraycopy(sIp.getAddress(), 0, dpData, 4, 4);
		ByteIntSwitch.toByteArray(sPort, dpData, 8);
		
		dp = new DatagramPacket(dpData, dpData.length);
		
	}

	public InetAddress getSIp() {
		return sIp;
	}

	public int getSPort() {
		return sPort;
	}
	
	public GetSNodeMessage2(DatagramPacket dp){
		
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		
		byte[] b = new byte[4];
		System.arraycopy(dpData, 4, b, 0, 4);
		// If the lookup fails, sIp stays null and the port is still parsed.
		try {
			sIp = InetAddress.getByAddress(b);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		sPort = ByteIntSwitch.toInt(dpData, 8);
	}
	
}
