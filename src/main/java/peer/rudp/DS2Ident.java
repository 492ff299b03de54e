package peer.rudp;

import java.net.InetAddress;

/**
 * 
 * DS2身份类
 * 
 */
public class DS2Ident {
	public InetAddress dstIp;
	public int dstPort;
	int hashCode = 0;

	public DS2Ident(InetAddress dstIp, int dstPort) {
		this.dstIp = dstIp;
		this.dstPort = dstPort;
		// The hash is computed once, from the address without its host name followed by the port
		// digits, as equals compares the address alone.
		hashCode = (dstIp.getHostAddress() + Integer.toString(dstPort)).hashCode();
	}

	@Override
	public boolean equals(Object ob) {
		// ob must be a DS2Ident. Another type throws ClassCastException, and null throws
		// NullPointerException.
		DS2Ident di = (DS2Ident) ob;
		if (di.dstIp.equals(this.dstIp) & di.dstPort == this.dstPort) {
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		return hashCode;
	}
}
