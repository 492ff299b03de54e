/*
 * Records which piece numbers are present for one block of a file, identified by its digest and
 * block number, using the map keys as a set with null values.
 */
package peer.share;

import java.util.HashMap;

import peer.tools.Mdb;

// 保存一个块的信息
public class VBlock {
	Mdb mdb;
	int blockNum;
	HashMap<Integer, ?> pieceTable;

	VBlock(Mdb mdb, int blockNum) {
		this.mdb = mdb;
		this.blockNum = blockNum;
		pieceTable = new HashMap<Integer, Object>();
	}

	int getPieceSum() {
		return pieceTable.size();
	}

	void addPiece(int pieceNum) {
		pieceTable.put(pieceNum, null);
	}

	void delPiece(int pieceNum) {
		pieceTable.remove(pieceNum);
	}

	boolean containsPiece(int pieceNum) {
		return pieceTable.containsKey(pieceNum);
	}

	/**
	 * Returns the live map, so changes made through it affect getPieceSum and containsPiece.
	 */
	HashMap getPieceTable() {
		return pieceTable;
	}
}
