/*
 * The node exit message, an 8-byte packet made of version, type and a 4-byte session id. It can be
 * built for sending, with the id set later, or parsed from a received datagram.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

/**
 * 节点退出消息。该消息由节点自身触发，或者退出消息超时后，其他节点触发该消息
 *
 */
public class ExitMessage extends Message{

	public short sType = MessageType.sType_ExitMessage;
	/**
	 * The id starts at 0, so the packet carries 0 until setSessionId is called.
	 */
	int sessionId = 0;
	
	byte[] dpData = new byte[8];

	/**
	 * 构造需要发送出去的数据包
	 */
	public ExitMessage(){
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		ByteIntSwitch.toByteArray(sessionId, dpData, 4);
	
		dp = new DatagramPacket(dpData, dpData.length);
	}

	/**
	 * The packet built in the constructor wraps dpData. Rewriting bytes 4–7 here therefore updates
	 * what will be sent without building a new packet.
	 */
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
		ByteIntSwitch.toByteArray(this.sessionId, dpData, 4);
	}
	
	public int getSessionId() {
		return sessionId;
	}
	
	/**
	 * 解析接收到的数据报
	 * @param dp 接收到的原始数据
	 */
	public ExitMessage(DatagramPacket dp){
		// Parsing reads the same three fields at offsets 0, 2 and 4.
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		sessionId = ByteIntSwitch.toInt(dpData, 4);
		
	}

}
