/*
 * Fetches the source group for one Mdb from other DB nodes and reports failure if none can be
 * loaded in time. The constructor starts run() on its own thread and starts a watchdog thread.
 * run() gets the node list and starts a sender thread that sends a SourceSumMessage probe to each
 * node that has not answered yet, and a receiver thread that records each SourceSumMessage2 reply.
 * Whichever of the two threads ends first calls loadNow, which tries the nodes with the most
 * sources over TCP and then calls ldb.runComplete. The watchdog interrupts the scan after
 * Config.loadDBTimeOut and, unless loadded is set, runs loadDBFail. The threads share the flags
 * run, wait, isScanComplete, loadded and hasRunFail.
 */
package peer.dstdb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import peer.Config;
import peer.ThreadCounter;
import peer.dstdb.message.SourceSumMessage;
import peer.dstdb.message.SourceSumMessage2;
import peer.p2pnet.DBNode;
import peer.p2pnet.DBNodeIdent;
import peer.p2pnet.message.JoinDBFailMessage1;
import peer.rudp.ConnectException;
import peer.rudp.ConnectionUDP;
import peer.rudp.TunnelInputStream;
import peer.rudp.TunnelOutputStream;
import peer.rudp.TunnelUDP;
import peer.rudp.command.Command;
import peer.rudp.command.GetDBCOM1;
import peer.rudp.command.GetDBCOM2;
import peer.rudp.command.TestSpeedCOM1;
import peer.servertcp.ConnectionTCP;
import peer.servertcp.TunnelTCP;
import peer.tools.CommandType;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;

/**
 * 从其它DB节点加载Source信息
 */
public class LoadingDBThread implements Runnable{
	Thread mainThread;
	Mdb mdb;
	/**
	 * Cleared by loadDBFail and by each scan thread when it exits, which ends the other scan
	 * thread's loop.
	 */
	boolean run=true;
	/**
	 * Filled from Config.loadDBNodeList; replies update these DBNode objects in place, and loadNow
	 * reads them.
	 */
	HashMap<DBNodeIdent,DBNode> castMemberTable;
	/**
	 * One socket both sends the probes and receives the replies, so replies come back to the
	 * receiver thread; loadNow closes it.
	 */
	DatagramSocket ds=null;
	Thread receiveThread;
	Thread sendThread;
	Thread loadThread;
	/**
	 * Nodes that have not replied yet; the receiver removes each node that answers and stops once
	 * the map is empty.
	 */
	HashMap<DBNodeIdent,DBNode> unCastTable=new HashMap<DBNodeIdent,DBNode>();
	LoadingDBThread self;
	boolean isScanning=true;
	/**
	 * Set by loadNow so that the scan thread that ends second does not call loadNow again.
	 */
	boolean isScanComplete=false;
	boolean loadded=false;
	Thread failDetectThread;
	TunnelUDP tun=null;
	TunnelTCP tunTCP=null;
	/**
	 * Stops the watchdog from reporting the failure a second time after loadDBFail has already
	 * run.
	 */
	boolean hasRunFail=false;
	/**
	 * Cleared by the watchdog on timeout; loadNow checks it only before each attempt, so an
	 * attempt already in progress still finishes.
	 */
	boolean wait=true;
	LDB ldb;
	/**
	 * Construction starts the loading at once, because init starts both threads.
	 */
	public LoadingDBThread(Mdb mdb,LDB ldb){
		self=this;
		this.mdb=mdb;
		this.ldb=ldb;
		init();
	}
	public void init(){
		mainThread=new Thread(this);
		mainThread.start();
		//超时后停止扫描，未加载成功则通知加载失败
		this.failDetectThread=new Thread(){
			public void run(){
				// Each thread body gets or creates a ThreadCounter under a fixed key in
				// Config.ThreadStrTable, increments conut on entry and decrements it on exit.
				String tstr="yjugmlik67yhk";
				if(!Config.ThreadStrTable.containsKey(tstr)){
					ThreadCounter tc=new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc=(ThreadCounter)Config.ThreadStrTable.get(tstr);
				tc.conut++;
				
				try {
					// An interrupt from loadNow ends this sleep early, so the failure check below
					// runs as soon as loading has finished, whether it succeeded or not.
					Thread.sleep(Config.loadDBTimeOut);
				} catch (InterruptedException e) {
				
				}
				wait=false;
				if(receiveThread!=null){
					receiveThread.interrupt();
				}
				if(sendThread!=null){
					sendThread.interrupt();
				}
				if(!loadded&&!hasRunFail){
					loadDBFail();
				}
				tc.conut--;
			}
		};
		this.failDetectThread.start();
		
	}
	/**
	 * Sends JoinDBFailMessage1 to Config.getCIP():Config.cPort, at most three times. Each try
	 * waits up to 5 s for a JoinDBFailMessage2 and stops on the first one; an IOException,
	 * including a timeout, counts as a failed try.
	 */
	void loadDBFail(){
		System.out.println("loadDBFailloadDBFailloadDBFailloadDBFailloadDBFail");
		hasRunFail=true;
		run=false;
		if(tun!=null){
			try {
				tun.close();
			} catch (ConnectException e) {
				e.printStackTrace();
			}
		}
		try {
			DatagramSocket ds=new DatagramSocket();
			ds.setSoTimeout(5000);
			byte data[]=new byte[1024];
			DatagramPacket dp=new DatagramPacket(data,data.length);
			JoinDBFailMessage1 jfm=new JoinDBFailMessage1(mdb);
			jfm.setDstAddress(Config.getCIP());
			jfm.setDstPort(Config.cPort);
			for(int i=0;i<3;i++){
				try {
					ds.send(jfm.getDatagramPacket());
					ds.receive(dp);
					if(MessageCheck.checkSType(dp)==MessageType.sType_JoinDBFailMessage2){
						break;
					}
				} catch (IOException e) {
					continue;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}finally{
			if(ds!=null){
				ds.close();
			}
		}
	}
	@Override
	public void run() {
		String tstr="nhtfgh56";
		if(!Config.ThreadStrTable.containsKey(tstr)){
			ThreadCounter tc=new ThreadCounter();
			Config.ThreadStrTable.put(tstr, tc);
		}
		ThreadCounter tc=(ThreadCounter)Config.ThreadStrTable.get(tstr);
		tc.conut++;
		HashMap hm=Config.loadDBNodeList(mdb, true);
		if(hm!=null&&hm.size()!=0){
			castMemberTable=hm;
			unCastTable=(HashMap<DBNodeIdent, DBNode>)castMemberTable.clone();
			if(unCastTable.size()!=0){
				scanBDGroupMember();
			}
		}else{
			ldb.runComplete();
		}
		tc.conut--;
	}
	/**
	 * Runs on its own thread and does not affect the load. It sends TestSpeedCOM1 and, if the
	 * reply is TestSpeedCOM2, prints the kilobytes read in each window of just over a second,
	 * until reading throws.
	 */
	void testSpeed(final DBNode dbn)throws Exception{
		 new Thread(){
			public void run(){
				InetAddress outIp=dbn.getIp();
				int outPort=dbn.routePort;
				TunnelUDP tun=null;
				try {
					ConnectionUDP conn=Config.route.getConnection(outIp, outPort);
					TestSpeedCOM1 gdc=new TestSpeedCOM1();
					tun=conn.creatTunnel(false);
					TunnelOutputStream tos=tun.getTunnelOutputStream();
					tos.writeCommand(gdc);
					TunnelInputStream tis=tun.getTunnelInputStream();
					byte[] commandByte=tis.readCommand();
					int commandType=Command.checkCommandType(commandByte);
					if(commandType==CommandType.command_TestSpeedCOM2){
						byte data[]=new byte[10*1024];
						int length=0;
						int sum=0;
						long secondStart=System.currentTimeMillis();
						while(true){
							length=tis.read(data, 0,data.length);
							sum+=length;
							// Integer division, for example 51200 bytes in one window prints 50KB;
							// then the count and the window start are reset.
							if(System.currentTimeMillis()-secondStart>1000){
								System.out.println("下载速度: "+(sum/1024)+"KB");
								sum=0;
								secondStart=System.currentTimeMillis();
							}
						}
						
					}
					tun.close();
				} catch (Exception e) {
				}finally{
					if(tun!=null){
						try {
							tun.close();
						} catch (ConnectException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
		
	}
	/**
	 * Sends GetDBCOM1 and expects GetDBCOM2 with the declared group length, reads that many bytes,
	 * parses a SourceGroup and installs it with Config.dbServer.setDB. Any other reply returns
	 * normally without installing anything.
	 */
	void loadFromNode(DBNode dbn)throws Exception{
		InetAddress outIp=dbn.getIp();
		// The local node, with the same outIp and UDP route port, is skipped by returning
		// normally, which loadNow counts as a successful load.
		if((Config.outIp.equals(outIp)&Config.outPortUDP==dbn.routePort)){
			return;
		}
		// With useUDP fixed at false, the TCP branch is the one taken.
		boolean useUDP=false;
		ConnectionUDP connUDP=null;
		ConnectionTCP connTCP=null;
		GetDBCOM1 gdc=new GetDBCOM1(mdb);
		try {
			if(useUDP){
				connUDP=Config.route.getConnection(outIp, dbn.routePort);
				tun=connUDP.creatTunnel(false);
				TunnelOutputStream tos=tun.getTunnelOutputStream();
				tos.writeCommand(gdc);
				TunnelInputStream tis=tun.getTunnelInputStream();
				byte[] commandByte=tis.readCommand();
				int commandType=Command.checkCommandType(commandByte);
				if(commandType==CommandType.command_GetDBCOM2){
					GetDBCOM2 gdc2=new GetDBCOM2(commandByte);
					int groupDataLength=gdc2.getGroupDataLength();
					if(groupDataLength<0){
						throw new IOException("invalid group data length");
					}
					ByteArrayOutputStream bos=new ByteArrayOutputStream();
					byte[] buf=new byte[10*1024];
					int length=0;
					while(true){
						length=tis.read(buf,0, buf.length);
						if(length==-1){
							break;
						}
						// Reads until end of stream and rejects any chunk that would push the
						// total past the declared length.
						if(length>groupDataLength-bos.size()){
							throw new IOException("group data exceeds declared length");
						}
						bos.write(buf,0,length);
					}
					byte[] groupData=bos.toByteArray();
					SourceGroup sg=new SourceGroup(mdb,groupData);
					Config.dbServer.setDB(mdb, sg);
				}
			}else{
				connTCP=new ConnectionTCP(outIp, dbn.tcpPort);
				tunTCP=connTCP.creatTunnel(false);
				tunTCP.sendCommand(gdc);
				byte[] commandByte=tunTCP.receiveCommand();
				int commandType=Command.checkCommandType(commandByte);
				if(commandType==CommandType.command_GetDBCOM2){
					GetDBCOM2 gdc2=new GetDBCOM2(commandByte);
					int groupDataLength=gdc2.getGroupDataLength();
					if(groupDataLength<0){
						throw new IOException("invalid group data length");
					}
					ByteArrayOutputStream bos=new ByteArrayOutputStream();
					int length=0;
					while(true){
						// Collects framed chunks until exactly groupDataLength bytes have arrived.
						// For example, with 25000 declared and two chunks of 10240 read, 4520
						// bytes remain, so a third chunk of 10240 throws.
						if(length>=groupDataLength){
							break;
						}
						byte[] data=tunTCP.receive();
						if(data.length>groupDataLength-length){
							throw new IOException("group data exceeds declared length");
						}
						bos.write(data, 0, data.length);
						length+=data.length;
					}
					byte[] groupData=bos.toByteArray();
					SourceGroup sg=new SourceGroup(mdb,groupData);
					Config.dbServer.setDB(mdb, sg);
				}
			}
		} catch (Exception e) {
			// The rethrow makes loadNow move on to the next candidate; the finally block closes
			// the tunnels and the connection either way.
			throw e;
		}finally{
			if(tun!=null){
				try {
					tun.close();
				} catch (ConnectException e) {
					e.printStackTrace();
				}
			}
			if(tunTCP!=null){
				try {
					tunTCP.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(connTCP!=null){
				connTCP.close();
			}
		}
	}
	
	/**
	 * Sorts the nodes by sourceNum, largest first, and tries them one at a time until one
	 * succeeds. For example, sourceNum values 3, 10 and 7 are tried in the order 10, 7, 3.
	 * Afterwards it wakes the watchdog and signals ldb.
	 */
	void loadNow(){
		isScanComplete=true;
		// Closing the shared socket makes the other scan thread's pending receive or send fail
		// with an IOException, which ends its loop.
		ds.close();
		ArrayList dbl=new ArrayList();
		{
			Iterator it=castMemberTable.keySet().iterator();
			while(it.hasNext()){
				DBNodeIdent dbni=(DBNodeIdent)it.next();
				DBNode dbn=castMemberTable.get(dbni);
				if(dbn!=null)dbl.add(dbn);
			}
		}
		Comparator comp=new Comparator(){
			public int compare(Object o1,Object o2){
				DBNode n1=(DBNode)o1;
				DBNode n2=(DBNode)o2;
				if(n1.sourceNum<n2.sourceNum)return 1;
				if(n1.sourceNum>n2.sourceNum)return -1;
				return 0;
			}
		};
		Collections.sort(dbl, comp);
		int i=0;
		// Stops after a success, when the list runs out, after five attempts, or once the watchdog
		// has cleared wait.
		while(i<dbl.size()&i<5&wait){
			DBNode dbn=(DBNode)dbl.get(i);
			System.out.println("                              loadDB     "+mdb+" "+dbn.getIp()+" "+dbn.routePort+"  "+i);
			try {
				if(Config.testSpeed){
					testSpeed(dbn);
				}
				loadFromNode(dbn);
				loadded=true;
				System.out.println("                              loadDB成功 "+mdb+" "+dbn.routePort);
				break;
			} catch (Exception e) {
				System.out.println("                              loadDB失败 "+mdb+" "+dbn.routePort);
				i++;
			}
		}
		failDetectThread.interrupt();
		ldb.runComplete();
	}
	void scanBDGroupMember(){
		try {
			ds=new DatagramSocket();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		receiveThread=new Thread(){
			public void run(){
				String tstr="34gfdbhrty";
				if(!Config.ThreadStrTable.containsKey(tstr)){
					ThreadCounter tc=new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc=(ThreadCounter)Config.ThreadStrTable.get(tstr);
				tc.conut++;
				byte data[]=new byte[1024];
				DatagramPacket dp=new DatagramPacket(data,data.length);
				int tryTimes=0;
				// No timeout is set on ds, so each receive blocks until a packet arrives or the
				// socket fails; three IOExceptions, for example from the close in loadNow, end the
				// loop.
				while(run&tryTimes<3&&unCastTable.size()!=0){
					try {
						ds.receive(dp);
						if(MessageCheck.checkSType(dp)==MessageType.sType_DB_SourceSumMessage2){
							SourceSumMessage2 ssm2=new SourceSumMessage2(dp);
							// The reply only updates a node when the key built from the sender's
							// address and port equals the stored key.
							DBNodeIdent dbni=new DBNodeIdent(dp.getAddress(),dp.getPort());
							DBNode dbn=castMemberTable.get(dbni);
							if(dbn!=null){
								dbn.sourceNum=ssm2.getSourceSum();
								dbn.routePort=ssm2.getRoutePort();
								dbn.tcpPort=ssm2.getTcpPort();
							}
							// Removed even when no node matched, so the same sender does not keep
							// the loop waiting.
							unCastTable.remove(dbni);
						}
					} catch (IOException e) {
						tryTimes++;
					}
				}
				// Whichever thread gets here first starts loadNow; then it stops the scan and
				// interrupts the other thread.
				if(!isScanComplete){
					loadNow();
				}
				run=false;
				sendThread.interrupt();
				tc.conut--;
			}
		};
		
		sendThread=new Thread(){
			public void run(){
				String tstr="nr546yu6jk";
				if(!Config.ThreadStrTable.containsKey(tstr)){
					ThreadCounter tc=new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc=(ThreadCounter)Config.ThreadStrTable.get(tstr);
				tc.conut++;
				SourceSumMessage ssm=new SourceSumMessage(mdb);
				int tryTimes=0;
				// tryTimes goes up twice per round, so at most two rounds run: 0→1→2, then 2→3→4.
				while(run&tryTimes<3){
					tryTimes++;
						// Iterates a copy because the receiver thread removes entries from
						// unCastTable at the same time.
						HashMap<DBNodeIdent,DBNode> unCastTable2=(HashMap<DBNodeIdent,DBNode>)unCastTable.clone();
						if(unCastTable2.size()==0){
							break;
						}
						Iterator<DBNodeIdent> it=unCastTable2.keySet().iterator();
						
						while(it.hasNext()&run){
							DBNodeIdent dbi=it.next();
							 ssm.setDstAddress(dbi.getIp());
							ssm.setDstPort(dbi.getDBServerPort());
							try {
								ds.send(ssm.getDatagramPacket());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						tryTimes++;
						try {
							// An interrupt from the receiver, sent after every node has answered,
							// ends the sleep and the rounds.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							break;
						}
					
				}
				if(!isScanComplete){
					loadNow();
				}
				run=false;
				receiveThread.interrupt();
				tc.conut--;
			}
		};
		receiveThread.start();
		sendThread.start();
	}
}
