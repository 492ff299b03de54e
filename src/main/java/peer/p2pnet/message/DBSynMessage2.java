/*
 * Builds and parses the datagram that carries group membership changes after a given event offset.
 * The sending constructor looks up the group for an Mdb and copies its change-event bytes behind a
 * 4-byte header made of version and type. The parsing constructor reads these fields from the
 * body: a 4-byte event offset, then a 1-byte join count with 8-byte entries, then a 1-byte quit
 * count with 8-byte entries. Each entry is a 4-byte IPv4 address followed by a 4-byte port.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import peer.Message;
import peer.p2pnet.DBNodeIdent;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;
import peer.tools.MessageType;

import server.Config;
import server.Group;

public class DBSynMessage2 extends Message{

	public short sType = MessageType.sType_DBSynMessage2;	
	Mdb mdb;
	int eventOffset;
	int eventOffset2;
	
	byte[] dpData;
	short eventByteLength;
	
	DBNodeIdent[] joinDBNode;
	DBNodeIdent[] quitDBNode;

	//构造协议
	public DBSynMessage2(Mdb mdb, int eventOffset2){
		this.mdb = mdb;
		this.eventOffset2 = eventOffset2;
		
		// The group may be missing. The fallback below is six zero bytes, which parse back as
		// offset 0 with no joins and no quits.
		Group group = Config.groupMange.getGroup(mdb);
		// With no group, no events and offset 0, so the node asks for the full list next time.
		byte[] eventByte = group != null ? group.getMemberChangeEventByte(eventOffset2) : new byte[4 + 1 + 1];

		dpData = new byte[4 + eventByte.length];
		// The length is kept as a short here and is not written into the packet.
		eventByteLength = (short)(eventByte.length);
		
		//构造发送包
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		
		// The event bytes start right after the 4-byte version/type header, so the event offset
		// sits at byte 4, where the parser reads it.
		System.arraycopy(eventByte, 0, dpData, 4, eventByte.length);
		dp = new DatagramPacket(dpData, dpData.length);
	}
	
	//解析协议
	public DBSynMessage2(DatagramPacket dp) throws UnknownHostException{

		this.dp = dp;
		dpData = dp.getData();
		
		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);
		
		int offset = 4;
		// The offset is read without checking the received length, so the body must hold at least
		// these four bytes.
		eventOffset = ByteIntSwitch.toInt(dpData, 4);
		offset = offset + 4;
		
		
		// The count byte is read unsigned, then capped by how many whole 8-byte entries fit after
		// it. For example, a length of 20 gives (20-8-1)/8 = 1, so a count byte of 5 yields one
		// entry. If the count byte itself lies beyond the received length, the count is 0.
		int joinDBNum = offset < dp.getLength() ? Math.min(dpData[offset] & 0xFF, (dp.getLength() - offset - 1) / 8) : 0;
		offset = offset + 1;
		joinDBNode = new DBNodeIdent[joinDBNum];
		for(int i=0; i< joinDBNum;i++){
			byte[] ipb = new byte[4];
			System.arraycopy(dpData, offset, ipb, 0, 4);
			// A 4-byte array always gives an IPv4 address, so the declared UnknownHostException
			// does not arise here.
			InetAddress ip = InetAddress.getByAddress(ipb);
			offset = offset + 4;
			int port = ByteIntSwitch.toInt(dpData, offset);
			joinDBNode[i] = new DBNodeIdent(ip,port);
			offset = offset + 4;
		}
		
		// The same cap applies to quit entries. The offset has already moved past the join count
		// byte, even when that count was 0.
		int quitDBNum = offset < dp.getLength() ? Math.min(dpData[offset] & 0xFF, (dp.getLength() - offset - 1) / 8) : 0;
		offset = offset + 1;
		quitDBNode = new DBNodeIdent[quitDBNum];
		for(int i=0; i< quitDBNum;i++){
			byte[] ipb = new byte[4];
			System.arraycopy(dpData, offset, ipb, 0, 4);
			InetAddress ip = InetAddress.getByAddress(ipb);
			offset = offset + 4;
			int port = ByteIntSwitch.toInt(dpData, offset);
			quitDBNode[i] = new DBNodeIdent(ip,port);
			offset = offset + 4;
		}
		
	}

	public DBNodeIdent[] getJoinDBNode() {
		return joinDBNode;
	}

	public DBNodeIdent[] getQuitDBNode() {
		return quitDBNode;
	}

	public int getEventOffset() {
		return eventOffset;
	}
	
}
