/*
 * Holds one temporarily stored piece. Its bytes go into the shared temp file, and the object keeps
 * only their offset and length, reading them back in getData.
 */
package peer.share;

import java.io.IOException;
import java.io.RandomAccessFile;

import peer.Config;
import peer.tools.Mdb;

public class PieceTemp {
	long creatTime = 0;
	Mdb mdb;
	int pieceNum;
	static int globalOffset = 0;
	long offset;
	int length;

	PieceTemp(Mdb mdb, int pieceNum, byte[] data) throws IOException {
		this.mdb = mdb;
		this.pieceNum = pieceNum;
		this.length = data.length;
		this.creatTime = System.currentTimeMillis();
		this.offset = this.save(data);
		data = null;
	}

	/**
	 * Static and synchronized so that concurrent saves get distinct offsets from globalOffset.
	 * Once the offset passes 100 MiB it wraps to 0, and later pieces reuse the start of the file.
	 */
	static synchronized long save(byte[] data) throws IOException {
		long offset = globalOffset;
		RandomAccessFile ra = new RandomAccessFile(Config.tempPath, "rw");
		ra.seek(globalOffset);
		ra.write(data);
		ra.close();
		globalOffset += data.length;
		if (globalOffset > 1024 * 1024 * 100)
			globalOffset = 0;
		return offset;
	}

	byte[] getData() throws IOException {
		RandomAccessFile ra = new RandomAccessFile(Config.tempPath, "r");
		byte[] data = new byte[this.length];
		ra.seek(this.offset);
		ra.read(data);
		ra.close();
		return data;
	}

}
