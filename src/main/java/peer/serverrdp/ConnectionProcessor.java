/*
 * Registers itself with a UDP connection and runs on the connect-processor pool. It connects if
 * needed, then accepts tunnels forever, handing each one to a TunnelProcessorUDP on the tunnel
 * pool.
 */
package peer.serverrdp;

import peer.Config;
import peer.rudp.ConnectException;
import peer.rudp.ConnectionUDP;
import peer.rudp.TunnelUDP;

/**   
 * 类描述:  此类包含一个单独的线程。它接受UDP隧道连接并交由TunnelProcessorUDP处理
 */
public class ConnectionProcessor implements Runnable {
	ConnectionUDP conn;
	Thread t;

	public ConnectionProcessor(ConnectionUDP conn) {
		this.conn = conn;
		conn.setConnectionProcessor(this);
		Config.connectProcessorThreadPool.execute(this);
	}

	@Override
	public void run() {
		try {
			if (!conn.isConnected()) {
				conn.connect();
			}
			// The loop ends only when connect or accept throws; the exception is swallowed and the
			// task returns.
			while (true) {
				TunnelUDP tun = conn.accept();
				TunnelProcessorUDP tp = new TunnelProcessorUDP(tun);
				Config.tunnelProcessorThreadPool.execute(tp);
			}
		} catch (ConnectException e) {

		} catch (Exception e) {

		}
	}

}
