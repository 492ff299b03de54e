/*
 * Each instance starts its own thread on construction. The thread loads the node list for the Mdb
 * with init set to false and starts a CastRemoveThread to those nodes under the given session id.
 * It then reports the cleanup as complete to the assist server. The shared ThreadCounter is
 * changed only while holding the lock on Config.ThreadStrTable.
 */
package peer.p2pnet;

import java.util.HashMap;

import peer.Config;
import peer.ThreadCounter;
import peer.tools.Mdb;

public class RemoveThread_CleanExit implements Runnable {
	Thread t;
	CastPubThread ct;
	public boolean run = true;
	Mdb mdb;

	int sourceSessionId;
	HashMap<DBNodeIdent, DBNode> castMemberTable;

	public RemoveThread_CleanExit(Mdb mdb, int sourceSessionId) {
		this.mdb = mdb;
		this.sourceSessionId = sourceSessionId;
		this.castMemberTable = new HashMap<DBNodeIdent, DBNode>();
		t = new Thread(this);
		t.start();
	}

	public void stopAddThread() {
		run = false;
		t.interrupt();
	}

	public void run() {
		String tstr = "n4675jdr";
		ThreadCounter tc;
		synchronized (Config.ThreadStrTable) {
			if (!Config.ThreadStrTable.containsKey(tstr)) {
				tc = new ThreadCounter();
				Config.ThreadStrTable.put(tstr, tc);
			}
			tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
			tc.conut++;
		}

		// 取得节点列表
		boolean init = false;
		HashMap<DBNodeIdent, DBNode> dbBNodeList = null;
		dbBNodeList = Config.loadDBNodeList(mdb, init);

		// 广播
		if (dbBNodeList != null && dbBNodeList.size() != 0) {
			new CastRemoveThread(mdb, dbBNodeList, this.sourceSessionId);
		}

		// 告诉服务器清理任务完成

		Config.assistServer.cleanTaskComplete(mdb, sourceSessionId);

		synchronized (Config.ThreadStrTable) {
			tc.conut--;
		}
	}
}
