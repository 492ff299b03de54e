/*
 * Pairs an Mdb with the integer block offset given at construction.
 */
package peer.p2pnet;

import peer.tools.Mdb;

public class QueryTask {
	Mdb mdb;
	int blockOffset;

	QueryTask(Mdb mdb, int blockOffset) {
		this.mdb = mdb;
		this.blockOffset = blockOffset;
	}
}
