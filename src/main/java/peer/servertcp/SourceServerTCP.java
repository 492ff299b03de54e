package peer.servertcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;

import peer.Config;

/**
 * TCP 源服务: accepts connections on Config.tcpServerPort. Each ConnectionTCP serves the tunnels
 * its peer opens. A connection whose peer sends the id of a waiting reverse connection (see
 * accepReverseConn) is handed to that waiter as well.
 */
public class SourceServerTCP {

	/** How long accepReverseConn waits for the peer to connect back. */
	static int revConnTimeOut = 10000;

	static ServerSocket ss;

	static HashMap<Integer, RevConnUnit> revConnTable = new HashMap<Integer, RevConnUnit>();

	/** Ids this node already connects (or connected) back for. */
	static HashSet<Integer> revConnToSet = new HashSet<Integer>();

	public static void init() {
		try {
			ss = new ServerSocket(Config.tcpServerPort);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Config.println("启动TCP服务于端口 " + Config.tcpServerPort);
		new Thread() {
			public void run() {
				while (true) {
					try {
						final Socket socket = ss.accept();
						new Thread() {
							public void run() {
								accept(socket);
							}
						}.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	static void accept(Socket socket) {
		ConnectionTCP conn;
		try {
			conn = new ConnectionTCP(socket);
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException e1) {
			}
			return;
		}
		RevConnUnit ru;
		synchronized (revConnTable) {
			ru = revConnTable.get(conn.getConnID2());
		}
		if (ru != null) {
			synchronized (ru) {
				ru.setConnectionTCP(conn);
				ru.setOK(true);
				ru.notifyAll();
			}
		}
	}

	/**
	 * Waits for the peer, asked through the assist node, to connect back with this id.
	 */
	public static ConnectionTCP accepReverseConn(int id) throws Exception {
		RevConnUnit ru = new RevConnUnit();
		synchronized (revConnTable) {
			revConnTable.put(id, ru);
		}
		try {
			synchronized (ru) {
				long left = revConnTimeOut;
				while (!ru.isOK() && left > 0) {
					ru.wait(left);
					left = revConnTimeOut - (System.currentTimeMillis() - ru.getStartTime());
				}
			}
		} finally {
			synchronized (revConnTable) {
				revConnTable.remove(id);
			}
		}
		if (!ru.isOK()) {
			throw new Exception("反向连接TCP超时");
		}
		return ru.getConnectionTCP();
	}

	/**
	 * Connects back to a node that asked for it through the assist node; the request comes
	 * several times, and a repeated id is ignored.
	 */
	public static void reverseConnectTo(final int id, final InetAddress ip, final int port) {
		synchronized (revConnToSet) {
			if (!revConnToSet.add(id)) {
				return;
			}
		}
		new Thread() {
			public void run() {
				try {
					new ConnectionTCP(ip, port, id);
					Config.println("反向连接TCP成功 " + ip + ":" + port);
				} catch (Exception e) {
					e.printStackTrace();
					synchronized (revConnToSet) {
						revConnToSet.remove(id);
					}
				}
			}
		}.start();
	}
}
