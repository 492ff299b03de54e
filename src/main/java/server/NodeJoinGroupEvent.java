/*
 * One numbered join or quit of a cast group for an md, kept in a node's event log.
 */
package server;

import peer.tools.Mdb;

public class NodeJoinGroupEvent {
	Mdb mdb;
	int eventCount;
	boolean isJoin = false;
	
	NodeJoinGroupEvent(Mdb mdb,int eventCount,boolean isJoin)
	{
		this.mdb = mdb;
		this.eventCount = eventCount;
		this.isJoin = isJoin;
	}
}
