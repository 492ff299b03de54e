package peer.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.FolderServer;
import testsupport.Launch;

public class UpdaterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** U1: update.txt names a newer version; the user says yes twice; the installer comes in 5 ranges and is run. */
	@Test
	public void downloadsTheInstallerInRangesAndRunsIt() throws Exception {
		File dir = tmp.getRoot();
		File www = new File(dir, "www");
		www.mkdirs();
		byte[] installer = new byte[300000];
		new Random(1).nextBytes(installer);
		Files.write(new File(www, "setup.exe").toPath(), installer);
		FolderServer fs = new FolderServer(www);
		Process p = null;
		try {
			Files.write(new File(www, "update.txt").toPath(), ("version=99\nupdateSite=" + fs.url("")
					+ "\ninstallFile=" + fs.url("setup.exe") + "\n").getBytes());
			File log = new File(dir, "log.txt");
			p = Launch.start(dir, log, Arrays.asList("-Dpeer.update.Updater.updateUrl=" + fs.url("update.txt")),
					"testsupport.ClickThrough", "peer.update.Updater", "-now");
			assertTrue("updater ends", p.waitFor(60, TimeUnit.SECONDS));
			String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertArrayEquals(installer, Files.readAllBytes(new File(dir, "C:/WINDOWS/Temp/temp10/installerTemp.exe").toPath()));
			assertEquals(5, fs.ranges.get());
			assertTrue(out, out.contains(" 已下载 ") && out.contains("rundll32"));
		} finally {
			if (p != null) {
				p.destroyForcibly().waitFor();
			}
			fs.stop();
		}
	}
}
