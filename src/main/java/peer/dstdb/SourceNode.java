/*
 * Describes one group member holding part of a file: its session, the assist-node address used to
 * reach it, its outside address, and a CacheFileInfo of the blocks it has. It converts to and from
 * a byte array made of a fixed 28-byte header followed by the CacheFileInfo bytes. addFrag records
 * a new block range and refreshes updateTime.
 */
package peer.dstdb;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.BitSet;

import peer.Config;
import peer.share.CacheFileInfo;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteLongSwitch;

//组成员，多个组成分散式数据库
public class SourceNode {
	int  sourceSessionId;
	InetAddress assistNodeIp;//辅助节点地址，拔必须要有辅助节点
	int assistNodePort;
	int assistSessionId;
	public BitSet blockBit = new BitSet();
	int blockSum;

	CacheFileInfo cfi;

	/**
	 * Set from Config.getVTime at creation and again by update, while the byte-array constructor
	 * overwrites it with the time stored in the data.
	 */
	long updateTime = Config.getVTime();
	InetAddress lanIp;
	InetAddress outIp;

	SourceNode(int sourceSessionId, InetAddress assistNodeIp,int assistNodePort,int assistSessionId
			,InetAddress outIp, InetAddress lanIp) {
		this.sourceSessionId = sourceSessionId;
		this.assistNodeIp = assistNodeIp;
		this.assistNodePort = assistNodePort;
		this.assistSessionId = assistSessionId;
		this.lanIp = lanIp;
		this.outIp = outIp;

		cfi = new CacheFileInfo();
		blockBit = new BitSet(blockSum);//记录在文件的哪部分
	}

	/**
	 * Reads updateTime at 0 (8 bytes), sourceSessionId at 8, assist IP at 12, assist port at 16,
	 * assist session at 20 and outside IP at 24, then everything from 28 on as CacheFileInfo, so a
	 * 40-byte array yields 12 block-info bytes.
	 */
	SourceNode(byte[] data) throws UnknownHostException {
		sourceSessionId = ByteIntSwitch.toInt(data, 8);
		updateTime = ByteLongSwitch.toLong(data, 0);

		byte[] assistIpBytes = new byte[4];
		System.arraycopy(data, 12, assistIpBytes, 0, 4);
		assistNodeIp = InetAddress.getByAddress( assistIpBytes );
		assistNodePort = ByteIntSwitch.toInt(data, 16);
		assistSessionId = ByteIntSwitch.toInt(data, 20);

		byte[] outIpBytes = new byte[4];
		System.arraycopy(data, 24, outIpBytes, 0, 4);
		outIp = InetAddress.getByAddress( outIpBytes );

		byte[] cfb = new byte[data.length-16-8-4];
		System.arraycopy(data, 28, cfb, 0, cfb.length);
		cfi = new CacheFileInfo(cfb);
	}

	/**
	 * Writes the same layout the byte-array constructor reads, giving 28 plus the block-info
	 * length; both IPs must be 4-byte IPv4 addresses for the fixed copies.
	 */
	byte[] getByte() {
		byte[] cfb = cfi.getByte();

		byte[] data = new byte[16+cfb.length+8+4];

		ByteLongSwitch.toByteArray(updateTime, data, 0);
		ByteIntSwitch.toByteArray(sourceSessionId, data, 8);
		System.arraycopy(assistNodeIp.getAddress(), 0, data, 12, 4);
		ByteIntSwitch.toByteArray(assistNodePort, data, 16);
		ByteIntSwitch.toByteArray(assistSessionId, data, 20);

		System.arraycopy(outIp.getAddress(),0, data, 24, 4);
		System.arraycopy(cfb, 0, data, 28, cfb.length);
		return data;
	}

	CacheFileInfo getCancheFileInfo() {
		return this.cfi;
	}

	void addFrag( int offset, int length ) {
		this.cfi.setBlock( offset, length );
		this.update();
	}
	boolean containsBlock(int blockNum) {
		return this.cfi.containsBlock(blockNum);
	}
	void update() {
		this.updateTime = Config.getVTime();
	}
}
