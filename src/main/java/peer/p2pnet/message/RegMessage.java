/*
 * Builds and parses an 18-byte registration datagram. ver, sType and a node type are shorts at
 * offsets 0, 2 and 4. The route, DB-server and assist-server ports are ints at offsets 6, 10 and
 * 14. The sending constructor takes every value from peer Config, and the receiving constructor
 * fills the fields that the getters return.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Config;
import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

public class RegMessage extends Message {

	public short sType = MessageType.sType_RegMessage;
	/**
	 * Only the receiving constructor sets nodeType, DBServerPort and AssistServerPort. On a
	 * message built for sending they stay 0, because the sender writes the Config values straight
	 * into the buffer.
	 */
	public short nodeType = 0;
	byte[] dpData = new byte[2 + 2 + 2 + 4 * 3];
	int DBServerPort;
	int AssistServerPort;
	int routePort;

	public RegMessage() {
		super();
		this.routePort = Config.RoutePort;
		// ver
		ByteShortSwitch.toByteArray(this.ver, this.dpData, 0);
		// sType
		ByteShortSwitch.toByteArray(this.sType, this.dpData, 2);
		// nodeType
		ByteShortSwitch.toByteArray(Config.myNetType, this.dpData, 4);
		ByteIntSwitch.toByteArray(this.routePort, this.dpData, 6);
		ByteIntSwitch.toByteArray(Config.DBServerPort, this.dpData, 10);
		ByteIntSwitch.toByteArray(Config.AssistServerPort, this.dpData, 14);

		this.dp = new DatagramPacket(this.dpData, this.dpData.length);
	}

	public RegMessage(DatagramPacket dp) {
		super();
		this.dp = dp;
		this.dpData = dp.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		this.nodeType = ByteShortSwitch.toShort(this.dpData, 4);
		this.routePort = ByteIntSwitch.toInt(this.dpData, 6);
		this.DBServerPort = ByteIntSwitch.toInt(this.dpData, 10);
		this.AssistServerPort = ByteIntSwitch.toInt(this.dpData, 14);
	}

	public short getNodeType() {
		return this.nodeType;
	}

	public int getDBServerPort() {
		return this.DBServerPort;
	}

	public int getAssistServerPort() {
		return this.AssistServerPort;
	}

	public int getRoutePort() {
		return this.routePort;
	}

}
