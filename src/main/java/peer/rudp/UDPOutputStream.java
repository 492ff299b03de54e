package peer.rudp;

/**
 * Output of a connection: cuts tunnel data into data messages for the Sender.
 */
public class UDPOutputStream {

	/** A received datagram has 1024 bytes: 12 of header and 2 of tunnel id leave 1010. */
	static final int maxPayload = 1010;

	ConnectionUDP conn;

	UDPOutputStream(ConnectionUDP conn) {
		this.conn = conn;
	}

	/** An empty write still sends one message: the bare tunnel id that closes the tunnel. */
	void write(short tunnelId, byte[] b, int off, int len) throws ConnectException {
		do {
			int n = Math.min(len, maxPayload);
			conn.sender.sendData(tunnelId, b, off, n);
			off += n;
			len -= n;
		} while (len > 0);
	}
}
