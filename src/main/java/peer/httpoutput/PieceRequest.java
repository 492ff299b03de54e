/*
 * Tracks fetching one piece of a block from one SourceNode. fix starts a TransTask on a new
 * thread, adds to the node's transeSum and marks the state as in progress. The task reports back
 * through ttFixComplete or ttFixCancel, and both take the count off the node. Completion is also
 * passed to the group's fixComplete.
 */
package peer.httpoutput;

import peer.Config;
import peer.p2pnet.SourceNode;
import peer.p2pnet.TransTask;
import peer.tools.Mdb;

public class PieceRequest {
	
	byte[] data;
	
	public SourceNode sn;
	
	public Mdb mdb;
	
	long fixStartTime;
	
	long fixEndTime;
	
	TransTask tt;
	
	public static int FixState_FixStop=0;
	public static int FixState_FixIng=1;
	public static int FixState_FixComplete=2;
	
	int fixState=FixState_FixStop;
	
	public HttpProcessorGroup hpg;
	
	public int pieceNum;
	
	public int pieceLength;
	
	int blockNum;
	
	public PieceRequest(HttpProcessorGroup hpg,Mdb mdb,int blockNum,int pieceNum,int pieceLength){
		this.hpg=hpg;
		this.mdb=mdb;
		this.blockNum=blockNum;
		this.pieceNum=pieceNum;
		this.pieceLength=pieceLength;
	}
	
	public void fix(SourceNode sn){
		
		sn.transeSum++;
		
		this.sn=sn;
		
		tt=new TransTask(sn,this);
		
		new Thread(tt).start();
		
		fixState=FixState_FixIng;
		
		fixStartTime=System.currentTimeMillis();
		
	}
	
	/**
	 * Needs a prior call to fix, since it calls into tt.
	 */
	public void stopFix(boolean timeOut,boolean kick){
		fixState=FixState_FixStop;
		tt.stopFix(timeOut,kick);
	}
	
	/**
	 * Moves the piece to sn only when four conditions hold: sn is a different node, sn.fixAvail
	 * holds for this block, the current fix has run longer than Config.kickTime, and tt.offset is
	 * not above zero. The old task is stopped as a kick first.
	 */
	public void tryKick(SourceNode sn){
		boolean b=false;
		if(this.sn!=null){
			if(!this.sn.sni.equals(sn.sni)){
				if(sn.fixAvail(mdb, blockNum)){
					if(tt!=null){
						if(getFixTime()>Config.kickTime&tt.offset<=0){
							b=true;
						}
					}
				}
			}
		}
		if(b){
			System.out.println(("Kick!! "+sn.outIp));
			stopFix(false,true);
			fix(sn);
		}
	}
	
	public int getFixState(){
		return fixState;
	}
	
	public long getFixTime(){
		return System.currentTimeMillis()-fixStartTime;
	}
	
	public void ttFixCancel(){
		sn.transeSum--;
		fixState=FixState_FixStop;
	}
	
	public void ttFixComplete(){
		sn.transeSum--;
		fixState=FixState_FixComplete;
		hpg.fixComplete(this);
	}
	
}
