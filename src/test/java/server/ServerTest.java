/*
 * Runs the central server in a separate JVM and drives it over UDP from loopback sockets, using
 * the node's own message classes for requests and parsing replies. Each test starts a server with
 * its own timing settings; stop closes every socket the test made and ends the process. Several
 * messages read static peer.Config fields when they are built, so register and the tests set those
 * fields (net type, ports, sessionId) right before building each request. The last test runs no
 * process and checks the server's Group event log directly.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import peer.Message;
import peer.p2pnet.DBNodeIdent;
import peer.p2pnet.message.AdvCSMessage1;
import peer.p2pnet.message.AdvCSMessage2;
import peer.p2pnet.message.CastGroupMessage;
import peer.p2pnet.message.CastGroupMessage2;
import peer.p2pnet.message.CleanMessage;
import peer.p2pnet.message.CleanMessage2;
import peer.p2pnet.message.DBSynMessage1;
import peer.p2pnet.message.DBSynMessage2;
import peer.p2pnet.message.DBSynMessage3;
import peer.p2pnet.message.ExitMessage;
import peer.p2pnet.message.GetOutAddressMessage;
import peer.p2pnet.message.GetOutAddressMessage2;
import peer.p2pnet.message.GetSNodeMessage;
import peer.p2pnet.message.GetSNodeMessage2;
import peer.p2pnet.message.JoinDBFailMessage1;
import peer.p2pnet.message.PubAddMessage;
import peer.p2pnet.message.PubAddMessage2;
import peer.p2pnet.message.PubDelMessage;
import peer.p2pnet.message.RegMessage;
import peer.p2pnet.message.RegMessage2;
import peer.p2pnet.message.SLiveMessage;
import peer.p2pnet.message.SLiveMessage2;
import peer.p2pnet.message.TimeSynMessage;
import peer.p2pnet.message.TimeSynMessage2;
import peer.rudp.TransportNode;
import peer.share.SourceSessionIdMange;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;
import testsupport.Launch;

/**
 * The central server (server.Config main, its own JVM) answering the node's own message classes
 * over UDP on 127.0.0.1.
 */
public class ServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final InetAddress local = TransportNode.LOOP;
	Process server;
	/**
	 * Every socket made by socket() is recorded here so stop can close it after each test.
	 */
	List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();

	/**
	 * Starts the central server in its own JVM in dir with server.Config settings ("name=value");
	 * returns once it answers.
	 */
	public static Process start(File dir, String... settings) throws Exception {
		List<String> props = new ArrayList<String>();
		for (String s : settings) {
			// Each "name=value" becomes a -Dserver.Config.name=value property for the server JVM.
			props.add("-Dserver.Config." + s);
		}
		Process server = Launch.start(dir, new File(dir, "server.log"), props, "server.Config");
		DatagramSocket s = new DatagramSocket(0, local);
		try {
			s.setSoTimeout(200);
			// Up to 100 time requests with a 200 ms timeout each, about 20 s; a timeout only means
			// the server is not listening yet.
			for (int i = 0; i < 100; i++) {
				try {
					ask(s, new TimeSynMessage());
					return server;
				} catch (SocketTimeoutException e) {
				}
			}
		} finally {
			s.close();
		}
		// Reached only when no request was answered; the process is destroyed so it does not
		// outlive the test.
		server.destroy();
		throw new AssertionError("server does not answer");
	}

	void startServer(String... settings) throws Exception {
		server = start(tmp.getRoot(), settings);
	}

	@After
	public void stop() throws Exception {
		for (DatagramSocket s : sockets) {
			s.close();
		}
		if (server != null) {
			// Waiting for the process to exit frees the server's fixed UDP port before the next
			// test starts another server.
			server.destroy();
			server.waitFor();
		}
	}

	DatagramSocket socket(int timeout) throws SocketException {
		DatagramSocket s = new DatagramSocket(0, local);
		// The socket's local port is the address the server records for the node that registers
		// through it.
		s.setSoTimeout(timeout);
		sockets.add(s);
		return s;
	}

	static void send(DatagramSocket s, Message m) throws IOException {
		m.setDstAddress(local);
		// Every request goes to peer.Config.cPort on loopback, the port the started server listens
		// on.
		m.setDstPort(peer.Config.cPort);
		s.send(m.getDatagramPacket());
	}

	static DatagramPacket receive(DatagramSocket s) throws IOException {
		// Replies longer than 1024 bytes would be truncated to fit this buffer.
		DatagramPacket dp = new DatagramPacket(new byte[1024], 1024);
		s.receive(dp);
		return dp;
	}

	public static DatagramPacket ask(DatagramSocket s, Message m) throws IOException {
		send(s, m);
		return receive(s);
	}

	static int register(DatagramSocket s, short nodeType, int dbPort, int assistPort) throws IOException {
		peer.Config.myNetType = nodeType;
		peer.Config.DBServerPort = dbPort;
		peer.Config.AssistServerPort = assistPort;
		// The RegMessage is built after the static fields are set, so each registration carries
		// the type and ports given here; the session id comes from the RegMessage2 reply.
		return new RegMessage2(ask(s, new RegMessage())).getSessionId();
	}

	static SLiveMessage liveMessage(int sessionId) {
		SLiveMessage slm = new SLiveMessage();
		slm.setSessionId(sessionId);
		return slm;
	}

	static DatagramPacket live(DatagramSocket s, int sessionId) throws IOException {
		return ask(s, liveMessage(sessionId));
	}

	static PubAddMessage pubAdd(byte[] md, int sessionId) {
		if (peer.Config.sourceSessionIdMange == null) {
			// Created on first use and kept in peer.Config, so later calls reuse the same manager.
			peer.Config.sourceSessionIdMange = new SourceSessionIdMange();
		}
		PubAddMessage pam = new PubAddMessage(md, "film.avi");
		pam.setSessionId(sessionId);
		return pam;
	}

	static byte[] md(int n) {
		byte[] md = new byte[16];
		// md(1) and md(2) differ only in byte 0, which cleanTasksOfAnExpiredNode reads back to
		// tell the two files apart.
		md[0] = (byte) n;
		md[15] = 7;
		return md;
	}

	/** Asks until the server names a strong node (promotion happens in a scan). */
	static GetSNodeMessage2 waitStrongNode(DatagramSocket s) throws Exception {
		// Up to 100 tries 100 ms apart; an answer with port 0 means no node has been promoted yet.
		for (int i = 0; i < 100; i++) {
			GetSNodeMessage2 gsm2 = new GetSNodeMessage2(ask(s, new GetSNodeMessage()));
			if (gsm2.getSPort() != 0) {
				return gsm2;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no strong node");
	}

	@Test
	public void registerKeepAliveExit() throws Exception {
		startServer();
		DatagramSocket a = socket(2000);
		DatagramSocket b = socket(2000);
		int idA = register(a, peer.Config.nodeType_LanNet, 7001, 7002);
		int idB = register(b, peer.Config.nodeType_LanNet, 7003, 7004);
		assertNotEquals(idA, idB);
		assertEquals(MessageType.sType_SLiveMessage2, MessageCheck.checkSType(live(a, idA)));

		ExitMessage em = new ExitMessage();
		em.setSessionId(idA);
		assertEquals(MessageType.sType_ExitMessage2, MessageCheck.checkSType(ask(a, em)));
		// The shorter timeout means the expected silence costs only 0.5 s.
		a.setSoTimeout(500);
		try {
			live(a, idA);
			fail("keep-alive of a node that left was answered");
		} catch (SocketTimeoutException e) {
		}
		// b still gets a reply, so the exit removed only a's session.
		assertEquals(MessageType.sType_SLiveMessage2, MessageCheck.checkSType(live(b, idB)));
	}

	@Test
	public void outAddressAndStrongNode() throws Exception {
		startServer("upgradeTime=300", "liveScanTime=200");
		DatagramSocket q = socket(2000);
		GetOutAddressMessage2 out = new GetOutAddressMessage2(ask(q, new GetOutAddressMessage()));
		// Over loopback there is no translation, so the outside address equals the socket's own
		// address and port.
		assertEquals(local, out.getOutIp());
		assertEquals(q.getLocalPort(), out.getOutPort());

		register(socket(2000), peer.Config.nodeType_PubNet, 7001, 7002);
		GetSNodeMessage2 none = new GetSNodeMessage2(ask(q, new GetSNodeMessage()));
		assertEquals("0.0.0.0", none.getSIp().getHostAddress());
		assertEquals(0, none.getSPort());
		GetSNodeMessage2 strong = waitStrongNode(q);
		assertEquals(local, strong.getSIp());
		// The strong node is announced with the assist port passed to register (7002), not its DB
		// port.
		assertEquals(7002, strong.getSPort());
	}

	@Test
	public void publishGroupSyncWithdraw() throws Exception {
		// scans a second apart: the steps after the promotion run between two scans
		startServer("upgradeTime=500", "liveScanTime=1000");
		DatagramSocket s = socket(2000);
		DatagramSocket p = socket(2000);
		int sId = register(s, peer.Config.nodeType_PubNet, 7001, 7002);
		int pId = register(p, peer.Config.nodeType_LanNet, 7003, 7004);
		byte[] md = md(1);
		Mdb mdb = new Mdb(md);
		// No node has been promoted yet, so the first publish returns an empty member table.
		assertTrue(new PubAddMessage2(ask(p, pubAdd(md, pId)), mdb).getCastMemberTable().isEmpty());

		// once promoted, the scan puts the strong node in the group and its keep-alive says so
		peer.Config.groupEventOffset = 0;
		Mdb[] joined = new Mdb[0];
		// Up to 50 keep-alives 100 ms apart, until a reply lists the group the strong node was
		// added to.
		for (int i = 0; i < 50 && joined.length == 0; i++) {
			Thread.sleep(100);
			joined = new SLiveMessage2(live(s, sId)).getAddGroup();
		}
		assertArrayEquals(new Mdb[] { mdb }, joined);

		// Group members are identified by the strong node's DB port 7001.
		DBNodeIdent member = new DBNodeIdent(local, 7001);
		// CastGroupMessage and DBSynMessage1 take no session argument, so the session id set here
		// decides which node asks.
		peer.Config.sessionId = pId;
		assertEquals(Collections.singleton(member),
				new CastGroupMessage2(ask(p, new CastGroupMessage(md)), mdb).getCastMemberTable().keySet());
		// Asked from offset 0, the reply parses as a full table holding just the strong node.
		DBSynMessage3 full = new DBSynMessage3(mdb, ask(p, new DBSynMessage1(mdb, 0)));
		assertEquals(Collections.singleton(member), full.getDBMemberTable().keySet());

		peer.Config.sessionId = sId;
		// The strong node reports a failed join; the group drops it and records that as a quit.
		assertEquals(MessageType.sType_JoinDBFailMessage2, MessageCheck.checkSType(ask(s, new JoinDBFailMessage1(mdb))));
		peer.Config.sessionId = pId;
		DatagramPacket dp = ask(p, new DBSynMessage1(mdb, full.getEventOffset()));
		assertEquals(MessageType.sType_DBSynMessage2, MessageCheck.checkSType(dp));
		DBSynMessage2 delta = new DBSynMessage2(dp);
		assertEquals(0, delta.getJoinDBNode().length);
		assertArrayEquals(new DBNodeIdent[] { member }, delta.getQuitDBNode());
		// Asking from the full sync's offset returns a delta of that one quit, with the offset one
		// higher.
		assertEquals(full.getEventOffset() + 1, delta.getEventOffset());

		assertEquals(MessageType.sType_PubDelMessage2, MessageCheck.checkSType(ask(p, new PubDelMessage(md))));
		// Once p withdraws the file, the sync request gets a DBSynMessage4 reply instead of a
		// delta.
		assertEquals(MessageType.sType_DBSynMessage4,
				MessageCheck.checkSType(ask(p, new DBSynMessage1(mdb, delta.getEventOffset()))));
	}

	@Test
	public void cleanTasksOfAnExpiredNode() throws Exception {
		// p is dropped after 1.5 s without keep-alives; each clean task is to be sent every 300
		// ms, up to 3 times.
		startServer("upgradeTime=200", "liveScanTime=200", "serverLiveTimeOut=1500", "cleanInterval=300",
				"cleanRunCount=3");
		DatagramSocket s = socket(2000);
		// Registered below as the strong node's assist port, this socket receives the clean tasks;
		// its 100 ms timeout keeps the loop sending keep-alives.
		DatagramSocket assist = socket(100);
		DatagramSocket p = socket(2000);
		int sId = register(s, peer.Config.nodeType_PubNet, 7001, assist.getLocalPort());
		int pId = register(p, peer.Config.nodeType_LanNet, 7003, 7004);
		// The strong node must exist before p publishes, so it can receive clean tasks for both
		// files.
		waitStrongNode(p);
		byte[] md1 = md(1);
		byte[] md2 = md(2);
		PubAddMessage pam1 = pubAdd(md1, pId);
		PubAddMessage pam2 = pubAdd(md2, pId);
		ask(p, pam1);
		ask(p, pam2);

		// p goes silent and expires; md1's clean task is answered, md2's never
		int[] count = new int[3];
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Only s sends keep-alives, so p alone expires.
			send(s, liveMessage(sId));
			try {
				CleanMessage cm = new CleanMessage(receive(assist));
				int n = cm.getMdb().md[0];
				// Each task must carry the source session id that its own PubAddMessage got.
				assertEquals(n == 1 ? pam1.getSourceSessionId() : pam2.getSourceSessionId(), cm.getSourceSessionId());
				count[n]++;
				if (n == 1) {
					// Answering md1's task stops its resends, so count[1] stays 1.
					send(assist, new CleanMessage2(new Mdb(md1), cm.getSourceSessionId()));
				} else if (count[2] == 3) {
					// After md2's third delivery the loop waits one more second, so a fourth
					// delivery would be counted.
					end = System.currentTimeMillis() + 1000;
				}
			} catch (SocketTimeoutException e) {
			}
		}
		assertEquals(1, count[1]);
		assertEquals(3, count[2]);
	}

	@Test
	public void timeSyncAndAdvert() throws Exception {
		startServer();
		DatagramSocket q = socket(2000);
		long before = System.currentTimeMillis();
		long time = new TimeSynMessage2(ask(q, new TimeSynMessage())).getTime();
		// The server's time must fall between the local times before and after the request.
		assertTrue(time >= before && time <= System.currentTimeMillis());
		AdvCSMessage2 adv = new AdvCSMessage2(ask(q, new AdvCSMessage1()));
		assertEquals(0f, adv.getAdvRate(), 0f);
		assertTrue(adv.getAdvUrl().startsWith("http://"));
	}

	/** The delta the server sends parses as DBSynMessage2; it falls back to a full sync when it can't. */
	@Test
	public void memberChangeEvents() throws Exception {
		// Uses the server's Config.groupMange in this JVM; no server process is started.
		Mdb mdb = new Mdb(md(1));
		Config.groupMange.addGroup(mdb);
		Group g = Config.groupMange.getGroup(mdb);
		Node a = new Node(local, 1, (short) 900, 0, 0, 7001);
		Node b = new Node(local, 2, (short) 900, 0, 0, 7002);
		g.addCastMember(1, a);
		g.addCastMember(2, b);
		g.removeCastMember(1, a);
		g.removeCastMember(2, b);
		// Five changes: add a, add b, remove a, remove b, add b again.
		g.addCastMember(2, b);

		// Built and then parsed from its own packet, so the wire form is checked. From offset 1,
		// b's remove and re-add leave it joined, a's remove leaves it quit, and the offset becomes
		// 5.
		DBSynMessage2 delta = new DBSynMessage2(new DBSynMessage2(mdb, 1).getDatagramPacket());
		assertEquals(5, delta.getEventOffset());
		assertArrayEquals(new DBNodeIdent[] { new DBNodeIdent(local, 7002) }, delta.getJoinDBNode());
		assertArrayEquals(new DBNodeIdent[] { new DBNodeIdent(local, 7001) }, delta.getQuitDBNode());

		// Offset 6 is past the last of the five events; the reply's offset 0 is read as the fall
		// back to full sync.
		assertEquals(0, new DBSynMessage2(new DBSynMessage2(mdb, 6).getDatagramPacket()).getEventOffset());
		// Adds 2 × Group.maxEvent further events; the test then expects offset 1 to be too old for
		// a delta and get offset 0.
		for (int i = 0; i < Group.maxEvent; i++) {
			g.removeCastMember(2, b);
			g.addCastMember(2, b);
		}
		assertEquals(0, new DBSynMessage2(new DBSynMessage2(mdb, 1).getDatagramPacket()).getEventOffset());
	}
}
