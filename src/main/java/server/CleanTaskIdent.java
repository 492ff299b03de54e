/*
 * Identifies a clean job by its mdb and source session id, so a table keyed by it holds at most
 * one job for each pair.
 */
package server;

import peer.tools.Mdb;

/**
 * 清理任务的标识：mdb与源sessionId
 */
public class CleanTaskIdent {
	Mdb mdb;
	int sourceSessionId;

	CleanTaskIdent(Mdb mdb, int sourceSessionId) {
		this.mdb = mdb;
		this.sourceSessionId = sourceSessionId;
	}

	@Override
	public boolean equals(Object ob) {
		if (!(ob instanceof CleanTaskIdent)) {
			return false;
		}
		CleanTaskIdent cti = (CleanTaskIdent) ob;
		return sourceSessionId == cti.sourceSessionId && mdb.equals(cti.mdb);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields that equals compares, so equal idents always get the same
		// hash.
		return mdb.hashCode() * 31 + sourceSessionId;
	}
}
