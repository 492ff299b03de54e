/*
 * Keeps the table of shared files keyed by content digest and runs a background scheduler that
 * publishes them a few at a time. addShareFile and removeShareFile maintain mdFileTable, while
 * pubAllFile copies its entries into threadTable as unrun. The thread started in the constructor
 * polls every 100 ms, drops entries whose state is runned, and calls pub() on unrun ones while
 * fewer than maxThread are running. On shutdown, exit() starts unregistering every file and counts
 * each one in quitCount, and isExitComplete() blocks until reduceQuitCount() has brought that
 * count back to zero.
 */
package peer.share;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;

import peer.Config;
import peer.tools.Mdb;

public class ShareFileMange {
	// 用于管理共享的文件,包括文件注册、注销管理

	// 保存共享文件列表
	HashMap<Mdb, ShareFile> mdFileTable;

	// 退出时尚未完成注销的文件数
	int quitCount = 0;

	/**
	 * Monitor that isExitComplete waits on and reduceQuitCount notifies; it is separate from the
	 * instance lock that guards quitCount updates.
	 */
	Object exitOb = new Object();

	HashMap<Mdb, ShareFile> threadTable;
	Thread mainThread;

	/**
	 * Cap on publishes in the running state at once; once the scheduler's count reaches this, it
	 * starts no more unrun entries in that pass.
	 */
	int maxThread = 5;

	public ShareFileMange() {
		mdFileTable = new HashMap<Mdb, ShareFile>(); // 保存共享文件列表

		threadTable = new HashMap<Mdb, ShareFile>(); // 保存文件共享线程
		// 定时清理已完成的发行任务,并在运行数未满时启动等待中的发行
		mainThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Works on a snapshot taken under the instance lock, so pubAllFile can add
					// entries while this pass iterates; state is still read from the live table.
					HashMap<Mdb, ShareFile> hm = getClone();
					Iterator<Mdb> it = hm.keySet().iterator();
					int runCount = 0;
					while (it.hasNext()) {
						Mdb mdb = it.next();
						ShareFile ldb = threadTable.get(mdb);
						if (ldb != null) {
							// Finished entries are dropped from the queue and not counted; removal
							// takes the same lock as pubAllFile and getClone.
							if (ldb.getState() == ShareFile.state_runned) {
								synchronized (ShareFileMange.this) {
									threadTable.remove(mdb);
								}
								continue;
							} else if (ldb.getState() == ShareFile.state_running) {
								runCount++;
							}
						}
					}
					it = hm.keySet().iterator();
					// Example: with 3 running and 4 unrun entries, this pass calls pub() on 2 of
					// them, which brings the count to maxThread of 5. Entries removed above are
					// still in the snapshot, but the live lookup returns null, so they are
					// skipped.
					while (it.hasNext() & runCount < maxThread) {

						Mdb mdb = it.next();
						ShareFile ldb = threadTable.get(mdb);
						if (ldb != null) {
							if (ldb.getState() == ShareFile.state_unrun) {
								ldb.pub();
								runCount++;
							}
						}
					}

				}
			}
		};
		mainThread.start();

	}

	// 从指定文件获取一个Piece的内容
	public static byte[] getPiece(File file, int pieceNum) throws IOException {
		RandomAccessFile ra = null;
		ra = new RandomAccessFile(file, "r");
		try {
			// Pieces are 8192 bytes, so piece 2 starts at byte 16384.
			ra.seek(pieceNum * 8 * 1024L);
			int pLen = getPieceLength(file.length(), pieceNum);

			byte[] data = new byte[pLen];
			int rLen = 0;
			int aLen = 0;
			while (aLen < pLen) {
				rLen = ra.read(data);
				if (rLen > 0) {
					aLen += rLen;
				} else {
					// A read at end of file stops the loop; the array keeps its full pLen length.
					break;
				}
			}
			return data;
		} finally {
			ra.close();
		}
	}

	public static byte[][] getPieceS(File file, int pieceNum) throws IOException {
		RandomAccessFile ra = null;
		byte[] data = null;
		data = getPiece(file, pieceNum);
		byte[][] datas = new byte[1][1];
		int length = data.length;
		// Splits the piece into 1000-byte chunks, rounded up: an 8192-byte piece gives 9 chunks,
		// and after the len change below the last one is 8192 - 8*1000 = 192 bytes. An empty piece
		// still gives one chunk.
		int sum = length / 1000;
		if (length % 1000 != 0) {
			sum += 1;
		}
		if (sum == 0) {
			sum = 1;
		}
		int len = 1000;
		if (length > len) {
			int offset = 0;
			datas = new byte[sum][];
			for (int i = 0; i < sum; i++) {
				byte b[] = new byte[len];
				System.arraycopy(data, offset, b, 0, len);
				datas[i] = b;
				offset += len;
				if (offset + len > length) {
					len = length - (sum - 1) * len;
				}
			}
		} else {
			// A piece of at most 1000 bytes is returned as the single chunk, which is the array
			// from getPiece itself.
			datas = new byte[1][];
			datas[0] = data;
		}
		return datas;
	}

	static int getPieceLength(long fileLength, int pieceNum) {
		int pieceLength = 0;
		// Example: a 20000-byte file has 3 pieces; pieces 0 and 1 are 8192 bytes and piece 2 is
		// 20000 % 8192 = 3616. A file of one piece or less returns its whole length, so an empty
		// file gives 0.
		int pieceSum = (int) (fileLength / 8192L);
		if (fileLength % 8192L != 0) {
			pieceSum += 1;
		}
		if (pieceSum == 0) {
			pieceSum = 1;
		}

		if (pieceSum == 1) {
			pieceLength = (int) fileLength;
		} else if (pieceNum == pieceSum - 1) {
			pieceLength = (int) (fileLength % 8192L);
			// A length that is an exact multiple of 8192 leaves a full last piece rather than 0.
			if (pieceLength == 0) {
				pieceLength = 8192;
			}
		} else {
			pieceLength = 8192;
		}
		return pieceLength;
	}

	synchronized HashMap getClone() {
		return (HashMap) threadTable.clone();
	}

	public boolean containsShareFile(Mdb mdb) {
		return mdFileTable.containsKey(mdb);
	}

	public HashMap<Mdb, ShareFile> getMDFileTable() {
		return mdFileTable;
	}

	public void stopAllThread() {
		Iterator<Mdb> it = mdFileTable.keySet().iterator();
		while (it.hasNext()) {
			Mdb mdb = it.next();
			ShareFile fi = mdFileTable.get(mdb);
			fi.stopAllThread();
		}
	}

	public void exit() {
		if (Config.isLive) {
			Config.shareFileMange.stopAllThread();

			HashMap<Mdb, ShareFile> hm = Config.shareFileMange.getMDFileTable();
			Iterator<Mdb> it = hm.keySet().iterator();

			while (it.hasNext() & Config.isLive) {
				Mdb mdb = it.next();
				ShareFile shareFile = hm.get(mdb);
				if (Config.isLive) {
					// The count is raised before remove(true), so a completion reported during
					// that call is never counted before its file; each completion must call
					// reduceQuitCount once. Iteration stops as soon as Config.isLive turns false.
					addQuitCount();
					shareFile.remove(true);
				}
			}
		}
	}

	public void isExitComplete() {
		synchronized (exitOb) {
			try {
				// The count is checked before waiting, so a notify sent before this call is not
				// needed: if every file has already finished, it returns at once.
				while (quitCount > 0)
					exitOb.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void addQuitCount() {
		quitCount++;
	}

	public synchronized void reduceQuitCount() {
		quitCount--;
		if (quitCount == 0) {
			synchronized (exitOb) {
				exitOb.notify();
			}
		}
	}

	// 从共享文件列表里删除一个
	public void removeShareFile(Mdb mdb) {
		// mdb must be in the table. Its threads are stopped before removal, and only a file marked
		// isPub is unregistered with remove(false).
		ShareFile shareFile = mdFileTable.get(mdb);
		shareFile.stopAllThread();
		mdFileTable.remove(mdb);
		if (shareFile.isPub) {
			shareFile.remove(false);
		}
	}

	// 删除所有文件共享
	public void removeAllFile() {
		Config.println("删除所有共享");
		Iterator<Mdb> it = mdFileTable.keySet().iterator();
		while (it.hasNext()) {
			Mdb mdb = it.next();
			ShareFile shareFile = mdFileTable.get(mdb);
			Config.println("删除共享" + mdb);
			// Entries stay in mdFileTable; each one gets remove(false) only while registered and
			// live.
			if (Config.isReg & Config.isLive) {
				shareFile.remove(false);
			}

		}
	}

	// 增加一个共享文件
	public void addShareFile(Mdb mdb, File file) {
		ShareFile shareFile = new ShareFile(mdb, file);
		// Replaces any entry with the same digest. The file is published at once only when
		// registered and live; otherwise it waits for pubAllFile.
		mdFileTable.put(mdb, shareFile);
		if (Config.isReg & Config.isLive) {
			shareFile.pub();
		}
	}

	public File getShareFile(Mdb mdb) {
		ShareFile sf = mdFileTable.get(mdb);
		return sf.file;
	}

	// 将所有共享文件加入发行队列
	public synchronized void pubAllFile() {
		Config.println("pubAllFile");
		Iterator<Mdb> it = mdFileTable.keySet().iterator();
		while (it.hasNext()) {
			Mdb mdb = it.next();
			ShareFile shareFile = mdFileTable.get(mdb);

			// & binds tighter than &&, so this reads as (isReg and isLive) and not already queued;
			// a file already in threadTable keeps its current state.
			if (Config.isReg & Config.isLive && !threadTable.containsKey(mdb)) {
				threadTable.put(mdb, shareFile);
				shareFile.state = ShareFile.state_unrun;
			}

		}

	}

	// 使用关联重新发行所有共享文件
	public void pubAllFile_ReRegAssist() {
		Config.println("pubAllFile_ReRegAssist");

		// Iterates a copy so the table may change meanwhile; a file removed since the copy looks
		// up as null and is skipped. Each re-publish is spaced 100 ms from the last.
		HashMap mdFileTable2 = (HashMap) mdFileTable.clone();
		Iterator<Mdb> it = mdFileTable2.keySet().iterator();
		while (it.hasNext()) {
			Mdb mdb = it.next();
			ShareFile shareFile = mdFileTable.get(mdb);
			if (shareFile != null) {
				if (Config.isReg & Config.isLive) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					shareFile.pub_ReRegAssist();
				}
			}
		}
	}

	public ShareFile getFullFileInfo(Mdb mdb) {
		return mdFileTable.get(mdb);
	}

}
