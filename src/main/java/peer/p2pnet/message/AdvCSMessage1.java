/*
 * Builds a four-byte request datagram holding only the version and the AdvCSMessage1 type, each
 * written as a short at offsets 0 and 2.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

//请求广告率、url
public class AdvCSMessage1 extends Message {
	public short sType=MessageType.sType_AdvCSMessage1;
	
	public AdvCSMessage1(){
		byte[] dpData=new byte[2+2];
		
		ByteShortSwitch.toByteArray(ver,dpData,0);
		ByteShortSwitch.toByteArray(sType,dpData,2);
		
		dp=new DatagramPacket(dpData,dpData.length);
	}
	

}
