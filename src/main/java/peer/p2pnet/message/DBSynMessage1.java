/*
 * Builds and parses a 28-byte sync request: version and type as shorts at 0 and 2, the local
 * Config.sessionId as an int at 4, the 16-byte mdb.md at 8, and an event offset as an int at 24.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Config;
import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;
import peer.tools.MessageType;

public class DBSynMessage1 extends Message{

	public short sType=MessageType.sType_DBSynMessage1;
	
	byte[] dpData;
	Mdb mdb;
	int eventOffset2;
	int sessionId;
	
	public DBSynMessage1(Mdb mdb,int eventOffset){
		dpData=new byte[2+2+4+16+4];
		this.mdb=mdb;
		this.eventOffset2=eventOffset;
		
		ByteShortSwitch.toByteArray(ver,dpData,0);
		ByteShortSwitch.toByteArray(sType,dpData,2);
		// The session written is always the local Config.sessionId; the sessionId field stays 0 on
		// a sending instance and is set only when parsing.
		ByteIntSwitch.toByteArray(Config.sessionId,dpData,4);
		System.arraycopy(mdb.md,0,dpData,8,16);
		
		// Also kept in eventOffset2, so getEventOffset2 returns the same value on the sending and
		// receiving sides.
		ByteIntSwitch.toByteArray(eventOffset,dpData,24);
		
		dp=new DatagramPacket(dpData,dpData.length);
	}
	
	public DBSynMessage1(DatagramPacket dp){
		this.dp=dp;
		
		dpData=dp.getData();
		
		this.ver=ByteShortSwitch.toShort(dpData,0);
		this.sType=ByteShortSwitch.toShort(dpData,2);
		this.sessionId=ByteIntSwitch.toInt(dpData,4);
		byte[] md=new byte[16];
		System.arraycopy(dpData,8,md,0,16);
		this.mdb=new Mdb(md);
		this.eventOffset2=ByteIntSwitch.toInt(dpData,24);
	}
	
	public int getSessionId(){
		return sessionId;
	}
	
	public Mdb getMdb(){
		return mdb;
	}
	
	public int getEventOffset2(){
		return eventOffset2;
	}
}
