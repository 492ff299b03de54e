/*
 * Keeps seeking the player forward or backward on its own thread until that thread is interrupted.
 * startSeek calls MplayerControl.unLock, records the direction and step, then starts run on a new
 * thread. stopSeek interrupts that thread; an interrupt during any sleep clears isStart and ends
 * run. Progress is read from the shared MplayerControl.playOffset, which both loops poll every 10
 * ms.
 */
package peer.player.mplayer;

import peer.player.Player;

public class AutoSeekKeyThread implements Runnable{
	Player player;
	Thread mainThread;
	public boolean isStart=false;
	int seekInteval;
	boolean seekForward;
	AutoSeekKeyThread(){
				
	}
	public void startSeek(boolean forward,int interval){
		MplayerControl.unLock();
		this.seekInteval=interval;
		this.seekForward=forward;	
		mainThread=new Thread(this);
		mainThread.start();			
	}
	
	@Override
	public void run() {
		 isStart=true;
		int tt=MplayerControl.playOffset;
		if(seekForward){
			tt=tt+seekInteval;
			MplayerControl.seekto(tt);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				isStart=false;
				return ;
			}
			
			while(true){			
				// A new forward target is issued only once playback is within one step of the last
				// target. With step 10, target 110 and offset 101, the gap is 9 < 10, so the
				// target becomes 120.
				if(tt-MplayerControl.playOffset<seekInteval){															
					tt=tt+seekInteval;
					if(tt>MplayerControl.playOffset)MplayerControl.seekto(tt);		
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					isStart=false;
					return ;
				}
			}			
			
		}else{
			int sum=0;
			MplayerControl.seekInt(-seekInteval);			
			sum=sum+seekInteval;	
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				isStart=false;
				return ;
			}
			int lastOffset=0;
			int dir=MplayerControl.playOffset-seekInteval;			
			while(true){			
				
				if(MplayerControl.playOffset-lastOffset>0){
					MplayerControl.seekInt(-seekInteval*3);					
				}
				// Going backward, the target dir moves back one step whenever playback comes
				// within three steps of it.
				if(MplayerControl.playOffset-dir<seekInteval*3){					
					
						MplayerControl.seekto(dir);	
						dir=dir-seekInteval;	
						lastOffset=MplayerControl.playOffset;				
				}				

				lastOffset=MplayerControl.playOffset;
			
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					isStart=false;
					return ;
				}
			
				
				
			}
		}		
	}
	
	public void stopSeek(){		
		if(mainThread!=null){
			mainThread.interrupt();
		}
	}
}
