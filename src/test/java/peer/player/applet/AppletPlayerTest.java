package peer.player.applet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
	 * A1: the host runs AppletPlayer with only the applet classes on its class path: a newer
	 * version on the server makes it close the running console, fetch and unpack the package, load
	 * the player from the package's jars, embed it and play mediaPath; closing the page ends it.
	 */
	@Test
	public void installsLoadsAndPlaysThePlayer() throws Exception {
		File root = tmp.getRoot();
		File www = tmp.newFolder("www");
		Files.write(new File(www, "update.txt").toPath(), "version = 2\n".getBytes());
		zipPackage(new File(www, "vodinstall.zip"));
		File inst = new File(root, "inst");
		File log = new File(root, "log.txt");

		FolderServer fs = new FolderServer(www);
		DatagramSocket console = new DatagramSocket(41251);
		ServerSocket upServer = new ServerSocket(5866);
		Process p = null;
		try {
			p = host(cp, app, log, Arrays.asList("-Dpeer.player.applet.AppletPlayer.updateUrl=" + fs.url("update.txt"),
					"-Dpeer.player.applet.AppletPlayer.installPath=" + inst + "/"), "code=peer.player.applet.AppletPlayer",
					"installPackage=" + fs.url("vodinstall.zip"), "mediaPath=" + fs.url("clip.avi"));

			upServer.setSoTimeout(60000);
			Socket s = upServer.accept();
			assertTrue(new ObjectInputStream(s.getInputStream()).readObject() instanceof ExitMessage);
			s.close();
			console.close();

			String played = "KKKKKKKKKKsssssssssss " + fs.url("clip.avi");
			long end = System.currentTimeMillis() + 90000;
			while (!read(log).contains(played) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertTrue(read(log), read(log).contains(played));
			assertTrue(new File(inst, "lib/player.jar").isFile() && new File(inst, "update.txt").isFile());

			closePage(p, app);
		} finally {
			console.close();
			upServer.close();
			if (p != null) {
				p.destroyForcibly().waitFor();
			}
			fs.stop();
		}
	}

	/** A1: P2PLoader puts ttest.jar of its page's folder on its class path (JarLoader) and embeds the player from it. */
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
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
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
		try (Stream<Path> files = Files.walk(from, FileVisitOption.FOLLOW_LINKS)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(t);
				} else if (Files.exists(f)) {
					Files.copy(f, t);
				}
			}
		}
	}
}
