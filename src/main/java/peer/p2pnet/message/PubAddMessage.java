/*
 * Builds and parses a publish message that announces an md and name. The layout is version (0),
 * type (2), session id (4), 16-byte md (8–23), name length (24), name bytes (26…), then a 4-byte
 * source session id right after the name. For a 3-byte name that gives 33 bytes, with the source
 * session id at 29. Each built message takes a source session id from the manager for its Mdb.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Config;
import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;
import peer.tools.MessageType;

/**
 * 节点发布消息-打包
 *
 */
public class PubAddMessage extends Message{

	public short sType = MessageType.sType_PubAddMessage;
	int sessionId = 0;
	byte[] dpData = null;
	
	byte[] md = null;
	String name;
	
	Mdb mdb;
	byte[] nameByte;
	short nameLength;
	
	//每一次发布消息到达服务器端都必须给一个SourceSessionId
	int sourceSessionId;
	
	public PubAddMessage(byte[] md, String name){
		
		this.md = md;
		this.name = name;
		mdb = new Mdb(md);
		
		// The manager gives an id for this Mdb, and it is carried at the end of the packet.
		sourceSessionId = Config.sourceSessionIdMange.getSessionId(mdb);
		
		// getBytes and the parser's new String both use the platform default charset, so both ends
		// must share it.
		nameByte = name.getBytes();
		nameLength = (short)nameByte.length;
		// The 30 fixed bytes are 26 of header, md and length, plus 4 for the source session id.
		dpData = new byte[30+nameByte.length];
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		ByteIntSwitch.toByteArray(sessionId, dpData, 4);
		
		System.arraycopy(md, 0, dpData, 8, 16);
		ByteShortSwitch.toByteArray(nameLength, dpData, 24);
		// The name length field is a short, so a name longer than Short.MAX_VALUE bytes would not
		// round-trip.
		System.arraycopy(nameByte, 0, dpData, 26, nameByte.length);
		
		ByteIntSwitch.toByteArray(sourceSessionId, dpData, (26+nameByte.length));
		
		dp = new DatagramPacket(dpData, dpData.length);
		
	}
	
	

	public int getSourceSessionId() {
		return sourceSessionId;
	}



	/**
	 * This overwrites bytes 4–7 of the buffer the packet already wraps.
	 */
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
		ByteIntSwitch.toByteArray(this.sessionId, dpData, 4);
	}
	
	public int getSessionId() {
		return sessionId;
	}

	public byte[] getMd() {
		return md;
	}

	public String getName() {
		return name;
	}



	/**
	 * 解析接收到的节点发布消息-拆包
	 * @param dp 接收到的原始数据
	 */
	public PubAddMessage(DatagramPacket dp){
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		sessionId = ByteIntSwitch.toInt(dpData, 4);
		
		md = new byte[16];
		System.arraycopy(dpData, 8, md, 0, 16);
		nameLength = ByteShortSwitch.toShort(dpData, 24);
		// The name may use at most the bytes between the 30 fixed ones and the received length.
		// For example, a length of 33 allows 3, so a claimed length of 10 is cut to 3. A length
		// under 30 allows 0.
		int maxNameLength = Math.min(Math.max(0, dp.getLength() - 30), Short.MAX_VALUE);
		if(nameLength < 0 || nameLength > maxNameLength){
			nameLength = (short)maxNameLength;
		}
		
		nameByte = new byte[nameLength];
		System.arraycopy(dpData, 26, nameByte, 0, nameLength);
		
		name = new String(nameByte);
		
		// The source session id is read from the four bytes right after the accepted name length.
		sourceSessionId = ByteIntSwitch.toInt(dpData, 26+nameLength);
	}

}
