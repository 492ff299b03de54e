/*
 * Re-publishes a cached mdb without asking the server: its thread loads the node table with
 * Config.loadDBNodeList and, if it is non-empty, starts a CastPubThread to it. No failure listener
 * is registered, so a cast with no replies is not retried; stopAddThread stops the cast.
 */
package peer.p2pnet;

import java.util.HashMap;

import peer.Config;
import peer.ThreadCounter;
import peer.share.CacheFileInfo;
import peer.tools.Mdb;

/**
 * 重新发布线程：加载数据库节点表并向其组播
 */

public class PubThread_ReRegAssist implements Runnable
{
	Mdb mdb;
	Thread t;
	CastPubThread ct;
	public boolean run = true;
	CacheFileInfo bi;

	public PubThread_ReRegAssist(Mdb mdb, CacheFileInfo bi)
	{
		this.mdb = mdb;
		this.bi = bi;
		t = new Thread(this);
		t.start();
	}

	public void stopAddThread()
	{
		run = false;
		t.interrupt();

		if (ct != null)
		{
			ct.stopCast();
		}

	}

	public void run()
	{
		String tstr = "gj568iouiokuiol";
		if (!Config.ThreadStrTable.containsKey(tstr))
		{
			ThreadCounter tc = new ThreadCounter();
			Config.ThreadStrTable.put(tstr, tc);
		}
		ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
		tc.conut++;

		HashMap dbBNodeList = Config.loadDBNodeList(mdb, false);
		if (dbBNodeList != null)
		{
			if (dbBNodeList.size() != 0)
			{
				ct = new CastPubThread(mdb, dbBNodeList, bi);
			}
		}
		tc.conut--;
	}
}
