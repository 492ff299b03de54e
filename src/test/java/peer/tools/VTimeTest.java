/*
 * Tests the node's clock sync and its public-address check. The first test plays the time server
 * on a loopback UDP socket: it waits for the clock's request, replies with a time one hour ahead
 * and polls until the clock shows it. The second feeds dotted addresses through String2Ip into
 * IpChecker.
 */
package peer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

import peer.p2pnet.message.TimeSynMessage2;

public class VTimeTest {

	/** The clock asks the server (TimeSynMessage1) and takes the time of its TimeSynMessage2. */
	@Test
	public void takesTheServersTime() throws Exception {
		DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			server.setSoTimeout(10000);
			// The test expects building a VTime to send the request by itself, so the socket is
			// bound with its 10 s timeout first and receive below waits for it.
			VTime vt = new VTime(InetAddress.getLoopbackAddress(), server.getLocalPort());
			DatagramPacket dp = new DatagramPacket(new byte[100], 100);
			server.receive(dp);
			assertEquals(MessageType.sType_TimeSynMessage1, MessageCheck.checkSType(dp));
			long serverTime = System.currentTimeMillis() + 3600000;
			TimeSynMessage2 answer = new TimeSynMessage2();
			DatagramPacket ap = answer.getDatagramPacket();
			// The server time is written into the reply buffer from byte 4 on, one hour ahead so
			// it cannot be confused with the local clock.
			ByteLongSwitch.toByteArray(serverTime, ap.getData(), 4);
			ap.setSocketAddress(dp.getSocketAddress());
			server.send(ap);
			long end = System.currentTimeMillis() + 5000;
			// The clock may take the reply later, so this polls every 20 ms for up to 5 s; the 2 s
			// tolerance allows for delivery delay.
			while (vt.getCurrentTime() < serverTime && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertTrue(Math.abs(vt.getCurrentTime() - serverTime) < 2000);
		} finally {
			server.close();
		}
	}

	/** Loopback and the private ranges are not public; the edges of 172.16/12 are exact. */
	@Test
	public void tellsPublicFromPrivateAddresses() throws Exception {
		assertFalse(IpChecker.isPubIp(String2Ip.toIp("10.1.2.3")));
		assertFalse(IpChecker.isPubIp(String2Ip.toIp("127.0.0.1")));
		assertFalse(IpChecker.isPubIp(String2Ip.toIp("192.168.0.9")));
		assertFalse(IpChecker.isPubIp(String2Ip.toIp("172.31.255.1")));
		assertTrue(IpChecker.isPubIp(String2Ip.toIp("172.32.0.1")));
		assertTrue(IpChecker.isPubIp(String2Ip.toIp("203.0.113.200")));
	}
}
