/*
 * Builds a four-byte datagram of version and the CastGroupRandomMessage3 type only.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class CastGroupRandomMessage3 extends Message {
	public short sType=MessageType.sType_CastGroupRandomMessage3;
	
	public CastGroupRandomMessage3(){
		byte[] dpData=new byte[2+2];
		// The packet wraps dpData itself, so the writes below still end up in it.
		dp=new DatagramPacket(dpData,dpData.length);
		
		ByteShortSwitch.toByteArray(ver,dpData,0);
		ByteShortSwitch.toByteArray(sType,dpData,2);
	}
	

}
