/*
 * Holds the TCP connections to one source node and keeps their number near Config.maxTCPConnSum.
 * connectTCP opens the first batch, and each connection attempt runs on its own thread. That
 * thread either connects straight to a public node or asks a LAN node, through Config.route, to
 * connect back and then waits for the inbound connection. Failed attempts, dead connections and
 * connections that time out too often are replaced through addConnect, and checkTCPConnect
 * periodically retries what was lost. The list is guarded by the pool's own lock, which the
 * synchronized methods and the connect threads share.
 */
package peer.p2pnet;

import java.util.ArrayList;

import peer.Config;
import peer.servertcp.ConnectionTCP;
import peer.servertcp.SourceServerTCP;

public class TCPPool {
	ArrayList<ConnectionTCP> connTCPList;
	SourceNode sn;
	boolean firstConnect = true;
	long lastConnectTime = 0;
	/** Attempts that failed since the last check; checkTCPConnect makes them again. */
	int failedConnect = 0;
	/**
	 * Alias of this pool for use inside the anonymous connect threads, where this names the
	 * thread. It serves both as the lock those threads take and as the pool handed to each new
	 * connection.
	 */
	TCPPool tcpPool;
	TCPPool(SourceNode sn){
		tcpPool=this;
		this.connTCPList = new ArrayList<ConnectionTCP>();
		this.sn = sn;
	}
	//检查连接状态，防止TCP无法重连
	synchronized void checkTCPConnect(){
		//定时检查,是否结束连接，否则重连
		if((System.currentTimeMillis()-this.lastConnectTime)>3000){
			//重新连接
			int n=failedConnect;
			// This only runs when no attempt has started in the last 3000 ms. The failure count is
			// read and zeroed under the pool lock that connect threads use to increment it, so
			// each failure is counted once. For example, 2 failures plus 1 closed connection give
			// n = 3 replacement attempts.
			failedConnect=0;
			// Walking backwards keeps remove(i) from shifting entries not yet visited; each
			// removed connection and each failed attempt is replaced, subject to the cap in
			// addConnect.
			for(int i=connTCPList.size()-1;i>=0;i--){
				ConnectionTCP conn = connTCPList.get(i);
				if(!conn.isConnected()&!conn.isConnecting()){
					connTCPList.remove(i);
					n++;
				}
			}
			// addConnect starts a thread only while the list is below the cap; the new connections
			// join the list later, after this method releases the lock.
			for(int i=0;i<n;i++){
				addConnect();
			}
		}
	}
	//连接产生错误时，进行处理
	public synchronized void connException(ConnectionTCP conn){
		//移除异常的连接对象				
		int id = conn.getConnID();
		int index = -1;
		for(int i=0;i<connTCPList.size();i++){
			ConnectionTCP  conn1 = connTCPList.get(i);
			// Matches by connection id rather than by object identity, and removes only the first
			// match. A replacement is requested even when no match was found.
			if(conn1.getConnID()==id){
				index=i;
				break;
			}
		}
		if(index!=-1){
			connTCPList.remove(index);
		}
		//如果可以新建连，则立即新建连接
		addConnect();
	}
	//新增一个TCP连接，在连接达到最大值时，不进行连接
	public void addConnect(){
		// Counts only connections already in the list; attempts that are still in progress are not
		// included.
		if(connTCPList.size()<Config.maxTCPConnSum){
			connectThread();
		}
	}
	//传输超时的TCP隧道，当超出指定次数，重建连接
	public void transeTimeOutTCP(ConnectionTCP conn){
		//如果连接超过指定的超时次数，重建连接
		conn.addTimeOutSum();
		// Each call adds one timeout. Once the count reaches Config.tcpReConnectX (for example, on
		// the third call when it is 3), the connection is closed, dropped from the list and
		// replaced. The close happens outside the pool lock.
		if((conn.getTimeOutSum())>=Config.tcpReConnectX){
			conn.close();
			int id = conn.getConnID();
			//移除异常的连接对象	
			synchronized(this){
				for(int i=0;i<connTCPList.size();i++){
					ConnectionTCP  conn1 = connTCPList.get(i);
					if(conn1.getConnID()==id){
						connTCPList.remove(i);
						break;
					}
				}				
			}
			//如果可以新建连，则立即新建连接
			addConnect();
		}
	}
	//连接是否建立
	public synchronized boolean isConnectedTCP(){
		boolean b = false;
		if(connTCPList==null){
			return false;
		}
		if(connTCPList.size()==0){
			return false;
		}
		// One connected entry is enough; connections that are still connecting do not count.
		for(int i=0;i<connTCPList.size();i++){
			ConnectionTCP conn = connTCPList.get(i);
			//当其中有一个连接可用时，即可返回
			if(conn.isConnected()){
				b=true;
				break;
			}
		}
		return b;
	}
	//当前TCP传输隧道数目
	public synchronized int getTCPTranseSum(){
		// Reports 0 whenever no connection is up, even if unconnected entries still carry tunnels.
		if(!this.isConnectedTCP()){
			return 0;
		}
		int sum=0;
		for(int i=0;i<connTCPList.size();i++){
			ConnectionTCP conn = connTCPList.get(i);
			if(conn!=null){
				sum+=conn.getTranseTunnelSum();
			}
		}	
		return sum;
	}
	//按相邻连接的传输隧道数目选取一个TCP连接
	public synchronized ConnectionTCP getRandomTCP(){
		ConnectionTCP conn = null;
		int in = 0;
		// Compares neighbours only: in ends as the later index of the last adjacent pair whose
		// later entry has fewer transfer tunnels, or 0 if there is none. For example, counts 3,1,2
		// give in = 1, and counts 1,2,3 give 0. The list must not be empty, because get is still
		// called at index 0.
		for(int i=0;(i+1)<connTCPList.size();i++){
			int c1 = connTCPList.get(i).getTranseTunnelSum();
			int c2 = connTCPList.get(i+1).getTranseTunnelSum();
			if(c2<c1){
				in = i+1;
			}
		}
		if(in>=0){
			conn = connTCPList.get(in);		
		}
		return conn;
	}
	//创建TCP连接，只在第一次调用时进行
	public void connectTCP(){
		if(firstConnect){
			firstConnect=false;
			// Starts Config.maxTCPConnSum attempts at once; later calls do nothing, so
			// replacements go through addConnect instead.
			for(int i=0;i<Config.maxTCPConnSum;i++){
				connectThread();
			}
		}
	}
	void connectThread(){
		// The time is stamped before any early return, so every call, even one that starts no
		// thread, pushes the next checkTCPConnect retry back by 3000 ms.
		this.lastConnectTime=System.currentTimeMillis();
		if(connTCPList.size()>Config.maxTCPConnSum){
			return;
		}
		Thread t = new Thread(){
			public void run(){	
				Thread rt = null;
				ConnectionTCP conn = null;
				try{		
					if(sn.netType==Config.nodeType_PubNet){
						System.out.println("开始连接TCP "+sn.outIp+" "+sn.outPortTCP);
						//主动连接SN
						conn = new ConnectionTCP(sn.outIp,sn.outPortTCP);
						synchronized(tcpPool){
							connTCPList.add(conn);
						}
						sn.connectFailTimes=0;
						System.out.println("连接成功TCP ");
					}else if(sn.netType==Config.nodeType_LanNet){
						System.out.println("开始反向连接TCP");
						// The random id pairs the reverse-connection request with the inbound
						// connection that accepReverseConn waits for.
						final int id = sn.ran.nextInt();						
						rt = new Thread(){
							int num=3;
							int interval=3000;
							public void run(){	
								for(int i=0;i<num;i++){
									System.out.println("发送反向连接请求 "+i);
									// Asks the assisting node to have the LAN peer connect back to
									// this peer's public address and TCP server port.
									Config.route.reverseConnTCP(id,sn.assistSessionId,sn.assistNodeIp,sn.assistNodePort,Config.outIp,Config.tcpServerPort);
									try {
										Thread.sleep(interval);//发送3次，每次间隔3000毫秒
									} catch (InterruptedException e) {
										break;
									}	
								}
							}
						}; 
						rt.start();//启动发送线程，发送反向连接
						//等待反向接入的TCP连接
							conn = SourceServerTCP.accepReverseConn(id);
							synchronized(tcpPool){
								connTCPList.add(conn);
							}
							System.out.println("反响连接成功TCP ");		
					}
					conn.setTCPPool(tcpPool);
				}catch (Exception e){
					System.out.println("连接TCP失败 ");	
					synchronized(tcpPool){
						// Counted under the pool lock because checkTCPConnect reads and resets the
						// count under that same lock.
						failedConnect++;
					}
				}finally{
					if(rt!=null){
						// Stops the request sender once the attempt ends, whether it succeeded or
						// failed, so no further requests go out.
						rt.interrupt();
					}
				}
			}
		};
		t.start();
	}
}
