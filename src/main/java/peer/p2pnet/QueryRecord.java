/*
 * Per-mdb query record; update only stamps lastQueryTime, leaving queryTimes to callers.
 */
package peer.p2pnet;

import peer.tools.Mdb;

/**
 * 查询数据库记录记录类型
 */
public class QueryRecord
{
	Mdb mdb;
	public int queryTimes = 0;
	public long lastQueryTime = 0;

	public QueryRecord(Mdb mdb)
	{
		this.mdb = mdb;
	}

	public void update()
	{
		lastQueryTime = System.currentTimeMillis();
	}
}
