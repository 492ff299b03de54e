package peer.rudp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import peer.Config;
import peer.rudp.message.ALMessage;
import peer.rudp.message.AskFillMessage;
import peer.rudp.message.CloseMessage;
import peer.rudp.message.DataMessage;
import peer.rudp.message.LiveMessage;
import peer.rudp.message.ReSendMessage;

/**
 * Send side of a connection: numbers data messages from 0, keeps them until they are acked, waits
 * while the window of the paired Receiver is full, and sends the control messages.
 */
public class Sender {

	ConnectionUDP conn;

	DatagramSocket2 ds2;

	/** Writers wait here while the window is full; acks (play) and close wake them. */
	Object haveOb = new Object();

	/** Next sequence to send. */
	int sendOffset = 0;

	/** Sent and not yet acked, by sequence. */
	Map<Integer, DataMessage> unAckTable = new ConcurrentHashMap<Integer, DataMessage>();

	/** Kept for resending until acked, by sequence. */
	Map<Integer, DataMessage> sendTable = new ConcurrentHashMap<Integer, DataMessage>();

	Random random = new Random();

	Sender(ConnectionUDP conn) {
		this.conn = conn;
		ds2 = conn.ds2;
	}

	/** The connection is up: tell the peer at once that this side is alive. */
	void connectReady() {
		sendLiveMessage();
		conn.lastSendLiveTime = System.currentTimeMillis();
	}

	void close() {
		synchronized (haveOb) {
			haveOb.notifyAll();
		}
		unAckTable.clear();
		sendTable.clear();
	}

	/** The window has room again. */
	void play() {
		synchronized (haveOb) {
			haveOb.notifyAll();
		}
	}

	/**
	 * Sends one data message (at most 1010 bytes of payload) after the tunnel id, waiting while the
	 * window is full.
	 */
	void sendData(short tunnelId, byte[] data, int offset, int length) throws ConnectException {
		DataMessage dm;
		synchronized (haveOb) {
			while (conn.isConnected() && !conn.receiver.checkWin()) {
				try {
					haveOb.wait();
				} catch (InterruptedException e) {
					throw new ConnectException("发送中断");
				}
			}
			if (!conn.isConnected()) {
				throw new ConnectException("RDP连接断开");
			}
			dm = new DataMessage(tunnelId, sendOffset, data, offset, (short) length);
			dm.setDstAddress(conn.dstIp);
			dm.setDstPort(conn.dstPort);
			sendTable.put(sendOffset, dm);
			unAckTable.put(sendOffset, dm);
			sendOffset++;
		}
		Config.askFillMange.addTask(conn, dm.getSequence());
		sendDataMessage(dm);
		Route.upSpeed += length;
	}

	/** The peer asked for this sequence again. */
	void reSend(int sequence) {
		DataMessage dm = sendTable.get(sequence);
		if (dm != null) {
			sendDataMessage(dm);
		}
	}

	/** With Config.testDrop a share Config.drop of the data messages is lost on purpose. */
	void sendDataMessage(DataMessage dm) {
		if (Config.testDrop && random.nextFloat() < Config.drop) {
			return;
		}
		send(dm.getDatagramPacket());
	}

	void sendALMessage(ArrayList ackList) {
		ALMessage alm = new ALMessage(ackList, conn.receiver.lastRead);
		alm.setDstAddress(conn.dstIp);
		alm.setDstPort(conn.dstPort);
		send(alm.getDatagramPacket());
	}

	void sendAckDelay(int sequence) {
		Config.delayAckManage.addAck(conn, sequence);
	}

	void sendLastReadDelay() {
		Config.delayAckManage.addLastRead(conn);
	}

	void sendReSendMessage(ReSendMessage rsm) {
		send(rsm.getDatagramPacket());
	}

	void sendAskFillMessage(AskFillMessage afm) {
		send(afm.getDatagramPacket());
	}

	void sendLiveMessage() {
		LiveMessage lm = new LiveMessage();
		lm.setDstAddress(conn.dstIp);
		lm.setDstPort(conn.dstPort);
		send(lm.getDatagramPacket());
	}

	void sendCloseMessage() {
		CloseMessage cm = new CloseMessage();
		cm.setDstAddress(conn.dstIp);
		cm.setDstPort(conn.dstPort);
		send(cm.getDatagramPacket());
	}

	void send(DatagramPacket dp) {
		try {
			ds2.send(dp);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
