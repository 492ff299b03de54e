package peer.serverrdp;

import java.util.NoSuchElementException;

import peer.Config;
import peer.rudp.ConnectionUDP;

/**
 * 源服务: takes the connections that Config.route accepts. Each ConnectionUDP already runs its own
 * ConnectionProcessor, which serves its tunnels; this thread only empties the route's queue.
 */
public class SourceServer implements Runnable {
	Thread mainThread;

	public SourceServer() {
		mainThread = new Thread(this);
		mainThread.start();
	}

	@Override
	public void run() {
		while (true) {
			try {
				ConnectionUDP conn = Config.route.accept();
				Config.println("RUDP连接 " + conn);
			} catch (NoSuchElementException e) {
			}
		}
	}
}
