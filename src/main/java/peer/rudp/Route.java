/*
 * Multiplexes many peer-to-peer UDP connections over one DatagramSocket. A PacketProcessor feeds
 * received datagrams to run(), which sorts them by message type and by sender key (DS2Ident). Each
 * datagram becomes a handshake wake-up, a ping reply, or an entry in the buffer of the
 * DatagramSocket2 registered in ds2Table. Handshake and ping steps put a DatagramSocket2 or
 * SourceNode into a wait table and block on it with wait(); run() wakes it when the reply arrives,
 * or the once-per-second timer thread wakes it after a timeout, and the woken thread tells the two
 * apart by elapsed time. The timer thread also counts live connections, sends keep-alives and
 * closes idle connections, while a monitor thread turns per-second byte counters into kb/s.
 */
package peer.rudp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import peer.Config;
import peer.assist.message.ReverseConnTCPMessage1;
import peer.assist.message.ReversePingMessage1;
import peer.assist.message.ReversePingMessage3;
import peer.p2pnet.SourceNode;
import peer.p2pnet.message.PingMessage;
import peer.p2pnet.message.PingMessage2;
import peer.tools.MessageCheck;
import peer.tools.MessageType;

/**
 * 应用网络层 管理多个P2P连接 同时处理udp数据报 屏蔽UDP协议细节，使用UDP接收和发送
 * 所有连接都经过Route类组织，真正管理实际连接的类是DatagramSocket2
 * 
 */
public class Route implements Runnable {

	/**
	 * The single bound UDP socket; every send in this class goes out through it.
	 */
	public DatagramSocket ds;
	/**
	 * Keyed by remote address and port; creatDS2 adds entries, while removeConnection and the
	 * handshake timeouts remove them. run() hands a datagram to an entry only when that entry's
	 * connection reports connected.
	 */
	public Map<DS2Ident, DatagramSocket2> ds2Table;
	/**
	 * Monitor that guards connectionList; accept() waits on it and newConnetion notifies it.
	 */
	Object waitConnetionOb = new Object();
	/**
	 * receivePing adds the waiting node under its ping session id; run() wakes it on PingMessage2
	 * or ReversePingMessage3, and the timer thread wakes it on timeout.
	 */
	Map<Integer, SourceNode> waitPingTable;// 记录接收ping时需要签入的SourceNode
	Thread receiveTimmerThread;//接收计时线程
	Map<DS2Ident, DatagramSocket2> waitConnectMessage2Table;//接收ConnectMessage2需要签入
	Map<DS2Ident, DatagramSocket2> waitConnectMessage3Table;//接收ConnectMessage3需要签入
	Route route;
	/**
	 * Plain LinkedList that is only touched while holding waitConnetionOb.
	 */
	Queue<ConnectionUDP> connectionList;
	Thread mainThread;
	PacketProcessor pp;

	/**
	 * Each timer pass resets this to zero and then counts the connected entries, so a reader
	 * during a pass can see a partial count.
	 */
	public static int connectSum = 0;//已联通的UDP连接数
	long upSum = 0;
	long downSum = 0;
	/**
	 * Byte counters for the current second; the monitor thread zeroes them once per second.
	 */
	public static int upSpeed = 0; // 上传速度 byte/s
	public static int downSpeed = 0; // 下载速度 byte/s

	/**
	 * The previous second's counter divided by 1024 with integer division, so 5000 bytes gives 4.
	 */
	public static int upSpeed2; // 上传速度 kb/s
	public static int downSpeed2; // 下载速度 kb/s

	Thread monitThread;

	/**
	 * 启动Route 绑定一个DatagramSocket 启动一个PacketProcessor
	 * 启动主线程处理PacketProcessor传来的数据报，并启动测速线程和计时线程
	 */
	public Route(int routePort) throws SocketException {
		connectionList = new LinkedList<ConnectionUDP>();
		route = this;
		// Concurrent maps, because the main loop, the timer thread and the blocked callers all
		// read and change these tables.
		waitPingTable = new ConcurrentHashMap<Integer, SourceNode>();
		waitConnectMessage2Table = new ConcurrentHashMap<DS2Ident, DatagramSocket2>();
		waitConnectMessage3Table = new ConcurrentHashMap<DS2Ident, DatagramSocket2>();

		Config.println("\u542f\u52a8Route...");
		ds = new DatagramSocket(routePort);
		ds.setSendBufferSize(5120000);
		ds.setReceiveBufferSize(5120000);
		ds2Table = new ConcurrentHashMap<DS2Ident, DatagramSocket2>(1000);// 可以多些
		// The PacketProcessor must exist before the main thread starts, since run() polls pp
		// straight away.
		pp = new PacketProcessor(this);
		mainThread = new Thread(this);
		mainThread.start();
		Config.println("\u542f\u52a8Route\u4e8e\u7aef\u53e3 " + Config.RoutePort);

		// Once per second, publishes the last second's byte counts in kb/s and restarts both
		// counters from zero.
		monitThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					upSpeed2 = upSpeed / 1024;
					downSpeed2 = downSpeed / 1024;
					upSpeed = 0;
					downSpeed = 0;

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};

		monitThread.start();

		receiveTimmerThread = new Thread() {
			@Override
			public void run() {
				// Each check below iterates a HashMap copy of a table, so removals by woken
				// threads cannot disturb the iteration. It then rereads the live table and skips
				// keys that are already gone.
				while (true) {
					//检查ping
					HashMap<Integer, SourceNode> waitPingTable2 = new HashMap<Integer, SourceNode>(
							waitPingTable);
					Iterator<Integer> it = waitPingTable2.keySet().iterator();
					while (it.hasNext()) {
						int pingSessionId = it.next();
						SourceNode sn = waitPingTable.get(pingSessionId);
						if (sn != null) {
							if (System.currentTimeMillis() - sn.pingReceiveTime >
									Config.pingTimeOut) {
								// Only wakes the waiter; receivePing then rechecks against the
								// same pingTimeOut. Elapsed time only grows, so a wake from here
								// always ends in ReceivePingException.
								synchronized (sn) {
									sn.notify();
								}
							}
						}
					}
					
					//检查等待ConnectMessage2的连接
					HashMap<DS2Ident, DatagramSocket2> hm2 = new HashMap<DS2Ident, DatagramSocket2>(waitConnectMessage2Table);
					Iterator<DS2Ident> it2 = hm2.keySet().iterator();
					while (it2.hasNext()) {
						DS2Ident di = it2.next();
						DatagramSocket2 ds2 = waitConnectMessage2Table.get(di);
						if(ds2 != null){
							ConnectionUDP conn = ds2.conn;
							// The timer wakes after connectTimeOut, but receiveConnectMessage2
							// decides whether a timeout happened using receivePingTimeOut.
							if (System.currentTimeMillis() - conn.receiveCM2StartTime >
									Config.connectTimeOut) {
								synchronized (ds2) {
									ds2.notifyAll();//唤醒等待线程，由其判断超时
								}
							}
						}
					}
					
					//检查等待ConnectMessage3的连接
					HashMap<DS2Ident, DatagramSocket2> hm3 = new HashMap<DS2Ident, DatagramSocket2>(waitConnectMessage3Table);
					Iterator<DS2Ident> it3 = hm3.keySet().iterator();
					while (it3.hasNext()) {
						DS2Ident di = it3.next();
						DatagramSocket2 ds2 = waitConnectMessage3Table.get(di);
						if(ds2 != null){
							ConnectionUDP conn = ds2.conn;
							// Only connections that are still unconnected are woken for step
							// three.
							if (System.currentTimeMillis() - conn.receiveCM3StartTime >
									Config.connectTimeOut&&!conn.isConnected()) {
								synchronized (ds2) {
									ds2.notifyAll();//唤醒等待线程，由其判断超时
								}
							}
						}
					}
					//检查CONN发送live message 关闭不活动的连接
					HashMap<DS2Ident, DatagramSocket2> DS2Table2 = new HashMap<DS2Ident, DatagramSocket2>(ds2Table);
					Iterator<DS2Ident> it4 = DS2Table2.keySet().iterator();
					connectSum = 0;
					while (it4.hasNext()) {
						DS2Ident di = it4.next();
						DatagramSocket2 ds2 = DS2Table2.get(di);
						if(ds2 != null){
							ConnectionUDP conn = ds2.conn;
							if(conn != null && conn.isConnected()){
								connectSum++;
                                                                
								// Regular keep-alive: sent when nothing has been sent for
								// sendLiveIntervalNomal.
								if(System.currentTimeMillis() - conn.lastSendLiveTime > Config. sendLiveIntervalNomal && conn.sender!=null){
									conn.sender.sendLiveMessage();
									conn.lastSendLiveTime = System.currentTimeMillis();
								}
								
								// Faster keep-alive when the peer has gone quiet, meaning nothing
								// received for more than sendLiveIntervalNomal + 2. It is then
								// sent each time the last send is older than sendLiveIntervalBusy.
								if(System.currentTimeMillis() - conn.lastLiveTime > Config. sendLiveIntervalNomal + 2 && System.currentTimeMillis() - conn.lastSendLiveTime > Config. sendLiveIntervalBusy && conn.sender!=null){
									conn.sender.sendLiveMessage();
									conn.lastSendLiveTime = System.currentTimeMillis();
								}
								
								// Two independent closes: close3 when nothing has been received
								// for liveTimeOut, and close below when lastActiveTime is older
								// than rdpActiveTimeOut. Both can fire in the same pass.
								if(System.currentTimeMillis() - conn.lastLiveTime > Config. liveTimeOut){
									conn.close3();
								}
								
								if(System.currentTimeMillis() - conn.lastActiveTime > Config. rdpActiveTimeOut ){
									System.out.println("RDP\u5173\u95ed\u4e0d\u6d3b\u8dc3\u8fde\u63a5");
									conn.close();
								}
								
							}
						}
					}
					
					// One-second passes, so every timeout here is detected up to about a second
					// late.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		receiveTimmerThread.start();
	}

	/**
	 * Drops only the registry entry under conn.di; the connection object itself is left as it is.
	 */
	void removeConnection(ConnectionUDP conn) {
		ds2Table.remove(conn.di);
	}
	/**
	 * 被动打开，获得一个连接
	 */
	public ConnectionUDP getConnection2(InetAddress outIp, int outPort)
			throws Exception {
		// Passive open: returns the registered entry's connection if one exists. Otherwise it
		// builds a ConnectionUDP in mode 2, passing Config.route rather than this instance.
		DS2Ident di = new DS2Ident(outIp, outPort);

		DatagramSocket2 ds2 = ds2Table.get(di);
		if (ds2 != null) {
			return ds2.conn.getMe();
		}
		// 新用户
		return new ConnectionUDP(Config.route, outIp, outPort, 2).getMe();// 服务类型 1主动
																			// 2被动
	}

	/**
	 * 主动打开，获得一个连接
	 */
	public ConnectionUDP getConnection(InetAddress outIp, int outPort)
			throws Exception {
		// Active open: the same lookup, but a new connection is built in mode 1, and a reused
		// entry is logged.
		DS2Ident di = new DS2Ident(outIp, outPort);

		DatagramSocket2 ds2 = ds2Table.get(di);
		if (ds2 != null) {
			System.out.println("\u865a\u8fde\u63a5");
			return ds2.conn.getMe();
		}
		// 新用户
		return new ConnectionUDP(Config.route, outIp, outPort, 1).getMe();// 服务类型 1主动
																			// 2被动
	}

	public boolean containsConnection(InetAddress outIp, int outPort) {
		DS2Ident di = new DS2Ident(outIp, outPort);

		// True even for an entry whose handshake has not finished.
		return ds2Table.containsKey(di);
	}

	/**
	 * 创建一个对象DatagramSocket2,并放入HashTable供Route.run查询
	 */
	public DatagramSocket2 creatDS2(InetAddress dstIp, int dstPort,
			ConnectionUDP conn) throws ConnectException {
		DS2Ident di = new DS2Ident(dstIp, dstPort);
		// 不可与回环的相同
		if (!(dstIp.equals(Config.outIp) & dstPort == Config.outPortUDP)) {
			// A key that is already registered is refused, so each remote endpoint has at most one
			// DatagramSocket2.
			if (!ds2Table.containsKey(di)) {
				DatagramSocket2 ds2 = new DatagramSocket2(this, di, conn);
				ds2Table.put(di, ds2);
				return ds2;
			}
			// 该DS2Ident已存在 不可重复使用
			throw new ConnectException("DS2Ident\u5b58\u5728 \u4e0d\u53ef\u91cd\u590d\u4f7f\u7528");
		}
		throw new ConnectException("\u4e0d\u652f\u6301\u56de\u73af" + this);
	}

	/**
	 * 接收连接第二步 等待ConnectMessage2，超时则移除并抛出异常
	 */
	void receiveConnectMessage2(InetAddress dstIp, int dstPort)
			throws ConnectException {
		// With no registry entry for the endpoint, this returns at once without waiting.
		DS2Ident di = new DS2Ident(dstIp, dstPort);
		DatagramSocket2 ds2 = ds2Table.get(di);
		if (ds2 != null) {
			//放入Table
			ds2.conn.receiveCM2StartTime = System.currentTimeMillis();
			waitConnectMessage2Table.put(di, ds2);
			//阻塞连接
			synchronized (ds2) {
				try {
					// wait() releases ds2's lock; this thread is woken by run() on ConnectMessage2
					// or by the timer thread.
					ds2.wait();
					waitConnectMessage2Table.remove(di);
					ConnectionUDP conn = ds2.conn;
					// On timeout the registry entry is dropped and ConnectException is thrown. An
					// InterruptedException skips both the table removal and this check.
					if(System.currentTimeMillis() - conn.receiveCM2StartTime > Config. receivePingTimeOut){
						ds2Table.remove(di);
						throw new ConnectException("receiveConnectMessage2\u8d85\u65f6"+(System.currentTimeMillis() - conn.receiveCM2StartTime));
					}
					
				} catch (InterruptedException e) {
				}
			}
		}

	}
/**
 * 接收连接第三步，移除waitConnectMessage3Table
 * @param di
 * @throws Exception
 */
	void receiveConnectMessage3(DS2Ident di) throws Exception {
		// di must already be in ds2Table, or ds2.conn throws NullPointerException.
		DatagramSocket2 ds2 = ds2Table.get(di);
		ds2.conn.receiveCM3StartTime = System.currentTimeMillis();
		waitConnectMessage3Table.put(di, ds2);
		// 阻塞连接
		synchronized (ds2) {
			try {
				ds2.wait();
				waitConnectMessage3Table.remove(di);
				ConnectionUDP conn = ds2.conn;
				//如果超时 移除
				if(System.currentTimeMillis() - conn.receiveCM3StartTime > Config. receivePingTimeOut){
					ds2Table.remove(di);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fire-and-forget; an IOException is printed and swallowed. The reply is awaited separately
	 * through receivePing.
	 */
	public void sendPing(int pingSessionId, InetAddress outIp, int outPort) {
		PingMessage pm = new PingMessage(pingSessionId);
		pm.setDstAddress(outIp);
		pm.setDstPort(outPort);
		try {
			ds.send(pm.getDatagramPacket());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request goes to the assist node, not to the target peer.
	 */
	public void reversePing(int pingSessionId, int assistSessionId,
			InetAddress assistNodeIp, int assistNodePort) {
		ReversePingMessage1 rpm1 = new ReversePingMessage1(pingSessionId,
				assistSessionId);
		rpm1.setDstAddress(assistNodeIp);
		rpm1.setDstPort(assistNodePort);
		try {
			ds.send(rpm1.getDatagramPacket());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also sent to the assist node, carrying the target endpoint dstIp/dstPort inside the message.
	 */
	public void reverseConnTCP(int pingSessionId, int assistSessionId,
			InetAddress assistNodeIp, int assistNodePort, InetAddress dstIp,
			int dstPort) {
		ReverseConnTCPMessage1 rpm1 = new ReverseConnTCPMessage1(pingSessionId,
				assistSessionId, dstIp, dstPort);
		rpm1.setDstAddress(assistNodeIp);
		rpm1.setDstPort(assistNodePort);
		try {
			ds.send(rpm1.getDatagramPacket());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendReversePingMessage3(int pingSessionId,
			InetAddress dstIp, int dstPort) {
		ReversePingMessage3 rpm3 = new ReversePingMessage3(pingSessionId);
		rpm3.setDstAddress(dstIp);
		rpm3.setDstPort(dstPort);
		try {
			ds.send(rpm3.getDatagramPacket());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void dsSend(DatagramPacket dp) throws IOException {
		ds.send(dp);
	}

	/**
	 * 等待ping回复 将发送ping的SourceNode加入waitPingTable
	 * 
	 * @param pingSessionId
	 *            ping的SessionId
	 * @param sn
	 *            发送ping的sourceNode
	 * @throws ReceivePingException
	 *             接收Ping超时
	 */
	public void receivePing(int pingSessionId, SourceNode sn)
			throws ReceivePingException {
		// The table entry and start time are set while holding sn's lock. Both notifiers
		// synchronize on sn, so no wake-up can slip in before wait() releases the lock.
		synchronized (sn) {
			waitPingTable.put(pingSessionId, sn);

			sn.pingReceiveTime = System.currentTimeMillis();

			try {
				sn.wait();
				waitPingTable.remove(pingSessionId);

				// A reply wake finds elapsed time within pingTimeOut and returns normally; a timer
				// wake throws.
				if (System.currentTimeMillis() - sn.pingReceiveTime > Config.pingTimeOut) {
					throw new ReceivePingException("\u63a5\u6536Ping\u8d85\u65f6");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Route类的主方法 从PacketProcessor中取出dp 并在此判断消息类型并为之作出相应的回应
	 */
	@Override
	public void run() {
		while (true) {
			// 取出缓冲第一个 可能为空
			DatagramPacket dp = pp.getBufferPacket();
			if (dp != null) {
				DS2Ident di = new DS2Ident(dp.getAddress(), dp.getPort());
				int sType = MessageCheck.checkSType(dp);
				if (sType == MessageType.sType_ConnectMessage1) {
					if (ds2Table.containsKey(di)) {
						DatagramSocket2 socket = ds2Table.get(di);
					}
					// 新连接请求 在线程池中被动打开
					if (!ds2Table.containsKey(di)) {
						// A ConnectMessage1 from an unknown endpoint opens passively on the thread
						// pool, so this loop keeps draining packets during the slow handshake.
						Config.connectThreadPool.execute(new Runnable() {
							public void run() {
								try {// 耗时操作
									getConnection2(di.dstIp, di.dstPort);
								} catch (Exception e1) {
								}
							}
						});
					}
				}

				// 是否是connectMessage3
				if (sType == MessageType.sType_ConnectMessage3) {
					// Starts the if/else-if chain; the ConnectMessage1 test above is separate from
					// it.
					DatagramSocket2 ds2 = waitConnectMessage3Table.get(di);
					//失败了也会进来 必须判断是否联通
					if(ds2!=null){
						ConnectionUDP conn = ds2.conn;
						// A ConnectMessage3 can also arrive on a failed attempt, so only a waiter
						// that is still unconnected is woken.
						if(!conn.isConnected()){
							synchronized (ds2) {
								ds2.notifyAll();
							}
						}
					}
				}
				// 是否是ping消息
				else if (sType == MessageType.sType_PingMessage) {
					// Every ping is answered at once with a PingMessage2 that carries the same
					// session id, sent back to the sender's address and port.
					PingMessage pm = new PingMessage(dp);
					PingMessage2 pm2 = new PingMessage2(pm.getPingSessionId());
					pm2.setDstAddress(dp.getAddress());
					pm2.setDstPort(dp.getPort());
					try {
						ds.send(pm2.getDatagramPacket());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 是否PingMessage2
				else if (sType == MessageType.sType_PingMessage2) {
					PingMessage2 pm2 = new PingMessage2(dp);
					int pingSessionId = pm2.getPingSessionId();
					SourceNode sn = waitPingTable.get(pingSessionId);
					if (sn != null) {
						synchronized (sn) {
							sn.notifyAll();
						}
					}
				}
				// 是否ReversePingMessage3
				else if (sType == MessageType.sType_ReversePingMessage3) {
					ReversePingMessage3 rpm3 = new ReversePingMessage3(dp);
					System.out.println("ReversePing3 From " + dp.getAddress()
							+ " " + dp.getPort() + " "
							+ rpm3.getPingSessionId());
					int pingSessionId = rpm3.getPingSessionId();
					SourceNode sn = waitPingTable.get(pingSessionId);
					if (sn != null) {
						// The sender's observed address is stored on the node before the wake, so
						// the woken receivePing caller already sees it.
						sn.setOutAddress(dp.getAddress(), dp.getPort());
						// 唤醒等待ping的线程
						if (sn != null) {
							synchronized (sn) {
								sn.notifyAll();
							}
						}
					}
				}
				// 是否是ConnectMessage2
				else if (sType == MessageType.sType_ConnectMessage2) {
					//要考虑联通
					DatagramSocket2 ds2 = ds2Table.get(di);
					if (ds2 != null) {
						synchronized (ds2) {
							// Wakes the step-two waiter only while the connection is still
							// unconnected.
							if(!ds2.conn.isConnected()){
							ds2.notifyAll();}
						}
					}
				}
				
				// 已联通的连接 将Packet放入其缓冲
				DatagramSocket2 ds3 = ds2Table.get(di);
				if (ds3 != null && ds3.conn.isConnected()) {
					synchronized (ds3) {
						ds3.getBuffer().add(dp);
						if(ds3.getBuffer().size()!=0){
						ds3.notifyAll();
						}
					}
				}
			}
			
		}
	}

	/**
	 * 利用DatagramSocket的send()将Packet发送出去
	 */
	public void sendPacket(DatagramPacket dp, DS2Ident di) throws IOException {
		// di is not used; every packet goes out through the shared socket to the address already
		// set in dp.
		ds.send(dp);
	}

	/**
	 * 从ds2Table中获取一个dp
	 * 
	 * @throws IOException
	 * @throws ConnectException
	 */
	public DatagramPacket getPacket(DS2Ident di) throws IOException,
			ConnectException {
		DatagramSocket2 ds2 = ds2Table.get(di);
		if (ds2 != null) {
			DatagramPacket packet;
			synchronized (ds2) {
				// Blocks only when the buffer is empty. A wake with exceptionThrow set raises
				// ConnectException.
				if (ds2.getBuffer().size() == 0) {
					try {
						ds2.wait();
						if(ds2.exceptionThrow){
							throw new ConnectException("DatagramSocket2 \u5f02\u5e38");
						}
					} catch (InterruptedException e) {
					}
				}
				// A wake that leaves the buffer empty, such as a handshake notify, returns null,
				// so callers must handle a null packet.
				packet = null;
				if (ds2.getBuffer().size() != 0) {
					packet = (DatagramPacket) ds2.getBuffer().remove();
				}

			}
			return packet;
		}
		// Reached when the endpoint has no registry entry.
		throw new ConnectException("DatagramSocket2 \u5f02\u5e38");
		
	}

	/**
	 * 将新的连接conn放入connectionList
	 */
	void newConnetion(ConnectionUDP conn) {
		// The connection is queued under the lock before the notify, so a woken accept() finds it.
		// 唤醒accept()
		synchronized (waitConnetionOb) {
			connectionList.add(conn);
			waitConnetionOb.notifyAll();
		}
	}

	/**
	 * 从connectionList 中取出一个ConnectionUDP
	 * 
	 * @return ConnectionUDP
	 */
	public ConnectionUDP accept() {
		synchronized (waitConnetionOb) {
			// Waits at most once; if the thread is woken or interrupted while the list is still
			// empty, remove() throws NoSuchElementException.
			if (connectionList.size() == 0) {
				try {
					waitConnetionOb.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return connectionList.remove();
		}
	}
}
