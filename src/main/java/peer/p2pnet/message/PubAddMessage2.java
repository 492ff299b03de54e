/*
 * Builds and parses the reply to a publish message, carrying the group's member list. The layout
 * is version, type, a 2-byte member count at offset 4, then 8-byte entries (IPv4 plus port) from
 * offset 6. Parsing fills a HashMap of DBNodeIdent to DBNode, each node bound to the caller's Mdb.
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

public class PubAddMessage2 extends Message{

	public short sType = MessageType.sType_PubAddMessage2;
	
	Group group;
	
	byte[] castMemberByte;
	short memberNum;
	
	byte[] dpData;
	
	//群运动成员信息
	HashMap<DBNodeIdent, DBNode> castMemberTable;
	
	//构造协议
	public PubAddMessage2(Mdb mdb){
		
		// A group must exist for this Mdb, because it is dereferenced just below without a null
		// check.
		group = Config.groupMange.getGroup(mdb);

		memberNum = (short) group.castMemberTable.size();
		castMemberByte = group.getMemberByte();
		
		// The 6 header bytes are version, type and member count.
		dpData = new byte[6 + castMemberByte.length];
		
		//构造发送包
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		
		ByteShortSwitch.toByteArray(memberNum, dpData, 4);

		System.arraycopy(castMemberByte, 0, dpData, 6, castMemberByte.length);
		dp = new DatagramPacket(dpData, dpData.length);
	}

	//解析协议
	@SuppressWarnings("null")
	public PubAddMessage2(DatagramPacket dp, Mdb mdb){
		
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		
		memberNum = ByteShortSwitch.toShort(dpData, 4);
		
		castMemberTable = new HashMap<DBNodeIdent, DBNode>();
		
		// Entries are read only while a whole 8-byte entry fits. For example, a count of 2 with
		// length 14 reads i=0 (end 14) and stops at i=1 (end 22). A negative count reads none.
		for(int i=0; i<memberNum && 6 + i*8 + 8 <= dp.getLength(); i++){
			
			byte[] ip2 = new byte[4];
			InetAddress ip = null;
			System.arraycopy(dpData, 6 + i*8, ip2, 0, 4);
			try {
				// A failed lookup leaves ip null, and the node is still added.
				ip = InetAddress.getByAddress(ip2);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			int DBServerPort = ByteIntSwitch.toInt(dpData, 6 + i*8 + 4);
			DBNodeIdent ni = new DBNodeIdent(ip, DBServerPort);
			DBNode n = new DBNode(mdb, ip, DBServerPort);
			castMemberTable.put(ni,n);
		}
	}
	
	public HashMap<DBNodeIdent, DBNode> getCastMemberTable(){
		return castMemberTable;
	}
	
}
