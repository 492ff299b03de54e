/*
 * Carries a reply of three ints after the version and type shorts: a source count at 4, a route
 * port at 8 and a TCP port at 12, 16 bytes in all. One constructor writes these fields into a new
 * packet, the other reads them back from a received one.
 */
package peer.dstdb.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class SourceSumMessage2 extends Message{
	public short sType = MessageType.sType_DB_SourceSumMessage2;
	byte[] dpData = null;

	//return source 数量
	int sourceSum;
	int routePort;
	int tcpPort;


	/**
	 * The argument order matches the wire order, so callers pass the count, then the route port,
	 * then the TCP port.
	 */
	public SourceSumMessage2( int sourceSum, int routePort, int tcpPort ) {
		dpData = new byte[2+2+4+4+4];
		this.sourceSum = sourceSum;
		this.routePort = routePort;
		this.tcpPort = tcpPort;

		ByteShortSwitch.toByteArray(ver, dpData, 0);
		ByteShortSwitch.toByteArray(sType, dpData, 2);

		ByteIntSwitch.toByteArray( sourceSum, dpData, 4 );
		ByteIntSwitch.toByteArray( routePort, dpData, 8 );
		ByteIntSwitch.toByteArray( tcpPort, dpData, 12 );

		dp = new DatagramPacket(dpData, dpData.length);
	}

	/**
	 * The three ints are taken from fixed offsets of the packet's buffer, mirroring the building
	 * constructor.
	 */
	public SourceSumMessage2( DatagramPacket dp ) {
		this.dp = dp;
		dpData = dp.getData();

		ver = ByteShortSwitch.toShort(dpData, 0);
		sType = ByteShortSwitch.toShort(dpData, 2);

		sourceSum = ByteIntSwitch.toInt( dpData, 4 );
		routePort = ByteIntSwitch.toInt( dpData, 8 );
		tcpPort = ByteIntSwitch.toInt( dpData, 12 );
	}

	public int getSourceSum() {
		return this.sourceSum;
	}

	public int getRoutePort() {
		return this.routePort;
	}

	public int getTcpPort() {
		return this.tcpPort;
	}

}
