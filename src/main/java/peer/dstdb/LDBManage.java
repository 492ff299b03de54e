/*
 * Schedules the loads of source groups. init creates the table and a thread that checks it every
 * 100 ms, while loadDB queues one LDB for each Mdb. Each pass drops finished entries, counts the
 * running ones, and starts unrun ones until maxThread (5) are running.
 */
package peer.dstdb;

import java.util.HashMap;
import java.util.Iterator;

import peer.tools.Mdb;

public class LDBManage {

	static HashMap<Mdb, LDB> threadTable;
	static Thread mainThread;
	static int maxThread = 5;

	public static void init() {
		threadTable = new HashMap();
		mainThread = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Loops over a copy so that entries can be removed from the live table during
					// the pass.
					HashMap<Mdb, LDB> hm = (HashMap<Mdb, LDB>) threadTable.clone();
					Iterator<Mdb> it = hm.keySet().iterator();
					int runCount = 0;
					while (it.hasNext()) {
						Mdb mdb = it.next();
						LDB ldb = threadTable.get(mdb);
						if (ldb != null) {
							if (ldb.getState() == LDB.state_runned)
								threadTable.remove(mdb);
							else if (ldb.getState() == LDB.state_running)
								runCount++;
						}
					}
					it = hm.keySet().iterator();
					// Starts new loads only while fewer than maxThread are running, so with 3
					// running at most 2 more start in this pass.
					while (it.hasNext() & runCount < maxThread) {
						Mdb mdb = it.next();
						LDB ldb = threadTable.get(mdb);
						if (ldb != null) {
							if (ldb.getState() == LDB.state_unrun) {
								ldb.run();
								runCount++;
							}
						}
					}

				}

			}
		};
		mainThread.start();

	}

	/**
	 * Needs init first. An Mdb that is still in the table is ignored, but it can be queued again
	 * once its finished entry has been removed.
	 */
	public static void loadDB(Mdb mdb) {
		LDB ldb = new LDB(mdb);
		if(!threadTable.containsKey(mdb))
		threadTable.put(mdb, ldb);
	}
}
