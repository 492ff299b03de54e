package peer.rudp;

import peer.rudp.command.Command;

/**
 * Writes a tunnel through its connection.
 */
public class TunnelOutputStream {

	TunnelUDP tun;

	TunnelOutputStream(TunnelUDP tun) {
		this.tun = tun;
	}

	/** A command goes in one write, so the peer reads it as one chunk. */
	public void writeCommand(Command c) throws ConnectException {
		write(c.getData(), 0, c.getData().length);
	}

	public void write(byte[] b, int off, int len) throws ConnectException {
		if (!tun.open) {
			throw new ConnectException("隧道已关闭");
		}
		if (len > 0) {
			tun.conn.send(tun, b, off, len);
		}
	}
}
