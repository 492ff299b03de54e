/*
 * Schedules resend requests for missing sequences on a tick clock. run advances vTime about once
 * per millisecond. addTask places a task in several future tick boxes. At each tick run sends a
 * ReSendMessage for every task in the current box, but only while its connection is connected.
 * removeTask pulls a task out of all its boxes once the data arrives. Every method that changes
 * the two maps synchronizes on this object.
 */
package peer.rudp;

import java.util.HashMap;
import java.util.Iterator;

import peer.Config;
import peer.rudp.message.ReSendMessage;

public class ReSendMange implements Runnable {

	ConnectionUDP conn;
	/**
	 * Tick number to the box of tasks due at that tick; each box maps a TaskIdent to that task's
	 * BoxTable.
	 */
	HashMap<Long, TaskBox> boxTable;
	/**
	 * Reverse index from a task to its BoxTable, whose map holds the ticks it is due at, so
	 * removeTask finds every box without scanning.
	 */
	HashMap<TaskIdent, BoxTable> taskBoxMap;

	boolean haveTask = false;
	Object signalOb = new Object();

	Thread mainThread;

	long vTime = 0;

	public ReSendMange() {
		boxTable = new HashMap<Long, TaskBox>(1024);
		taskBoxMap = new HashMap<TaskIdent, BoxTable>(1024);
		mainThread = new Thread(this);
		mainThread.start();
	}

	synchronized void addTask(ConnectionUDP conn, int sequence) {

		ReSendMessage rsm = new ReSendMessage(conn, sequence);

		rsm.setDstAddress(conn.dstIp);
		rsm.setDstPort(conn.dstPort);

		TaskIdent ti = new TaskIdent(conn, sequence);

		if (taskBoxMap.containsKey(ti) == false) {
			BoxTable bt = new BoxTable();
			taskBoxMap.put(ti, bt);
		}

		BoxTable bt = taskBoxMap.get(ti);

		for (int i = 0; i < Config.reSendTryTimes; i++) {

			long boxNum = 0;

			// The first try waits reSendMessageDelay2 and try i waits (i+1)*reSendMessageDelay1.
			// With vTime 100, delay2 = 5, delay1 = 10 and three tries, the ticks are 105, 120 and
			// 130.
			if (i == 0) {
				boxNum = vTime + Config.reSendMessageDelay2;
			} else {
				boxNum = vTime + (i + 1) * Config.reSendMessageDelay1;
			}

			if (boxTable.containsKey(boxNum) == false) {

				TaskBox tb = new TaskBox(boxNum);
				boxTable.put(boxNum, tb);

			}

			TaskBox tb = boxTable.get(boxNum);
			tb.hm.put(ti, bt);

			bt.hm.put(boxNum, tb);

		}

	}

	boolean containsTask(ConnectionUDP conn, int sequence) {
		TaskIdent ti = new TaskIdent(conn, sequence);

		return taskBoxMap.containsKey(ti);

	}

	synchronized void removeTask(ConnectionUDP conn, int sequence) {
		TaskIdent ti = new TaskIdent(conn, sequence);

		BoxTable bt = taskBoxMap.get(ti);

		if (bt != null) {

			Iterator it = bt.hm.keySet().iterator();

			while (it.hasNext()) {
				long boxNum = (Long) it.next();

				TaskBox tb = bt.hm.get(boxNum);

				tb.hm.remove(ti);
				// An empty box is dropped so run finds nothing at that tick.
				if (tb.hm.size() == 0) {
					boxTable.remove(boxNum);
				}

			}

		}

		taskBoxMap.remove(ti);
	}

	@Override
	public void run() {
		while (true) {

			// Only the box for exactly the current tick is handled, so a box keyed to a tick
			// already passed is never run.
			long boxNum = vTime;

			synchronized (this) {
				TaskBox tb = boxTable.get(boxNum);
				if (tb != null) {

					Iterator it = tb.hm.keySet().iterator();

					while (it.hasNext()) {
						TaskIdent ti = (TaskIdent) it.next();

						ReSendMessage rsm = new ReSendMessage(ti.conn,
								ti.sequence);

						if (ti.conn.isConnected()) {
							rsm.setDstAddress(ti.conn.dstIp);
							rsm.setDstPort(ti.conn.dstPort);

							ti.conn.sender.sendReSendMessage(rsm);
						}

						BoxTable mp = taskBoxMap.get(ti);
						mp.hm.remove(boxNum);

						if (mp.hm.size() == 0) {
							taskBoxMap.remove(ti);
						}
					}

					boxTable.remove(boxNum);
				}

			}

			try {
				Thread.sleep(1); // 每个时间脉冲为 1 毫秒
				// vTime advances only after an uninterrupted sleep, so an interrupt repeats the
				// same tick, and time spent in the loop body makes a tick longer than 1 ms.
				vTime++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	void viewBoxTable() {
		Iterator<Long> it = boxTable.keySet().iterator();
		while (it.hasNext()) {
			long boxNum = it.next();

			TaskBox tb = boxTable.get(boxNum);

			Iterator it2 = tb.hm.keySet().iterator();

			while (it2.hasNext()) {

				TaskIdent ident = (TaskIdent) it2.next();
			}

		}
	}
}
