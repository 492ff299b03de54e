/*
 * Loads the description file of an item. Its layout is a version short that must be 0, a name
 * preceded by a one-byte length, an 8-byte total length, and then one 16-byte hash per 512 KiB
 * block. Block and piece counts are derived from the length, and the hashes are kept both in order
 * and in a set. checkBlock verifies a block by comparing its MD5 with the stored hash.
 */
package peer.share;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

import peer.tools.ByteLongSwitch;
import peer.tools.Mdb;
import peer.tools.Pmd52f;

public class FileChecker {
	Mdb[] mdba;
	Mdb mdb;
	long length = 0;
	int blockSum = 0;
	int pieceSum = 0;
	String extendName;
	HashSet mdsTable = new HashSet();
	
	public FileChecker(Mdb mdb,File mdf) throws Exception{
		if(!mdf.exists()){
			throw new Exception("MDF不存在!!!  "+mdf.getAbsolutePath());
		}
		
		FileInputStream fis = new FileInputStream(mdf);
		DataInputStream dis = new DataInputStream(fis);
		try {
			int ver = dis.readShort();
			if(ver==0){
				int nameLength = (int)dis.readByte();
				byte[] nameBytes = new byte[nameLength];
				dis.read(nameBytes);
				this.extendName = new String(nameBytes);
			
				byte[] lengthBytes = new byte[8];
				dis.read(lengthBytes);
				this.length = ByteLongSwitch.toLong(lengthBytes, 0);
				// Blocks are 32*16384 = 524288 bytes, rounded up, with at least 1; a length of
				// 1,000,000 gives 2 blocks.
				this.blockSum = (int)(this.length/(32*16384));
				if((this.length%(32*16384))!=0)
					this.blockSum++;
				if(blockSum==0){
					blockSum = 1;
				}
				this.mdba = new Mdb[blockSum];
				for(int i=0;i<this.blockSum;i++){
					byte[] md = new byte[16];
					dis.read(md);
					Mdb blockMdb = new Mdb(md);
					this.mdba[i] = blockMdb;
					this.mdsTable.add(blockMdb);
				}
				// Pieces are 8192 bytes, rounded up: a length of 1,000,000 gives 123 pieces.
				this.pieceSum = (int)(this.length/8192);
				if((this.length%8192)!=0){
					this.pieceSum++;
				}
				if(this.pieceSum==0){
					this.pieceSum = 1;
				}
			}else{
				throw new Exception("MDF版本不对!!!");
			}
		} finally {
			dis.close();
		}
	}
	
	/**
	 * Linear scan that returns the index of the last matching hash, or 0 if none matches.
	 */
	public int getBlockNum(Mdb m){
		int i = 0;
		int n = 0;
		for(Mdb m2:mdba){
			if(m.equals(m2)){
				i = n;
			}
			n++;
		}
		return i;
	}
	
	public boolean contains(Mdb mdb){
		return this.mdsTable.contains(mdb);
	}
	
	public String getBlockMds(int blockNum){
	    return Pmd52f.byteArrayToHexString(mdba[blockNum].md);
	}

	public Mdb[] getMdba(){
		return this.mdba;
	}
	
	/**
	 * blockNum must be below blockSum, or the array lookup throws.
	 */
	boolean checkBlock(byte[] data,int blockNum){
		MessageDigest mDigest = null;
		try {
			mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(data);
			byte[] md = mDigest.digest();
			Mdb mdb = new Mdb(md);
			return this.mdba[blockNum].equals(mdb);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	
	long getFileLength(){
		return length;
	}
	
	public int getBlockSum(){
		return this.blockSum;
	}
	
	int getPieceSum(){
		return this.pieceSum;
	}
	
	String getExtendName(){
		return this.extendName;
	}
}
