package peer.rudp;

/**
 * Input of a connection: the payloads of the data messages in sequence order, each starting with
 * its 2-byte tunnel id.
 */
public class UDPInputStream {

	ConnectionUDP conn;

	UDPInputStream(ConnectionUDP conn) {
		this.conn = conn;
	}

	/** Copies at most len bytes of the next payload and returns the payload's whole length. */
	int read(byte[] b, int off, int len) throws ConnectException {
		byte[] data = conn.receiver.receive();
		System.arraycopy(data, 0, b, off, Math.min(data.length, len));
		return data.length;
	}
}
