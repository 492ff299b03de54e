package peer.player.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import peer.player.Config;
import peer.player.Player;
import peer.player.media.MediaInfo;
import testsupport.ClickThrough;
import testsupport.FolderServer;
import testsupport.Launch;

public class AppletPlayerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/** The page's folder (a copy of the install folder app/) and the host's class path (the applet classes). */
	File app, cp;

	@Before
	public void page() throws Exception {
		cp = tmp.newFolder("cp");
		copyClasses(AppletPlayer.class, "peer/player/applet", cp);
		copyClasses(ClickThrough.class, "testsupport", cp);
		app = tmp.newFolder("app");
		copyTree(new File("app").toPath(), app.toPath());
	}

	/**
	 * The host runs AppletPlayer with only the applet classes on its class path: a newer
	 * version on the server makes it close the running console, fetch and unpack the package, load
	 * the player from the package's jars, embed it and play mediaPath, which shows in the page's
	 * video area and starts the console again (an http link); closing the page ends the player.
	 */
	@Test
	public void installsLoadsAndPlaysThePlayer() throws Exception {
		File root = tmp.getRoot();
		File www = tmp.newFolder("www");
		Files.write(new File(www, "update.txt").toPath(), "version = 2\n".getBytes());
		zipPackage(new File(www, "vodinstall.zip"));
		File clip = new File(www, "clip.avi");
		assertTrue(new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=20:size=320x240:rate=25",
				"-f", "lavfi", "-i", "sine=duration=20", "-shortest", clip.getPath()).inheritIO().start().waitFor() == 0);
		File inst = new File(root, "inst");
		File log = new File(root, "log.txt");

		FolderServer fs = new FolderServer(www);
		String url = fs.url("clip.avi");
		DatagramSocket console = new DatagramSocket(41251);
		ServerSocket upServer = new ServerSocket(5866);
		Process p = null;
		try {
			p = host(cp, app, log, Arrays.asList("-Dpeer.player.applet.AppletPlayer.updateUrl=" + fs.url("update.txt"),
					"-Dpeer.player.applet.AppletPlayer.installPath=" + inst + "/"), "code=peer.player.applet.AppletPlayer",
					"installPackage=" + fs.url("vodinstall.zip"), "mediaPath=" + url);

			upServer.setSoTimeout(60000);
			Socket s = upServer.accept();
			assertTrue(new ObjectInputStream(s.getInputStream()).readObject() instanceof ExitMessage);
			s.close();
			upServer.close();
			console.close();

			String wid = null;
			long end = System.currentTimeMillis() + 90000;
			while (wid == null && System.currentTimeMillis() < end) {
				Thread.sleep(200);
				for (ProcessHandle h : (Iterable<ProcessHandle>) ProcessHandle.allProcesses()::iterator) {
					String c = h.info().commandLine().orElse("");
					if (c.contains(url) && c.contains("-wid ")) {
						wid = c.replaceAll(".*-wid (\\d+).*", "$1");
					}
				}
			}
			assertTrue(read(log), wid != null && new File(inst, "lib/player.jar").isFile());
			Thread.sleep(3000);
			// the window mplayer draws into, as the screen shows it: the test pattern has many colours
			Process g = new ProcessBuilder("xdotool", "getwindowgeometry", wid).start();
			String geo = new String(g.getInputStream().readAllBytes());
			int[] n = Arrays.stream(geo.replaceAll("(?s).*Position: (\\d+),(\\d+).*Geometry: (\\d+)x(\\d+).*", "$1 $2 $3 $4").split(" "))
					.mapToInt(Integer::parseInt).toArray();
			BufferedImage shot = new Robot().createScreenCapture(new Rectangle(n[0] + n[2] / 10, n[1] + n[3] / 10, n[2] / 3, n[3] / 3));
			Set<Integer> colours = new HashSet<Integer>();
			for (int x = 0; x < shot.getWidth(); x += 4) {
				for (int y = 0; y < shot.getHeight(); y += 4) {
					colours.add(shot.getRGB(x, y));
				}
			}
			assertTrue(geo + colours.size(), colours.size() > 3);
			assertTrue("the console runs again", Player.uiRunniing());

			closePage(p, app);
			Config config = (Config) new ObjectInputStream(new FileInputStream(new File(app, "config.ob"))).readObject();
			assertEquals(20, ((MediaInfo) config.mediaInfoTable.get(url)).playLength);
		} finally {
			console.close();
			upServer.close();
			if (p != null) {
				p.destroyForcibly().waitFor();
			}
			fs.stop();
			new DatagramSocket().send(new DatagramPacket("close".getBytes(), 5, InetAddress.getLoopbackAddress(), 41251));
			for (int i = 0; i < 100 && Player.uiRunniing(); i++) {
				Thread.sleep(200);
			}
		}
	}

	/** A newer package that does not unpack (no zip, or a zip whose entry does not inflate) leaves the installation as it was; the temp folder keeps the files not the applet's own. */
	@Test
	public void keepsTheInstallationWhenThePackageDoesNotUnpack() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		zos.putNextEntry(new ZipEntry("update.txt"));
		zos.write("version = 2\n".getBytes());
		zos.close();
		byte[] badEntry = zip.toByteArray();
		badEntry[30 + "update.txt".length()] = (byte) 0xff; // the entry's data begins with a block type deflate does not have
		for (byte[] pkg : Arrays.asList("no zip".getBytes(), badEntry)) {
			File www = tmp.newFolder();
			Files.write(new File(www, "update.txt").toPath(), "version = 2\n".getBytes());
			Files.write(new File(www, "vodinstall.zip").toPath(), pkg);
			File inst = tmp.newFolder();
			Files.write(new File(inst, "update.txt").toPath(), "version = 1\n".getBytes());
			File notes = new File(app, "C:\\temp\\/notes.txt");
			notes.getParentFile().mkdirs();
			Files.write(notes.toPath(), "mine".getBytes());
			File log = new File(www, "log.txt");
			FolderServer fs = new FolderServer(www);
			Process p = host(cp, app, log, Arrays.asList("-Dpeer.player.applet.AppletPlayer.updateUrl=" + fs.url("update.txt"),
					"-Dpeer.player.applet.AppletPlayer.installPath=" + inst + "/"), "code=peer.player.applet.AppletPlayer",
					"installPackage=" + fs.url("vodinstall.zip"));
			try {
				for (long end = System.currentTimeMillis() + 60000; !read(log).contains("AAAAAAAAAAA") && System.currentTimeMillis() < end;) {
					Thread.sleep(200);
				}
				File kept = new File(inst, "update.txt");
				assertTrue(read(log), kept.isFile() && read(kept).equals("version = 1\n") && notes.isFile());
			} finally {
				p.destroyForcibly().waitFor();
				fs.stop();
			}
		}
	}

	/** On a page served over the web, a path in mediaPath is taken beside the page, and an https link as it is. */
	@Test
	public void takesTheMediaPathOfAWebPage() throws Exception {
		File log = new File(tmp.getRoot(), "log.txt");
		String none = "http://127.0.0.1:1/";
		Process p = Launch.start(app, log, Arrays.asList("-Dpeer.player.applet.AppletPlayer.updateUrl=" + none,
				"-Dpeer.player.applet.AppletPlayer.packageUrl=" + none, "-Dpeer.player.applet.AppletPlayer.installPath=" + tmp.getRoot() + "/inst/"),
				"peer.player.applet.AppletPlayerTest", none + "page/", "clip.avi", "https://127.0.0.1:1/clip.avi");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = read(log);
		assertTrue(out, out.contains("mediaPath http://127.0.0.1:1/page/clip.avi\n") && out.contains("mediaPath https://127.0.0.1:1/clip.avi\n"));
	}

	/** Runs AppletPlayer.init on a page at the code base args[0] for each mediaPath that follows, and prints the mediaPath it takes. */
	public static void main(String[] args) throws Exception {
		for (int i = 1; i < args.length; i++) {
			AppletHost page = new AppletHost();
			page.codeBase = new URL(args[0]);
			page.params.put("mediaPath", args[i]);
			AppletPlayer a = new AppletPlayer();
			a.setStub(page);
			a.init();
			System.out.println("mediaPath " + AppletPlayer.mediaPath);
		}
		System.exit(0);
	}

	/** P2PLoader puts ttest.jar of its page's folder on its class path (JarLoader) and embeds the player from it. */
	@Test
	public void p2pLoaderEmbedsThePlayerThroughJarLoader() throws Exception {
		StringBuilder archive = new StringBuilder(cp.toURI().toString());
		for (File lib : libs()) {
			archive.append(',').append(lib.toURI());
		}
		playerJar(new File(app, "ttest.jar"));
		Process p = host(cp, app, new File(tmp.getRoot(), "log.txt"), Arrays.asList("--add-opens=java.base/java.net=ALL-UNNAMED"),
				"code=peer.player.applet.P2PLoader", "archive=" + archive);
		try {
			closePage(p, app);
		} finally {
			p.destroyForcibly().waitFor();
		}
	}

	/** Runs AppletHost (through ClickThrough) in dir with only the applet classes in cp on the class path. */
	static Process host(File cp, File dir, File log, List<String> options, String... params) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.addAll(Launch.JDK_FLAGS);
		cmd.addAll(options);
		cmd.add("-cp");
		cmd.add(cp.getPath());
		cmd.add("testsupport.ClickThrough");
		cmd.add("peer.player.applet.AppletHost");
		cmd.addAll(Arrays.asList(params));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log);
		// the console the player starts inherits these node settings: this machine only
		pb.environment().put("JAVA_OPTS", "-Dpeer.Config.cips=127.0.0.1 -Dpeer.Config.outAddressHost=127.0.0.1 -Dpeer.Config.outAddressPort=63818");
		return pb.start();
	}

	/** Closes the page until the host ends; the player's exit (through destroy) leaves its config.ob. */
	static void closePage(Process p, File dir) throws Exception {
		File ob = new File(dir, "config.ob");
		assertFalse(ob.exists());
		long end = System.currentTimeMillis() + 60000;
		while (!p.waitFor(1, TimeUnit.SECONDS) && System.currentTimeMillis() < end) {
			try {
				p.getOutputStream().write("close\n".getBytes());
				p.getOutputStream().flush();
			} catch (IOException e) {
				// the host ended between the wait and the write
			}
		}
		assertTrue("page closed", !p.isAlive());
		assertTrue("the player's exit saved its config", ob.isFile());
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** update.txt, lib/player.jar and lib/ with the player's libraries. */
	static void zipPackage(File zip) throws Exception {
		File jar = new File(zip.getParentFile(), "player.jar");
		playerJar(jar);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.setLevel(0);
		zos.putNextEntry(new ZipEntry("update.txt"));
		zos.write("version = 2\n".getBytes());
		zos.putNextEntry(new ZipEntry("lib/player.jar"));
		zos.write(Files.readAllBytes(jar.toPath()));
		for (File lib : libs()) {
			zos.putNextEntry(new ZipEntry("lib/" + lib.getName()));
			zos.write(Files.readAllBytes(lib.toPath()));
		}
		zos.close();
		jar.delete();
	}

	/** The libraries on this class path. */
	static List<File> libs() {
		List<File> libs = new ArrayList<File>();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (e.endsWith(".jar")) {
				libs.add(new File(e));
			}
		}
		return libs;
	}

	/** The project's classes; the manifest's Class-Path names the libraries beside the jar. */
	static void playerJar(File f) throws Exception {
		StringBuilder classPath = new StringBuilder();
		for (File lib : libs()) {
			classPath.append(lib.getName()).append(' ');
		}
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath.toString().trim());
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(f), mf);
		jar.setLevel(0);
		Path classes = new File(AppletPlayer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path c : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				jar.putNextEntry(new ZipEntry(classes.relativize(c).toString()));
				jar.write(Files.readAllBytes(c));
			}
		}
		jar.close();
	}

	static void copyClasses(Class<?> c, String pkg, File cp) throws Exception {
		File from = new File(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()), pkg);
		File to = new File(cp, pkg);
		to.mkdirs();
		for (File f : from.listFiles()) {
			Files.copy(f.toPath(), new File(to, f.getName()).toPath());
		}
	}

	static void copyTree(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isSymbolicLink(f)) {
					// the stand-ins (ui.exe, MPlayer.exe) find java-main beside their real path
					Files.createSymbolicLink(t, f.toRealPath());
				} else if (Files.isDirectory(f)) {
					Files.createDirectories(t);
				} else {
					Files.copy(f, t);
				}
			}
		}
	}
}
