/*
 * Hands out one random session id per digest, creating it on first request and then reusing it for
 * the life of the instance; initTime counts constructions across all instances.
 */
package peer.share;

import java.util.HashMap;

import peer.tools.Mdb;
import peer.tools.RandomNum;

public class SourceSessionIdMange {
	HashMap<Mdb, Integer> idTable;
	boolean init = false;
	public static int initTime = 0;

	public SourceSessionIdMange() {

		idTable = new HashMap<Mdb, Integer>();
		init = true;
		initTime++;
	}

	public void changeAllSessionId() {
	}

	public void changeSessionId(Mdb mdb) {
	}

	public void checkSessionId(Mdb mdb) {
		if (!idTable.containsKey(mdb)) {
			idTable.put(mdb, RandomNum.randomInt());
		}
	}

	/**
	 * Locking here also covers the checkSessionId call, so two callers through this method cannot
	 * each create an id for the same digest.
	 */
	public synchronized int getSessionId(Mdb mdb) {
		checkSessionId(mdb);
		return idTable.get(mdb).intValue();
	}

}
