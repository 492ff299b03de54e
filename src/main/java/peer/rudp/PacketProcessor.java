/*
 * Reads datagrams from the route's socket on a thread that the constructor starts, and queues them
 * in arrival order. run adds each packet to packetBuffer under lockOb and wakes waiters.
 * getBufferPacket waits on lockOb until the list has an entry, then removes and returns the
 * oldest.
 */
package peer.rudp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;

class PacketProcessor implements Runnable {

	Route route;

	Thread mainThread;

	ArrayList<DatagramPacket> packetBuffer;

	Object lockOb = new Object();

	public static long i5 = 0;

	public static long i6 = 0;

	public static long i7 = 0;

	PacketProcessor(Route route) {

		packetBuffer = new ArrayList<DatagramPacket>();

		this.route = route;
		mainThread = new Thread(this);
		mainThread.start();
	}

	@Override
	public void run() {
		while (true) {

			// A fresh array per packet is needed because queued packets keep referring to their
			// buffer, and reuse would overwrite packets still waiting.
			byte[] buffer = new byte[1024];
			DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
			try {
				route.ds.receive(dp);
				synchronized (lockOb) {
					packetBuffer.add(dp);
				}
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}

			synchronized (lockOb) {
				if (packetBuffer.size() == 0) {
				} else {
					lockOb.notifyAll();
				}
			}

		}

	}

	synchronized DatagramPacket getBufferPacket() {
		synchronized (lockOb) {
			while (packetBuffer.size() == 0) {
				try {
					lockOb.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			DatagramPacket dp = packetBuffer.get(0);
			packetBuffer.remove(0);

			return dp;
		}
	}

}
