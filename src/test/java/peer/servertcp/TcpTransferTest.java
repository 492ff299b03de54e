package peer.servertcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.Config;
import peer.p2pnet.SourceNode;
import peer.rudp.TransportNode;

/**
 * Two endpoints (this JVM and another) joined over TCP as the node joins them: a direct
 * ConnectionTCP to the peer's SourceServerTCP, and a reverse one that the peer makes on request.
 */
public class TcpTransferTest {

	static TransportNode peer;

	@BeforeClass
	public static void startBoth() throws Exception {
		peer = TransportNode.startPair();
	}

	@AfterClass
	public static void stop() throws Exception {
		if (peer != null) {
			peer.stop();
		}
	}

	@Test(timeout = 60000)
	public void piecesTravelWholeAndInOrderBothWays() throws Exception {
		ConnectionTCP conn = new ConnectionTCP(TransportNode.LOOP, peer.tcpPort);
		try {
			assertArrayEquals(peer.data, TransportNode.fetchTCP(conn, peer.mdb, peer.data.length));
			assertEquals(0, conn.getTranseTunnelSum());
		} finally {
			conn.close();
		}
		assertArrayEquals(TransportNode.mine, peer.fetchMine("fetchtcp", Config.tcpServerPort));
	}

	@Test(timeout = 60000)
	public void reverseConnectionServesThePeersFile() throws Exception {
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			Future<ConnectionTCP> f = ex.submit(() -> SourceServerTCP.accepReverseConn(4711));
			peer.order("revconn 4711 " + Config.tcpServerPort);
			ConnectionTCP conn = f.get();
			try {
				assertArrayEquals(peer.data, TransportNode.fetchTCP(conn, peer.mdb, peer.data.length));
			} finally {
				conn.close();
			}
		} finally {
			ex.shutdownNow();
		}
	}

	@Test(timeout = 60000)
	public void reverseConnectionNotMadeThrows() throws Exception {
		int old = SourceServerTCP.revConnTimeOut;
		SourceServerTCP.revConnTimeOut = 300;
		try {
			SourceServerTCP.accepReverseConn(4712);
			fail("no connection came back");
		} catch (Exception expected) {
		} finally {
			SourceServerTCP.revConnTimeOut = old;
		}
	}

	/** A source node on this machine, reached directly at its TCP port. */
	static SourceNode source(int tcpPort) {
		SourceNode sn = new SourceNode(1, TransportNode.LOOP, 0);
		sn.outIp = TransportNode.LOOP;
		sn.outPortTCP = tcpPort;
		sn.tcpPool.connectTCP();
		return sn;
	}

	@Test(timeout = 60000)
	public void poolMakesAgainTheAttemptsThatFailed() throws Exception {
		int port = TransportNode.freeTcpPort();
		SourceNode sn = source(port);
		// the source is unreachable for a while: every first attempt is refused
		Thread.sleep(3100);
		ServerSocket ss = new ServerSocket(port);
		try {
			ss.setSoTimeout(10000);
			sn.checkTCPConnect();
			new ConnectionTCP(ss.accept()).close();
		} finally {
			ss.close();
		}
	}

	@Test(timeout = 60000)
	public void blockInfoQueryClosesItsTunnel() throws Exception {
		SourceNode sn = source(peer.tcpPort);
		while (!sn.isConnectedTCP()) {
			Thread.sleep(50);
		}
		// with no transfers running, this and the query both get the first connection of the pool
		ConnectionTCP conn = sn.tcpPool.getRandomTCP();
		sn.queryNow(peer.mdb, 0);
		while (!sn.sourceTable.containsKey(peer.mdb)) {
			Thread.sleep(50);
		}
		for (int i = 0; i < 40 && !conn.getTunnelTable().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(0, conn.getTunnelTable().size());
	}

	/** Sends 300 KB through a tunnel whose reader starts late; the sender must stop meanwhile. */
	static void pass(ExecutorService ex, TunnelTCP from, TunnelTCP to) throws Exception {
		byte[] data = new byte[300000];
		new Random(3).nextBytes(data);
		Future<Object> sending = ex.submit(() -> {
			from.send(data, 0, data.length);
			return null;
		});
		Thread.sleep(500);
		assertTrue(to.bufferedSize + " buffered", to.bufferedSize < TunnelTCP.maxBuffered + TunnelTCP.maxChunk);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		while (got.size() < data.length) {
			got.write(to.receive());
		}
		sending.get();
		assertArrayEquals(data, got.toByteArray());
	}

	@Test(timeout = 60000)
	public void tunnelCarriesBulkBothWaysWithFlowControl() throws Exception {
		ExecutorService ex = Executors.newCachedThreadPool();
		ServerSocket ss = new ServerSocket(0);
		ConnectionTCP a = null;
		ConnectionTCP b = null;
		try {
			Future<ConnectionTCP> accepted = ex.submit(() -> new ConnectionTCP(ss.accept()));
			a = new ConnectionTCP(TransportNode.LOOP, ss.getLocalPort());
			b = accepted.get();
			// The same id on both sides: no TunnelProcessTCP takes the tunnel over.
			TunnelTCP ta = a.creatTunnel(7, false);
			TunnelTCP tb = b.creatTunnel(7, false);
			pass(ex, ta, tb);
			pass(ex, tb, ta);
			ta.close();
			try {
				tb.receive();
				fail("the peer's close ends the tunnel");
			} catch (IOException expected) {
			}
		} finally {
			ex.shutdownNow();
			ss.close();
			if (a != null) {
				a.close();
			}
			if (b != null) {
				b.close();
			}
		}
	}
}
