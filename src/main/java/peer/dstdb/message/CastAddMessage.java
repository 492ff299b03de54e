/*
 * Announces that this node holds blocks of a file named by a 16-byte digest, or parses such an
 * announcement. The sending constructor builds the packet from the given digest, session id and
 * block info, plus this node's assist-node address and LAN address taken from Config. The parsing
 * constructor reads the same fields back, and only it fills the address fields the getters return.
 */
package peer.dstdb.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import peer.Config;
import peer.Message;
import peer.share.CacheFileInfo;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class CastAddMessage extends Message{
	public short sType = MessageType.sType_DB_CastAddMessage;//2
	int sourceSessionId = 0;//sourceNodeIdent
	byte[] dpData = null;

	byte[] md = null;
	short blockNum;

	InetAddress assistNodeIp;//4
	int assistNodePort;//4
	int assistSessionId;//4
	InetAddress lanIp;//4

	CacheFileInfo bi;//成员
	byte[] biByte;

	/**
	 * Layout: version at 0, type at 2, digest at 4 to 19, session at 20, assist IP at 24, assist
	 * port at 28, assist session at 32, LAN IP at 36, block-info length as a short at 40, and
	 * block info from 42, so the total is 42 plus that length.
	 */
	public CastAddMessage( byte[] md, int sourceSessionId,  CacheFileInfo bi) {
		dpData = new byte[16+2+2+4+4+4+4+4+2+bi.getByte().length];
		this.md = md;
		this.sourceSessionId = sourceSessionId;

		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		System.arraycopy(md, 0, dpData, 4, 16);
		ByteIntSwitch.toByteArray(sourceSessionId, dpData, 20);

		System.arraycopy(Config.assistNodeIp.getAddress(), 0, dpData, 24, 4);
		ByteIntSwitch.toByteArray(Config.assistNodePort,dpData,28);
		ByteIntSwitch.toByteArray(Config.assistSessionId,dpData,32);
		System.arraycopy(Config.lanIp.getAddress(), 0, dpData, 36, 4);

		ByteShortSwitch.toByteArray((short)(bi.getByte().length),dpData,40);
		System.arraycopy(bi.getByte(), 0, dpData, 42, bi.getByte().length);

		dp = new DatagramPacket(dpData, dpData.length);
	}

	public InetAddress getLanIp() {
		return this.lanIp;
	}

	public int getSourceSessionId() {
		return this.sourceSessionId;
	}
	public byte[] getMd() {
		return this.md;
	}

	public CacheFileInfo getBlockInfo() {
		return this.bi;
	}

	public InetAddress getAssistNodeIp() {
		return this.assistNodeIp;
	};//辅助节点地址
	public int getAssistNodePort() {
		return this.assistNodePort;
	};
	public int getAssistSessionId() {
		return this.assistSessionId;
	}

	public CastAddMessage( DatagramPacket dp ) {
		this.dp = dp;
		dpData = dp.getData();

		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		md = new byte[16];

		System.arraycopy(dpData, 4, md, 0, 16);

		sourceSessionId = ByteIntSwitch.toInt(dpData, 20);

		byte[] assistIpBytes = new byte[4];
		System.arraycopy(dpData, 24, assistIpBytes, 0, 4);
		try {
			assistNodeIp = InetAddress.getByAddress(assistIpBytes);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		assistNodePort = ByteIntSwitch.toInt(dpData, 28);
		assistSessionId = ByteIntSwitch.toInt(dpData, 32);

		byte[] lanIpBytes = new byte[4];
		System.arraycopy(dpData, 36, lanIpBytes, 0, 4);
		try {
			lanIp = InetAddress.getByAddress(lanIpBytes);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// The copy is clamped to the bytes actually received past offset 42: with 50 bytes
		// received and a stated length of 20, only 8 are copied, and a negative length copies
		// none.
		short biLength = ByteShortSwitch.toShort(dpData, 40);
		int available = Math.max(0, Math.min(dp.getLength(), dpData.length) - 42);
		int biLen = Math.max(0, Math.min(biLength, available));
		biByte = new byte[biLen];
		System.arraycopy(dpData, 42, biByte, 0, biLen);
		bi = new CacheFileInfo( biByte );
	}

}
