/*
 * Streams one Mdb-identified file to an HTTP client from a byte offset. It copies 8192-byte pieces
 * from the cache file manager or, when verification is off, from the piece temp group manager. The
 * constructor sets the verify mode and position, then starts two threads. A checker thread blocks
 * on one client read to notice a disconnect. A writer thread runs writeFromCache and waits on
 * writeOb until writeNotify signals a new piece. Whichever thread ends removes this processor from
 * the group, then clears run and interrupts the other thread.
 */
package peer.httpoutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Random;

import peer.Config;
import peer.ThreadCounter;
import peer.tools.Mdb;

public class HttpProcessor {
	
	Thread t;
	
	
	
	long offset;
	
	OutputStream dos;
	
	Mdb mdb;
	
	Random ra;
	
	boolean run=true;
	
	InputStream dis;
	
	int pieceOffset;
	int blockOffset;
	
	int pieceGap,blockGap;
	
	Thread writeOutputThread;
	Thread checkConnectThread;
	
	Object writeOb=new Object();
	
	Socket socket;
	
	HashMap queryTable;
	
	int processorId=0;
	
	boolean waitPiece=false;
	
	public HttpProcessorGroup hpg;
	
	int blockSum;
	
	boolean verifyData=true;
	
	HttpProcessor(HttpProcessorGroup hpg,int processorId,boolean playMode,Socket socket,Mdb mdb,OutputStream dos,InputStream dis,long offset,long length){
		this.hpg=hpg;
		this.processorId=processorId;
		this.socket=socket;
		// The group keeps the file length, and writeFromCache compares offset against
		// hpg.fileLength to find the end.
		hpg.setFileLength(length);
		
		queryTable=new HashMap();
		
		this.mdb=mdb;
		this.dos=dos;
		this.dis=dis;
		
		this.offset=offset;
		
		if(playMode){
			if(Config.verifyData_Play){
				verifyData=true;
			}else{
				verifyData=false;
			}
		}else{
			if(Config.verifyData_Down){
				verifyData=true;
			}else{
				verifyData=false;
			}
		}
		
		// This must run before the threads start, because the writer reads pieceOffset and
		// pieceGap straight away.
		updateOffset();
		
		runCheckHttpConnectThread();
		
		runWriteOutputThread();
		
		
		
		System.out.println("新HttpProcessor  "+pieceOffset+" "+offset+" "+processorId);
	}
	
	void writeNotify(){
		synchronized(writeOb){
			writeOb.notifyAll();
		}
	}
	
	void writeFromCache() throws IOException, InterruptedException{
		
		
		
		
		byte[] data;
		
		while(run){
			
			if(Config.cacheFileMange.containsPiece(mdb,pieceOffset)){
				
				boolean isLaspPiece=false;
				
				long lo=(hpg.fileLength-offset);
				
				// lo is the number of bytes left, and the piece is the last one when those bytes
				// fit in what remains of it. E.g. fileLength 20000 and offset 16384 give pieceGap
				// 0 and lo 3616; 3615 < 8192, so only 3616 bytes are written and the loop ends.
				if(lo>0&lo-1<8192L-pieceGap){
					isLaspPiece=true;
				}
				
				waitPiece=false;
				
				data=Config.cacheFileMange.getPiece(mdb, pieceOffset);
				
				// Only the first write can start mid-piece. For an 8192-byte piece, offset 10000
				// gives piece 1 and gap 1808, so bytes from 1808 onward are sent; offset then
				// becomes 16384 and the gap becomes 0.
				int length=data.length-pieceGap;
				
				if(isLaspPiece){
					length=(int) lo;
				}
				
				dos.write(data,pieceGap,length);
				
				Config.outputDataSum+=(long)length;
				
				offset+=length;
				updateOffset();
				
				if(isLaspPiece){
					System.out.println("到达文件尾部");
					break;
				}
				
			}else if(!verifyData&Config.pieceTempGroupMange.containsPiece(mdb, pieceOffset)){
				
				// Temp pieces are used only when verification is off. Their full remaining length
				// is sent, and the end is found only when offset equals the file length exactly.
				waitPiece=false;
				
				data=Config.pieceTempGroupMange.getPiece(mdb, pieceOffset);
				
				int length=data.length-pieceGap;
				
				dos.write(data,pieceGap,length);
				
				Config.outputDataSum+=(long)length;
				
				offset+=length;
				updateOffset();
				
				if(offset==hpg.fileLength){
					System.out.println("到达文件尾部");
					break;
				}
				
			}else{
				
				waitPiece=true;
				
				
				synchronized(writeOb){
					// Woken by writeNotify, or by stopWriteOutputThread through
					// InterruptedException; after waking, the loop checks both sources again.
					writeOb.wait();
				}
				
				
			}
			
			
		}
	}
	
	
	
	void runWriteOutputThread(){
		writeOutputThread=new Thread(){
			public void run(){
				
				ThreadCounter tc;
				String tstr="jjyjty6u65u6u";
				
				if(!Config.ThreadStrTable.containsKey(tstr)){
					tc=new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				
				tc=(ThreadCounter)Config.ThreadStrTable.get(tstr);
				
				tc.conut++;
				
				try {
					writeFromCache();
				} catch (IOException e) {
				} catch (InterruptedException e) {
				}finally{
					// Runs on any exit from writeFromCache: it closes the socket and both streams,
					// stops the checker thread and leaves the group.
					try {
						socket.close();
						dis.close();
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					stopCheckHttpConnectThread();
					hpg.removeHttpProcessor(processorId);
				}
				
				tc.conut--;
			}
		};
		writeOutputThread.start();
	}
	
	void runCheckHttpConnectThread(){
		checkConnectThread=new Thread(){
			public void run(){
				ThreadCounter tc;
				String tstr="fh457y656ujtyj";
				
				if(!Config.ThreadStrTable.containsKey(tstr)){
					tc=new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				
				tc=(ThreadCounter)Config.ThreadStrTable.get(tstr);
				
				tc.conut++;
				
				try {
					// Returns on a byte, on end of stream or on an error, and each of these is
					// taken to mean the client has gone.
					dis.read();
				} catch (IOException e) {//是的断开
					
				}
				
				hpg.removeHttpProcessor(processorId);
				
				stopWriteOutputThread();
				
				tc.conut--;
			}
		};
		checkConnectThread.start();
	}
	
	void stopCheckHttpConnectThread(){
		run=false;
		checkConnectThread.interrupt();
	}
	
	void stopWriteOutputThread(){
		run=false;
		writeOutputThread.interrupt();
	}
	
	void updateOffset(){
		// A block is 524288 bytes, which is 64 pieces of 8192. E.g. offset 600000 gives block 1
		// with gap 75712, and piece 73 with gap 1984.
		blockOffset=(int)(offset/524288L);
		pieceOffset=(int)(offset/8192L);
		blockGap=(int) (offset%524288L);
		pieceGap=(int) (offset%8192L);
	}
	
}
