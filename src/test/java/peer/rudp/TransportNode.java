package peer.rudp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import peer.Config;
import peer.rudp.command.Command;
import peer.rudp.command.TransCOM1;
import peer.rudp.command.TransCOM2;
import peer.serverrdp.SourceServer;
import peer.servertcp.ConnectionTCP;
import peer.servertcp.SourceServerTCP;
import peer.servertcp.TunnelTCP;
import peer.share.CacheFileMange;
import peer.share.ShareFileMange;
import peer.tools.CommandType;
import peer.tools.Mdb;
import peer.tools.Pmd52f;
import testsupport.Launch;

/**
 * Test helper: one transport endpoint per JVM, started as the node starts it (thread pools, the
 * three reliability managers, SourceServerTCP, Route, SourceServer), sharing one file. As a main
 * (args: routePort tcpPort sharedFile) it serves another JVM and takes orders on standard input.
 */
public class TransportNode {

	/** Without a host name, as the addresses of received packets. */
	public static final InetAddress LOOP = loop();

	/** Handle of an endpoint in another JVM. */
	Process process;
	File log;
	Writer orders;
	int lines = 0;
	public Mdb mdb;
	public int routePort;
	public int tcpPort;

	/** Shared by this JVM, and by the peer (data), in their folders dir and dir/peer. */
	public static File dir;
	public static byte[] mine;
	public static Mdb myMdb;
	public byte[] data;

	/** Starts this JVM's endpoint and a peer, each sharing a file of random bytes. */
	public static TransportNode startPair() throws Exception {
		dir = Files.createTempDirectory("transport").toFile();
		File peerDir = new File(dir, "peer");
		peerDir.mkdir();
		byte[] theirs = randomFile(new File(peerDir, "theirs.bin"), 150000, 1);
		mine = randomFile(new File(dir, "mine.bin"), 120000, 2);
		TransportNode peer = launch(peerDir, new File(peerDir, "theirs.bin"));
		peer.data = theirs;
		myMdb = start(dir, freeUdpPort(), freeTcpPort(), new File(dir, "mine.bin"));
		return peer;
	}

	static byte[] randomFile(File f, int length, long seed) throws IOException {
		byte[] b = new byte[length];
		new Random(seed).nextBytes(b);
		Files.write(f.toPath(), b);
		return b;
	}

	/** The peer downloads this JVM's file (order fetch or fetchtcp to port) and returns it. */
	public byte[] fetchMine(String how, int port) throws Exception {
		File got = new File(dir, "got.bin");
		String r = order(how + " " + port + " " + myMdb + " " + mine.length + " " + got.getAbsolutePath());
		if (!r.equals("DONE " + how)) {
			throw new IOException(r + ", see " + log);
		}
		return Files.readAllBytes(got.toPath());
	}

	/** Starts an endpoint in its own JVM, working in dir, and waits until it is up. */
	public static TransportNode launch(File dir, File shared) throws Exception {
		TransportNode n = new TransportNode();
		n.routePort = freeUdpPort();
		n.tcpPort = freeTcpPort();
		n.log = new File(dir, "node.log");
		n.process = Launch.start(dir, n.log, Arrays.<String>asList(), TransportNode.class.getName(),
				"" + n.routePort, "" + n.tcpPort, shared.getPath());
		n.orders = new OutputStreamWriter(n.process.getOutputStream());
		try {
			n.mdb = new Mdb(Pmd52f.hexStringToByteArray(n.next("READY ").substring(6)));
		} catch (Exception e) {
			n.stop();
			throw e;
		}
		return n;
	}

	/** Sends one order (see main) and waits for its outcome. */
	public String order(String line) throws Exception {
		orders.write(line + "\n");
		orders.flush();
		return next("DONE ", "FAILED ");
	}

	/** The next log line that starts with one of the prefixes; 60 s at most. */
	String next(String... prefixes) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			List<String> all = Files.readAllLines(log.toPath(), StandardCharsets.ISO_8859_1);
			while (lines < all.size()) {
				String l = all.get(lines++);
				for (String p : prefixes) {
					if (l.startsWith(p)) {
						return l;
					}
				}
			}
		}
		throw new IOException("no " + Arrays.toString(prefixes) + " in " + log);
	}

	/** Stops the peer and removes the folders of startPair. */
	public void stop() throws Exception {
		process.destroy();
		process.waitFor();
		if (dir != null) {
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	static InetAddress loop() {
		try {
			return InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int freeUdpPort() throws IOException {
		DatagramSocket s = new DatagramSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	public static int freeTcpPort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	public static Mdb start(File dir, int routePort, int tcpPort, File shared) throws Exception {
		Config.mdfDir = new File(dir, "mdf").getPath() + "/";
		Config.cachePath = new File(dir, "cache.pp").getPath();
		Config.RoutePort = routePort;
		Config.tcpServerPort = tcpPort;
		Config.connectThreadPool = pool();
		Config.connectProcessorThreadPool = pool();
		Config.tunnelProcessorThreadPool = pool();
		Config.tunnelCloseThreadPool = pool();
		Config.reSendMange = new ReSendMange();
		Config.askFillMange = new AskFillMange();
		Config.delayAckManage = new ALManage();
		Config.shareFileMange = new ShareFileMange();
		Config.cacheFileMange = new CacheFileMange();
		Mdb mdb = new Mdb(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(shared.toPath())));
		Config.shareFileMange.addShareFile(mdb, shared);
		SourceServerTCP.init();
		Config.route = new Route(routePort);
		Config.sourceServer = new SourceServer();
		return mdb;
	}

	static ThreadPoolExecutor pool() {
		return new ThreadPoolExecutor(10, 200, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(500));
	}

	interface Piece {
		byte[] get(int piece) throws Exception;
	}

	/** Downloads a shared file piece by piece, four pieces at a time, as the node does. */
	static byte[] fetch(long length, Piece p) throws Exception {
		ExecutorService ex = Executors.newFixedThreadPool(4);
		try {
			List<Future<byte[]>> parts = new ArrayList<Future<byte[]>>();
			for (int i = 0; i * 8192L < length; i++) {
				final int piece = i;
				parts.add(ex.submit(() -> p.get(piece)));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Future<byte[]> f : parts) {
				out.write(f.get());
			}
			return out.toByteArray();
		} finally {
			ex.shutdownNow();
		}
	}

	public static byte[] fetchUDP(ConnectionUDP conn, Mdb mdb, long length) throws Exception {
		return fetch(length, piece -> pieceUDP(conn, mdb, piece));
	}

	/** One tunnel per piece, read to its -1. */
	public static byte[] pieceUDP(ConnectionUDP conn, Mdb mdb, int piece) throws Exception {
		TunnelUDP tun = conn.creatTunnel(true);
		tun.getTunnelOutputStream().writeCommand(new TransCOM1(mdb, piece));
		TunnelInputStream tis = tun.getTunnelInputStream();
		byte[] reply = tis.readCommand();
		if (Command.checkCommandType(reply) != CommandType.command_TransCom2) {
			throw new IOException("piece " + piece + ": reply " + Command.checkCommandType(reply));
		}
		int announced = new TransCOM2(reply).getLength();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[700];
		for (int n; (n = tis.read(b, 0, b.length)) != -1;) {
			out.write(b, 0, n);
		}
		if (out.size() != announced) {
			throw new IOException("piece " + piece + ": " + out.size() + " of " + announced);
		}
		tun.close();
		return out.toByteArray();
	}

	/** The same over TCP; after the announced bytes the peer's close makes receive throw. */
	public static byte[] fetchTCP(ConnectionTCP conn, Mdb mdb, long length) throws Exception {
		return fetch(length, piece -> {
			TunnelTCP tun = conn.creatTunnel(true);
			tun.sendCommand(new TransCOM1(mdb, piece));
			int announced = new TransCOM2(tun.receiveCommand()).getLength();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (out.size() < announced) {
				out.write(tun.receive());
			}
			try {
				tun.receive();
				throw new IllegalStateException("piece " + piece + ": tunnel not closed by the peer");
			} catch (IOException expected) {
			}
			tun.close();
			return out.toByteArray();
		});
	}

	public static void main(String[] args) throws Exception {
		Mdb mdb = start(new File("."), Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]));
		System.out.println("READY " + mdb);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] a = line.split(" ");
			try {
				if (a[0].equals("drop")) {
					Config.testDrop = Boolean.parseBoolean(a[1]);
				} else if (a[0].equals("share")) {
					// share mdb file
					Config.shareFileMange.addShareFile(new Mdb(Pmd52f.hexStringToByteArray(a[1])),
							new File(a[2]));
				} else if (a[0].equals("revconn")) {
					SourceServerTCP.reverseConnectTo(Integer.parseInt(a[1]), LOOP, Integer.parseInt(a[2]));
				} else {
					// fetch|fetchtcp port mdb length outFile
					Mdb m = new Mdb(Pmd52f.hexStringToByteArray(a[2]));
					long len = Long.parseLong(a[3]);
					int port = Integer.parseInt(a[1]);
					byte[] got = a[0].equals("fetch") ? fetchUDP(Config.route.getConnection(LOOP, port), m, len)
							: fetchTCP(new ConnectionTCP(LOOP, port), m, len);
					Files.write(Paths.get(a[4]), got);
				}
				System.out.println("DONE " + a[0]);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("FAILED " + a[0]);
			}
		}
		System.exit(0);
	}
}
