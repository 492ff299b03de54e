/*
 * Keeps a software clock. One thread adds a second to nowTime after each one-second sleep, and a
 * second thread calls synNow every twelve hours. synNow sends up to three TimeSynMessage requests
 * over UDP, each with a 3-second receive timeout. On a TimeSynMessage2 reply it stores the reply's
 * time and interrupts the ticking thread so that its current sleep starts over.
 */
package peer.tools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import peer.p2pnet.message.TimeSynMessage;
import peer.p2pnet.message.TimeSynMessage2;

public class VTime implements Runnable {
	Thread mainThread;
	Thread synTimeThread;
	InetAddress ip;
	int port;

	/**
	 * Starts from the wall-clock time at construction, in milliseconds.
	 */
	long nowTime = System.currentTimeMillis();

	public static void main(String[] args) throws UnknownHostException {
		// The server address and port come from system properties, with defaults; creating the
		// object is enough to start both threads.
		InetAddress cIp = InetAddress.getByName(System.getProperty("peer.tools.VTime.cIp", "192.168.65.1"));
		int cPort = Integer.getInteger("peer.tools.VTime.cPort", 55555);
		VTime vTime = new VTime(cIp, cPort);

	}

	public VTime(InetAddress ip, int port) {
		this.ip = ip;
		this.port = port;
		mainThread = new Thread(this);
		mainThread.start();
		synTimeThread = new Thread() {
			public void run() {
				while (true) {
					synNow();
					try {
						// Twelve hours, which is 43,200,000 ms, between syncs.
						Thread.sleep(1000 * 60 * 60 * 12);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		synTimeThread.start();

	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(1000 * 1);
			} catch (InterruptedException e) {
				// An interrupted sleep skips the increment, so a freshly synced value is not
				// pushed ahead by a partial second.
				continue;
			}
			nowTime = nowTime + 1000 * 1;
		}

	}

	public void synNow() {
		new Thread() {
			public void run() {
				DatagramSocket ds = null;
				try {
					ds = new DatagramSocket();
					ds.setSoTimeout(3000);
				} catch (SocketException e) {
					return;
				}
				byte[] data = new byte[1024];
				DatagramPacket dp = new DatagramPacket(data, data.length);
				TimeSynMessage tsm = new TimeSynMessage();
				tsm.setDstAddress(ip);
				tsm.setDstPort(port);
				// A receive timeout throws an IOException and moves on to the next attempt; a
				// reply of another type also uses up one of the three tries.
				for (int i = 0; i < 3; i++) {
					try {
						ds.send(tsm.getDatagramPacket());
						ds.receive(dp);
						if (MessageCheck.checkSType(dp) == MessageType.sType_TimeSynMessage2) {
							TimeSynMessage2 stm2 = new TimeSynMessage2(dp);
							nowTime = stm2.getTime();
							mainThread.interrupt();
							break;
						}
					} catch (IOException e) {
						continue;
					}
				}
			}
		}.start();

	}

	public long getCurrentTime() {

		// The value moves in whole-second steps, and each step follows a sleep of at least one
		// second.
		return nowTime;

	}

}
