package peer.rudp;

import java.util.Arrays;

/**
 * Reads a tunnel. ConnectionUDP.receive hands over whole chunks, so the rest of a chunk waits here
 * for the next read.
 */
public class TunnelInputStream {

	TunnelUDP tun;

	byte[] chunk = new byte[1024];

	int chunkOff = 0;

	int chunkLen = 0;

	TunnelInputStream(TunnelUDP tun) {
		this.tun = tun;
	}

	/** Takes the next chunk when the last one is used up; false at the end of the tunnel. */
	boolean fill() throws ConnectException {
		if (chunkOff < chunkLen) {
			return true;
		}
		if (!tun.open) {
			return false;
		}
		int n = tun.conn.receive(tun, chunk, 0, chunk.length);
		if (n == -1) {
			return false;
		}
		chunkOff = 0;
		chunkLen = n;
		return true;
	}

	/** The next command: one whole chunk. */
	public byte[] readCommand() throws ConnectException {
		if (!fill()) {
			throw new ConnectException("隧道已关闭");
		}
		byte[] c = Arrays.copyOfRange(chunk, chunkOff, chunkLen);
		chunkOff = chunkLen;
		return c;
	}

	/** Returns -1 once the tunnel is closed. */
	public int read(byte[] b, int off, int len) throws ConnectException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		int n = Math.min(len, chunkLen - chunkOff);
		System.arraycopy(chunk, chunkOff, b, off, n);
		chunkOff += n;
		return n;
	}
}
