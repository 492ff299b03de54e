/*
 * Builds and parses the reply that carries a group's full member list. A reply includes the
 * group's current event offset, so the receiver can later ask only for changes after it. The
 * layout is version (2 bytes), type (2), event offset (4), member count (2), then 8-byte member
 * entries (IPv4 plus port). Parsing turns each entry into a DBNode bound to the caller's Mdb and
 * keys it by its DBNodeIdent in a HashMap.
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

public class DBSynMessage3 extends Message{
	
	Mdb mdb;
	public short sType = MessageType.sType_DBSynMessage3;	
	Group group;
	
	byte[] castMemberByte;
	short memberNum;
	
	byte[] dpData;
	
	//群运动成员信息
	HashMap<DBNodeIdent, DBNode> castMemberTable;
	
	/**
	 * This stays 0 when no group exists, so the receiver gets offset 0 and an empty list.
	 */
	int eventOffset = 0;

	//构造协议
	public DBSynMessage3(Mdb mdb){
		
		group = Config.groupMange.getGroup(mdb);
		if(group!=null){
			eventOffset = group.getEventOffset();
			// The table size is cast to short, so the count field matches the parser's 2-byte
			// read.
			memberNum = (short) group.castMemberTable.size();
			castMemberByte = group.getMemberByte();
			
			// The 10 header bytes are version, type, event offset and member count.
			dpData = new byte[10 + castMemberByte.length];
		}
		else {
			memberNum = 0;
			castMemberByte = new byte[0];
			
			dpData = new byte[10 + castMemberByte.length];
		}
		
		//构造发送包
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		
		ByteIntSwitch.toByteArray(eventOffset, dpData, 4);
		
		ByteShortSwitch.toByteArray(memberNum, dpData, 8);
		
		System.arraycopy(castMemberByte, 0, dpData, 10, castMemberByte.length);
		dp = new DatagramPacket(dpData, dpData.length);
	}

	//解析协议
	@SuppressWarnings("null")
	public DBSynMessage3(Mdb mdb, DatagramPacket dp){
		
		this.mdb = mdb;
		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		
		eventOffset = ByteIntSwitch.toInt(dpData, 4);
		
		memberNum = ByteShortSwitch.toShort(dpData, 8);
		
		castMemberTable = new HashMap<DBNodeIdent, DBNode>();
		
		// The loop stops at the declared count or at the last whole entry inside the received
		// length. For example, a count of 3 with length 26 reads i=0 (end 18) and i=1 (end 26),
		// then stops. A negative count gives no entries.
		for(int i=0; i<memberNum && 10 + i*8 + 8 <= dp.getLength(); i++){
			
			byte[] ip2 = new byte[4];
			InetAddress ip = null;
			System.arraycopy(dpData, 10 + i*8, ip2, 0, 4);
			// If the lookup fails, ip stays null and the entry is still stored with a null
			// address.
			try {
				ip = InetAddress.getByAddress(ip2);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			int DBServerPort = ByteIntSwitch.toInt(dpData, 10 + i*8 + 4);
			DBNodeIdent ni = new DBNodeIdent(ip, DBServerPort);
			DBNode n = new DBNode(mdb, ip, DBServerPort);
			// An entry whose key equals an earlier one replaces it in the map.
			castMemberTable.put(ni,n);
		}
	}
	
	public int getEventOffset() {
		return eventOffset;
	}

	public HashMap<DBNodeIdent, DBNode> getDBMemberTable(){
		return castMemberTable;
	}
	
}
