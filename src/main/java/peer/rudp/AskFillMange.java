/*
 * Schedules retransmission requests for sent sequence numbers on a virtual millisecond clock,
 * vTime, which the constructor's thread advances after each 1 ms sleep. Two maps index each other:
 * boxTable maps a tick to a TaskBox of the tasks due then, and taskBoxMap maps a task to a
 * BoxTable of its pending ticks. addTask fills both, removeTask and run remove from both, and all
 * three hold the object lock so the maps stay in step.
 */
package peer.rudp;

import java.util.HashMap;
import java.util.Iterator;

import peer.Config;
import peer.rudp.message.AskFillMessage;

/**
 * 
 * 自动反例请求发送类
 * 
 * @说明 此类主要是间隔一段时间后发送 请求反例确认(AskFillMessage)-重传数据帧的请求 该类继承Runnable接口
 * 
 * 
 */
public class AskFillMange implements Runnable {
	ConnectionUDP conn;
	HashMap<Long, TaskBox> boxTable;
	HashMap<TaskIdent, BoxTable> taskBoxMap;
	boolean haveTask = false;
	Object signalOb = new Object();
	Thread mainThread;
	/**
	 * Counts loop passes, not wall time; it only grows when a sleep completes without
	 * interruption.
	 */
	long vTime = 0;
	long lastReSendTime;

	/**
	 * 构造函数，开启线程
	 */
	public AskFillMange() {
		boxTable = new HashMap<Long, TaskBox>(1024);
		taskBoxMap = new HashMap<TaskIdent, BoxTable>(1024);
		mainThread = new Thread(this);
		mainThread.start();// 开启线程
	}

	/**
	 * 添加任务
	 * 
	 * @param conn
	 * @param sequence
	 */
	public synchronized void addTask(ConnectionUDP conn, int sequence) {
		TaskIdent ti = new TaskIdent(conn, sequence);
		// 若任务(所在HashMap)中不含有此任务的TaskIdent标识
		if (!taskBoxMap.containsKey(ti)) {
			BoxTable bt = new BoxTable();// 将此任务绑定一个BoxTable对象
			taskBoxMap.put(ti, bt);// 将此任务和BoxTable对象放入任务Map中
		}
		BoxTable bt = taskBoxMap.get(ti);// 从任务Map得到此TaskIdent对应的BoxTable对象
		// 遍历每个盒子(保证每隔一段时间收不到确认数据帧就发送请求反例确认(重传数据帧的请求))
		for (int i = 0; i < Config.reFillTryTimes; i++) {
			// With vTime 1000, reFillMessageDelay2 10, reFillMessageDelay1 50 and three tries, the
			// boxes are 1010, then 1000+2*50=1100 and 1150; the first try always uses delay2.
			long boxNum = vTime + ((i + 1) * Config.reFillMessageDelay1);
			if (i == 0)
				boxNum = vTime + Config.reFillMessageDelay2;
			// 若盒子表中不含有此boxNum标识的盒子
			if (!boxTable.containsKey(boxNum)) {
				TaskBox tb = new TaskBox(boxNum);//创建此编号的任务盒
				boxTable.put(boxNum, tb);//将此编号和相应的任务盒放入盒子表中
			}
			TaskBox tb = boxTable.get(boxNum);//从盒子表得到此keyValue对应的TaskBox对象
			// 将此任务标识和对象表绑定
			tb.hm.put(ti, bt);
			bt.hm.put(boxNum, tb);
		}
	}

	/**
	 * 判断任务Map是否含有此任务
	 * 
	 * @param conn
	 * @param sequence
	 * @return
	 */
	public synchronized boolean containsTask(ConnectionUDP conn, int sequence) {
		TaskIdent ti = new TaskIdent(conn, sequence);
		return taskBoxMap.containsKey(ti);
	}

	/**
	 * 移除任务Map中的一个任务
	 * 
	 * @param conn
	 * @param sequence
	 */
	public synchronized void removeTask(ConnectionUDP conn, int sequence) {
		// A fresh TaskIdent finds the stored one only if TaskIdent compares by connection and
		// sequence.
		TaskIdent ti = new TaskIdent(conn, sequence);// 新建任务Identity
		BoxTable bt = taskBoxMap.get(ti);// 得到任务Map中TaskIdent绑定的盒子表对象
		// 若bt不为空
		if (bt != null) {
			// 循环bt中相应的盒子编号keyValue
			Iterator it = bt.hm.keySet().iterator();
			// 从盒子表中移除这些
			while (it.hasNext()) {
				long boxNum = (Long) it.next();
				TaskBox tb = bt.hm.get(boxNum);
				tb.hm.remove(ti);

				// An emptied box is dropped so run does not visit it.
				if (tb.hm.size() == 0) {
					boxTable.remove(boxNum);
				}
			}
		}
		// Runs even when bt was null, so removing an unknown task is harmless.
		taskBoxMap.remove(ti);
	}

	/**
	 * 运行方法
	 */
	public void run() {
		while (true) {
			// 取出当前时刻对应的盒子
			long boxNum = vTime;
			synchronized (this) {
				TaskBox tb = boxTable.get(boxNum);
				if (tb != null) {
					Iterator it = tb.hm.keySet().iterator();
					// 循环boxTable中的对应标识
					while (it.hasNext()) {
						TaskIdent ti = (TaskIdent) it.next();
						AskFillMessage rfm = new AskFillMessage(ti.conn,
								ti.sequence);
						if (ti.conn.isConnected()) {
							int askSequence = rfm.getSequence();
							int lastRead2 = ti.conn.receiver.lastRead2;
								// 如果此序列仍在未确认表中则发送重传请求
								if (ti.conn.sender.unAckTable
										.containsKey(ti.sequence)) {

									rfm.setDstAddress(ti.conn.dstIp);
									rfm.setDstPort(ti.conn.dstPort);
									ti.conn.sender.sendAskFillMessage(rfm);
								}
						}
						// 在对此box中的任务发送完最后请求
						BoxTable mp = taskBoxMap.get(ti);
						// 不管节点连接状态如何移除任务
						mp.hm.remove(boxNum);
						// 移除了boxNum这个箱子的任务
						if (mp.hm.size() == 0)
							taskBoxMap.remove(ti);
					}

					// The box is discarded after one pass, so each box fires at most once.
					boxTable.remove(boxNum);
				}
			}
			try {
				Thread.sleep(1);
				vTime += 1;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	void viewBoxTable(){
		Iterator<Long> it = boxTable.keySet().iterator();
		while(it.hasNext()){
			long boxNum = it.next();
			TaskBox tb = boxTable.get(boxNum);
			Iterator it2 = tb.hm.keySet().iterator();
			while(it2.hasNext()){
				TaskIdent ident = (TaskIdent) it2.next();
				
			}
		}
	}
}
