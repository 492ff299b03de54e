/*
 * Identifies a remote endpoint by IP address and port so it can key hash tables.
 */
package peer.serverrdp;

import java.net.InetAddress;

/**   
 * 类描述:   该类作为 IP+PORT 的标识
 */
public class ConnectionIdent {
	InetAddress dstIp;
	int dstPort;
	int hashCode;

	ConnectionIdent(InetAddress dstIp, int dstPort) {
		this.dstIp = dstIp;
		this.dstPort = dstPort;
		// The hash is computed once from the address text concatenated with the port. Equality
		// still compares both fields exactly.
		hashCode = (dstIp.getHostAddress() + dstPort).hashCode();
	}

	public int hashCode() {
		return hashCode;
	}

	public boolean equals(Object ob) {
		ConnectionIdent ci = (ConnectionIdent) ob;
		if (ob == null)
			return false;
		return (dstIp.equals(ci.dstIp) & (dstPort == ci.dstPort));
	}

}
