/*
 * Serves static files from Config.webDir over HTTP. A listener thread accepts sockets and gives
 * each one its own thread. That thread reads the request line, skips the headers, answers 200 with
 * the file or 404, then closes the socket.
 */
package peer.webserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

import peer.Config;

/**
 * Local web server for Config.webDir (the applet page and its jars) on Config.appletPort:
 * GET /<path> answers with the file under webDir, or 404.
 */
public class AppletServer implements Runnable {

	ServerSocket serverSocket;
	Thread t;

	public AppletServer() {
		try {
			// If the port cannot be bound, the error is only printed and no listener thread
			// starts.
			serverSocket = new ServerSocket(Config.appletPort);
			Config.println("AppletServer启动 " + Config.appletPort);
			t = new Thread(this);
			t.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread() {
					public void run() {
						serve(socket);
					}
				}.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	void serve(Socket socket) {
		try {
			// A client that sends nothing for 10 s ends with an IOException, which leads to its
			// socket being closed.
			socket.setSoTimeout(10000);
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			OutputStream os = socket.getOutputStream();
			String str = dis.readLine();
			String str2 = str;
			while (str2 != null && !str2.equals("")) {
				str2 = dis.readLine();
			}
			String[] parts = str == null ? new String[0] : str.split(" ");
			File file = null;
			if (parts.length >= 2 && parts[0].equals("GET")) {
				// The query is cut off before decoding: GET /applet%20a.jar?v=2 looks up "/applet
				// a.jar" under webDir.
				String path = URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8");
				file = new File(Config.webDir, path);
				// Directories, missing files and non-GET requests all get the 404.
				if (!file.isFile()) {
					file = null;
				}
			}
			if (file == null) {
				os.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
			} else {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				// Connection: close together with an exact Content-Length lets the client stop
				// reading after the body.
				os.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type) + "\r\nConnection: close\r\n\r\n").getBytes());
				FileInputStream fis = new FileInputStream(file);
				try {
					byte[] data = new byte[100 * 1024];
					int len;
					while ((len = fis.read(data)) > 0) {
						os.write(data, 0, len);
					}
				} finally {
					fis.close();
				}
			}
			os.flush();
		} catch (IOException e) {
		} finally {
			// Runs on every path, so each accepted socket is closed.
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
