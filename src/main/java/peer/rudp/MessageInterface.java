/*
 * Common view of a protocol message: version, sub-type and a ready-to-send datagram.
 */
package peer.rudp;

import java.net.DatagramPacket;

public interface MessageInterface {

	public int getVer();

	public int getSType();

	public DatagramPacket getDatagramPacket();

}
