/*
 * Downloads one block from a URL on a background thread, checks it and adds it to the shared block
 * cache. The caller constructs an instance, calls downloadNow and polls isDownloading and
 * isDownloaded. The thread saves the response to a randomly named file in tempDir, reads the file
 * back and passes its bytes through FileSim.exportData. It then compares FileSim.getMdb of the
 * result with the expected mds string. The HTTP client and the connection manager are static, so
 * every instance shares them; the first constructor call builds them once.
 */
package peer.httpoutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import peer.Config;
import peer.http.FileSim;
import peer.tools.Mdb;

public class SimDownloader {
	/**
	 * init deletes the files in this directory (or creates it) the first time any instance is
	 * constructed.
	 */
	String tempDir="C:\\temp6\\";
	Mdb mdb;
	int blockNum;
	
	String url ;
	Thread downloadThread ;
	Mdb[] mdba;
	
	static Random ran=new Random();
	static DefaultHttpClient httpclient;
	
	/**
	 * Set before the client is built, so later constructors skip init and reuse the shared client.
	 */
	static boolean init=false;
	static HttpParams params;
    static ClientConnectionManager cm;
	
	String mds;
	/**
	 * Becomes true in downloadNow and false in the thread's finally block. isDownloaded is set
	 * true at that same point, even when the download or the check failed.
	 */
	boolean isDowmloading=false;
	boolean isDownloaded=false;
	SimDownloader(Mdb mdb,int blockNum,String url,String mds){
		this.mdb=mdb;
		this.blockNum=blockNum;
		this.url=url;
		this.mds=mds;

		if(!init)init();
	}
	
	 /**
	  * The pool allows 100 connections in total and registers only plain http on port 80. The one
	  * client is shared by all download threads.
	  */
	 void init(){
		init=true;
		File temp=new File(tempDir);
		if(temp.exists()){
			File[] fs=temp.listFiles();
			for(File f:fs){
				f.delete();
			}			
		}else{
			temp.mkdirs();
		}
		

        params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, 100);
        
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        httpclient = new DefaultHttpClient(cm, params); 
	}
	
	 /**
	  * Each call starts a new thread. The flag is set before start, so a poll right after this
	  * call already sees the download as running.
	  */
	 void downloadNow(){
		 isDowmloading=true;
		 
		 downloadThread=new Thread(){
			 @Override
			 public void run()  {
				 HttpGet request = new HttpGet(url);
		            // These settings should reduce the delay before content is actually sent by the server.
		            request.getParams().setBooleanParameter("http.protocol.expect-continue", false);

		            request.addHeader("Accept", "*/*");
		            request.addHeader("Accept-Language",
		            "zh-cn");
		            
					request.addHeader("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; Foxy/1; User-agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; http://bsalsa.com) ; .NET CLR 2.0.50727)"
									);	

				
					// nextInt can be negative, which gives names such as "-42.jpg".
					String fn=tempDir+ran.nextInt()+".jpg";
					File tf=new File(fn);
					try {
						// Network or stream errors are only printed. The code below still tries to
						// read the file, and if that fails too, the finally block still updates
						// the flags.
						HttpResponse response = httpclient.execute(request);
						InputStream is=response.getEntity().getContent();
						FileOutputStream fos=new FileOutputStream(tf);
						byte[] data=new byte[1024*100];
						int len=0;
						while((len=is.read(data))>0){
							fos.write(data,0,len);
						}
						fos.close();
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					} 
					
					System.out.println("下载httpSim完成 "+blockNum+" "+url);
					
					try {
					FileInputStream fis=new FileInputStream(tf);
					// The whole file is read into one array sized from its length, using a single
					// read call.
					byte[] data=new byte[(int)tf.length()];
					fis.read(data);
					
		            byte[] rawData=FileSim.exportData(data);	
		            String mds2=FileSim.getMdb(rawData);
		            
		           

		            String ms="";
		            
		            // A mismatch is only logged; the data is not stored.
		            if(!mds2.equals(mds)){
		            	ms+="出错！！！";
		            	System.out.println("下载httpSim出错 "+url);
		            }

		            
		            // The block is stored only when it matches and is not already cached, so
		            // repeated downloads of the same block add it once.
		            if(mds2.equals(mds)&&!Config.cacheFileMange.containsBlock(mdb, blockNum)){
		            	System.out.println("保存httpSim "+blockNum+" "+url);
		            	Config.cacheFileMange.addBlock(mdb, blockNum, rawData);
		            }
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						isDowmloading=false;
						isDownloaded=true;
					}
			 }
		 };
		 
		 downloadThread.start();
	}
	
	 boolean isDownloading(){
		 return isDowmloading;
	 }
	 boolean isDownloaded(){
		 return isDownloaded;
	 }
}
