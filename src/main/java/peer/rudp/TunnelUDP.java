package peer.rudp;

import java.util.LinkedList;

/**
 * 隧道: one byte stream of a connection, named by a 2-byte id. ConnectionUDP.run puts the
 * arriving chunks here and readers wait on this object for them.
 */
public class TunnelUDP {

	ConnectionUDP conn;

	short tunnelId;

	boolean open = true;

	/** A piece transfer tunnel; counted in conn.transeTunnelSum while open. */
	public boolean isTranseTunnel;

	public long creatTime = System.currentTimeMillis();

	LinkedList<byte[]> buffer = new LinkedList<byte[]>();

	TunnelInputStream tis;

	TunnelOutputStream tos;

	TunnelUDP(ConnectionUDP conn, short tunnelId, boolean transe) {
		this.conn = conn;
		this.tunnelId = tunnelId;
		isTranseTunnel = transe;
		if (transe) {
			synchronized (conn.tunnelList) {
				conn.transeTunnelSum++;
			}
		}
		tis = new TunnelInputStream(this);
		tos = new TunnelOutputStream(this);
	}

	synchronized void addBuffer(byte[] b) {
		buffer.add(b);
	}

	synchronized int getBufferSize() {
		return buffer.size();
	}

	/** The oldest chunk; an empty one is the peer's close. */
	synchronized byte[] getBuffer() {
		if (buffer.isEmpty()) {
			return new byte[0];
		}
		return buffer.removeFirst();
	}

	public TunnelInputStream getTunnelInputStream() {
		return tis;
	}

	public TunnelOutputStream getTunnelOutputStream() {
		return tos;
	}

	/** The peer closed the tunnel. */
	void close2() {
		closep();
	}

	/** Closes the tunnel and tells the peer with a bare tunnel id, once. */
	public void close() throws ConnectException {
		if (closep() && conn.isConnected()) {
			conn.send(this, new byte[0], 0, 0);
		}
	}

	/** Returns false when the tunnel was already closed. */
	boolean closep() {
		synchronized (this) {
			if (!open) {
				return false;
			}
			open = false;
			notifyAll();
		}
		synchronized (conn.tunnelList) {
			if (isTranseTunnel) {
				conn.transeTunnelSum--;
			}
			conn.tunnelTable.remove(tunnelId);
			conn.closedTunnelTable.put(tunnelId, System.currentTimeMillis());
		}
		return true;
	}
}
