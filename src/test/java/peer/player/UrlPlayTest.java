package peer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static peer.player.PlayerFixture.onEdt;
import static peer.player.PlayerFixture.waitOffset;

import java.net.DatagramSocket;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.player.mplayer.MplayerControl;
import testsupport.FolderServer;

/**
 * A URL entered in the URL dialog plays over HTTP, as the node serves its files to the player
 * (/<id>.<length>.<ext>); the console counts as running (its UDP port is taken), so none is
 * started.
 */
public class UrlPlayTest {
	static FolderServer server;
	static DatagramSocket console;

	@BeforeClass
	public static void start() throws Exception {
		server = new FolderServer(PlayerFixture.install());
		PlayerFixture.media("7f3a.1234.avi", 20);
		console = new DatagramSocket(peer.Config.uiPort);
		PlayerFixture.start();
	}

	@AfterClass
	public static void stop() {
		PlayerFixture.stop();
		server.stop();
		console.close();
	}

	@Test
	public void playsUrlFromTheDialog() throws Exception {
		String url = server.url("7f3a.1234.avi");
		onEdt(() -> {
			((JTextField) OpenUrlDialog.frame.getContentPane().getComponent(0)).setText(url);
			((JButton) OpenUrlDialog.frame.getContentPane().getComponent(1)).doClick();
			return null;
		});
		waitOffset(2);
		assertTrue(MplayerControl.isUrl);
		assertEquals(20, MplayerControl.length);
		assertEquals(url, Player.config.lastPLayMedia);
	}
}
