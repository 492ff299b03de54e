/*
 * Encodes a group's member list into a datagram and decodes it back into a table of DBNode
 * entries. The layout is ver (2 bytes), sType (2 bytes), a short member count at offset 4, then 8
 * bytes per member: a 4-byte IPv4 address followed by a 4-byte port. The sending constructor looks
 * the group up in the shared server Config. The receiving constructor needs the Mdb so it can pass
 * it to each DBNode it creates.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import peer.Message;
import peer.p2pnet.DBNode;
import peer.p2pnet.DBNodeIdent;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;
import peer.tools.MessageType;

import server.Config;
import server.Group;

public class PubDelMessage2 extends Message {
	public short sType = MessageType.sType_PubDelMessage2;
	Group group;
	byte[] castMemberByte;
	short memberNum;
	byte[] dpData;
	HashMap<DBNodeIdent, DBNode> castMemberTable;

	// 封包
	public PubDelMessage2(Mdb mdb) {
		this.group = Config.groupMange.getGroup(mdb);
		if (this.group != null) {
			this.memberNum = (short) this.group.castMemberTable.size();
			this.castMemberByte = this.group.getMemberByte();
			this.dpData = new byte[4 + 2 + this.castMemberByte.length];
		} else {// 如果组不存在则发成员为0的组
			// An unknown group still yields a valid 6-byte packet whose count is 0, so the
			// receiver builds an empty table.
			this.memberNum = 0;
			this.castMemberByte = new byte[0];
			this.dpData = new byte[4 + 2 + this.castMemberByte.length];
		}

		//ver
		ByteShortSwitch.toByteArray(this.ver, this.dpData, 0);
		//sType
		ByteShortSwitch.toByteArray(this.sType, this.dpData, 2);
		ByteShortSwitch.toByteArray(this.memberNum, this.dpData, 4);
		System.arraycopy(this.castMemberByte, 0, this.dpData, 4 + 2,
				this.castMemberByte.length);
		this.dp = new DatagramPacket(this.dpData, this.dpData.length);
	}

	// 解包
	public PubDelMessage2(DatagramPacket dp, Mdb mdb) {
		this.dp = dp;
		this.dpData = dp.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		this.memberNum = ByteShortSwitch.toShort(this.dpData, 4);
		this.castMemberTable = new HashMap<DBNodeIdent, DBNode>();
		// dpData is the packet's whole backing array. The loop is capped by how many 8-byte
		// records fit after the 6-byte header: a 30-byte buffer allows 3 members even if memberNum
		// says 5. A negative memberNum skips the loop entirely.
		int maxMembers = (this.dpData.length - (4 + 2)) / 8;
		for (int i = 0; i < this.memberNum && i < maxMembers; i++) {

			byte[] ip2 = new byte[4];
			InetAddress ip = null;
			System.arraycopy(this.dpData, 4 + 2 + i * 8, ip2, 0, 4);
			try {
				ip = InetAddress.getByAddress(ip2);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			int DBServerPort = ByteIntSwitch.toInt(this.dpData, 4 + 2 + i * 8
					+ 4);

			DBNodeIdent ni = new DBNodeIdent(ip, DBServerPort);
			DBNode n = new DBNode(mdb, ip, DBServerPort);
			this.castMemberTable.put(ni, n);
		}

	}

	public HashMap<DBNodeIdent, DBNode> getCastMemberTable() {
		return this.castMemberTable;
	}
}
