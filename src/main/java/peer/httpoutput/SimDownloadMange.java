/*
 * Static registry of SimDownloader objects, keyed by the Mdb's string form followed by the block
 * number. download creates and starts a downloader and records it, replacing any earlier one with
 * the same key. isDownloading and isDownloaded ask the recorded downloader, and return false when
 * there is none.
 */
package peer.httpoutput;

import java.util.HashMap;

import peer.tools.Mdb;

public class SimDownloadMange {	//以block为单位
	
	Mdb mdb;
	
	static HashMap<String,SimDownloader> downloadTable;
	
	static{
		downloadTable=new HashMap();
	}
	
	public static void init(){
		
	}
	
	public static void downloadLST(Mdb mdb,String url){
		
	}
	
	public static synchronized boolean isDownloading(Mdb mdb,int blockNum){
		
		boolean b=false;
		
		SimDownloader sd;
		
		sd=getDownloader(mdb,blockNum);
		
		if(sd!=null){
			b=sd.isDownloading();
		}
		
		return b;
		
	}
	
	public static synchronized boolean isDownloaded(Mdb mdb,int blockNum){
		
		boolean b=false;
		
		SimDownloader sd;
		
		sd=getDownloader(mdb,blockNum);
		
		if(sd!=null){
			b=sd.isDownloaded();
		}
		
		return b;
		
	}
	
	public static synchronized SimDownloader getDownloader(Mdb mdb,int blockNum){
		
		String id;
		
		// E.g. block 12 gives the key mdb.toString() followed by "12".
		id=mdb.toString()+blockNum;
		
		return downloadTable.get(id);
	}
	
	public static void isDownloaded(){
		
	}
	
	public static void download(Mdb mdb,int blockNum,String url,String mds){
		
		SimDownloader sd=new SimDownloader(mdb,blockNum,url,mds);
		
		sd.downloadNow();
		
		String id=mdb.toString()+blockNum;
		
		downloadTable.put(id,sd);
		
	}
	
}
