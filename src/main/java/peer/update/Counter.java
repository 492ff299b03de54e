/*
 * Mutable int tally starting at zero; the downloader keeps one per one-second speed slot.
 */
package peer.update;

class Counter {
	int count = 0;
	
	Counter(){
		
	}
}
