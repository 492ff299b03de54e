package peer.rudp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.Config;
import peer.rudp.command.Command;
import peer.rudp.command.TransCOM1;
import peer.tools.CommandType;
import peer.tools.Mdb;

/**
 * Two endpoints (this JVM and another) joined by the reliable-UDP handshake; each downloads the
 * other's shared file piece by piece through tunnels answered by TunnelProcessorUDP.
 */
public class RudpTransferTest {

	static TransportNode peer;
	static ConnectionUDP conn;

	@BeforeClass
	public static void startBoth() throws Exception {
		peer = TransportNode.startPair();
		conn = Config.route.getConnection(TransportNode.LOOP, peer.routePort);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (peer != null) {
			peer.stop();
		}
	}

	void bothWays() throws Exception {
		assertArrayEquals(peer.data, TransportNode.fetchUDP(conn, peer.mdb, peer.data.length));
		assertArrayEquals(TransportNode.mine, peer.fetchMine("fetch", Config.RoutePort));
	}

	@Test(timeout = 60000)
	public void piecesTravelWholeAndInOrderBothWays() throws Exception {
		bothWays();
	}

	@Test(timeout = 60000)
	public void lostDataMessagesAreSentAgain() throws Exception {
		Config.testDrop = true;
		peer.order("drop true");
		try {
			bothWays();
		} finally {
			Config.testDrop = false;
			peer.order("drop false");
		}
	}

	@Test(timeout = 60000)
	public void fileNotSharedAnswersTransCOM3() throws Exception {
		TunnelUDP tun = conn.creatTunnel(true);
		tun.getTunnelOutputStream().writeCommand(new TransCOM1(new Mdb(new byte[16]), 0));
		TunnelInputStream tis = tun.getTunnelInputStream();
		assertEquals(CommandType.command_TransCom3, Command.checkCommandType(tis.readCommand()));
		assertEquals(-1, tis.read(new byte[10], 0, 10));
		assertEquals(0, conn.getTranseTunnelSum());
	}
}
