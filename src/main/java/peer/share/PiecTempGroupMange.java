/*
 * Keeps one PieceTempGroup per id for pieces held temporarily. addPiece creates a group on first
 * use, and piece lookups and reads are passed on to the group for that id.
 */
package peer.share;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import peer.Config;
import peer.tools.Mdb;

public class PiecTempGroupMange {
	Thread t;
	HashMap<Mdb, PieceTempGroup> cancheTempGroupTable = new HashMap<Mdb, PieceTempGroup>();
	
	public PiecTempGroupMange(){
		try {
			ini();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes and recreates the temp file, so each new manager starts with an empty file.
	 */
	void ini() throws IOException{
		File tempFile = new File(Config.tempPath);
		tempFile.delete();
		tempFile.createNewFile();
	}
	
	public boolean containsPieceTempGroup(Mdb mdb){
		return cancheTempGroupTable.containsKey(mdb);
	}
	
	public void creatPieceTempGroup(Mdb mdb){
		PieceTempGroup ctg = new PieceTempGroup(mdb);
		cancheTempGroupTable.put(mdb, ctg);
	}
	
	public PieceTempGroup getPieceTempGroup(Mdb mdb){
		return cancheTempGroupTable.get(mdb);
	}
	
	public void removePieceTempGroup(Mdb mdb){
		this.cancheTempGroupTable.remove(mdb);
	}
	
	/**
	 * Returns false when no group exists for mdb, without creating one.
	 */
	public boolean containsPiece(Mdb mdb,int pieceNum){
		if(containsPieceTempGroup(mdb)){
			PieceTempGroup ctg = this.getPieceTempGroup(mdb);
			return ctg.containsPiece(pieceNum);
		}
		return false;
	}
	
	public void addPiece(Mdb mdb,int pieceNum,byte[] data) throws IOException{
		if(!containsPieceTempGroup(mdb)){
			this.creatPieceTempGroup(mdb);
		}
		PieceTempGroup ctg = this.getPieceTempGroup(mdb);
		ctg.addPiece(pieceNum, data);
	}
	
	/**
	 * Requires a group for mdb to exist, for example after addPiece or a true
	 * containsPieceTempGroup.
	 */
	public byte[] getPiece(Mdb mdb,int pieceNum) throws IOException{
		PieceTempGroup ctg = this.getPieceTempGroup(mdb);
		return ctg.getPiece(pieceNum);
	}
	
	

}
