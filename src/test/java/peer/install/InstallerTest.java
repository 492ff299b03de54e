/*
 * Runs the installer in its own process, with ClickThrough pressing each button labelled 下一步, and
 * checks only its effects. The first test holds the console's uiPort and the player's daePort
 * itself, receives the close messages on them, and then inspects the copied tree. The second test
 * points the install path under a folder that does not exist and reads the log for the reported
 * outcome. The installer process is killed in a finally block either way.
 */
package peer.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import peer.Config;
import peer.player.Player;
import testsupport.Launch;

public class InstallerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A running console and player are told "close"; the install tree is copied without temp folders and config.ob. */
	@Test
	public void closesConsoleAndPlayerAndCopiesTheTree() throws Exception {
		File src = tmp.newFolder("setup");
		File dst = new File(tmp.getRoot(), "target");
		new File(src, "lib").mkdirs();
		new File(src, "temp").mkdirs();
		Files.write(new File(src, "lib/player.jar").toPath(), "jar".getBytes());
		Files.write(new File(src, "temp/x.tmp").toPath(), "x".getBytes());
		Files.write(new File(src, "config.ob").toPath(), "ob".getBytes());
		// Bound before launch, so the installer's close messages to the console and the player
		// arrive in this test.
		final DatagramSocket console = new DatagramSocket(Config.uiPort);
		final DatagramSocket player = new DatagramSocket(Player.daePort);
		Process p = null;
		try {
			p = Launch.start(src, new File(tmp.getRoot(), "log.txt"),
					Arrays.asList("-Dtestsupport.click=下一步", "-Dpeer.install.Installer.installDir=" + dst),
					"testsupport.ClickThrough", "peer.install.Installer");
			// Each receive waits up to 60 s. A packet that arrives earlier stays queued in its
			// socket, so the order of the two sends does not matter.
			assertEquals("close", receive(player));
			assertEquals("close", receive(console));
			assertTrue("installer ends", p.waitFor(60, TimeUnit.SECONDS));
			assertEquals("jar", new String(Files.readAllBytes(new File(dst, "lib/player.jar").toPath())));
			// The copy must leave out the temp folder and config.ob.
			assertFalse(new File(dst, "temp").exists());
			assertFalse(new File(dst, "config.ob").exists());
		} finally {
			console.close();
			player.close();
			// p stays null if the launch itself threw, and then there is nothing to kill.
			if (p != null) {
				p.destroyForcibly().waitFor();
			}
		}
	}

	/** A tree that cannot be copied (the install path's parent folder is missing) is reported as a failure, not as installed. */
	@Test
	public void reportsAFailedCopy() throws Exception {
		File src = tmp.newFolder("setup");
		Files.write(new File(src, "player.jar").toPath(), "jar".getBytes());
		File log = new File(tmp.getRoot(), "log.txt");
		Process p = Launch.start(src, log, Arrays.asList("-Dtestsupport.click=下一步",
				"-Dpeer.install.Installer.installDir=" + new File(tmp.getRoot(), "missing/target")), "testsupport.ClickThrough", "peer.install.Installer");
		try {
			String out = "";
			// Rereads the log every 200 ms for up to 60 s until either outcome text appears. (?s)
			// lets the dot cross the log's line breaks.
			for (long end = System.currentTimeMillis() + 60000; !out.matches("(?s).*(安装失败|已成功安装).*") && System.currentTimeMillis() < end;) {
				Thread.sleep(200);
				out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			}
			// Passes only when failure was reported and success never was; on failure the whole
			// log is shown as the message.
			assertTrue(out, out.contains("ClickThrough answers: 安装失败") && !out.contains("已成功安装"));
		} finally {
			p.destroyForcibly().waitFor();
		}
	}

	/** Takes one packet and frees the port, as the closing program does. */
	static String receive(DatagramSocket ds) throws Exception {
		// A 60 s timeout makes a missing close message end the test with an exception rather than
		// hang.
		ds.setSoTimeout(60000);
		DatagramPacket dp = new DatagramPacket(new byte[100], 100);
		ds.receive(dp);
		ds.close();
		// Only the received length is decoded; the buffer holds at most 100 bytes.
		return new String(dp.getData(), 0, dp.getLength());
	}
}
