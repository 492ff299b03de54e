package peer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static peer.player.PlayerFixture.onEdt;
import static peer.player.PlayerFixture.waitOffset;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import peer.player.mplayer.MplayerControl;

/**
 * P3: a URL entered in the URL dialog plays over HTTP, as the node serves its files to the player
 * (/<id>.<length>.<ext>); the console counts as running (its UDP port is taken), so none is
 * started.
 */
public class UrlPlayTest {
	static HttpServer server;
	static DatagramSocket console;

	@BeforeClass
	public static void start() throws Exception {
		PlayerFixture.install();
		File video = PlayerFixture.media("u.avi", 20);
		byte[] data = Files.readAllBytes(video.toPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.getResponseHeaders().add("Content-Type", "video/avi");
			x.sendResponseHeaders(200, data.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(data);
			} catch (Exception e) {
				// the player closed the stream
			}
		});
		server.start();
		console = new DatagramSocket(peer.Config.uiPort);
		PlayerFixture.start();
	}

	@AfterClass
	public static void stop() {
		PlayerFixture.stop();
		server.stop(0);
		console.close();
	}

	@Test
	public void playsUrlFromTheDialog() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/7f3a.1234.avi";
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
