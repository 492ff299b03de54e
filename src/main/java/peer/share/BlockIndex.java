/*
 * Records where one block of a given id sits in the cache file: byte offset and length.
 */
package peer.share;

import peer.tools.Mdb;

public class BlockIndex {
	Mdb mdb;
	int blockNum;
	long offset;
	int length;
	
	BlockIndex(Mdb mdb,int blockNum,long offset,int length){
		this.mdb = mdb;
		this.blockNum = blockNum;
		this.offset = offset;
		this.length = length;
	}
}
