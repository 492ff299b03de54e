/*
 * Opens the local HTTP listening socket and hands each accepted connection to an HttpRequest on
 * the shared HTTP thread pool.
 */
package peer.httpoutput;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import peer.Config;
import peer.tools.RandomNum;

public class HttpServer implements Runnable{
	
	ServerSocket serverSocket=null;
	Thread t;
	
	public HttpServer(){
		Config.println("LocalHttpServer启动");
		int i=0;
		while(i<10){
			i++;
			try {
				serverSocket=new ServerSocket(Config.localHttpPort);
				System.out.println("peer.Config.localHttpPort  "+Config.localHttpPort);
				t=new Thread(this);
				t.start();
				break;
			} catch (IOException e) {
				// When binding fails, a new port from RandomNum replaces Config.localHttpPort
				// before the next try. If all ten tries fail, no accept thread is started.
				Config.localHttpPort=RandomNum.randomInt(65536);
			}
			
		}
	}
	
	public void run(){
		
		Socket socket;
		
		while(true){
			try {
				
				socket=serverSocket.accept();
				
				Config.httpThreadPool.execute(new HttpRequest(socket));
				
			} catch (IOException e) {
				// Accept errors are printed and the loop keeps accepting.
				e.printStackTrace();
			}
			
		}
		
	}
	
}
