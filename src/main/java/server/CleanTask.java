/*
 * Holds one pending clean job: the mdb, the offline source's session id, and how many runs are
 * left.
 */
package server;

import peer.tools.Mdb;

/**
 * 清理任务：让强节点把已离线的源从mdb的数据库组中删除，最多执行runCount次
 */
public class CleanTask {
	Mdb mdb;
	int sourceSessionId;
	int runCount;

	CleanTask(Mdb mdb, int sourceSessionId, int runCount) {
		this.mdb = mdb;
		this.sourceSessionId = sourceSessionId;
		this.runCount = runCount;
	}
}
