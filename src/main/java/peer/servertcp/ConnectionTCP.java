/*
 * Multiplexes many TunnelTCP tunnels over one TCP socket. Each constructor performs the same
 * handshake before starting the reader thread: it writes the protocol identifier long and a local
 * connection id int, then reads and checks the peer's identifier and reads its id. The reader
 * thread (run) parses frames made of a short type and a short length, and dispatches data, close
 * and buffered-size messages to tunnels by id. When data arrives for an unknown id, it creates
 * that tunnel and its TunnelProcessTCP. Senders wait on a per-tunnel monitor in sendObTable until
 * the peer's buffered-size reports allow sending, and frame writes are serialized on this
 * connection's lock.
 */
package peer.servertcp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import peer.Config;
import peer.p2pnet.TCPPool;
import peer.rudp.Route;
import peer.rudp.command.Command;

/**   
 * 类描述:   采用TCP传输的连接类
 */
public class ConnectionTCP implements Runnable {
	public Socket socket;
	Thread mainThread;
	int nowTunnelId = -1;// 当前接收数据对应的隧道id

	int nowTunnelMessageOffset = -1;// 当前接收message的偏移量
	int nowTunnelMessageLength = -1;// 当前的message长度
	DataInputStream dis = null;
	DataOutputStream dos = null;
	BufferedOutputStream bos = null;
	BufferedInputStream bis = null;
	/**
	 * Maps tunnel id to tunnel; read and written through this connection's synchronized accessors,
	 * and copied before closeAllTunnel iterates it.
	 */
	public HashMap<Integer, TunnelTCP> tunnelTable;
	boolean isConnected = false;
	boolean isConnecting = false;
	int transeTunnelSum = 0;
	int connectionId = 0;// 本端发送给对端的连接ID
	int connectionId2 = 0;// 从对端收到的连接ID
	Random ran = new Random();
	/**
	 * Advanced and reset from outside through the timeout methods; starts at zero.
	 */
	int timeOutSum = 0;
	TCPPool tcpPool = null;

	/**
	 * One monitor object per tunnel id: sendData waits on it while the tunnel cannot send, and run
	 * and closeAllTunnel notify it.
	 */
	ConcurrentHashMap<Integer, Object> sendObTable = new ConcurrentHashMap<>();

	void sendID() throws IOException {
		dos.writeInt(connectionId);
		dos.flush();
	}

	void checkID() throws IOException {
		connectionId2 = dis.readInt();
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Opens an outgoing connection with a random local id. The socket and handshake are set up
	 * inside the constructor, so an unreachable peer or a wrong protocol identifier makes new
	 * throw. isConnecting is true only while construction runs.
	 */
	public ConnectionTCP(InetAddress ip, int port) throws Exception {

		try {
			connectionId = ran.nextInt();
			isConnecting = true;
			socket = new Socket(ip, port);
			tunnelTable = new HashMap<>();
			mainThread = new Thread(this);
			dis = new DataInputStream(socket.getInputStream());
			dos = new DataOutputStream(socket.getOutputStream());
			// Writing before reading lets both ends run the identical sequence without waiting on
			// each other.
			sendProtocal(dos);
			sendID();
			checkProtocal(dis);
			checkID();
			// Set only after a successful handshake and before the reader thread starts, so run's
			// exception path sees an established connection.
			isConnected = true;
			mainThread.start();
		} catch (Exception e) {
			throw e;
		} finally {
			isConnecting = false;
		}

	}

	public void setTCPPool(TCPPool tcpPool) {
		this.tcpPool = tcpPool;
	}

	public void resetTimeOutSum() {
		timeOutSum = 0;
	}

	public int getTimeOutSum() {
		return timeOutSum;
	}

	public void addTimeOutSum() {
		timeOutSum++;
	}

	public int getConnID() {
		return connectionId;
	}

	public int getConnID2() {
		return connectionId2;
	}

	/**
	 * Same as the first constructor, but it uses the caller's connection id instead of a random
	 * one.
	 */
	public ConnectionTCP(InetAddress ip, int port, int connID) throws Exception {
		connectionId = connID;
		resetTimeOutSum();
		try {
			isConnecting = true;
			socket = new Socket(ip, port);
			tunnelTable = new HashMap<>();
			mainThread = new Thread(this);
			dis = new DataInputStream(socket.getInputStream());
			dos = new DataOutputStream(socket.getOutputStream());
			sendProtocal(dos);
			sendID();
			checkProtocal(dis);
			checkID();
			isConnected = true;
			mainThread.start();
		} catch (Exception e) {
			throw e;
		} finally {
			isConnecting = false;
		}

	}

	/**
	 * Wraps an accepted socket. Both streams get 102400-byte buffers, so written bytes reach the
	 * peer only after flush, which is why sendProtocal and sendID flush.
	 */
	public ConnectionTCP(Socket socket) throws Exception {
		resetTimeOutSum();
		try {
			connectionId = ran.nextInt();
			isConnecting = true;
			tunnelTable = new HashMap<>();
			mainThread = new Thread(this);
			this.socket = socket;
			bis = new BufferedInputStream(socket.getInputStream(), 100 * 1024);
			dis = new DataInputStream(bis);
			bos = new BufferedOutputStream(socket.getOutputStream(),
					100 * 1024);
			dos = new DataOutputStream(bos);
			sendProtocal(dos);
			sendID();
			checkProtocal(dis);
			checkID();
			isConnected = true;
			mainThread.start();
		} catch (Exception e) {
			throw e;
		} finally {
			isConnecting = false;
		}

	}

	// 发送协议标识
	void sendProtocal(OutputStream os) throws IOException {
		// Requires dos to be assigned first; the 8-byte identifier is flushed so it leaves any
		// buffer at once.
		dos.writeLong(Config.tcpProtocalIdent);
		dos.flush();
	}

	// 接收并校验协议标识
	void checkProtocal(InputStream is) throws Exception {
		// A mismatch throws, which makes the constructor throw before the reader thread starts.
		long protocal = dis.readLong();
	
		if (protocal != Config.tcpProtocalIdent)
			throw new Exception("协议错误");
	}

	/**
	 * After removal, a later data frame with this id would create a fresh tunnel through run.
	 */
	synchronized void closeTunnelP(int tunnelId) {
		tunnelTable.remove(tunnelId);
	}

	public void run() {

		try {
			byte[] data = null;
			int len = 0;
			while (true) {
				// The header is two 2-byte shorts, so one payload holds at most 32767 bytes.
				short messageType = dis.readShort();
				short messageLength = dis.readShort();
				// 读到数据
				data = new byte[messageLength];
				int offset = 0;
				int allReceiveLen = 0;
				// read may return fewer bytes than asked for, so this loops until the whole
				// payload is in; for example, a 1000-byte payload could arrive as 600 and then 400
				// bytes.
				while (allReceiveLen < messageLength) {
					int len2 = messageLength - allReceiveLen;
					len = dis.read(data, offset, len2);
					Route.downSpeed += len;
					// At end of stream run returns, skipping the tcpPool notification; finally
					// still closes the socket and all tunnels.
					if (len < 0) {
						return;
					}
					offset += len;
					allReceiveLen += len;
				}

				if (messageType == MessageTCP.type_DataMessage) {
					TunnelDataMessageTCP ms = new TunnelDataMessageTCP(data);
					int tunnelId = ms.getTunnelId();
					TunnelTCP tc = null;
					// A data frame for an unknown id means the peer opened a tunnel. It is created
					// as a non-transfer tunnel and handed to a new TunnelProcessTCP before its
					// data is queued.
					if (!containsTunnel(tunnelId)) {
						tc = creatTunnel(tunnelId, false);
						new TunnelProcessTCP(tc);
					}
					tc = getTunnel(tunnelId);
					if (tc != null) {
						// Data for a tunnel that is no longer connected is dropped.
						if (tc.isConnected)
							tc.addData(ms.getData());
					}
				} else if (messageType == MessageTCP.type_CloseMessage) {
					TunnelCloseMessageTCP ms = new TunnelCloseMessageTCP(data);
					int tunnelId = ms.getTunnelId();
					TunnelTCP tc = getTunnel(tunnelId);
					if (tc != null)
						tc.addClose();
				} else if (messageType == MessageTCP.type_ReceiveBuffredMessage) {
					TunnelReceiveBufferedMessageTCP ms = new TunnelReceiveBufferedMessageTCP(
							data);
					int tunnelId = ms.getTunnelId();
					TunnelTCP tc = getTunnel(tunnelId);
					if (tc != null) {
						int bufferedSize = ms.getBufferedSize();
						tc.setBuffredSize(bufferedSize);
						// A sender waiting in sendData is woken only once the reported size makes
						// sending possible again; notify requires holding the monitor.
						if (tc.sendAvail()) {
							Object ob = sendObTable.get(tc.getTunnelId());
							synchronized (ob) {
								ob.notify();
							}
						}
					}
				}

			}
		} catch (Exception e) {
			// Only an established connection reports failure to the pool; the socket is closed in
			// finally either way.
			if (tcpPool != null) {
				if (isConnected)
					tcpPool.connException(this);
			}

		} finally {
			close();
		}
	}

	/**
	 * True as soon as any tunnel reports reading; false for an empty table.
	 */
	boolean isReading() {
		boolean b = false;
		Iterator it = tunnelTable.keySet().iterator();
		while (it.hasNext()) {
			TunnelTCP tun = tunnelTable.get(it.next());
			if (tun.isReading()) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Closing the socket makes a blocked read in run throw, which ends the reader thread.
	 */
	public void close() {
		if (socket != null)
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		isConnected = false;
		isConnecting = false;
		closeAllTunnel();
	}

	/**
	 * The copy is made under the lock, so callers can iterate while tunnels are added or removed.
	 */
	public synchronized HashMap getTunnelTable() {
		return (HashMap) tunnelTable.clone();
	}

	/**
	 * Each tunnel's monitor is notified before the tunnel is closed, so a thread blocked in
	 * sendData is released rather than left waiting.
	 */
	void closeAllTunnel() {
		HashMap tunnelTable2 = getTunnelTable();
		Iterator it = tunnelTable2.keySet().iterator();
		while (it.hasNext()) {
			TunnelTCP tun = (TunnelTCP) tunnelTable2.get(it.next());
			Object sendOb = sendObTable.get(tun.getTunnelId());
			synchronized (sendOb) {
				sendOb.notify();
			}
			try {
				tun.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	synchronized boolean containsTunnel(int id) {
		return tunnelTable.containsKey(id);
	}

	/**
	 * Opens a local tunnel with a random int id; the peer learns the id from the first data frame
	 * and creates its side then.
	 */
	public TunnelTCP creatTunnel(boolean isTranseTunnel) {
		Random ran = new Random();
		int id = ran.nextInt();
		return creatTunnel(id, isTranseTunnel);
	}

	public int getTranseTunnelSum() {
		return transeTunnelSum;
	}

	/**
	 * The monitor and table entry are added under the same lock, so any tunnel visible through
	 * getTunnel already has a monitor.
	 */
	synchronized TunnelTCP creatTunnel(int id, boolean isTranseTunnel) {
		TunnelTCP tc = new TunnelTCP(this, id, isTranseTunnel);
		sendObTable.put(id, new Object());
		tunnelTable.put(id, tc);
		return tc;
	}

	synchronized TunnelTCP getTunnel(int id) {
		return tunnelTable.get(id);
	}

	/**
	 * Reports this end's buffered amount for a tunnel; the peer's run passes it to setBuffredSize
	 * to gate its own sending.
	 */
	synchronized void sendBufferedMessage(int tunnelId, int bufferedSize)
			throws IOException {
		TunnelReceiveBufferedMessageTCP ms = new TunnelReceiveBufferedMessageTCP(
				tunnelId, bufferedSize);
		dos.writeShort(ms.getMessageType());
		dos.writeShort(ms.getData().length);
		dos.write(ms.getData());
		dos.flush();
	}

	/**
	 * sendData does not flush, so buffered frames leave only through this; on the accepted-socket
	 * variant they otherwise wait in the 102400-byte buffer.
	 */
	void flush() throws IOException {
		dos.flush();
	}

	// 向连接发送一条数据
	void sendData(TunnelTCP tun, byte[] data) throws IOException {
		Object sendOb = sendObTable.get(tun.getTunnelId());
		// 如果数据待发送+下游缓存超过限制 则 等待下一次的缓存回应消息
		synchronized (sendOb) {
			if (!tun.sendAvail()) {
				try {
					sendOb.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Serializing on the connection keeps each frame's header and payload from interleaving
		// with frames of other tunnels. Route.upSpeed counts the raw data size, not the framed
		// payload.
		synchronized (this) {
			if (tun.isConnected) {
				TunnelDataMessageTCP ms = new TunnelDataMessageTCP(data,
						tun.tunnelId);
				dos.writeShort(ms.getMessageType());
				dos.writeShort(ms.getData().length);
				dos.write(ms.getData());
				Command.checkCommandType(data);
				Command.checkCommandType(ms.getData());
				Route.upSpeed += data.length;

			}
		}

	}

	/**
	 * Sends nothing while the connection is down or before the output stream exists; otherwise it
	 * flushes at once, unlike sendData.
	 */
	synchronized void sendTunnelCloseMessage(int tunnelId) throws Exception {
		if (isConnected & dos != null) {
			TunnelCloseMessageTCP ms = new TunnelCloseMessageTCP(tunnelId);
			dos.writeShort(ms.getMessageType());
			dos.writeShort(ms.getLength());
			dos.write(ms.getData());
			dos.flush();
		}

	}
}
