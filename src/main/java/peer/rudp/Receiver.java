/*
 * Receiving half of a reliable UDP connection. A thread started by connectReady loops on
 * receivePacket, which pulls datagrams from the connection's DatagramSocket2 and dispatches on
 * message sub-type. Data messages are acked, buffered by sequence and handed out in order by
 * receive, and gaps are scheduled on the global resend manager. Ack lists free the sender's tables
 * and grow availWin, resend requests shrink it, and checkWin decides when the sender may resume.
 * availOb guards receiveTable and lastRead between the receiving thread and readers.
 */
package peer.rudp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import peer.Config;
import peer.ThreadCounter;
import peer.rudp.message.ALMessage;
import peer.rudp.message.AskFillMessage;
import peer.rudp.message.DataMessage;
import peer.rudp.message.ReSendMessage;
import peer.tools.MessageCheck;
import peer.tools.MessageType;

public class Receiver implements Runnable {

	ConnectionUDP conn;

	Sender sender;

	public DatagramSocket2 ds2;

	public InetAddress dstIp;

	public int dstPort;

	HashMap<Integer, DataMessage> receiveTable = new HashMap<Integer, DataMessage>(
			1024);

	/**
	 * Sequence last returned by receive; -1 means nothing has been read yet, so sequence 0 is
	 * expected first.
	 */
	int lastRead = -1;

	/**
	 * Highest data sequence seen so far, used to detect gaps.
	 */
	int lastReceive = -1;

	Object availOb = new Object();

	boolean isReady = false;

	Object readyOb = new Object();

	byte[] b4 = new byte[4];

	int lastRead1 = 0;

	// 最大窗口对方剩余接收位置
	int maxWinR = 10;
	/**
	 * Highest lastRead the peer has reported in ack-list messages.
	 */
	int lastRead2 = -1;

	UDPInputStream uis;

	Thread mainThread;

	/**
	 * Congestion window as a float so that fractional additive growth accumulates.
	 */
	float availWin = Config.iniWin;

	Receiver(ConnectionUDP conn) {

		this.conn = conn;

		uis = new UDPInputStream(conn);

		sender = conn.sender;

		ds2 = conn.ds2;
		dstIp = conn.dstIp;
		dstPort = conn.dstPort;
	}

	@Override
	public void run() {

		String tstr = "ht4ry6rhjt";
		// A shared counter under this key is raised when the thread starts and lowered when it
		// ends, counting running receiver threads.
		if (Config.ThreadStrTable.containsKey(tstr) == false) {

			ThreadCounter tc = new ThreadCounter();

			Config.ThreadStrTable.put(tstr, tc);
		}

		ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);

		tc.conut++;

		synchronized (readyOb) {
			if (isReady == false) {
				try {
					readyOb.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		// 连接成功了 开始接受

		try {
			while (conn.isConnected()) {
				receivePacket();
			}
		} catch (ConnectException e) {

		}

		System.out.println("receiver stop!!!!");

		tc.conut--;

	}

	void connectReady() {
		// The thread is started before isReady is set; if run takes readyOb first it waits and the
		// notify below wakes it.
		mainThread = new Thread(this);
		mainThread.start();
		// 等连接好以后 通知receiver操作可用数据

		synchronized (readyOb) {
			isReady = true;
			readyOb.notify();
		}
	}

	public byte[] receive() throws ConnectException {

		DataMessage me = null;

		synchronized (availOb) {
			if (conn.isConnected() == false) {
				throw new ConnectException("连接未建立");
			}
			if (receiveTable.containsKey(lastRead + 1) == false) {

				try {
					// Woken by receivePacket once lastRead+1 is buffered, or by a close path,
					// which is why the connection state is checked again.
					availOb.wait();
				} catch (InterruptedException e) {
				}

			}
			if (conn.isConnected()) {

				if (lastRead != -1) {
					// The previous entry is dropped only now. With lastRead 4, entry 4 is removed,
					// 5 is returned and lastRead becomes 5.
					receiveTable.remove(lastRead);
				}

				me = receiveTable.get(lastRead + 1);
				lastRead++;

				conn.sender.sendLastReadDelay();

				Route.downSpeed += me.getLength();

			} else {
				throw new ConnectException("连接已断开");
			}
		}

		return me.getData();
	}

	/** 接收包 */
	synchronized void receivePacket() throws ConnectException {

		try {

			DatagramPacket dp = ds2.receive();

			if (dp != null && conn.isConnected()) {

				int ver = MessageCheck.checkVer(dp);
				synchronized (availOb) {

					int sType = MessageCheck.checkSType(dp);

					if (ver == Config.ver) {

						conn.live();

						if (sType == MessageType.sType_DataMessage) {

							// 进行消息处理
							DataMessage me = new DataMessage(dp);

							// 返回ack
							conn.sender.sendAckDelay(me.getSequence());

							// Accepts sequences in (lastRead, lastRead+maxWin+1]; with lastRead 9
							// and maxWin 10 that is 10 to 20, and anything else is acked but
							// discarded.
							if (me.getSequence() > lastRead
									&& me.getSequence() <= lastRead + Config.maxWin + 1) {
								receiveTable.put(me.getSequence(), me); // 加入table

								if (receiveTable.containsKey(lastRead + 1)) {
									// 接收可用数据
									availOb.notify();
								}

								//记录连续丢包数量
								int miss = me.getSequence() - lastReceive;

								if (miss >= 2) {

									for (int i = 1; i < miss; i++) {
										Config.reSendMange.addTask(conn,
												lastReceive + i);
									}
								}

								// 解决网络不畅通 延时到
								// 收到调整sequence重传的消息

								Config.reSendMange.removeTask(conn,
										me.getSequence());

								if (miss >= 1) {
									lastReceive = me.getSequence();
								}
							}

						} else if (sType == MessageType.sType_ALMessage) {

							// 进行消息处理
							ALMessage alm = new ALMessage(dp);

							// 做ack处理
							int almLastRead = alm.getLastRead();
							// lastRead2 only grows, so a reordered older ack cannot move it back.
							if (almLastRead > lastRead2) {
								lastRead2 = almLastRead;
							}

							ArrayList ackList = alm.getAckList();
							for (int i = 0; i < ackList.size(); i++) {
								int sequence = (Integer) ackList.get(i);

								// Only a sequence still unacked grows the window, so a repeated
								// ack does not count twice.
								if (conn.sender.unAckTable
										.containsKey(sequence)) {
									// 窗口扩大
									addWin();
								}

								conn.sender.unAckTable.remove(sequence);
								conn.sender.sendTable.remove(sequence);

								if (checkWin()) {
									conn.sender.play();
								}

							}

							if (checkWin()) {
								conn.sender.play();
							}

						} else if (sType == MessageType.sType_RDP_LiveMessage) {

							conn.live();

						} else if (sType == MessageType.sType_ReSendMessage) {

							// 进行消息处理
							ReSendMessage rsm = new ReSendMessage(dp);

							conn.sender.reSend(rsm.getSequence());

							// 快速拥塞避免
							reduceWin();

						} else if (sType == MessageType.sType_AskFillMessage) {

							// 对方需要 填补 sequence的消息
							AskFillMessage rfm = new AskFillMessage(dp);

							// The second branch is the exact complement of the first, so every
							// fill request gets either a fresh ack or a resend request.
							if (rfm.getSequence() <= lastRead
									| receiveTable.containsKey(rfm
											.getSequence())) {
								// 收到的是已读消息

								conn.sender.sendAckDelay(rfm.getSequence());

							} else if (rfm.getSequence() > lastRead
									& receiveTable.containsKey(rfm.getSequence()) == false) {

								ReSendMessage rsm = new ReSendMessage(conn, rfm
										.getSequence());
								rsm.setDstAddress(conn.dstIp);
								rsm.setDstPort(conn.dstPort);
								conn.sender.sendReSendMessage(rsm);

							}

						} else if (sType == MessageType.sType_CloseMessage) {

							conn.close2();

							synchronized (availOb) {

								availOb.notify();
							}

						}

					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

			// Any failure while receiving closes the connection and wakes a reader waiting in
			// receive, so that reader sees the closed state and throws.
			conn.close2();

			synchronized (availOb) {

				availOb.notify();
			}

		} catch (ConnectException e) {
			e.printStackTrace();

			conn.close2();

			synchronized (availOb) {

				availOb.notify();
			}

		}
	}

	// 加法

	void addWin() {

		int nw = conn.sender.sendOffset - lastRead2;

		// Grows by 1/availWin per ack, about one per full window: 4 becomes 4.25. The result is
		// capped at maxWin.
		availWin = availWin + 1 / availWin;

		if (availWin > Config.maxWin) {
			availWin = Config.maxWin;
		}

	}

	void reduceWin() {

		int nw = conn.sender.sendOffset - lastRead2;

		// Drops by one per resend request, never below iniWin.
		availWin = availWin - 1;
		if (availWin < Config.iniWin) {
			availWin = Config.iniWin;
		}

	}

	// 检查发送能力
	boolean checkWin() {

		// 近似计算未ack 数量
		int nw = conn.sender.sendOffset - lastRead2;

		boolean b = false;
		// Both the estimate sendOffset - lastRead2 and the unacked count must be below the window.
		// With sendOffset 20, lastRead2 15 and availWin 6, sending resumes only if fewer than 6
		// packets are unacked.
		if (nw < availWin & conn.sender.unAckTable.size() < availWin) {
			b = true;
		} else {
			b = false;
		}

		return b;

	}

	void close() {
		synchronized (ds2) {
			// Wakes any thread waiting on ds2's monitor before the receiver thread is interrupted.
			ds2.notifyAll();
		}

		mainThread.interrupt();
	}

}
