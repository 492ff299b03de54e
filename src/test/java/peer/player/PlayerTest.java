/*
 * Launches the player as a separate process in a fresh install folder, with a config.ob written
 * beforehand, and checks the single-instance rule, the UDP close command and the saved config. The
 * test reads the player's log until it reports playing the media, then starts a second instance
 * that must exit on its own. It then deletes config.ob and sends "close" to daePort, so the file
 * read afterwards can only be the one the player wrote on exit. stop() kills the process if it
 * still runs and removes the install folder.
 */
package peer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static peer.player.PlayerFixture.waitFor;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import testsupport.Launch;

/**
 * "mqlayer.exe media" in an install folder: config.ob read, the media played, a second start
 * exits, "close" on daePort ends it and config.ob keeps volume, theme and bounds.
 */
public class PlayerTest {
	Process player;

	@After
	public void stop() {
		if (player != null) {
			// Forcibly, since after a failed assertion the player may still be running.
			player.destroyForcibly();
		}
		PlayerFixture.delete(PlayerFixture.dir);
	}

	@Test
	public void startSecondStartCloseKeepsConfig() throws Exception {
		File dir = PlayerFixture.install();
		File media = PlayerFixture.media("m.avi", 20);
		File ob = new File(dir, "config.ob");
		Config c = new Config();
		c.volume = 37;
		c.themeType = Config.theme_zise;
		c.playerBound = new Rectangle(120, 80, 700, 420);
		c.openDialogVisible = false;
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ob))) {
			out.writeObject(c);
		}

		File log = new File(dir, "player.log");
		player = Launch.start(dir, log, Collections.<String> emptyList(), "peer.player.Player", media.getPath());
		waitFor(30000, () -> new String(Files.readAllBytes(log.toPath())).contains("Play " + media.getPath()));

		File log2 = new File(dir, "second.log");
		Process second = Launch.start(dir, log2, Collections.<String> emptyList(), "peer.player.Player");
		// The second start must end within 20 seconds and log that a player is already running,
		// while the first stays alive.
		assertTrue(second.waitFor(20, TimeUnit.SECONDS));
		assertTrue(new String(Files.readAllBytes(log2.toPath())).contains("player already running"));
		assertTrue(player.isAlive());

		ob.delete();
		byte[] close = "close".getBytes();
		try (DatagramSocket s = new DatagramSocket()) {
			s.send(new DatagramPacket(close, close.length, InetAddress.getLocalHost(), Player.daePort));
		}
		assertTrue(player.waitFor(20, TimeUnit.SECONDS));
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ob))) {
			c = (Config) in.readObject();
		}
		assertEquals(37, c.volume);
		assertEquals(Config.theme_zise, c.themeType);
		assertEquals(80, c.playerBound.y);
		assertEquals(420, c.playerBound.height);
		// The media given on the command line is saved as the last played.
		assertEquals(media.getPath(), c.lastPLayMedia);
	}
}
