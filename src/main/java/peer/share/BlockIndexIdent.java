/*
 * Hash-map key pairing an id with a block number; the constructor computes the hash once from the
 * string forms of both values, and equals compares both fields.
 */
package peer.share;

import peer.tools.Mdb;

public class BlockIndexIdent {
	int hashCode;
	Mdb mdb;
	int blockNum;
	
	BlockIndexIdent(Mdb mdb,int blockNum){
		this.mdb = mdb;
		this.blockNum = blockNum;
		this.hashCode = (mdb.toString()+Integer.toString(blockNum)).hashCode();
	}
	
	public int hashCode(){
		return hashCode;
	}
	
	public boolean equals(Object ob){
		BlockIndexIdent bi = (BlockIndexIdent)ob;
		if(bi==null)
			return false;
		return (bi.mdb.equals(mdb)) & (bi.blockNum==blockNum);
	}

}
