package testsupport;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A web server on this machine for tests: serves the files of a folder on 127.0.0.1 (a free
 * port), answers "Range: bytes=N-" with 206 and the rest of the file, and counts those requests.
 */
public class FolderServer {

	final HttpServer server;
	final ExecutorService pool = Executors.newCachedThreadPool();
	public final AtomicInteger ranges = new AtomicInteger();

	public FolderServer(final File dir) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File f = new File(dir, ex.getRequestURI().getPath());
				if (!f.isFile()) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				byte[] b = Files.readAllBytes(f.toPath());
				String r = ex.getRequestHeaders().getFirst("Range");
				int from = 0;
				if (r != null) {
					ranges.incrementAndGet();
					from = Integer.parseInt(r.substring(r.indexOf('=') + 1, r.indexOf('-')));
					ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
				}
				ex.sendResponseHeaders(r == null ? 200 : 206, b.length - from);
				try {
					OutputStream o = ex.getResponseBody();
					o.write(b, from, b.length - from);
					o.close();
				} catch (IOException e) {
					// the client may stop reading early
				}
			}
		});
		server.setExecutor(pool);
		server.start();
	}

	public String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}
}
