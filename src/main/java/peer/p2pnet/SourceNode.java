/*
 * Tracks one remote source peer, reached through an assist node and session id, and keeps what
 * that peer reported per file (sourceTable), query history and a transfer window (pieceWin).
 * connect() runs on its own thread: it asks the assist node for the peer's outside address, opens
 * TCP links through tcpPool, and, if UDP is not yet up, hole-punches UDP with repeated pings until
 * one arrives. Queries made while disconnected may be queued and are replayed once UDP connects.
 * Each query runs on a worker thread that sends GetBlockInfoCOM1 and stores the returned
 * CacheFileInfo and adv string. fixAvail, transeComplete and the timeout callbacks use pieceWin to
 * cap concurrent transfers.
 */
package peer.p2pnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import peer.Config;
import peer.ThreadCounter;
import peer.assist.message.OtherOutAddressMessage;
import peer.assist.message.OtherOutAddressMessage2;
import peer.rudp.ConnectException;
import peer.rudp.ConnectionUDP;
import peer.rudp.ReceivePingException;
import peer.rudp.TunnelInputStream;
import peer.rudp.TunnelOutputStream;
import peer.rudp.TunnelUDP;
import peer.rudp.command.Command;
import peer.rudp.command.GetBlockInfoCOM1;
import peer.rudp.command.GetBlockInfoCOM2;
import peer.servertcp.ConnectionTCP;
import peer.servertcp.TunnelTCP;
import peer.share.CacheFileInfo;
import peer.tools.CommandType;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;

public class SourceNode {

	InetAddress assistNodeIp;

	int assistNodePort;

	int assistSessionId;

	/**
	 * Maps a file digest to the block map this peer last reported; replaced by ini() and written
	 * from query threads.
	 */
	public HashMap<Mdb, CacheFileInfo> sourceTable;

	public SourceNodeIdent sni;

	public ConnectionUDP connUDP;

	Thread t;

	public InetAddress outIp;

	public int outPortUDP;
	
	public int outPortTCP;

	Thread pingThread;

	int pingSessionId;
	
	int revConnTCPSessionId;

	public boolean isReceivePing = false;

	Thread t2;

	HashMap connectionStateListenerTable;

	boolean run = true;

	/**
	 * Counts failed connect attempts; connectAvail and queryAvail refuse once it reaches
	 * Config.maxConnecFailTimes, and a successful connectUDP resets it to 0.
	 */
	public int connectFailTimes = 0;

	HashMap CSLTable;

	boolean ping = false;

	boolean isGetOutAddress = false;

	int queryTimes = 0;

	/**
	 * Set by connect() for the whole background attempt and cleared when it ends, so connectAvail
	 * refuses a second attempt meanwhile.
	 */
	private boolean lockConnet = false;

	HashMap<Mdb, QueryRecord> queryRecordTable;

	public long pingReceiveTime = 0;

	public int transeSum = 0;

	/**
	 * Cap on concurrent transfers to this peer, compared against active tunnel counts in fixAvail.
	 */
	public float pieceWin = Config.iniPieceWin;

	long lastTransePieceTime = System.currentTimeMillis();

	private int timeOutSum = 0;

	long lastActiveTime = System.currentTimeMillis();

	public long lastConnectFailTime = 0;

	ArrayList<QueryTask> queryTaskList;

	long lastQueryTime = System.currentTimeMillis();
	
	boolean inConnect=false;
	
	public long creatTime=System.currentTimeMillis();
	
	public String adv="";
	
	long lastOutTme=System.currentTimeMillis();
	
	boolean connectedTCP=false;
	
	long lastOutPutTime=0;
	
	int netType=Config.nodeType_PubNet;
	
	Thread reverseConnTCPPingThread=null;
	
	Random ran;
	
	public TCPPool tcpPool;
	
	public SourceNode(int assistSessionId, InetAddress assistNodeIp,
			int assistNodePort) {
		ran=new Random();
		connectionStateListenerTable = new HashMap();

		CSLTable = new HashMap();
		
		// Identifies this node's pings to route.sendPing, reversePing and receivePing.
		pingSessionId=ran.nextInt();
		
		revConnTCPSessionId=ran.nextInt();
		
		

		this.assistNodeIp = assistNodeIp;
		this.assistNodePort = assistNodePort;
		this.assistSessionId = assistSessionId;
		this.sni = new SourceNodeIdent(assistSessionId, assistNodeIp,
				assistNodePort);
		
		tcpPool=new TCPPool(this);
		
		
		this.ini();
	}
	
	public void addConnectTCP(){
		
	}

	public void setOutAddress(InetAddress ip, int port) {
		outIp = ip;
		this.outPortUDP = port;
	}

	/**
	 * Resets the transfer counters and window and replaces the source, query-task and query-record
	 * tables with empty ones.
	 */
	void ini() {

		this.transeSum = 0;
		this.pieceWin = Config.iniPieceWin;
		lastTransePieceTime = System.currentTimeMillis();
		timeOutSum = 0;
		lastActiveTime = System.currentTimeMillis();

		// 0 makes any interval check against this time pass immediately.
		lastQueryTime = 0;

		sourceTable = new HashMap();
		queryTaskList = new ArrayList<QueryTask>();
		queryRecordTable = new HashMap();
	}
	
	public void resetPieceWin(){
		pieceWin=Config.iniPieceWin;
	}

	public void removeMdb(Mdb mdb) {
		sourceTable.remove(mdb);
	}

	public synchronized void transeTimeOutUDP() {
		transeTimeOut();

	}

	/**
	 * Example: with iniPieceWin 2, failWinReduce 1 and pieceWin 2.5, a timeout gives 1.5, which is
	 * clamped back to 2, so the window never falls below its initial size.
	 */
	public void transeTimeOut() {

		timeOutSum++;
		pieceWin -= Config.failWinReduce;
		if (pieceWin < Config.iniPieceWin) {
			pieceWin = Config.iniPieceWin;
		}

	}
	
	public void beKick(){
		
	}

	/**
	 * Shrinks the window like a UDP timeout and also lets tcpPool react to the connection that
	 * timed out.
	 */
	public synchronized void transeTimeOutTCP(ConnectionTCP conn) {
		transeTimeOut();
		tcpPool.transeTimeOutTCP(conn);
	}

	/**
	 * Resets the timeout count and widens the window; e.g. pieceWin 9.5 with okWinAdd 1 and
	 * maxPieceWin 10 becomes 10.
	 */
	public void transeComplete() {
		timeOutSum = 0;
		pieceWin += Config.okWinAdd;
		if (pieceWin > Config.maxPieceWin) {
			pieceWin = Config.maxPieceWin;
		}
	}

	public boolean isLockConnect() {
		return lockConnet;
	}

	/**
	 * Requires connUDP to have been set by a successful connectUDP(); refreshes lastActiveTime
	 * after the tunnel opens.
	 */
	synchronized TunnelUDP transeUDP() throws ConnectException {

		TunnelUDP tun = this.connUDP.creatTunnel(true);

		lastActiveTime = System.currentTimeMillis();
		return tun;

	}
	
	/**
	 * Opens the tunnel on a random pooled TCP connection, so transfers spread across the pool.
	 */
	TunnelTCP transeTCP() throws ConnectException{
		
		TunnelTCP tun=tcpPool.getRandomTCP().creatTunnel(true);
		
		lastActiveTime = System.currentTimeMillis();
		
		return tun;
		
		
	}
	
	
	public boolean isConnectedTCP(){
		return tcpPool.isConnectedTCP();
	}
	
	/**
	 * True when either any pooled TCP link or the UDP connection is up.
	 */
	public boolean isConnected(){
		
		boolean b=false;
		
		if(isConnectedTCP()){
			
			b=true;
			
		}
		
		if(connUDP!=null){
			if(connUDP.isConnected()){
				b=true;
			}
		}
		
		
		return b;
		
	}
	
	/**
	 * Looks only at UDP; a TCP connect in progress does not count.
	 */
	public boolean isConnecting(){
		boolean b=false;
	
		
		if(connUDP!=null){
			if(connUDP.isConnecting()){
		
				b=true;
			
			}
		}
		
		return b;
		
	}

	boolean isConnectedUDP(){

		
		if(connUDP==null){
			return false;
		}
		
		
		return connUDP.isConnected();
		
	}
	
	/**
	 * Reports whether one more block transfer can start: the peer must be connected and have the
	 * block, and the active transfer count of the chosen transport must be below pieceWin. TCP is
	 * chosen whenever it is connected; UDP is consulted only otherwise. E.g. pieceWin 3.0 with 3
	 * active TCP transfers gives false.
	 */
	public boolean fixAvail(Mdb mdb,int blockNum){

		boolean b=false;
		if(isConnected()){
		
			if(containsBlock(mdb,blockNum)){
				
				if(isConnectedTCP()){
					
					if(System.currentTimeMillis()-lastOutPutTime>300){
						
						lastOutPutTime=System.currentTimeMillis();
					
					}
					
				
					if(tcpPool.getTCPTranseSum()<pieceWin){
						b=true;
					}
					
				}else if(isConnectedUDP()){
					
					if(connUDP.getTranseTunnelSum()<pieceWin)b=true;
					
				}
				
			}
			
			
			
			if(System.currentTimeMillis()-lastOutTme>1000){
				lastOutTme=System.currentTimeMillis();
			}
		}
		
		return b;
		
	}

	public boolean containsBlock(Mdb md, int blockNum) {

		if (!sourceTable.containsKey(md)) {
			return false;
		}

		CacheFileInfo bi = sourceTable.get(md);
		return bi.containsBlock(blockNum);

	}

	public ConnectionUDP getConnection() {
		return connUDP;
	}

	long getLastQueryTime(Mdb mdb) {
		QueryRecord qr = this.queryRecordTable.get(mdb);
		if (qr != null) {
			return qr.lastQueryTime;
		}

		return 0;
	}

	/**
	 * Non-short-circuit & evaluates every operand on each call. True only when failures and the
	 * reconnect delay allow, the block is not yet known, and Config.queryInterval has passed since
	 * the last query for this file (0 if never queried).
	 */
	boolean queryAvail(Mdb mdb, int blockOffset) {

		return connectFailTimes < Config.maxConnecFailTimes
				& System.currentTimeMillis() - lastConnectFailTime > Config.reConnectDelay
				& !containsBlock(mdb, blockOffset)
				& System.currentTimeMillis() - getLastQueryTime(mdb) > Config.queryInterval;

	}

	/**
	 * When neither connected nor allowed to connect, the request is dropped. Queued tasks are
	 * replayed only by connectUDP, not by a TCP-only connection.
	 */
	public void query(Mdb mdb, int blockOffset) {

		if (this.isConnected()) {

			queryNow(mdb, blockOffset);

		} else{
			if(this.connectAvail()){
				addQueryTask(mdb, blockOffset);
				System.out.println("查询前连接");
				this.connect();
			}
	
		}

	}
	
	String getAdv(){
		return adv;
	}

	/**
	 * True once any query reply has set a non-empty adv string.
	 */
	public boolean advAvail() {

		if (!adv.equals(""))return true;

		return false;

	}
	
	

	/**
	 * The QueryRecord is created on first use and updated before the worker starts. The worker
	 * uses a random pooled TCP link when one is up, otherwise connUDP; both paths send
	 * GetBlockInfoCOM1 and, on a QueryBlockInfo2 reply, store the block map and adv, while
	 * QueryBlockInfo3 is only logged.
	 */
	public void queryNow(Mdb mdb, int blockOffset) {

		if (!queryRecordTable.containsKey(mdb)) {
			QueryRecord qr = new QueryRecord(mdb);
			queryRecordTable.put(mdb, qr);
		}
		QueryRecord qr = queryRecordTable.get(mdb);
		qr.update();

		Thread qt = new Thread() {

			public void run() {

				// A shared ThreadCounter per thread kind in Config.ThreadStrTable counts live
				// workers; it is incremented here and decremented at the end of run().
				String tstr = "gj567ly8uok";
				if (!Config.ThreadStrTable.containsKey(tstr)) {
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable
						.get(tstr);
				tc.conut++;

				TunnelUDP tun = null;
				TunnelTCP tun2 = null;
				
				if (isConnectedTCP()) {

					try {
						
						System.out.println("发起查询TCP");

						

						tun2 = tcpPool.getRandomTCP()
								.creatTunnel(false);

						

						GetBlockInfoCOM1 gbi = new GetBlockInfoCOM1(mdb);

						

						tun2.sendCommand(gbi);
						
						
						

						byte[] commandByte2 = tun2.receiveCommand();

						int commandType = Command.checkCommandType(commandByte2);

						if (commandType == CommandType.command_QueryBlockInfo2) {

							GetBlockInfoCOM2 gbi2 = new GetBlockInfoCOM2(
									commandByte2);

							CacheFileInfo bi = gbi2.getBi();

							adv=gbi2.getAdv();
							
							sourceTable.put(mdb, bi);

							System.out.println("查询到一个资源TCP  "
									+ bi.containsBlock(1) + " "
									+ containsBlock(mdb, 1) + "  "
									+ bi.containsBlock(2) + " "
									+ containsBlock(mdb, 61));

						} else if (commandType == CommandType.command_QueryBlockInfo3) {

							System.out.println("QueryBlockInfo3");

						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {

						// The tunnel is closed whatever the reply or exception.
						if (tun2 != null)
							try {
								tun2.close();
							} catch (Exception e) {
								e.printStackTrace();
							}

					}

				} else {

					try {

						tun = connUDP.creatTunnel(false);

						TunnelOutputStream tos = tun.getTunnelOutputStream();
						TunnelInputStream tis = tun.getTunnelInputStream();
						GetBlockInfoCOM1 gbi = new GetBlockInfoCOM1(mdb);

						tos.writeCommand(gbi);

						byte[] commandByte2 = tis.readCommand();

						int commandType = Command.checkCommandType(commandByte2);

						if (commandType == CommandType.command_QueryBlockInfo2) {

							GetBlockInfoCOM2 gbi2 = new GetBlockInfoCOM2(
									commandByte2);

							CacheFileInfo bi = gbi2.getBi();

							adv=gbi2.getAdv();
							
							sourceTable.put(mdb, bi);

						} else if (commandType == CommandType.command_QueryBlockInfo3) {

							System.out.println("QueryBlockInfo3");

						}

					} catch (ConnectException e) {
						e.printStackTrace();
					} finally {

						if (tun != null)
							try {
								tun.close();
							} catch (ConnectException e) {
								e.printStackTrace();
							}

					}
				}
				tc.conut--;

			}

		};

		qt.start();

	}

	public void addQueryTask(Mdb mdb, int blockOffset) {

		QueryTask qt = new QueryTask(mdb, blockOffset);
		queryTaskList.add(qt);

	}

	/**
	 * Each queued task starts its own query thread; the list is then replaced so every task runs
	 * once.
	 */
	void runAllQueryTask() {

		for (int i = 0; i < queryTaskList.size(); i++) {
			QueryTask qt = queryTaskList.get(i);
			queryNow(qt.mdb, qt.blockOffset);
		}

		queryTaskList = new ArrayList<QueryTask>();

	}

	/**
	 * UDP-only variant that bumps queryTimes and stamps lastQueryTime directly; requires connUDP
	 * to be set.
	 */
	public void query(Mdb mdb) {

		if (!queryRecordTable.containsKey(mdb)) {
			QueryRecord qr = new QueryRecord(mdb);
			queryRecordTable.put(mdb, qr);
		}
		QueryRecord qr = queryRecordTable.get(mdb);
		qr.queryTimes++;
		qr.lastQueryTime = System.currentTimeMillis();

		Thread qt = new Thread() {

			public void run() {
				
				

				String tstr = "h4565yutr6uty";
				if (!Config.ThreadStrTable.containsKey(tstr)) {
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable
						.get(tstr);
				tc.conut++;

				TunnelUDP tun = null;

				try {

					tun = connUDP.creatTunnel(false);

					TunnelOutputStream tos = tun.getTunnelOutputStream();
					TunnelInputStream tis = tun.getTunnelInputStream();
					GetBlockInfoCOM1 gbi = new GetBlockInfoCOM1(mdb);

					

					tos.writeCommand(gbi);

					

					byte[] commandByte2 = tis.readCommand();
					
					

					int commandType = Command.checkCommandType(commandByte2);

					if (commandType == CommandType.command_QueryBlockInfo2) {

						GetBlockInfoCOM2 gbi2 = new GetBlockInfoCOM2(
								commandByte2);

						CacheFileInfo bi = gbi2.getBi();

						adv=gbi2.getAdv();
						
						sourceTable.put(mdb, bi);

						System.out.println("查询到一个资源  "
								+ bi.containsBlock(1) + " "
								+ containsBlock(mdb, 1) + "  "
								+ bi.containsBlock(2) + " "
								+ containsBlock(mdb, 61));

					} else if (commandType == CommandType.command_QueryBlockInfo3) {

						System.out.println("QueryBlockInfo3");

					}

				} catch (ConnectException e) {
					e.printStackTrace();
				} finally {

					if (tun != null)
						try {
							tun.close();
						} catch (ConnectException e) {
							e.printStackTrace();
						}

				}

				tc.conut--;

			}

		};

		qt.start();

	}

	/**
	 * Runs up to 10 rounds 500 ms apart, about 5 s in all, each calling route.sendPing to the
	 * peer's outside UDP address and route.reversePing via the assist node; it ends early when
	 * ping is cleared or the sleep is interrupted.
	 */
	void startNewPingThread() {

		int tryTimes = 10;

		ping = true;
		pingThread = new Thread() {

			public void run() {

				

				String tstr = "g45u67ik67i";
				if (!Config.ThreadStrTable.containsKey(tstr)) {
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable
						.get(tstr);
				tc.conut++;

				for (int i = 0; i < tryTimes & ping; i++) {

					Config.route.sendPing(pingSessionId, outIp,
							outPortUDP);

					Config.route.reversePing(pingSessionId,
							assistSessionId, assistNodeIp,
							assistNodePort);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						break;
					}

				}

				tc.conut--;

			}

		};

		pingThread.start();

	}

	/**
	 * Requires startNewPingThread to have run first; interrupting cuts the 500 ms sleep short.
	 */
	void stopPingThread() {

		ping = false;

		pingThread.interrupt();

	}

	/**
	 * Asks the assist node, over a fresh UDP socket, for the peer's outside IP, UDP and TCP ports
	 * and net type. Up to 5 tries run while run holds; a send or receive failure, including the 3
	 * s receive timeout, just moves to the next try, and replies with the wrong version or type
	 * are ignored. Only success sets isGetOutAddress.
	 */
	void getOutAddress() {

		DatagramSocket ds = null;
		System.out.println("aaaaaaaaaaa");
		try {
			ds = new DatagramSocket();
			ds.setSoTimeout(3 * 1000);

			byte[] data = new byte[1024];// 创建字节数组，指定接收的数据包的大小
			DatagramPacket dp = new DatagramPacket(data, data.length);

			OtherOutAddressMessage oom = new OtherOutAddressMessage(
					assistSessionId);

			oom.setDstAddress(assistNodeIp);
			oom.setDstPort(assistNodePort);

			// Worst case is about 5 × 3 s = 15 s before giving up.
			for (int i = 0; i < 5 & this.run; i++) {
				try {

					ds.send(oom.getDatagramPacket());// 发送数据

					ds.receive(dp);// 接收返回的包

				} catch (IOException e) {
					continue;
				}
				int sType = MessageCheck.checkSType(dp);
				System.out.println("cccccccccccccc " + sType + "  "
						+ MessageType.sType_Assist_OtherOutAddressMessage2);
				if (MessageCheck.checkVer(dp) == Config.ver
						&& sType == MessageType.sType_Assist_OtherOutAddressMessage2) {

					OtherOutAddressMessage2 oom2 = new OtherOutAddressMessage2(
							dp);

					outIp = oom2.getOutIp();
					outPortUDP = oom2.getOutPortUDP();
					outPortTCP = oom2.getOutPortTCP();
						System.out.println("ddddddddddddddd");
					netType=oom2.getNetType();
					isGetOutAddress = true;

					

					return;

				}

			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		} finally {
			if (ds != null) {
				ds.close();
			}
		}

	}

	void close() {
		if (connUDP != null) {
			connUDP.close();
		}
	}

	/**
	 * Non-short-circuit & evaluates all four conditions; an attempt is allowed only when not
	 * connected, not locked, under the failure limit and past Config.reConnectDelay since the last
	 * failure.
	 */
	public boolean connectAvail() {

		return !isConnected() & !lockConnet
				& connectFailTimes < Config.maxConnecFailTimes
				& System.currentTimeMillis() - lastConnectFailTime > Config.reConnectDelay;

	}

	public void unLockConnect() {
		lockConnet = false;
	}

	/**
	 * Starts the ping thread, then blocks in route.receivePing until this node's ping arrives;
	 * receivePing gets this node and may change outPortUDP. On success it takes the route's
	 * connection for the final address, links it back to this node, clears the failure count and
	 * replays queued queries. A ping failure or any exception counts as a connect failure and
	 * stamps lastConnectFailTime, and the ping thread is stopped in every case.
	 */
	public void connectUDP()  {
		
		SourceNode  sn=this;
		
		// Saved so a reply from a different port than the assist node reported can be logged.
		int outPort=this.outPortUDP;

		
		try {
			this.startNewPingThread();

			pingReceiveTime = System.currentTimeMillis();

			try {

				Config.route.receivePing(pingSessionId,sn);

				if(outPort!=this.outPortUDP){
					
					System.out.println("端口跳转！！！ "+outPort+"-> "+this.outPortUDP );
					
				}

				stopPingThread();
				
				connUDP = Config.route.getConnection(outIp,this.outPortUDP);
				connUDP.setSourceNode(sn);
				connectFailTimes = 0;
		
				this.runAllQueryTask();

			} catch (ReceivePingException e) {

				this.connectFailTimes++;
				lastConnectFailTime = System.currentTimeMillis();
				stopPingThread();

			}

		} catch (ConnectException e1) {
			e1.printStackTrace();
			this.connectFailTimes++;
			lastConnectFailTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			this.connectFailTimes++;
			lastConnectFailTime = System.currentTimeMillis();
		}finally{
			stopPingThread();
		}

		

	}
	
	
	
	public void checkTCPConnect(){
		
		tcpPool.checkTCPConnect();
		
	}
	
	
	void connectTCP(){
		
		tcpPool.connectTCP();
	
	}
	
	

	/**
	 * The lock is taken on the caller's thread before the worker starts, so connectAvail is false
	 * at once. The worker fetches the outside address, connects TCP and, only if UDP is not
	 * already up, UDP; failing to get the address counts as a connect failure.
	 */
	public void connect() {

		this.lockConnet = true;

		transeSum = 0;
		t2 = new Thread() {

			public void run() {
				
				

				String tstr = "gyj56kuykyguk";
				if (!Config.ThreadStrTable.containsKey(tstr)) {
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable
						.get(tstr);
				tc.conut++;

				System.out.println("尝试连接assistSessionId "
						+ assistSessionId);

				getOutAddress();
				
				if (isGetOutAddress) {

					
					System.out.println("22222222 "
							+ assistSessionId);
					
					connectTCP();
					
					// connectUDP is the only path that replays queued queries, so it runs even
					// after TCP connects.
					if(!isConnectedUDP())connectUDP();

				} else {

					connectFailTimes++;
					lastConnectFailTime = System.currentTimeMillis();
				}

				lockConnet = false;

				tc.conut--;

			}

		};

		t2.start();

	}

}
