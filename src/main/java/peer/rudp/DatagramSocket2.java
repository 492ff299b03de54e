/*
 * Gives one peer address a socket view over a shared Route. Outgoing packets go to the route
 * tagged with the DS2Ident, and receive asks the route for the next packet it holds for that
 * ident. The three connect-message senders each build a handshake message addressed to di's IP and
 * port and push it through send. The two receive handlers forward to the global Config.route, not
 * to the route held in ro.
 */
package peer.rudp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Queue;

import peer.Config;
import peer.rudp.message.ConnectMessage1;
import peer.rudp.message.ConnectMessage2;
import peer.rudp.message.ConnectMessage3;

public class DatagramSocket2 {

	Route ro;

	private Queue<DatagramPacket> dpBuffer;

	// 目标IP目标端口

	DS2Ident di;
	// 绑定的 连接

	public ConnectionUDP conn;
	// 是否进入异常

	boolean exceptionThrow = false;
	// 是否处于等待 connect message 状态

	boolean waitConnectMeassage = true;

	public DatagramSocket2(Route ro, DS2Ident di, ConnectionUDP conn) {
		this.ro = ro;
		this.di = di;

		this.conn = conn;

		dpBuffer = new LinkedList<DatagramPacket>();
	}

	/**
	 * Returns the live queue itself, so callers share its contents with this object; it starts
	 * empty.
	 */
	Queue getBuffer() {
		return dpBuffer;
	}

	void send(DatagramPacket dp) throws IOException {

		ro.sendPacket(dp, di);

	}

	// 接收
	synchronized DatagramPacket receive() throws IOException, ConnectException {

		return ro.getPacket(di);
	}

	// 发送 Connect Message
	void sendConnectMessage1() {
		ConnectMessage1 cm1 = new ConnectMessage1();
		cm1.setDstAddress(di.dstIp);
		cm1.setDstPort(di.dstPort);

		// A failure is printed and swallowed, so a lost handshake message shows only in the log;
		// sendConnectMessage2 instead lets IOException reach its caller.
		try {
			send(cm1.getDatagramPacket());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void sendConnectMessage3() {
		ConnectMessage3 cm3 = new ConnectMessage3();
		cm3.setDstAddress(di.dstIp);
		cm3.setDstPort(di.dstPort);

		try {
			send(cm3.getDatagramPacket());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void sendConnectMessage2() throws IOException {
		System.out.println("NNNNNNNNNN " + di.dstIp + " " + di.dstPort);

		ConnectMessage2 cm2 = new ConnectMessage2();
		cm2.setDstAddress(di.dstIp);
		cm2.setDstPort(di.dstPort);

		send(cm2.getDatagramPacket());

	}

	void receiveConnectMessage2(InetAddress dstIp, int dstPort)
			throws ConnectException {

		Config.route.receiveConnectMessage2(dstIp, dstPort);
	}

	void receiveConnectMessage3(DS2Ident di) throws Exception {
		Config.route.receiveConnectMessage3(di);
	}

}
