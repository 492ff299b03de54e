/*
 * Tracks which block numbers of one item are present and serialises them as runs of consecutive
 * blocks. The bitset answers membership queries and the list collects the block numbers. isChange
 * marks the list as newer than bb and hm, so getByte and getHm rebuild both through update before
 * returning. newAdd is a separate flag: addBlock and byte decoding raise it, haveNewAdd reads it
 * and cleanNew clears it.
 */
package peer.share;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;

public class CacheFileInfo {
	LinkedList<Integer> list;
	byte[] bb; 
	boolean isChange = false;
	HashMap<Integer,Integer> hm = new HashMap<Integer,Integer>();
	BitSet bitInfo;
	boolean newAdd = false;
	
	public CacheFileInfo(){
		list = new LinkedList<Integer>();
		bb = new byte[2];
		ByteShortSwitch.toByteArray((short)0, bb, 0);
		bitInfo = new BitSet();
	}
	
	/**
	 * Describes blocks 0 to blockSum-1 as one run with offset 0 and length blockSum; only bb and
	 * hm are filled here.
	 */
	public CacheFileInfo(int blockSum){
		bitInfo = new BitSet();
		bb = new byte[10];
		ByteShortSwitch.toByteArray((short)1, bb, 0);
		ByteIntSwitch.toByteArray(0, bb, 2);
		ByteIntSwitch.toByteArray(blockSum, bb, 6);
		hm.put(0, blockSum);
	}
	
	/**
	 * Decodes the layout that update writes: a short run count n, then n pairs of int offset and
	 * int length. For n = 2 the array must be 18 bytes; on any other length the tables stay empty
	 * while bb keeps the given bytes.
	 */
	public CacheFileInfo(byte[] b){
		this.list = new LinkedList<Integer>();
		this.bitInfo = new BitSet();
		bb = b;
		int n = 0;
		if(bb.length>=2)
			n = ByteShortSwitch.toShort(bb, 0);
		hm = new HashMap<Integer,Integer>(n);
		if(b.length!=(2+8*n))
			return;
		for(int i=0;i<n;i++){
			int offset = ByteIntSwitch.toInt(bb, 2+i*8);
			int length = ByteIntSwitch.toInt(bb, 2+i*8+4);
			hm.put(offset, length);
			for(int j=0;j<length;j++){
				int block = offset + j;
				this.bitInfo.set(block);
				if(!this.list.contains(block)){
					this.list.add(block);
					this.isChange = true;
				}
				this.newAdd = true;
			}
		}
	}
	
	public boolean haveNewAdd(){
		return newAdd;
	}
	
	public void cleanNew(){
		newAdd = false;
	}
	
	public boolean containsBlock(int blockNum){
		return bitInfo.get(blockNum);
	}
	
	public void setBlock(int blockNum){
		bitInfo.set(blockNum);
		if(!list.contains(blockNum)){
			list.add(blockNum);
			this.isChange = true;
		}
	}
	
	public void setBlock(int blockNum,int len){
		bitInfo.set(blockNum,blockNum+len);
		for(int i=0;i<len;i++){
			int bn = i + blockNum;
			if(!list.contains(bn)){
				list.add(bn);
				this.isChange = true;
			}
		}
	}
	
	public void addBlock(int blockNum){
		bitInfo.set(blockNum);
		if(!list.contains(blockNum)){
			list.add(blockNum);
			this.isChange = true;
		}
		newAdd = true;
	}
	
	/**
	 * Sorts the list and merges consecutive numbers into runs. For example {3,4,5,9} gives hm
	 * {3:3, 9:1} and a 2+2*8 = 18 byte array. Runs are written in hm's key iteration order, not
	 * sorted.
	 */
	void update(){
		Collections.sort(list);
		hm = new HashMap<Integer,Integer>();
		int offset = 0;
		int length = 0;
		{
			int off = 0;
			loop:
			while(off<list.size()){
				offset = list.get(off);
				length = 1;
				while(off<list.size()){
					int nowBlock = list.get(off);
					if((off+1)<list.size()){
						int nextBlock = list.get(off+1);
						off++;
						if((nextBlock-nowBlock)==1){
							length++;
						}else{
							hm.put(offset, length);
							continue loop;
						}
					}else{
						off++;
						hm.put(offset, length);
					}
				}
			}
		}
		bb = new byte[2+hm.size()*8];
		ByteShortSwitch.toByteArray((short)hm.size(), bb, 0);
		Iterator<Integer> it = hm.keySet().iterator();
		for(int i=0;i<hm.size();i++){
			int off = it.next();
			int leg = hm.get(off);
			ByteIntSwitch.toByteArray(off, bb, 2+i*8);
			ByteIntSwitch.toByteArray(leg, bb, 2+i*8+4);
		}
		
		this.isChange = false;
	}
	
	public byte[] getByte(){
		if(isChange)
			update();
		return bb;
	}
	
	public HashMap<Integer,Integer> getHm(){
		if(isChange)
			update();
		return hm;
	}

}
