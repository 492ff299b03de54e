package peer;

import java.net.DatagramPacket;
import java.net.InetAddress;

import peer.rudp.MessageInterface;

/**
 * The base of every UDP message: version, subtype and the datagram that carries it.
 */
public class Message implements MessageInterface {

	protected short ver = Config.ver;
	protected short sType;
	protected DatagramPacket dp;

	public Message() {
	}

	public void setDstAddress(InetAddress dstAddress) {
		dp.setAddress(dstAddress);
	}

	public void setDstPort(int dstPort) {
		dp.setPort(dstPort);
	}

	public DatagramPacket getDatagramPacket() {
		return dp;
	}

	public int getVer() {
		return ver;
	}

	public int getSType() {
		return sType;
	}
}
