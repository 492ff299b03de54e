/*
 * Holds one count, the source node sum, read and written through package-private accessors.
 */
package peer.httpoutput;

public class BlockDetail {
	
	int sourceNodeSum=0;
	
	BlockDetail(){
		
	}
	
	void setSourceNodeSum(int sourceNodeSum){
		this.sourceNodeSum=sourceNodeSum;
	}
	
	int getSourceNodeSum(){
		return sourceNodeSum;
	}
	
}
