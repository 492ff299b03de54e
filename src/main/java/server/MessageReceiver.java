/*
 * A background thread reads each datagram from Config.ds into Config.messageQueue and notifies on
 * runOb. getPacket blocks the consumer until the queue is non-empty and Config.run is true, then
 * removes the head and returns it as a new packet. pause clears Config.run, and play sets it and
 * wakes a waiter.
 */
package server;

import java.io.IOException;
import java.net.DatagramPacket;

public class MessageReceiver implements Runnable {

	private Thread t;
	Object runOb = new Object();

	MessageReceiver() {
		t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		while (true) {
			// A fresh buffer per datagram, because the queued packet keeps referring to it.
			byte[] data = new byte[1024];
			DatagramPacket dp = new DatagramPacket(data, data.length);
			try {
				Config.ds.receive(dp);
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			Config.messageQueue.add(dp);
			synchronized (runOb) {
				if (Config.run & Config.messageQueue.size() != 0) {
					runOb.notify();
				}
			}

		}
	}

	DatagramPacket getPacket() {
		synchronized (runOb) {
			while (Config.messageQueue.size() == 0 | Config.run == false) {
				try {
					runOb.wait();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			DatagramPacket dp = Config.messageQueue.get(0);
			DatagramPacket copy = null;
			if (dp != null) {
				copy = new DatagramPacket(dp.getData(), dp.getLength());
				copy.setAddress(dp.getAddress());
				copy.setPort(dp.getPort());
			}
			Config.messageQueue.remove(0);
			return copy;
		}
	}

	void pause() {
		Config.run = false;
	}

	void play() {
		synchronized (runOb) {
			Config.run = true;
			if (Config.messageQueue.size() != 0) {
				runOb.notify();
			}
		}
	}
}
