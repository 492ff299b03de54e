/*
 * Runs the node program and the central server as separate processes on the loopback address. It
 * checks them only from outside: through logs, UDP questions to the server, HTTP requests, and the
 * files a node holds open. Each test gets a fresh install folder and server in the @Before method,
 * and @After force-kills every process that was started. start launches a main with local settings
 * and returns its log. waitLog polls that log for text. command and rows drive UiDriver over its
 * stdin and parse the table it prints. published asks the server whether a DB group exists for an
 * mdb.
 */
package peer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import peer.p2pnet.message.DBSynMessage1;
import peer.p2pnet.message.RegMessage;
import peer.p2pnet.message.RegMessage2;
import peer.player.applet.ExitMessage;
import peer.rudp.TransportNode;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;
import peer.tools.Pmd52f;
import peer.tools.Setting;
import server.ServerTest;
import testsupport.Launch;

/**
 * The node program (peer.Ui, its own JVM, in a fresh install folder) against the central server
 * (server.Config main) on 127.0.0.1.
 */
public class UiTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final InetAddress local = TransportNode.LOOP;
	File home;
	Process server;
	List<Process> nodes = new ArrayList<Process>();
	/**
	 * Counts started processes, so each one writes its own node<n>.log.
	 */
	int logs = 0;

	@Before
	public void startServer() throws Exception {
		home = tmp.newFolder("app");
		server = ServerTest.start(tmp.newFolder("server"));
	}

	@After
	public void stop() throws Exception {
		for (Process p : nodes) {
			// Each node is killed and waited for before the server is stopped.
			p.destroyForcibly().waitFor();
		}
		server.destroy();
		server.waitFor();
	}

	/** Starts a main in the install folder with the settings for this machine; returns its log. */
	File start(String main, String... args) throws Exception {
		File log = new File(tmp.getRoot(), "node" + (++logs) + ".log");
		List<String> props = Arrays.asList("-Dpeer.Config.cips=127.0.0.1", "-Dpeer.Config.outAddressHost=127.0.0.1",
				"-Dpeer.Config.outAddressPort=" + Config.appletPort, "-Dfile.encoding=UTF-8",
				"-Djava.util.prefs.userRoot=" + tmp.getRoot() + "/prefs");
		nodes.add(Launch.start(home, log, props, main, args));
		return log;
	}

	Process last() {
		return nodes.get(nodes.size() - 1);
	}

	public static String waitLog(File log, String text) throws Exception {
		// Polls up to 600 times, 100 ms apart (about 60 s), rereading the whole log each time.
		// Returns that text as soon as it contains the wanted string.
		for (int i = 0; i < 600; i++) {
			String s = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			if (s.contains(text)) {
				return s;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no \"" + text + "\" in " + log);
	}

	/**
	 * One command per line. UiDriver answers with DONE n, where n counts its commands from 1, so
	 * waiting for that marker waits for this command to finish.
	 */
	void command(Process driver, File log, String cmd, int n) throws Exception {
		driver.getOutputStream().write((cmd + "\n").getBytes(StandardCharsets.UTF_8));
		driver.getOutputStream().flush();
		waitLog(log, "DONE " + n);
	}

	/** The console's rows after the n-th command: path to id. */
	static List<String> rows(File log, int n) throws Exception {
		String s = waitLog(log, "DONE " + n);
		// The text before DONE n is split on "DONE n-1" plus a newline, and the last part holds
		// only the rows printed for command n. For n = 1 there is no earlier marker, so the whole
		// prefix is used.
		String[] parts = s.substring(0, s.indexOf("DONE " + n)).split("DONE " + (n - 1) + "\n");
		List<String> rows = new ArrayList<String>();
		// Ids are 32 lowercase hex characters; a path is read up to the first whitespace.
		Matcher m = Pattern.compile("ROW (\\S+) ([0-9a-f]{32})").matcher(parts[parts.length - 1]);
		while (m.find()) {
			rows.add(m.group(1) + " " + m.group(2));
		}
		return rows;
	}

	/** Whether the server has a DB group for md, i.e. some node publishes it. */
	public static boolean published(byte[] md) throws Exception {
		// Opens a fresh loopback socket on any free port for each check, with a 3 s receive
		// timeout.
		DatagramSocket s = new DatagramSocket(0, local);
		s.setSoTimeout(3000);
		try {
			// The messages are built from the static peer.Config, so this JVM first poses as a LAN
			// node and takes the session id the server hands out.
			Config.myNetType = Config.nodeType_LanNet;
			Config.sessionId = new RegMessage2(ServerTest.ask(s, new RegMessage())).getSessionId();
			// Any reply other than DBSynMessage4 counts as the server having the group.
			return MessageCheck.checkSType(ServerTest.ask(s, new DBSynMessage1(new Mdb(md), 0))) != MessageType.sType_DBSynMessage4;
		} finally {
			s.close();
		}
	}

	public static void waitPublished(byte[] md, boolean expected) throws Exception {
		// Asks up to 75 times, 200 ms apart (about 15 s), then asserts once more so a timeout
		// fails with the expected value.
		for (int i = 0; i < 75 && published(md) != expected; i++) {
			Thread.sleep(200);
		}
		assertEquals(expected, published(md));
	}

	/** Sends "close" to a node's uiPort and waits for it to end. */
	public static void close(Process node, int uiPort) throws Exception {
		DatagramSocket ds = new DatagramSocket();
		// The plain "close" text on uiPort must make the node end within 30 s.
		ds.send(new DatagramPacket("close".getBytes(), 5, local, uiPort));
		ds.close();
		assertTrue(node.waitFor(30, TimeUnit.SECONDS));
	}

	@Test
	public void startLoginOneInstanceCloseAndExitMessage() throws Exception {
		// a share list cut off inside its entries is closed after reading, and the node starts with it
		File sfl = new File(home, Config.basePath + "\\sfl.cfg");
		sfl.getParentFile().mkdirs();
		Files.write(sfl.toPath(), new byte[] {0, 0, 0, 1, 0, 0, 0});
		new Setting(sfl).load();
		// After this JVM loads the cut-off list, no descriptor to it stays open.
		assertEquals(0, opened(ProcessHandle.current().pid(), sfl.getCanonicalFile().toPath()));
		File log = start("peer.Ui", "-min");
		waitLog(log, "登录成功");
		waitLog(log, "注册本机为协助节点");
		waitLog(log, "成功注册协助结点");
		Process node = last();

		File log2 = start("peer.Ui");
		// A second console in the same folder ends by itself within 10 s and logs that one is
		// already running, while the first keeps running.
		assertTrue(last().waitFor(10, TimeUnit.SECONDS));
		waitLog(log2, "控制台已在运行");
		assertTrue(node.isAlive());

		close(node, Config.uiPort);

		log = start("peer.Ui", "-min");
		waitLog(log, "成功注册协助结点");
		// A second way to shut down: an ExitMessage object written over TCP to upServerPort must
		// end the node within 30 s.
		Socket s = new Socket(local, Config.upServerPort);
		ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
		oos.writeObject(new ExitMessage());
		oos.flush();
		assertTrue(last().waitFor(30, TimeUnit.SECONDS));
		s.close();
	}

	@Test
	public void n2n3ConsoleSharesServesAndReloads() throws Exception {
		// Fixed seeds make the two files' contents, 600000 and 300000 bytes, the same on every
		// run.
		byte[] a = new byte[600000];
		byte[] b = new byte[300000];
		new Random(1).nextBytes(a);
		new Random(2).nextBytes(b);
		File fa = tmp.newFile("a.avi");
		File fb = tmp.newFile("b.avi");
		Files.write(fa.toPath(), a);
		Files.write(fb.toPath(), b);

		File log = start("peer.UiDriver");
		Process driver = last();
		waitLog(log, "成功注册协助结点");
		command(driver, log, "add " + fa + "|" + fb, 1);
		List<String> rows = rows(log, 1);
		assertEquals(2, rows.size());
		String idA = rows.get(0).split(" ")[1];
		String idB = rows.get(1).split(" ")[1];
		assertEquals(fa + " " + idA, rows.get(0));
		// Adding a file leaves an id-named .pmd under mdf and creates the cache file.
		assertTrue(new File(home, "mdf/" + idB + ".pmd").exists());
		assertTrue(new File(home, Config.cachePath).exists());
		command(driver, log, "remove " + fa, 2);
		assertEquals(Arrays.asList(fb + " " + idB), rows(log, 2));

		// The request path is id, then the file length, then the extension.
		URL url = new URL("http://127.0.0.1:" + Config.localHttpPort + "/" + idB + "." + b.length + ".avi");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		assertEquals(200, c.getResponseCode());
		assertArrayEquals(b, readAll(c.getInputStream()));
		c = (HttpURLConnection) url.openConnection();
		// A range from byte 1000 must give 206 and Content-Range "bytes 1000-299999/300000",
		// followed by exactly that tail.
		c.setRequestProperty("Range", "bytes=1000-");
		assertEquals(206, c.getResponseCode());
		assertEquals("bytes 1000-" + (b.length - 1) + "/" + b.length, c.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(b, 1000, b.length), readAll(c.getInputStream()));
		// Serving over HTTP must not leave the shared file open in the node.
		assertNotOpen(driver, fb);
		// a request for no file gets the connection closed
		Socket s = new Socket(local, Config.localHttpPort);
		s.getOutputStream().write("GET /favicon.ico HTTP/1.1\r\n\r\n".getBytes());
		s.setSoTimeout(10000);
		assertEquals(-1, s.getInputStream().read());
		s.close();

		byte[] mdB = Pmd52f.hexStringToByteArray(idB);
		// The file still shared is published, while the removed one must drop from the server.
		waitPublished(mdB, true);
		waitPublished(Pmd52f.hexStringToByteArray(idA), false);
		OutputStream os = driver.getOutputStream();
		// Closing the console must also withdraw its publication from the server.
		close(driver, Config.uiPort);
		os.close();
		waitPublished(mdB, false);

		log = start("peer.UiDriver");
		driver = last();
		// A restarted node reloads its share list: "list" shows only b, and b is published again.
		command(driver, log, "list", 1);
		assertEquals(Arrays.asList(fb + " " + idB), rows(log, 1));
		waitPublished(mdB, true);
	}

	/** Fails when the process still has f open a few seconds on. */
	static void assertNotOpen(Process p, File f) throws Exception {
		Path path = f.getCanonicalFile().toPath();
		// Waits up to 50 times 100 ms for the count to fall to zero before the final assertion.
		for (int i = 0; i < 50 && opened(p.pid(), path) > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(f + " open", 0, opened(p.pid(), path));
	}

	static int opened(long pid, Path path) {
		int n = 0;
		// Counts the /proc/<pid>/fd links that resolve to the path, so this relies on a /proc file
		// system.
		for (File fd : new File("/proc/" + pid + "/fd").listFiles()) {
			try {
				// A descriptor that closes during the scan makes readSymbolicLink throw, and it is
				// skipped.
				n += Files.readSymbolicLink(fd.toPath()).equals(path) ? 1 : 0;
			} catch (IOException e) {
			}
		}
		return n;
	}

	public static byte[] readAll(InputStream in) throws Exception {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
