/*
 * Stores cached blocks in one file. The first 1 MiB holds 32-byte index records (16-byte id, int
 * block number, long data offset, int length), and block data is appended after that area. initial
 * rebuilds the in-memory tables from these records at start-up. addBlock appends a record and its
 * data and updates both tables, and getPiece reads one 8192-byte piece back through the block
 * index. blockIndexOffset and blockSaveOffset are the next free positions in the two areas.
 */
package peer.share;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;

import peer.Config;
import peer.p2pnet.PubThread;
import peer.p2pnet.PubThread_ReRegAssist;
import peer.tools.Mdb;

public class CacheFileMange {
	File cache;
	HashMap<Mdb,CacheFileInfo> cacheFileInfoTable;
	HashMap<BlockIndexIdent, BlockIndex> blockIndexTable;
	long blockIndexOffset = 0;
	long blockSaveOffset = 1024*1024;
	RandomAccessFile ra;
	
	public CacheFileMange(){
		this.cacheFileInfoTable = new HashMap<Mdb,CacheFileInfo>();
		this.blockIndexTable = new HashMap<BlockIndexIdent, BlockIndex>();
		try {
			this.initial();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public CacheFileInfo getCancheFileInfo(Mdb mdb){
		return cacheFileInfoTable.get(mdb);
	}
	
	/**
	 * Deletes the file when cleanCache is set or when it has grown beyond delCacheSize. It then
	 * creates the file and pads it to at least 1 MiB so the whole index area can be read.
	 */
	void initial() throws IOException{
		this.cache = new File(Config.cachePath);
		if(Config.cleanCache){
			cache.delete();
		}
		this.cache = new File(Config.cachePath);
		if(Config.delCacheSize<this.cache.length()){
			cache.delete();
		}
		if(!this.cache.exists()){
			this.cache.createNewFile();
		}
		if(this.cache.length()<1024*1024){
			FileOutputStream fos = new FileOutputStream(this.cache);
			fos.write(new byte[1024*1024]);
			fos.flush();
			fos.close();
		}
		this.ra = new RandomAccessFile(this.cache,"rw");
		

		Mdb emptyMdb = new Mdb(new byte[16]);
		int point = 0;
		// Reads index records until one equals emptyMdb or the 1 MiB area ends, which allows at
		// most 32768 records. Each record advances both free offsets, so new blocks are written
		// after the ones found.
		for(;point<1024*1024;){
			byte[] md = new byte[16];
			this.ra.read(md);
			point += 16;
			this.ra.seek((long)point);
			Mdb mdb = new Mdb(md);
			if(mdb.equals(emptyMdb)){
				break;
			}
			int blockNum = ra.readInt();
			point += 4;
			this.ra.seek((long)point);
			long offset = ra.readLong();
			point += 8;
			this.ra.seek((long)point);
			int length = ra.readInt();
			point += 4;
			this.ra.seek((long)point);
			this.blockIndexOffset += 32;
			this.blockSaveOffset += length;
			BlockIndexIdent bii = new BlockIndexIdent(mdb,blockNum);
			BlockIndex bi = new BlockIndex(mdb,blockNum,offset,length);
			blockIndexTable.put(bii, bi);
			if(!cacheFileInfoTable.containsKey(mdb)){
				CacheFileInfo newCfi = new CacheFileInfo();
				cacheFileInfoTable.put(mdb, newCfi);
			}
			CacheFileInfo cfi = cacheFileInfoTable.get(mdb);
			cfi.setBlock(blockNum);
		}
		
	}
	
	public boolean containsCache(Mdb mdb){
		return this.cacheFileInfoTable.containsKey(mdb);
	}
	
	/**
	 * Pieces are grouped 64 per block, so piece 130 is in block 2.
	 */
	public boolean containsPiece(Mdb mdb,int pieceNum){
		CacheFileInfo bi = this.cacheFileInfoTable.get(mdb);
		if(bi!=null){
			int blockNum = pieceNum/64;
			return bi.containsBlock(blockNum);
		}
		return false;
	}
	
	public boolean containsBlock(Mdb mdb,int blockNum){
		if(this.cacheFileInfoTable.containsKey(mdb)){
			CacheFileInfo cfi = this.cacheFileInfoTable.get(mdb);
			return cfi.containsBlock(blockNum);
		}
		return false;
	}
	
	/**
	 * Writes the index record first and then the data at blockSaveOffset. The method is
	 * synchronized because both offsets are read and advanced here.
	 */
	public synchronized void addBlock(Mdb mdb,int blockNum,byte[] data) throws IOException{
		this.ra.seek(this.blockIndexOffset);
		{
			this.ra.write(mdb.md);
			this.ra.writeInt(blockNum);
			this.ra.writeLong(this.blockSaveOffset);
			this.ra.writeInt(data.length);
			this.blockIndexOffset += 32;
		}
		{
			this.ra.seek(this.blockSaveOffset);
			this.ra.write(data);
		}
		BlockIndexIdent bii = new BlockIndexIdent(mdb,blockNum);
		BlockIndex bi = new BlockIndex(mdb,blockNum,this.blockSaveOffset,data.length);
		this.blockIndexTable.put(bii, bi);
		// On the first block of a new id, PubThread is started only if the id is not a shared file
		// and both Config.isReg and Config.isLive are set.
		if(!cacheFileInfoTable.containsKey(mdb)){
			CacheFileInfo cfi = new CacheFileInfo();
			cacheFileInfoTable.put(mdb, cfi);
			if(!Config.shareFileMange.containsShareFile(mdb)&Config.isReg&Config.isLive){
				new PubThread(mdb,cfi,"",null);
			}
		}
		CacheFileInfo cfi = cacheFileInfoTable.get(mdb);
		cfi.addBlock(blockNum);
		this.blockSaveOffset += data.length;
		data = null;
	}
	
	/**
	 * Piece 130 maps to block 2, slot 2, so reading starts 16384 bytes into that block. The last
	 * piece of a block may be shorter, and the array is then trimmed to the bytes actually read.
	 * The block must already be in blockIndexTable.
	 */
	public byte[] getPiece(Mdb mdb,int pieceNum) throws IOException{
		int blockNum = pieceNum/64;
		BlockIndexIdent bii = new BlockIndexIdent(mdb,blockNum);
		BlockIndex bi = this.blockIndexTable.get(bii);
		int inPieceNum = pieceNum%64;
		int inOffset = 8192*inPieceNum;
		long offset = bi.offset + inOffset;
		RandomAccessFile ran = new RandomAccessFile(this.cache,"r");
		ran.seek(offset);
		byte[] data = new byte[Math.min(8192, bi.length - inOffset)];
		int len = ran.read(data);
		if(len<8192){
			byte[] data2 = new byte[len];
			System.arraycopy(data, 0, data2, 0, len);
			data = data2;
		}
		ran.close();
		return data;
	}
	
	public void pubAllCache(){
		Config.println("pubAllCache");
		Iterator<Mdb> it = cacheFileInfoTable.keySet().iterator();
		while(it.hasNext()){
			Mdb mdb = it.next();
			CacheFileInfo cfi = cacheFileInfoTable.get(mdb);
			if(!Config.shareFileMange.containsShareFile(mdb)&Config.isReg&Config.isLive){
				new PubThread(mdb,cfi,"",null);
			}			
		}
	}
	
	public void pubAllCache_ReRegAssist(){
		Config.println("pubAllCache_ReRegAssist");
		Iterator<Mdb> it = cacheFileInfoTable.keySet().iterator();
		while(it.hasNext()){
			Mdb mdb = it.next();
			CacheFileInfo cfi = cacheFileInfoTable.get(mdb);
			if(!Config.shareFileMange.containsShareFile(mdb)&Config.isReg&Config.isLive){
				new PubThread_ReRegAssist(mdb,cfi);
			}			
		}		
	}
}
