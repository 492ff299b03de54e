/*
 * Builds and parses the 24-byte query sent after a failed join. It holds version, type, the local
 * session id and the 16-byte md of the Mdb involved. Parsing wraps the received md in a new Mdb.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Config;
import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;
import peer.tools.MessageType;

public class JoinDBFailMessage1 extends Message{

	public short sType = MessageType.sType_JoinDBFailMessage1;
	/**
	 * The sending constructor does not set this field, so getSessionId returns 0 on a built
	 * message.
	 */
	int sessionId = 0;
	byte[] dpData = null;
	Mdb mdb = null;
	
	/**
	 * 构造加入失败的询问报文，携带本节点sessionId和md
	 * @param mdb
	 */
	public JoinDBFailMessage1(Mdb mdb){
		
		this.mdb = mdb;
		dpData = new byte[24];
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		// The id comes from the node's own Config, not from this object's field.
		ByteIntSwitch.toByteArray(Config.sessionId, dpData, 4);
		
		// mdb.md must hold at least 16 bytes. These are copied to offsets 8–23.
		System.arraycopy(mdb.md, 0, dpData, 8, 16);
		
		dp = new DatagramPacket(dpData, dpData.length);
		
	}
	
	public JoinDBFailMessage1(DatagramPacket dp){
		
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		
		sessionId = ByteIntSwitch.toInt(dpData, 4);
		byte[] md = new byte[16];
		System.arraycopy(dpData, 8, md, 0, 16);
		mdb = new Mdb(md);
	}

	public int getSessionId() {
		return sessionId;
	}

	public Mdb getMdb() {
		return mdb;
	}

	

	
}
