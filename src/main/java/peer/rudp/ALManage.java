/*
 * Batches acknowledgement sequence numbers per remote address and sends them from a background
 * thread that the constructor starts. Callers add sequence numbers under the object lock, and
 * every Config.alDetectinterval milliseconds the thread has each ALTask send its list and then
 * replaces the whole table. Each number added is therefore sent in the next cycle and then
 * forgotten.
 */
package peer.rudp;

import java.util.HashMap;
import java.util.Iterator;

import peer.Config;

/**
 * 确认帧管理类
 */
public class ALManage implements Runnable {
	Thread mainThread;
	HashMap<DS2Ident, ALTask> taskTable = new HashMap<DS2Ident, ALTask>();

	public ALManage() {
		mainThread = new Thread(this);
		mainThread.start();
	}

	synchronized void addAck(ConnectionUDP conn, int sequence) {
		if (!taskTable.containsKey(conn.di)) {
			// The key copies address and port; the later lookup by conn.di still finds it because
			// DS2Ident equality and hash use only those two values.
			DS2Ident di = new DS2Ident(conn.di.dstIp, conn.di.dstPort);
			ALTask at = new ALTask(conn);
			taskTable.put(di, at);
		}
		ALTask at = taskTable.get(conn.di);
		at.addAck(sequence);
	}

	/**
	 * Only creates an empty task, so the next cycle still calls the sender for this connection,
	 * with an empty list.
	 */
	synchronized void addLastRead(ConnectionUDP conn) {
		if (!taskTable.containsKey(conn.di)) {
			DS2Ident di = new DS2Ident(conn.di.dstIp, conn.di.dstPort);
			ALTask at = new ALTask(conn);
			taskTable.put(di, at);
		}

	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				Iterator it = taskTable.keySet().iterator();
				// 对taskTable里的每一个ALTask对象运行
				while (it.hasNext()) {
					DS2Ident di = (DS2Ident) it.next();
					ALTask at = taskTable.get(di);
					at.run();
				}
				// 发送完毕
				taskTable = null;
				// A fresh table empties every task once it has been sent, so no sequence is sent
				// in two cycles.
				taskTable = new HashMap<DS2Ident, ALTask>();
			}

			try {
				Thread.sleep(Config.alDetectinterval);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}
}
