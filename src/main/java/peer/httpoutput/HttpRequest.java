/*
 * Reads one HTTP request from an accepted socket, writes response headers and hands the connection
 * to a streamer. Header lines are read up to the blank line. A line starting with a
 * Config.playerStr entry sets play mode, and a Range header supplies the start offset. The request
 * line must carry a 32-character hash right after the first '/', and the decimal file length
 * between its first two dots. A shared local file goes to HttpProcessorLF when Config.httpFL is
 * set; otherwise an HttpProcessor is made in the Mdb's group, which is created if needed.
 */
package peer.httpoutput;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

import peer.Config;
import peer.tools.CharMap;
import peer.tools.Mdb;
import peer.tools.Pmd52f;

public class HttpRequest implements Runnable{
	
	Socket socket;
	
	Thread mainThread;
	
	DataInputStream dis;
	DataOutputStream dos;
	
	InputStream is=null;
	OutputStream os=null;
	
	HttpProcessor hp;
	
	Mdb mdb;
	
	HashMap castMemberTable;
	
	boolean playMode=false;
	
	HttpRequest(Socket socket){
		this.socket=socket;
	}
	
	public void run(){
		
		
		try {
			is=socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			os=socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		dis=new DataInputStream(is);
		dos=new DataOutputStream(os);
		
		
		// Set once a streamer takes the socket and becomes responsible for closing it. Every
		// earlier return leaves it false, so the finally block closes the socket.
		boolean served=false;
		try{
			String str="";
			String str2="";
		
			long length=0;
		
			long offset=0;
		
			boolean haveRange=false;
		
			try {
				str=dis.readLine();
			} catch (IOException e1) {
				return;
			}
		
			if(str!=null){
			
			}else{
				return;
			}
		
			while(true){
			
				try {
					str2=dis.readLine();
					System.out.println(str2);
				} catch (IOException e) {
					return;
				}
			
				if(str2==null||str2.equals("")){
					break;
				}
			
				for(String sss:Config.playerStr){
					if(str2.startsWith(sss)){
						playMode=true;
					}
				}
			
				// "Range: bytes=" is 13 characters, so shorter lines cannot hold a start offset
				// and are skipped.
				if(str2.length()<13){
					continue;
				}
			
				String s5=str2.substring(0,5);
			
				String offsets;
			
				if(s5.equals("Range")){//Range: bytes=2048000-
					int index2=str2.indexOf('=')+1;
					int index3=str2.indexOf('-');
					if(index2<=0||index3<index2){
						return;
					}
					// For "Range: bytes=2048000-" the text between '=' and '-' is 2048000. Any
					// range end is ignored, and the reply runs to end of file.
					offsets=str2.substring(index2,index3);
					try {
						offset=Long.parseLong(offsets);
					} catch (NumberFormatException e) {
						return;
					}
					haveRange=true;
				}
			
			}
		
			//检测GET报文是否合法
			byte[] md;
		
			int n1=0;
			for(int j=0;j<str.length();j++){
				String s=str.substring(j,j+1);
				if(s.equals(".")){
					n1++;
				}
			}
		
			// With fewer than two dots on the whole line, no length field can be cut out.
			if(n1<2){
				return;
			}
		
			int index1=str.indexOf(".")+1;
		
			int index2=str.indexOf(".",index1);
		
			int index3=str.indexOf("/")+1;
		
			String mds=null;
		
			// There must be more than 32 characters after the first '/', so the hash is followed
			// by at least one more character.
			if(str.length()>index3+32){
			
			}else{
				return;
			}
		
			mds=str.substring(index3,index3+32);
		
			//检测MD5码格式
			for(int j=0;j<mds.length();j++){
				String s=mds.substring(j,j+1);
				// Each hash character must be a key of CharMap.charTable2, and below, each length
				// character must be a key of charTable3.
				if(CharMap.charTable2.containsKey(s)){
				
				}else{
					return;
				}
			}
		
			// E.g. a hash followed by ".5000.x" gives lengthStr 5000.
			String lengthStr=str.substring(index1,index2);
		
			//检测文件大小格式
			for(int j=0;j<lengthStr.length();j++){
				String s=lengthStr.substring(j,j+1);
				if(CharMap.charTable3.containsKey(s)){
				
				}else{
					return;
				}
			}
		
			try {
				length=Long.valueOf(lengthStr);
			} catch (NumberFormatException e) {
				return;
			}
		
			if(length<0){
				return;
			}
		
			// With a Range the start must lie inside the file, so offset 5000 on a length of 5000
			// is refused.
			if(haveRange&&(offset<0||offset>=length)){
				return;
			}
		
			md=Pmd52f.hexStringToByteArray(mds);
		
			mdb=new Mdb(md);
		
			//封装头部
		
			String s2=null;
		
			// E.g. offset 2048000 with length 5000000 gives Content-Range bytes
			// 2048000-4999999/5000000 and Content-Length 2952000.
			if(haveRange){
				s2="HTTP/1.1 206 OK\r\n" +
				"Content-Range: bytes "+Long.toString(offset)+"-"+Long.toString(length-1)+"/"+Long.toString(length)+"\r\n" +
				"Content-Length: "+Long.toString(length-offset)+"\r\n" +
				"Server: HttpServer\r\n" +
				"Accept-Ranges: bytes\r\n" +
				"\r\n";
				System.out.println(s2);
			}else{
				s2="HTTP/1.1 200 OK\r\n" +
				"Date: Sat, 13 Jun 2009 10:02:20 GMT\r\n" +
				"Content-Length: "+Long.toString(length)+"\r\n" +
				"Server: Apache/2.0.63 (Win32) PHP/5.2.9-2\r\n" +
				"Connection: Keep-Alive\r\n" +
				"Content-Type: text/plain\r\n" +
				"Keep-Alive: timeout=15, max=100\r\n" +
				"ETag: \"3afb-2a153aa9-eae60d40\"\r\n" +
				"Accept-Ranges: bytes\r\n" +
				"\r\n";
			}
		
			try {
				dos.write(s2.getBytes());
			} catch (IOException e) {
				return;
			}
		
			Config.shareFileMange.containsShareFile(mdb);
		
			if(Config.shareFileMange.containsShareFile(mdb)&&Config.httpFL){
			
				File file=Config.shareFileMange.getShareFile(mdb);
				Config.httpThreadPool.execute(new HttpProcessorLF(socket,file,dos,dis,offset,length));
				served=true;
			
			}else{
			
				HttpProcessorGroup hpg;
				// The check and the create run under the manager's lock, so concurrent requests
				// for one Mdb share a single group.
				synchronized(Config.httpProcessorMange){
					if(!Config.httpProcessorMange.containsHttpProcessorGroup(mdb)){
						Config.httpProcessorMange.creatHttpProcessorGroup(mdb);
					}
				
					hpg=Config.httpProcessorMange.getHttpProcessorGroup(mdb);
				}
			
				hp=hpg.creatHttpProcessor(playMode,socket,mdb,dos,dis,offset,length);
				served=true;
			
			}
		
			offset=0;
			haveRange=false;
		}finally{
			if(!served){
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		
	}
	
	void tryPCache(){
		
	}
	
}
