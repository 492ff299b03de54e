package peer.servertcp;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import peer.rudp.command.Command;

/**
 * 隧道: one byte stream of a TCP connection. The reader of the connection puts the arriving chunks
 * here. Each read tells the sender how much is still unread here, and the sender stops while that
 * plus what it sent since exceeds maxBuffered.
 */
public class TunnelTCP {

	/** A frame's length is a signed short and covers the 4-byte tunnel id. */
	static final int maxChunk = Short.MAX_VALUE - 4;

	/** The size of the buffers of an accepted ConnectionTCP. */
	static final int maxBuffered = 100 * 1024;

	ConnectionTCP conn;

	int tunnelId;

	boolean isConnected = true;

	/** A piece transfer tunnel; counted in conn.transeTunnelSum while open. */
	public boolean isTranseTunnel;

	public long creatTime = System.currentTimeMillis();

	LinkedList<byte[]> buffer = new LinkedList<byte[]>();

	/** Bytes held here unread. */
	int bufferedSize = 0;

	boolean closedByPeer = false;

	boolean reading = false;

	/** The peer's last report of its unread bytes, and what was sent since. */
	int peerBuffered = 0;

	int sentSize = 0;

	TunnelTCP(ConnectionTCP conn, int tunnelId, boolean transe) {
		this.conn = conn;
		this.tunnelId = tunnelId;
		isTranseTunnel = transe;
		if (transe) {
			conn.transeTunnelSum++;
		}
	}

	int getTunnelId() {
		return tunnelId;
	}

	public ConnectionTCP getConnection() {
		return conn;
	}

	synchronized void addData(byte[] data) {
		buffer.add(data);
		bufferedSize += data.length;
		notifyAll();
	}

	/** The peer closed the tunnel: what is buffered can still be read, nothing more is sent. */
	void addClose() {
		synchronized (this) {
			closedByPeer = true;
			notifyAll();
		}
		wakeSender();
	}

	synchronized void setBuffredSize(int size) {
		peerBuffered = size;
		sentSize = 0;
	}

	synchronized boolean sendAvail() {
		return !isConnected || closedByPeer || peerBuffered + sentSize < maxBuffered;
	}

	synchronized boolean isReading() {
		return reading;
	}

	void wakeSender() {
		Object ob = conn.sendObTable.get(tunnelId);
		if (ob != null) {
			synchronized (ob) {
				ob.notifyAll();
			}
		}
	}

	public void sendCommand(Command c) throws IOException {
		send(c.getData(), 0, c.getData().length);
	}

	void send(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			if (!isConnected || closedByPeer) {
				throw new IOException("TCP隧道已关闭");
			}
			int n = Math.min(len, maxChunk);
			conn.sendData(this, Arrays.copyOfRange(b, off, off + n));
			synchronized (this) {
				sentSize += n;
			}
			synchronized (conn) {
				conn.flush();
			}
			off += n;
			len -= n;
		}
	}

	/** The next command: one whole chunk. */
	public byte[] receiveCommand() throws IOException {
		return receive();
	}

	/** The next chunk; blocks until one comes, throws once the tunnel is closed and empty. */
	public byte[] receive() throws IOException {
		byte[] b;
		int left;
		synchronized (this) {
			reading = true;
			try {
				while (buffer.isEmpty() && isConnected && !closedByPeer) {
					wait();
				}
			} catch (InterruptedException e) {
				throw new IOException("TCP隧道读取中断");
			} finally {
				reading = false;
			}
			if (buffer.isEmpty()) {
				throw new IOException("TCP隧道已关闭");
			}
			b = buffer.removeFirst();
			bufferedSize -= b.length;
			left = bufferedSize;
		}
		if (isConnected && !closedByPeer) {
			conn.sendBufferedMessage(tunnelId, left);
		}
		return b;
	}

	public void close() throws Exception {
		synchronized (this) {
			if (!isConnected) {
				return;
			}
			isConnected = false;
			notifyAll();
		}
		synchronized (conn) {
			if (isTranseTunnel) {
				conn.transeTunnelSum--;
			}
		}
		wakeSender();
		conn.closeTunnelP(tunnelId);
		conn.sendTunnelCloseMessage(tunnelId);
	}
}
