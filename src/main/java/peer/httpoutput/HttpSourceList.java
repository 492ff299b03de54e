/*
 * Keeps, for one Mdb, a map from hash strings to source URLs, which loadNow fills in the
 * background from a text list fetched at url.
 */
package peer.httpoutput;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import peer.tools.Mdb;

import sun.net.www.protocol.http.HttpURLConnection;

public class HttpSourceList {//http资源缓存
	
	Mdb mdb;
	HashMap<String,String> sourceTable;
	
	String url;
	
	HttpSourceList(Mdb mdb,String url){
		sourceTable=new HashMap();
		this.mdb=mdb;
		this.url=url+"";
	}
	
	void loadNow(){
		new Thread(){
			public void run(){
				
				HttpURLConnection uc=null;
				
				int i=0;
				
				// Makes up to five attempts. A missing resource (FileNotFoundException) stops
				// retrying, and any other error uses up one attempt. A retry after a partial read
				// adds the lines again, and put keeps one URL per key.
				while(i<5){
					try {
						uc=new HttpURLConnection(new URL(url),null);
						uc.connect();
						InputStream is=uc.getInputStream();
						BufferedReader br=new BufferedReader(new InputStreamReader(is));
						String line="";
						while((line=br.readLine())!=null){
							expLine(line);
						}
						break;
					} catch (Exception e) {
						
						e.printStackTrace();
						
						if(e.getClass().equals(FileNotFoundException.class)){
							System.out.println("资源不存在 "+url);
							break;
						}else{
							i++;
						}
					}
				}
				
			}
		}.start();
	}
	
	void expLine(String line){
		// A line of the form U@H maps H to U. A line without '@' makes substring throw, and
		// loadNow's catch counts that as a failed attempt.
		int i=line.indexOf("@");
		String url=line.substring(0,i);
		String mds=line.substring(i+1);
		addSource(mds,url);
	}
	
	void addSource(String mds,String u){
		sourceTable.put(mds,u);
	}
	
	/**
	 * Returns the URL stored for mds, or null if there is none.
	 */
	String getRandomSource(String mds){
		return sourceTable.get(mds);
	}
	
}
