/*
 * Runs a reliable-UDP connection to one address and port and multiplexes tunnels over it by a
 * two-byte id prefix on each packet. The constructor performs the handshake, builds sender,
 * receiver and streams, then starts a thread whose run loop reads packets from the input stream,
 * creates tunnels for unseen ids and queues payloads into each tunnel. receive, send and accept
 * serve callers; tunnelList is the lock and queue shared with run, and each tunnel object is its
 * own wait monitor. closep clears connected and wakes every waiter so blocked calls end with
 * ConnectException.
 */
package peer.rudp;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import peer.Config;
import peer.ThreadCounter;
import peer.p2pnet.SourceNode;
import peer.serverrdp.ConnectionProcessor;
import peer.tools.ByteShortSwitch;
import peer.tools.RandomNum;

/**
 * UDP连接(RUDP连接)
 * 
 * @see&作用 结构 Connection<-Route-<ConnectionUDP-ConnectionTCP 位于路由层 实现UDP连接
 * 
 */
public class ConnectionUDP implements Runnable {

	ConnectionUDP conn;
	// 定义一个这个UDP连接绑定的DatagramSocket2对象
	public DatagramSocket2 ds2;
	// 定义欲连接的对方的IP地址
	public InetAddress dstIp;
	// 定义欲连接的对方的IP地址端口号码
	public int dstPort;
	// 发送用的发送者Sender
	public Sender sender;
	// RUDP连接使用的输出流（对发送者sender直接输入数据）
	UDPOutputStream uos;
	// RUDP连接输入输出流（对接收者receiver直接输出数据）
	UDPInputStream uis;
	// 针对UDP的接收者
	public Receiver receiver;
	/**
	 * A random value chosen once in the constructor.
	 */
	long connetionId;
	Route route;
	// 模式
	int mode;
	// 隧道
	TunnelUDP tun = null;
	// 创建了隧道
	public HashMap<Short, TunnelUDP> tunnelTable ;

	/**
	 * Maps a closed tunnel id to its close time; while present, incoming packets for that id do
	 * not recreate the tunnel.
	 */
	HashMap<Short, Long> closedTunnelTable ;

	/**
	 * Incoming tunnels not yet taken by accept, oldest first; also the lock that guards tunnel
	 * creation in run and creatTunnel.
	 */
	ArrayList<TunnelUDP> tunnelList;
	// 连接了(是否)
	private boolean connected = false;
	// 主线程
	Thread mainThread;
	// 身份定义
	DS2Ident di = null;
	// 第2个连接控制帧发送的开始时间（连接信息CM）
	public long receiveCM2StartTime = 0;
	// 第3个连接控制帧发送的开始时间（连接信息CM）
	public long receiveCM3StartTime = 0;
	// 绑定的原节点类
	SourceNode sn = null;
	// 连接处理类（对连接进行相关操作）
	ConnectionProcessor conp = null;
	// 临时的 时间变量来接收开始时间参数的
	long tt;
	// 连接处理者对象（调用此对象的方法进行操作）
	ConnectionProcessor processor ;
	//连接中（是不是正在连接） 
	boolean inConnect = false;
	/**
	 * Set at construction, then moved forward by live() and active().
	 */
	long lastLiveTime = System.currentTimeMillis();
	long lastSendLiveTime = 0;
	long lastActiveTime = System.currentTimeMillis();
	int transeTunnelSum = 0;

	/**
	 * 构造函数
	 * 
	 * @param ro
	 * @param dstIp
	 * @param dstPort
	 * @param mode
	 * @exception Exception
	 */
	public ConnectionUDP(Route ro, InetAddress dstIp, int dstPort, int mode) throws Exception {

		// Set first so getMe callers block until the constructor's notifyAll, on both success and
		// failure.
		inConnect = true;// 标示此连接正在连接
		this.route = ro;
		this.dstIp = dstIp;// 目的地的IP地址
		this.dstPort = dstPort;// 目的地的Port端口号
		this.mode = mode;// 传输模式
		// Mode 1 starts the handshake and mode 2 answers it; any other value skips the handshake
		// in connect().
		if (mode == 1) {
			System.out.println("                 发起连接RUDP " + this);
		} else if (mode == 2) {
			System.out.println("                 接受连接RUDP " + this);
		}
		tt = System.currentTimeMillis();
		di = new DS2Ident(dstIp, dstPort);
		tunnelList = new ArrayList<TunnelUDP>();

		connetionId = RandomNum.randomLong();

		// 发起连接
		try {
			// 创建一个srcIp，dstIp之间的针对UDP的套接字包装类（DatagramSocket2）
			ds2 = ro.creatDS2(dstIp, dstPort, this);
			// 连接双方连接对方，设置连接成功标志
			connect();
			// The handshake must finish before this flag is set, since run, creatTunnel, receive
			// and accept all refuse to work without it.
			connected = true;

			sender = new Sender(this);
			receiver = new Receiver(this);
			uos = new UDPOutputStream(this);
			uis = new UDPInputStream(this);
			tunnelTable = new HashMap<Short, TunnelUDP>();
			closedTunnelTable = new HashMap<Short, Long>();
			// 接收者准备好连接
			receiver.connectReady();
			// 发送者准备好连接
			sender.connectReady();

			// The thread starts only after uis exists, because run reads from it straight away.
			mainThread = new Thread(this);
			mainThread.start();

			processor = new ConnectionProcessor(this);
			route.newConnetion(this);
		} catch (Exception e) {
			// 设置连接为未成功状态
			connected = false;
			if (mainThread != null) {
				mainThread.interrupt();
			}
			// The failed address is removed from the route's table, and waiters are woken so getMe
			// throws instead of returning a half-built connection.
			Config.route.ds2Table.remove(di);
			e.printStackTrace();
			System.out.println("                 连接失败RUDP " + this);
			inConnect = false;
			synchronized (this) {
				notifyAll();
			}
			throw e;
		}
		System.out.println("                 连接成功RUDP " + this);
		inConnect = false;
		synchronized (this) {
			notifyAll();
		}
		return;
	}

	/**
	 * 是否正在连接
	 * 
	 * @return
	 */
	public boolean isConnecting() {
		return inConnect;
	}

	/**
	 * Waits once while the handshake is running; afterwards it returns this object only if the
	 * handshake succeeded.
	 */
	synchronized ConnectionUDP getMe() throws Exception {
		// 等待连接
		if (inConnect) {
			try {
				wait();
			} catch (InterruptedException e) {

			}
		}
		// 连接
		if (connected) {
			return this;
		} else {
			throw new Exception("连接建立失败");
		}
	}

	@Override
	public String toString() {
		return new String(dstIp + ":" + dstPort);

	}

	public boolean isConnected() {
		return connected;
	}

	public int getTunnelSum() {
		return tunnelTable.size();

	}

	public int getTranseTunnelSum() {
		return transeTunnelSum;
	}

	public void setConnectionProcessor(ConnectionProcessor conp) {
		this.conp = conp;
	}

	public void setSourceNode(SourceNode sn) {
		this.sn = sn;
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		// A close message is sent only when we close first; close2 skips it because the peer has
		// already closed.
		if (connected) {
			// 主动断开时先发送关闭帧
			sender.sendCloseMessage();
			closep();
		}
		System.out.println("主动关闭RDP连接");
	}

	public void close2() {
		closep();
		System.out.println("对方关闭RDP连接");
	}

	/**
	 * 超时关闭连接
	 */
	public void close3() {
		closep();
		System.out.println("超时关闭RDP连接");
	}

	/**
	 * 释放连接资源并唤醒阻塞的线程
	 */
	void closep() {
		// The source node is unlocked even when the connection is already closed.
		if (sn != null) {
			sn.unLockConnect();
		}

		if (connected) {
			// Cleared before any wake-up, so every woken thread sees the connection as closed and
			// throws.
			connected = false;
			sender.close();
			receiver.close();
			route.removeConnection(this);

			// 让[对应通道（隧道）接收缓冲区]阻塞唤醒
			synchronized (tunnelList) {
				// Wakes one thread blocked in accept, which then sees connected false and throws.
				tunnelList.notify();
				// 中断隧道，防止接收代码一直阻塞.通知所有阻塞在此对象上监视器的线程
				Iterator<Short> it = tunnelTable.keySet().iterator();
				while (it.hasNext()) {
					short tunnelId = it.next();
					TunnelUDP tun = tunnelTable.get(tunnelId);
					synchronized (tun) {
						// Wakes a reader blocked in receive on this tunnel.
						tun.notify();
					}
					synchronized (sender.haveOb) {
						sender.haveOb.notifyAll();
					}
				}
			}
			mainThread.interrupt();
		}
	}

	/**
	 * 连接1
	 * 
	 * @throws Exception
	 */
	void connect1() throws Exception {
		// Initiator side of the three-step handshake: send step 1, wait for step 2 from the
		// destination, pause 1 ms, send step 3.
		ds2.sendConnectMessage1();
		ds2.receiveConnectMessage2(this.dstIp, this.dstPort);
		Thread.sleep(1);
		ds2.sendConnectMessage3();
		return;
	}

	/**
	 * 连接2
	 * 
	 * @throws Exception
	 */
	void connect2() throws Exception {
		// Answering side: send step 2, then wait for step 3 from the same address and port.
		ds2.sendConnectMessage2();
		ds2.receiveConnectMessage3(this.di);
		return;
	}

	UDPOutputStream getUdpOutputStream() {
		return uos;
	}

	UDPInputStream getUdpInputStream() {
		return uis;
	}

	/**
	 * 连接
	 * 
	 * @throws Exception
	 */
	public void connect() throws Exception {
		if (mode == 1) {
			// 采用本系统（系统与系统连接）的UDP连接方式1
			connect1();
		} else if (mode == 2) {
			// 采用本系统（系统与系统连接）的UDP连接方式2
			connect2();
		}
		return;
	}

	/**
	 * 连接的ID
	 * 
	 * @return connectionId
	 */
	long getConnectionId() {
		return connetionId;
	}

	/**
	 * Opens a tunnel from this side; it goes into tunnelTable but not into tunnelList, so accept
	 * never returns it.
	 */
	public TunnelUDP creatTunnel(boolean transeTunnel) throws ConnectException {

		// 如果连接值为真:表示连接已经建立好
		if (connected) {
			synchronized (tunnelList) {
				Random r = new Random();
				// 随机生成隧道编号
				short tunnelId = (short) Math.abs(r.nextInt(255 * 255));
				// 不用仍在使用的编号, 否则两个隧道的数据会混在一起
				while (tunnelTable.containsKey(tunnelId)) {
					tunnelId = (short) Math.abs(r.nextInt(255 * 255));
				}
				// 构建一个隧道存放于隧道表中
				TunnelUDP tun = new TunnelUDP(this, tunnelId, transeTunnel);
				// 向隧道表tunnelTable中添加此条隧道
				tunnelTable.put(tunnelId, tun);
				return tunnelTable.get(tunnelId);
			}
		}
		throw new ConnectException("RDP连接为建立222");
	}

	/**
	 * 运行中的方法
	 */
	public void run() {
		// Increments a shared per-key counter in Config.ThreadStrTable while the loop runs and
		// decrements it on exit.
		String tstr = "n56u7yukrd";
		if (!Config.ThreadStrTable.containsKey(tstr)) {
			ThreadCounter tc = new ThreadCounter();
			Config.ThreadStrTable.put(tstr, tc);
		}
		ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
		tc.conut++;

		try {
			while (connected) {
				byte[] b = new byte[1024];
				// Reads up to 1024 bytes for each packet.
				int length = uis.read(b, 0, b.length);// 读取UDP数据
				// 数据不足两字节隧道编号时丢弃
				if (length < 2 || length > b.length) {
					continue;
				}
				short tunnelId = checkTunnel(b);
				// 检查已经关闭隧道表
				if (closedTunnelTable.containsKey(tunnelId)) {
					long closedTime = closedTunnelTable.get(tunnelId);
					// Closed entries expire after 5 ms, checked only when a packet for that id
					// arrives: closed at t=100, a packet at t=103 is dropped, while one at t=106
					// removes the entry and opens a new tunnel.
					if (System.currentTimeMillis() - closedTime > 5) {
						closedTunnelTable.remove(tunnelId);
					}
				}

				synchronized (tunnelList) {
					// A packet of exactly 2 bytes carries an id and no payload, so it never opens
					// a tunnel.
					if ((!tunnelTable.containsKey(tunnelId)
							& !closedTunnelTable.containsKey(tunnelId)) & length != 2) {

						tun = new TunnelUDP(this, tunnelId, false);
						tunnelList.add(tun);
						tunnelTable.put(tunnelId, tun);
						// Wakes a thread waiting in accept for the new tunnel.
						tunnelList.notify();
					}

					if (tunnelTable.containsKey(tunnelId)) {
						TunnelUDP tun2 = tunnelTable.get(tunnelId);
						if (tun2 != null) {

							synchronized (tun2) {
								// 去掉通道编号
								byte[] b2 = deleTunnelId(b, 0, length);
								tun2.addBuffer(b2);
								// 唤醒阻塞
								tun2.notify();
							}
						}
					}
				}
			}
		} catch (ConnectException e) {
			System.out.print("关闭Connection run()");
			e.printStackTrace();
		}
		tc.conut--;
	}

	/**
	 * 接收
	 * 
	 * @param tun
	 *            隧道
	 * @param dst
	 * 
	 * @param off
	 * 
	 * @param len
	 *            长度
	 * @return
	 * @throws ConnectException
	 */
	int receive(TunnelUDP tun, byte[] dst, int off, int len) throws ConnectException {

		// Blocks on the tunnel only while its buffer is empty; run wakes it on new data and closep
		// wakes it on close.
		if (connected) {
			synchronized (tun) {
				try {
					if (tun.getBufferSize() == 0) {
						tun.wait();
					}
				} catch (InterruptedException e) {

					throw new ConnectException("中断TUN连接");
				}
			}

			// Rechecked after waiting, because closep may have been the one that woke this thread.
			if (connected == false) {
				throw new ConnectException("RDP连接断开111111111");
			} else {
				if (tun.open == false) {
					throw new ConnectException("TUN断开555");
				} else {
					byte[] src = tun.getBuffer();

					active();
					if (src.length > 0) {
						// With a 100-byte chunk and len 40, 40 bytes are copied and returned.
						int copyLen = Math.min(len, src.length);
						// At most len bytes are copied; the rest of the chunk stays first in the
						// tunnel for the next read.
						if (copyLen < src.length) {
							synchronized (tun) {
								tun.buffer.addFirst(Arrays.copyOfRange(src, copyLen, src.length));
							}
						}
						System.arraycopy(src, 0, dst, off, copyLen);
						return copyLen;
					} else {
						// 关闭隧道
						tun.close2();
					}
				}
			}

		} else {
			throw new ConnectException("RDP连接未建立");
		}
		return -1;
	}

	/**
	 * 发送
	 * 
	 * @param tun
	 *            隧道
	 * @param data
	 * @param offset
	 * @param length
	 *            长度
	 * @throws ConnectException
	 */
	void send(TunnelUDP tun, byte[] data, int offset, int length) throws ConnectException {
		// Frames the data with the tunnel id and counts the send as activity.
		uos.write(tun.tunnelId, data, offset, length);
		active();
	}

	/**
	 * 更新最后活动时间
	 */
	void active() {
		lastActiveTime = System.currentTimeMillis();
	}

	/**
	 * 更新最后存活时间
	 */
	void live() {
		lastLiveTime = System.currentTimeMillis();
	}

	/**
	 * 读取数据头部的隧道编号
	 * 
	 * @param b
	 * @return
	 */
	short checkTunnel(byte[] b) {
		return ByteShortSwitch.toShort(b, 0);
	}

	/**
	 * 去掉数据头部的两字节隧道编号
	 * 
	 * @param b
	 * @param offset
	 * @param length
	 * @return
	 */
	byte[] deleTunnelId(byte[] b, int offset, int length) {
		// The offset argument is not used: bytes 2 to length-1 of b are copied, so length includes
		// the prefix and must be at least 2, which run checks before calling.
		byte[] b2 = new byte[length - 2];
		System.arraycopy(b, 2, b2, 0, length - 2);
		return b2;
	}

	byte[] addTunnelId(TunnelUDP tun, byte[] data, int offset, int length) {
		// Copies from index 0 of data whatever the offset argument; a 10-byte payload gives a
		// 12-byte packet.
		byte[] b2 = new byte[length + 2];
		ByteShortSwitch.toByteArray(tun.tunnelId, b2, 0);
		System.arraycopy(data, 0, b2, 2, length);
		return b2;
	}

	public TunnelUDP accept() throws ConnectException {
		if (connected) {
			synchronized (tunnelList) {
				// Waits once when the queue is empty; run's notify on a new tunnel or closep ends
				// the wait.
				if (tunnelList.size() == 0) {
					try {
						tunnelList.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (connected == false) {
					throw new ConnectException("RDP连接断开222222222");
				}
				// Tunnels are handed out in the order run created them.
				TunnelUDP tun = tunnelList.get(0);
				tunnelList.remove(0);
				return tun;
			}
		} else {
			throw new ConnectException("RDP连接为建立333");
		}
	}

}
