/*
 * Keeps a UDP link to the assist node alive and acts on the relay requests it sends. One thread
 * sends a LiveMessage every assistLiveInterval, and a second receives and dispatches reverse-ping
 * and reverse-TCP-connect requests. The threads share the socket and the run flag. On a receive
 * timeout the receiver treats the node as offline, stops the sender and closes the socket.
 */
package peer.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import peer.Config;
import peer.assist.message.LiveMessage;
import peer.assist.message.ReverseConnTCPMessage2;
import peer.assist.message.ReversePingMessage2;
import peer.servertcp.SourceServerTCP;
import peer.tools.MessageCheck;
import peer.tools.MessageType;

public class AssistClient {

	public AssistClient() {

		try {
			ds = new DatagramSocket();
		} catch (SocketException e2) {
			e2.printStackTrace();
		}

		//准备连接计时器
		try {
			// Each receive call waits at most assistLiveTimeOut, so a node that stays silent that
			// long drives the receiver into its IOException branch.
			ds.setSoTimeout(Config.assistLiveTimeOut);
			ds.setSendBufferSize(1); // 设置缓冲区大小
			ds.setReceiveBufferSize(1);
		} catch (SocketException e2) {
			e2.printStackTrace();
		}

		t1 = new Thread() {
			public void run() {
				while (run) {
					LiveMessage lm = new LiveMessage();
					lm.setDstAddress(Config.assistNodeIp);
					lm.setDstPort(Config.assistNodePort);
					try {
						ds.send(lm.getDatagramPacket());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						Thread.sleep(Config.assistLiveInterval);
					} catch (InterruptedException e) {
						// An interrupt during the sleep ends this loop, which is how the receiver
						// stops it after a timeout.
						break;
					}
				}
			}
		};

		// receive
		t2 = new Thread() {
			byte[] data = new byte[1000];
			final DatagramPacket dp = new DatagramPacket(data, data.length);

			public void run() {
				while (run) {
					try {
						ds.receive(dp);
						if (!fromAssistNode(dp)) {
							continue;
						}
						// Any packet from the node, whatever its type or version, marks the peer
						// as registered.
						Config.isReg = true;
					} catch (IOException e) {
						Config.printlnASS("Assist Node超时");
						run = false;
						t1.interrupt();
						Config.assistNodeOffline();
						ds.close(); // ds 主动关闭
						break;
					}
					int ver = MessageCheck.checkVer(dp);
					if (ver == Config.ver) {
						if (MessageCheck.checkSType(dp) == MessageType.sType_ReversePingMessage2) {
							ReversePingMessage2 rpm2 = new ReversePingMessage2(dp);
							// Answers by sending a ReversePingMessage3 with the same session id to
							// the address and port the node named.
							Config.route.sendReversePingMessage3(rpm2.getPingSessionId(),rpm2.getDstIp(),rpm2.getDstPort());
						} else if (MessageCheck.checkSType(dp) == MessageType.sType_ReverseConnTCPMessage2) {
							ReverseConnTCPMessage2 rpm2 = new ReverseConnTCPMessage2(dp);
							SourceServerTCP.reverseConnectTo(rpm2.getRevConnTCPSessionId(), rpm2.getDstIp(), rpm2.getDstPort());
						}
					}

				}
			}
		};

		t1.start();
		t2.start();

	}

	private boolean fromAssistNode(DatagramPacket p) {
		LiveMessage ref = new LiveMessage();
		ref.setDstAddress(Config.assistNodeIp);
		ref.setDstPort(Config.assistNodePort);
		DatagramPacket refDp = ref.getDatagramPacket();
		// The expected sender comes from a LiveMessage addressed to the assist node, so a packet
		// matches only with both the same address and the same port.
		return p.getAddress() != null && p.getAddress().equals(refDp.getAddress())
				&& p.getPort() == refDp.getPort();
	}

	boolean run = true;
	DatagramSocket ds;
	Thread t1, t2;

	boolean isLive = true;

	long lastLiveTime;
	Thread t;

}
