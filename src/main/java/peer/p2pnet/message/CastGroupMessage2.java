/*
 * Carries the member list of the group for an mdb. The sending constructor looks the group up in
 * the server-side Config.groupMange and packs version, type, the member count as a short and the
 * bytes from getMemberByte. The receiving constructor reads that count and turns each 8-byte entry
 * into a DBNode keyed by DBNodeIdent.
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

public class CastGroupMessage2 extends Message {
	
	public short sType=MessageType.sType_CastGroupMessage2;// 消息类型
	Group group;
	byte[] castMemberByte;
	short memberSum ;
	byte[] dpData;
	HashMap<DBNodeIdent, DBNode> castMemberTable;
	Mdb mdb;
	public CastGroupMessage2(Mdb mdb){
		this.mdb=mdb;
		group=Config.groupMange.getGroup(mdb);
		if(group!=null){
		// The count is cast to short, so it matches the table size only up to 32767 members.
		memberSum=(short)(group.castMemberTable.size());
		castMemberByte=group.getMemberByte();
		dpData = new byte[2 + 2 + 2+castMemberByte.length];

		}
		else{
			// With no group for this mdb, the packet is just the 6-byte header with a count of 0.
			memberSum=0;
			castMemberByte=new byte[0];
			dpData = new byte[2 + 2 + 2+castMemberByte.length];
		}
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);// 版本号
		ByteShortSwitch.toByteArray(sType, dpData, 2);// 消息类型
		ByteShortSwitch.toByteArray(memberSum, dpData, 4);// 成员总数
		System.arraycopy(castMemberByte, 0, dpData, 6, castMemberByte.length);// 消息内容
		dp = new DatagramPacket(dpData, dpData.length);
		
	}
	
	public CastGroupMessage2( DatagramPacket dp,Mdb mdb){
		this.mdb=mdb;
		 
		this.dp = dp;

		dpData = dp.getData();

		this.ver = ByteShortSwitch.toShort(dpData, 0);// 版本号

		this.sType = ByteShortSwitch.toShort(dpData, 2);// 消息类型

		 memberSum = ByteShortSwitch.toShort(dpData, 4);// 成员总数
		 castMemberTable = new HashMap<DBNodeIdent, DBNode>();
		 
		 // Bounded by the whole 8-byte entries that fit the buffer: a count of 5 with a 30-byte
		 // buffer gives min(5, (30-6)/8) = 3 members, and a negative count reads none.
		 int memberCount = Math.min(memberSum, (dpData.length - 6) / 8);
		 for (int i = 0; i <  memberCount; i++) {// 读取各成员节点信息

				byte[] ip2 = new byte[4];
				InetAddress ip = null;

				// Each entry is a 4-byte IPv4 address followed by a 4-byte int port.
				System.arraycopy(dpData, 6 + i * 8, ip2, 0, 4);
				try {
					ip = InetAddress.getByAddress(ip2);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				int DBServerPort =ByteIntSwitch.toInt(dpData, 6 + i * 8 + 4);

				DBNodeIdent ni = new DBNodeIdent(ip, DBServerPort);
				DBNode n = new DBNode(mdb, ip, DBServerPort);
				// An entry whose DBNodeIdent equals an earlier one replaces it in the map.
				castMemberTable.put(ni, n);
			}
	}
	
	/**
	 * Null on instances built for sending; only the parsing constructor fills the table.
	 */
	public HashMap<DBNodeIdent, DBNode> getCastMemberTable() {
		return castMemberTable;
	}
	
	

}
