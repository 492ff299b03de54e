package peer.servertcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.Config;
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
		peer.stop();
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
}
