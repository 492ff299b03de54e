/*
 * Uses the same 24-byte layout as CastGroupMessage under its own type: version and type as shorts,
 * the local Config.sessionId as an int at offset 4, then a 16-byte md at offset 8.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Config;
import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class CastGroupRandomMessage extends Message {
	public short sType=MessageType.sType_CastGroupRandomMessage;
	
	int sessionId=0;
	byte[] dpData=null;
	byte[] md=null;
	
	public CastGroupRandomMessage(byte[] md){
		this.md=md;
		dpData=new byte[2+2+4+16];
		
		ByteShortSwitch.toByteArray(ver,dpData,0);
		ByteShortSwitch.toByteArray(sType,dpData,2);
		ByteIntSwitch.toByteArray(Config.sessionId,dpData,4);
		// Copies exactly 16 bytes, so an md shorter than that makes arraycopy throw.
		System.arraycopy(md,0,dpData,8,16);
		dp=new DatagramPacket(dpData,dpData.length);
	}
	
	/**
	 * Parsing fills sessionId from the packet; on a sending instance getSessionId still returns 0.
	 */
	public CastGroupRandomMessage(DatagramPacket dp){
		this.dp=dp;
		
		dpData=dp.getData();
		
		ver=ByteShortSwitch.toShort(dpData,0);
		sType=ByteShortSwitch.toShort(dpData,2);
		sessionId=ByteIntSwitch.toInt(dpData,4);
		
		md=new byte[16];
		System.arraycopy(dpData,8,md,0,16);
	}
	public int getSessionId(){
		return sessionId;
	}
	public byte[] getMd(){
		return md;
	}
}
