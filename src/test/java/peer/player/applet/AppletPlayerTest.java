package peer.player.applet;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.ClickThrough;
import testsupport.FolderServer;
import testsupport.Launch;

public class AppletPlayerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		File cp = tmp.newFolder("cp");
		copyClasses(AppletPlayer.class, "peer/player/applet", cp);
		copyClasses(ClickThrough.class, "testsupport", cp);
		File app = tmp.newFolder("app");
		copyTree(new File("app").toPath(), app.toPath());
		File inst = new File(root, "inst");
		File log = new File(root, "log.txt");

		FolderServer fs = new FolderServer(www);
		DatagramSocket console = new DatagramSocket(41251);
		ServerSocket upServer = new ServerSocket(5866);
		Process p = null;
		try {
			List<String> cmd = new ArrayList<String>();
			cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
			cmd.addAll(Launch.JDK_FLAGS);
			cmd.add("-Dpeer.player.applet.AppletPlayer.updateUrl=" + fs.url("update.txt"));
			cmd.add("-Dpeer.player.applet.AppletPlayer.installPath=" + inst + "/");
			cmd.add("-cp");
			cmd.add(cp.getPath());
			cmd.add("testsupport.ClickThrough");
			cmd.add("peer.player.applet.AppletHost");
			cmd.add("code=peer.player.applet.AppletPlayer");
			cmd.add("installPackage=" + fs.url("vodinstall.zip"));
			cmd.add("mediaPath=" + fs.url("clip.avi"));
			p = new ProcessBuilder(cmd).directory(app).redirectErrorStream(true).redirectOutput(log).start();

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

			p.getOutputStream().write("close\n".getBytes());
			p.getOutputStream().flush();
			assertTrue("page closed", p.waitFor(20, TimeUnit.SECONDS));
		} finally {
			console.close();
			upServer.close();
			if (p != null) {
				p.destroyForcibly().waitFor();
			}
			fs.stop();
		}
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** update.txt, lib/player.jar (the project's classes, its libraries on the manifest's Class-Path) and lib/ with those libraries. */
	static void zipPackage(File zip) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.setLevel(0);
		zos.putNextEntry(new ZipEntry("update.txt"));
		zos.write("version = 2\n".getBytes());
		StringBuilder classPath = new StringBuilder();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (e.endsWith(".jar")) {
				File jar = new File(e);
				classPath.append(jar.getName()).append(' ');
				zos.putNextEntry(new ZipEntry("lib/" + jar.getName()));
				zos.write(Files.readAllBytes(jar.toPath()));
			}
		}
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath.toString().trim());
		zos.putNextEntry(new ZipEntry("lib/player.jar"));
		JarOutputStream jar = new JarOutputStream(zos, mf);
		jar.setLevel(0);
		Path classes = new File(AppletPlayer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				jar.putNextEntry(new ZipEntry(classes.relativize(f).toString()));
				jar.write(Files.readAllBytes(f));
			}
		}
		jar.finish();
		zos.close();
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
