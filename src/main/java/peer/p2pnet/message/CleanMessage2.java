/*
 * Uses the same 24-byte layout as CleanMessage under the CleanMessage2 type: version and type as
 * shorts, a 16-byte md at offset 4 and sourceSessionId as an int at 20; one constructor writes it
 * into a datagram and the other reads it back.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;
import peer.tools.MessageType;

public class CleanMessage2 extends Message {
	public short sType = MessageType.sType_CleanMessage2;
	Mdb mdb;
	int sourceSessionId;
	byte[] dpData = new byte[2 + 2 + 16 + 4];

	public CleanMessage2(Mdb mdb, int sourceSessionId) {
		this.mdb = mdb;
		this.sourceSessionId=sourceSessionId;
		
		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);
		System.arraycopy(mdb.md, 0, dpData, 4, 16);
		ByteIntSwitch.toByteArray(sourceSessionId, dpData, 20);
		
		dp=new DatagramPacket(dpData,dpData.length);
	}
	public CleanMessage2(DatagramPacket dp){
		this.dp=dp;
		
		dpData=dp.getData();
		
		ver=ByteShortSwitch.toShort(dpData,0);
		
		sType=ByteShortSwitch.toShort(dpData,2);
		
		// md is filled from offsets 4 through 19 before being wrapped in an Mdb.
		byte[] md=new byte[16];
		System.arraycopy(dpData,4,md,0,16);
		
		mdb= new Mdb(md);
		
		sourceSessionId=ByteIntSwitch.toInt(dpData,20);
	}
	public int getSourceSessionId(){
		return sourceSessionId;
	}

	public Mdb getMdb(){
		return mdb;
	}

}
