/*
 * Records the time of the last search in epoch milliseconds; update sets it.
 */
package peer.p2pnet;

public class SearchRecord {
	long lastSearchTime = 0;

	void update() {
		this.lastSearchTime = System.currentTimeMillis();
	}
}
