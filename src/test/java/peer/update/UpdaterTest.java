package peer.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.FolderServer;
import testsupport.Launch;

public class UpdaterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** update.txt names a newer version; the user says yes twice; the installer comes in 5 ranges, each read to its block's end, and is run. */
	@Test
	public void downloadsTheInstallerInRangesAndRunsIt() throws Exception {
		File dir = tmp.getRoot();
		File www = new File(dir, "www");
		www.mkdirs();
		byte[] installer = new byte[300003];
		new Random(1).nextBytes(installer);
		Files.write(new File(www, "setup.exe").toPath(), installer);
		FolderServer fs = new FolderServer(www);
		Process p = null;
		try {
			File log = new File(dir, "log.txt");
			p = updater(www, fs.url("setup.exe"), log, fs, "testsupport.ClickThrough", "peer.update.Updater", "-now");
			assertTrue("updater ends", p.waitFor(60, TimeUnit.SECONDS));
			String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertArrayEquals(installer, Files.readAllBytes(new File(dir, "C:/WINDOWS/Temp/temp10/installerTemp.exe").toPath()));
			assertEquals(5, fs.ranges.get());
			assertTrue(out, out.contains(" 已下载 ") && out.contains("rundll32"));
			int counted = 0;
			for (Matcher m = Pattern.compile("下载数据 \\d+ (\\d+)").matcher(out); m.find();) {
				counted += Integer.parseInt(m.group(1));
			}
			assertEquals("bytes counted", installer.length, counted);
		} finally {
			if (p != null) {
				p.destroyForcibly().waitFor();
			}
			fs.stop();
		}
	}

	/** A server that closes each range early: the updater reports the failed download on the event thread and runs nothing. */
	@Test
	public void aDownloadCutShortIsAFailure() throws Exception {
		final ServerSocket cutting = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = cutting.accept();
						BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
						int from = -1;
						for (String l; !(l = r.readLine()).isEmpty();) {
							if (l.toLowerCase().startsWith("range: bytes=")) {
								from = Integer.parseInt(l.replaceAll("\\D", ""));
							}
						}
						OutputStream o = s.getOutputStream();
						o.write(("HTTP/1.1 " + (from < 0 ? 200 : 206) + " OK\r\nContent-Length: " + (100000 - Math.max(from, 0)) + "\r\n\r\n").getBytes());
						o.write(new byte[from < 0 ? 0 : 1000]);
						s.close();
					}
				} catch (Exception e) {
					// the test closed the server
				}
			}
		};
		t.start();
		File www = tmp.newFolder("www");
		FolderServer fs = new FolderServer(www);
		Process p = null;
		try {
			File log = new File(tmp.getRoot(), "log.txt");
			p = updater(www, "http://127.0.0.1:" + cutting.getLocalPort() + "/setup.exe", log, fs, "testsupport.ClickThrough", "peer.update.Updater", "-now");
			assertTrue("updater ends", p.waitFor(60, TimeUnit.SECONDS));
			String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertTrue(out, out.contains("下载失败") && !out.contains("rundll32") && !out.contains("UiThreadingViolationException"));
		} finally {
			if (p != null) {
				p.destroyForcibly().waitFor();
			}
			cutting.close();
			fs.stop();
		}
	}

	/** Closing the question with the window's close button ends the updater as 取消 does; nothing is fetched. */
	@Test
	public void closingTheQuestionEndsTheUpdater() throws Exception {
		File www = tmp.newFolder("www");
		FolderServer fs = new FolderServer(www);
		Process p = null;
		try {
			p = updater(www, fs.url("setup.exe"), new File(tmp.getRoot(), "log.txt"), fs, "peer.update.UpdaterTest", "-now");
			assertTrue("updater ends", p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, fs.ranges.get());
		} finally {
			if (p != null) {
				p.destroyForcibly().waitFor();
			}
			fs.stop();
		}
	}

	/** Writes update.txt (a newer version, installFile) into www and starts main (the updater's, with its arguments) in the folder above it. */
	static Process updater(File www, String installFile, File log, FolderServer fs, String... main) throws Exception {
		Files.write(new File(www, "update.txt").toPath(), ("version=99\nupdateSite=" + fs.url("")
				+ "\ninstallFile=" + installFile + "\n").getBytes());
		return Launch.start(www.getParentFile(), log, Arrays.asList("-Dpeer.update.Updater.updateUrl=" + fs.url("update.txt")),
				main[0], Arrays.copyOfRange(main, 1, main.length));
	}

	/** Runs the updater and closes each dialog it shows, as a user may instead of answering. */
	public static void main(String[] args) throws Exception {
		Updater.main(args);
		while (true) {
			Thread.sleep(300);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
						}
					}
				}
			});
		}
	}
}
