/*
 * Thin wrapper over Config.groupTable keyed by mdb; any thread that reaches that map sees the same
 * groups.
 */
package server;

import peer.tools.Mdb;

/**
 * 管理数据库组播组，组保存在 Config.groupTable 中
 */
public class GroupMange {

	boolean containsGroup(Mdb mdb) {
		return Config.groupTable.containsKey(mdb);
	}

	/**
	 * Puts a fresh empty group, replacing any group already stored for this mdb.
	 */
	void addGroup(Mdb mdb) {
		Config.groupTable.put(mdb, new Group());
	}

	/**
	 * 无此组时返回null
	 */
	public Group getGroup(Mdb mdb) {
		return Config.groupTable.get(mdb);
	}

	void removeGroup(Mdb mdb) {
		Config.groupTable.remove(mdb);
	}
}
