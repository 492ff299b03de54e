/*
 * Answers a source search. The sender looks up this node's SourceGroup for the digest and appends
 * the bytes it returns for the requested block and address. The receiver turns the reply into a
 * map keyed by SourceNodeIdent. Both sides share a header of version, type, digest at 4 and block
 * number at 20.
 */
package peer.dstdb.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import peer.Message;
import peer.dstdb.DBConfig;
import peer.dstdb.SourceGroup;
import peer.p2pnet.SourceNode;
import peer.p2pnet.SourceNodeIdent;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;
import peer.tools.MessageType;

//回复SourceSearchMessage
public class SourceSearchMessage2 extends Message{
	public short sType = MessageType.sType_DB_SourceSearchMessage2;
	byte[] dpData = null;

	Mdb mdb;
	short blockNum;
	short sourceSum;
	HashMap<SourceNodeIdent,SourceNode> sourceNodeMember;
	byte[] sourceByte;

	public SourceSearchMessage2( Mdb mdb, short blockNum, InetAddress gIp ) {


		this.mdb = mdb;
		this.blockNum = blockNum;

		// A group for mdb must already be registered with the manager in DBConfig, and the bytes
		// it returns are copied unchanged from offset 22.
		SourceGroup sg = DBConfig.sourceGroupMange.getSourceGroup( mdb );
		sourceByte = sg.getSourceGroupByte(blockNum, gIp);

		dpData = new byte[2+2+16+2+2+sourceByte.length];
		//这里没有sourceByte的长度
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		System.arraycopy(mdb.md, 0, dpData, 4, 16);
		ByteShortSwitch.toByteArray(blockNum, dpData, 20);

		System.arraycopy(sourceByte, 0, dpData, 22, sourceByte.length);

		dp = new DatagramPacket(dpData, dpData.length);
	}

	public SourceSearchMessage2( DatagramPacket dp ) {
		this.dp = dp;
		dpData = dp.getData();

		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		byte[] md = new byte[16];

		System.arraycopy(dpData, 4, md, 0, 16);
		mdb = new Mdb( md );

		blockNum = ByteShortSwitch.toShort(dpData, 20);
		sourceSum = ByteShortSwitch.toShort(dpData, 22);

		// sourceSum, read at 22, is clamped to the 12-byte entries that fit in what was received
		// after offset 24: 60 bytes received leaves 36, so at most 3 entries, and a negative count
		// becomes 0.
		int available = Math.min(dp.getLength(), dpData.length) - 24;
		int maxSum = available > 0 ? available / 12 : 0;
		if (sourceSum < 0) {
			sourceSum = 0;
		} else if (sourceSum > maxSum) {
			sourceSum = (short) maxSum;
		}

		this.sourceNodeMember = new HashMap<>( sourceSum );

		// 每个节点12字节：辅助节点IP、端口、会话ID
		for(int i=0 ; i < sourceSum ; i++ ) {
			byte[] assistIpBytes = new byte[4];
			System.arraycopy(dpData, 24+(12*i), assistIpBytes, 0, 4);

			InetAddress assistNodeIp = null;

			try {
				assistNodeIp = InetAddress.getByAddress(assistIpBytes);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			// These offsets work out to 28+12i and 32+12i, the port and session id that follow
			// each entry's IP at 24+12i.
			int assistNodePort = ByteIntSwitch.toInt(dpData, 6+(12*i)+4+18);
			int assistSessionId = ByteIntSwitch.toInt(dpData, 6+(12*i)+8+18);

			SourceNodeIdent sni = new SourceNodeIdent( assistSessionId, assistNodeIp, assistNodePort );


			// Only the key carries data, and every value stored is null.
			this.sourceNodeMember.put(sni, null);
		}
	}

	public HashMap<SourceNodeIdent,SourceNode> getSourceMember() {
		return this.sourceNodeMember;
	}

	public Mdb getMdb() {
		return this.mdb;
	}

	public short getBlockNum() {
		return this.blockNum;
	}


}
