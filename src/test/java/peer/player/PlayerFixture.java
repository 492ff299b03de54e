package peer.player;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import peer.player.miniplayer.SimpleMplayer;
import peer.player.mplayer.MplayerControl;

/**
 * An install folder in a temp dir (mplayer/ linked to the MPlayer.exe stand-in), media made with
 * ffmpeg, and the player started in this JVM (Player.main) with that folder as Player.dir, under
 * the DISPLAY of the environment. stop() ends mplayer and frees daePort.
 */
public class PlayerFixture {
	public static File dir;

	public static File install() throws Exception {
		dir = Files.createTempDirectory("player").toFile();
		File stub = new File("stubs/MPlayer.exe").getAbsoluteFile();
		new File(dir, "mplayer").mkdir();
		Files.createSymbolicLink(new File(dir, "mplayer/MPlayer.exe").toPath(), stub.toPath());
		Files.createSymbolicLink(new File(dir, "mplayer/mplayer.exe").toPath(), stub.toPath());
		System.setProperty("peer.player.Player.dir", dir.getPath() + File.separator);
		return dir;
	}

	/** A test-pattern video with a tone, or a tone alone (ext mp3). */
	public static File media(String name, int seconds) throws Exception {
		return media(name, seconds, "192x108");
	}

	/** The same, with the video of the given size. */
	public static File media(String name, int seconds, String size) throws Exception {
		File f = new File(dir, name);
		String t = String.valueOf(seconds);
		ProcessBuilder pb = name.endsWith(".mp3")
				? new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=330",
						"-t", t, "-c:a", "libmp3lame", f.getPath())
				: new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i",
						"testsrc=size=" + size + ":rate=25", "-f", "lavfi", "-i", "sine=frequency=440", "-t", t,
						"-c:v", "mpeg4", "-c:a", "libmp3lame", f.getPath());
		assertTrue("ffmpeg", pb.inheritIO().start().waitFor() == 0);
		return f;
	}

	/** Player.main in this JVM; returns once the window is built. */
	public static void start(String... args) throws Exception {
		Config.captureTempDir = new File(dir, "temp").getPath() + File.separator;
		Player.main(args);
		waitFor(30000, () -> MainFrame.inited && MainFrame.openDialog != null);
		onEdt(() -> null);
	}

	public static void stop() {
		MplayerControl.exit();
		SimpleMplayer.exit();
		if (Player.daeSocket != null) {
			Player.daeSocket.close();
		}
		delete(dir);
	}

	public static void delete(File f) {
		File[] fs = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
		for (int i = 0; fs != null && i < fs.length; i++) {
			delete(fs[i]);
		}
		f.delete();
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<T>();
		AtomicReference<Exception> x = new AtomicReference<Exception>();
		EventQueue.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				x.set(e);
			}
		});
		if (x.get() != null) {
			throw x.get();
		}
		return r.get();
	}

	public static void waitFor(long ms, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** The first component of that type under c that passes p. */
	public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && p.test(type.cast(k))) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T t = find((Container) k, type, p);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Playing, and the status lines have reached the given second. */
	public static void waitOffset(int second) throws Exception {
		waitFor(15000, () -> MplayerControl.isPlay && MplayerControl.playOffset >= second);
	}
}
