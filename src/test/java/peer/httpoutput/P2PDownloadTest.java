package peer.httpoutput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static peer.UiTest.close;
import static peer.UiTest.published;
import static peer.UiTest.readAll;
import static peer.UiTest.waitLog;
import static peer.UiTest.waitPublished;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import peer.Config;
import peer.tools.Pmd52f;
import server.ServerTest;
import testsupport.Launch;

/**
 * P2P download on this machine: the central server and two nodes, each in its own JVM and install
 * folder. A (default ports) shares a file from its console; B (its fixed ports moved by settings)
 * answers the file's HTTP request with the pieces it fetches from A through the tunnels, and later,
 * with A gone, from its cache. The second test goes on from the state the first one leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P2PDownloadTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final List<String> B_PORTS = Arrays.asList("-Dpeer.Config.uiPort=41252", "-Dpeer.Config.upServerPort=5867",
			"-Dpeer.Config.appletPort=63819", "-Dpeer.Config.outAddressPort=63819", "-Dpeer.Config.localHttpPort=51688");

	static List<Process> processes = new ArrayList<Process>();
	static byte[] data = new byte[5 * 524288];
	static byte[] md;
	static URL url;
	static File logB;

	@BeforeClass
	public static void startServerAndNodes() throws Exception {
		processes.add(ServerTest.start(tmp.newFolder("server"), "upgradeTime=0", "liveScanTime=500"));
		File logA = node("a", "peer.UiDriver", Arrays.asList("-Dpeer.Config.outAddressPort=" + Config.appletPort));
		Process a = processes.get(processes.size() - 1);
		// A holds its TCP port before B looks for a free one
		waitLog(logA, "启动TCP服务");
		logB = node("b", "peer.Ui", B_PORTS, "-min");
		waitLog(logA, "成功注册协助结点");
		waitLog(logB, "成功注册协助结点");

		new Random(5).nextBytes(data);
		File movie = tmp.newFile("movie.avi");
		Files.write(movie.toPath(), data);
		a.getOutputStream().write(("add " + movie + "\n").getBytes(StandardCharsets.UTF_8));
		a.getOutputStream().flush();
		Matcher m = Pattern.compile("ROW \\S+ ([0-9a-f]{32})").matcher(waitLog(logA, "DONE 1"));
		assertTrue(m.find());
		md = Pmd52f.hexStringToByteArray(m.group(1));
		url = new URL("http://127.0.0.1:51688/" + m.group(1) + "." + data.length + ".avi");
		waitPublished(md, true);
	}

	@AfterClass
	public static void stopAll() throws Exception {
		for (Process p : processes) {
			p.destroyForcibly().waitFor();
		}
	}

	@Test
	public void n4aDownloadFromAThroughTheTunnels() throws Exception {
		int n = 3 * 524288 + 1000;
		HttpURLConnection c = get();
		c.setRequestProperty("Range", "bytes=" + n + "-");
		assertEquals(206, c.getResponseCode());
		assertArrayEquals(Arrays.copyOfRange(data, n, data.length), readAll(c.getInputStream()));
		assertArrayEquals(data, readAll(get().getInputStream()));
		// B's log names the tunnel that carried the pieces
		String log = waitLog(logB, "连接成功TCP");
		assertTrue(log.contains("完成分片TCP"));
	}

	@Test
	public void n4bSecondRequestFromTheCacheWithAStopped() throws Exception {
		// every checked block lands in the cache file, after its 1 MiB index
		File cache = new File(tmp.getRoot(), "b/" + Config.cachePath);
		for (int i = 0; i < 300 && cache.length() < 1048576 + data.length; i++) {
			Thread.sleep(100);
		}
		assertEquals(1048576 + data.length, cache.length());
		close(processes.get(1), Config.uiPort);
		// A has withdrawn its share and logged out; B's cache keeps the file published
		assertTrue(published(md));
		close(processes.get(2), 41252);
		waitPublished(md, false);
		// restarted, B reloads its cache, publishes it again and serves the file from it alone
		logB = node("b", "peer.Ui", B_PORTS, "-min");
		waitPublished(md, true);
		assertArrayEquals(data, readAll(get().getInputStream()));
		assertFalse(waitLog(logB, "到达文件尾部").contains("完成分片"));
	}

	@Test
	public void n4cRangeNearTheEndOfAShortFileFromTheCache() throws Exception {
		File logA = node("a", "peer.UiDriver", Arrays.asList("-Dpeer.Config.outAddressPort=" + Config.appletPort));
		waitLog(logA, "成功注册协助结点");
		// 20000 bytes: pieces of 8192, 8192 and 3616
		byte[] small = Arrays.copyOf(data, 20000);
		File f = tmp.newFile("small.avi");
		Files.write(f.toPath(), small);
		Process a = processes.get(processes.size() - 1);
		a.getOutputStream().write(("add " + f + "\n").getBytes(StandardCharsets.UTF_8));
		a.getOutputStream().flush();
		Matcher m = Pattern.compile("ROW " + Pattern.quote(f.getPath()) + " ([0-9a-f]{32})").matcher(waitLog(logA, "DONE 1"));
		assertTrue(m.find());
		waitPublished(Pmd52f.hexStringToByteArray(m.group(1)), true);
		URL u = new URL("http://127.0.0.1:51688/" + m.group(1) + "." + small.length + ".avi");
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setReadTimeout(60000);
		assertArrayEquals(small, readAll(c.getInputStream()));
		File cache = new File(tmp.getRoot(), "b/" + Config.cachePath);
		for (int i = 0; i < 300 && cache.length() < 1048576 + data.length + small.length; i++) {
			Thread.sleep(100);
		}
		// from B's cache: the rest of the second piece, then the short last one
		c = (HttpURLConnection) u.openConnection();
		c.setReadTimeout(60000);
		c.setRequestProperty("Range", "bytes=15000-");
		assertArrayEquals(Arrays.copyOfRange(small, 15000, small.length), readAll(c.getInputStream()));
	}

	static File node(String folder, String main, List<String> settings, String... args) throws Exception {
		File home = new File(tmp.getRoot(), folder);
		home.mkdirs();
		File log = new File(home, "node" + processes.size() + ".log");
		List<String> props = new ArrayList<String>(Arrays.asList("-Dpeer.Config.cips=127.0.0.1",
				"-Dpeer.Config.outAddressHost=127.0.0.1", "-Dfile.encoding=UTF-8",
				"-Djava.util.prefs.userRoot=" + home + "/prefs"));
		props.addAll(settings);
		processes.add(Launch.start(home, log, props, main, args));
		return log;
	}

	static HttpURLConnection get() throws Exception {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setReadTimeout(60000);
		return c;
	}
}
