/*
 * Starts a second JVM as the peer and opens this JVM's UDP connection to that peer's route port.
 * The peer and the connection are shared by every test, so a test that changes a setting must
 * restore it. One check fetches each side's file from the other. Other tests cover lost messages,
 * replies for a file that is not shared, byte-sized reads, address lookup and file offsets past 2
 * GiB.
 */
package peer.rudp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Arrays;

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
		// With 8192-byte pieces, the 150000-byte file takes 19 pieces: 18 full ones and a last one
		// of 2544 bytes.
		assertArrayEquals(peer.data, TransportNode.fetchUDP(conn, peer.mdb, peer.data.length));
		// The peer fetches over UDP from Config.RoutePort, which is this JVM's route port as set
		// by TransportNode.start.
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
			// Both sides must be reset, or drop mode would carry over into later tests on the
			// shared pair.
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
		// After the TransCOM3 reply the tunnel ends, and the connection keeps no transfer tunnel
		// open.
		assertEquals(-1, tis.read(new byte[10], 0, 10));
		assertEquals(0, conn.getTranseTunnelSum());
	}

	@Test(timeout = 60000)
	public void readShorterThanAChunkKeepsTheRest() throws Exception {
		TunnelUDP tun = conn.creatTunnel(false);
		tun.getTunnelOutputStream().writeCommand(new TransCOM1(new Mdb(new byte[16]), 0));
		byte[] b = new byte[2];
		// Each one-byte receive returns one byte. The rest of the received chunk is kept for the
		// next call, so the two calls together rebuild the reply's command type.
		assertEquals(1, conn.receive(tun, b, 0, 1));
		assertEquals(1, conn.receive(tun, b, 1, 1));
		assertEquals(CommandType.command_TransCom3, Command.checkCommandType(b));
		assertEquals(-1, conn.receive(tun, b, 0, 1));
	}

	@Test(timeout = 60000)
	public void sameAddressWithHostNameFindsTheConnection() throws Exception {
		// The address is the same as LOOP but carries a host name, so the lookup must match on
		// address and port only.
		InetAddress named = InetAddress.getByAddress("localhost", TransportNode.LOOP.getAddress());
		assertSame(conn, Config.route.getConnection(named, peer.routePort));
	}

	@Test(timeout = 60000)
	public void pieceBeyondTwoGigabytesIsServed() throws Exception {
		byte[] md = new byte[16];
		Arrays.fill(md, (byte) 7);
		Mdb big = new Mdb(md);
		File file = new File(TransportNode.dir, "peer/big.bin");
		byte[] tail = "the piece after 2 GiB".getBytes();
		RandomAccessFile ra = new RandomAccessFile(file, "rw");
		// The offset 1L << 31 is 2147483648. Piece 1 << 18 times 8192 bytes gives the same offset,
		// so that piece holds exactly the 21-byte tail, and its offset does not fit in an int.
		ra.seek(1L << 31);
		ra.write(tail);
		ra.close();
		// A .pmd in place, so that sharing does not hash the 2 GiB.
		new File(TransportNode.dir, "peer/mdf/" + big + ".pmd").createNewFile();
		// The file is in dir/peer, so the peer can share it under this digest.
		peer.order("share " + big + " " + file.getAbsolutePath());
		assertArrayEquals(tail, TransportNode.pieceUDP(conn, big, 1 << 18));
	}
}
