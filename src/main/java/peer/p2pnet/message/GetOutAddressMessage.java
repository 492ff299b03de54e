/*
 * Builds the 4-byte request for this node's external address, with a header only and no body.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class GetOutAddressMessage extends Message{

	public short sType = MessageType.sType_getOutAddressMessage;
	/**
	 * The buffer holds only version and type, at offsets 0 and 2.
	 */
	byte[] dpData = new byte[4];
	
	/**
	 * 构造请求外网地址的报文，只有头
	 */
	public GetOutAddressMessage(){
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		
		dp = new DatagramPacket(dpData, dpData.length);
	}
	
}
