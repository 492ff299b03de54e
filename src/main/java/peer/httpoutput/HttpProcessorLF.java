/*
 * Copies a locally shared file to an HTTP client, from the requested offset to end of file, as a
 * task on the HTTP thread pool, reading up to 1024000 bytes at a time.
 */
package peer.httpoutput;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class HttpProcessorLF implements Runnable{
	
	Thread mainThread;
	
	OutputStream dos;
	
	long offset;
	
	File file;
	
	Socket socket;
	
	InputStream dis;
	
	HttpProcessorLF(Socket socket,File file,OutputStream dos,InputStream dis,long offset,long length){
		
		this.offset=offset;
		
		this.dos=dos;
		
		this.socket=socket;
		
		this.dis=dis;
		
		this.file=file;
		
	}
	
	public void run(){
		RandomAccessFile ra=null;
		try {
			ra=new RandomAccessFile(file,"r");
			FileDescriptor fd=ra.getFD();
			ra.seek(offset);
			// The stream shares the RandomAccessFile's descriptor and so its position, which is
			// why reading starts at the seeked offset.
			FileInputStream fis=new FileInputStream(fd);
			
			byte[] buffer=new byte[1024000];
			
			int length=0;
			while(true){
				length=fis.read(buffer);
				if(length==-1){
					break;
				}
				dos.write(buffer,0,length);
			}
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}finally{
			// Errors end the copy silently; however the copy ends, the file, the socket and both
			// streams are closed.
			try {
				if(ra!=null){
					ra.close();
				}
				socket.close();
				dis.close();
				dos.close();
			} catch (IOException e) {
			}
		}
		
	}
	
}
