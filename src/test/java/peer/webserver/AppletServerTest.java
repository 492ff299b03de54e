/*
 * Checks that AppletServer serves files from Config.webDir over HTTP on Config.appletPort. get
 * writes a raw HTTP/1.1 request and reads every byte until the server closes the socket.
 */
package peer.webserver;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import peer.Config;

public class AppletServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String get(String path) throws Exception {
		Socket s = new Socket("127.0.0.1", Config.appletPort);
		try {
			OutputStream os = s.getOutputStream();
			os.write(("GET " + path + " HTTP/1.1\r\nHost: x\r\n\r\n").getBytes());
			os.flush();
			// readAllBytes returns only at end of stream, so this relies on the server closing the
			// connection after each reply.
			return new String(s.getInputStream().readAllBytes());
		} finally {
			s.close();
		}
	}

	@Test
	public void servesTheFilesOfWebDir() throws Exception {
		File web = tmp.newFolder("web");
		Files.write(new File(web, "page.html").toPath(), "applet page".getBytes());
		Config.webDir = web.getPath() + "/";
		AppletServer as = new AppletServer();
		try {
			String r = get("/page.html");
			// 11 is the length of "applet page", so the body arrives whole right after the blank
			// line.
			assertTrue(r, r.startsWith("HTTP/1.1 200 ") && r.contains("Content-Length: 11\r\n") && r.endsWith("\r\n\r\napplet page"));
			assertTrue(get("/none.html").startsWith("HTTP/1.1 404 "));
		} finally {
			as.serverSocket.close();
		}
	}
}
