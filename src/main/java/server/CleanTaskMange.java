/*
 * Schedules clean jobs in time buckets. Every job added between two wake-ups goes into the same
 * current TimeMap. A background thread wakes every cleanInterval, runs cleanAll on each bucket,
 * and drops a bucket once none of its idents is left in cleanTaskTable. The thread runs only after
 * start is called. All methods that touch the tables hold this object's lock, and the thread takes
 * the same lock for each pass.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import peer.tools.Mdb;

/**
 * 管理清理任务：新任务按加入的时间段放入TimeMap，
 * 每隔 cleanInterval 对各TimeMap执行一次，直到收到CleanMessage2或执行次数用完
 */
public class CleanTaskMange implements Runnable {

	HashMap<CleanTaskIdent, CleanTask> cleanTaskTable = new HashMap<CleanTaskIdent, CleanTask>();
	ArrayList<TimeMap> timeMapList = new ArrayList<TimeMap>();
	// 本时间段新加入任务所在的TimeMap
	TimeMap newTimeMap;
	Thread t = new Thread(this);

	void start() {
		t.start();
	}

	/**
	 * The ident is first taken out of every bucket, so a job added again moves to the newest
	 * bucket with a fresh cleanRunCount.
	 */
	synchronized void addCleanTask(Mdb mdb, int sourceSessionId) {
		CleanTaskIdent cti = new CleanTaskIdent(mdb, sourceSessionId);
		removeFromTimeMap(cti);
		if (newTimeMap == null) {
			newTimeMap = new TimeMap(System.currentTimeMillis());
			timeMapList.add(newTimeMap);
		}
		newTimeMap.addCleanTask(cti);
		cleanTaskTable.put(cti, new CleanTask(mdb, sourceSessionId, Config.cleanRunCount));
	}

	/**
	 * 清理已完成
	 */
	synchronized void removeCleanTask(Mdb mdb, int sourceSessionId) {
		CleanTaskIdent cti = new CleanTaskIdent(mdb, sourceSessionId);
		cleanTaskTable.remove(cti);
		removeFromTimeMap(cti);
	}

	/**
	 * 执行次数用完，TimeMap正在遍历，只移除管理器中的任务
	 */
	synchronized void removeCleanTask(CleanTaskIdent cti) {
		cleanTaskTable.remove(cti);
	}

	synchronized CleanTask getCleanTask(CleanTaskIdent cti) {
		return cleanTaskTable.get(cti);
	}

	/**
	 * Has no lock of its own; every caller shown already holds this object's lock while the bucket
	 * list is walked.
	 */
	void removeFromTimeMap(CleanTaskIdent cti) {
		for (TimeMap tm : timeMapList) {
			tm.removeCleanTask(cti);
		}
	}

	/**
	 * Returns true while any ident in the bucket is still in the manager's table; jobs that are
	 * finished or out of runs no longer count.
	 */
	boolean haveTask(TimeMap tm) {
		for (Iterator<CleanTaskIdent> it = tm.cleanTaskTable.keySet().iterator(); it.hasNext();) {
			if (cleanTaskTable.containsKey(it.next())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		try {
			while (true) {
				Thread.sleep(Config.cleanInterval);
				synchronized (this) {
					// 之后加入的任务放入新的TimeMap
					newTimeMap = null;
					for (Iterator<TimeMap> it = timeMapList.iterator(); it.hasNext();) {
						TimeMap tm = it.next();
						tm.cleanAll();
						// Removing through the iterator is what lets the list shrink while it is
						// being walked.
						if (!haveTask(tm)) {
							it.remove();
						}
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
