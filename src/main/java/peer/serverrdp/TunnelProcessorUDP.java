/*
 * Serves exactly one request per UDP tunnel: it reads one command, answers it from the shared
 * files, cached pieces, metadata files or database server held in Config, then closes the tunnel.
 * Replies are a success command, followed by raw bytes for pieces, .pmd files and database groups,
 * or a not-found command specific to the request. A speed-test request instead streams zero-filled
 * blocks until writing fails. The static counter tps is raised on entry and lowered in finally, so
 * it reflects the processors currently inside run.
 */
package peer.serverrdp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import peer.Config;
import peer.rudp.ConnectException;
import peer.rudp.TunnelInputStream;
import peer.rudp.TunnelOutputStream;
import peer.rudp.TunnelUDP;
import peer.rudp.command.Command;
import peer.rudp.command.GetBlockInfoCOM1;
import peer.rudp.command.GetBlockInfoCOM2;
import peer.rudp.command.GetBlockInfoCOM3;
import peer.rudp.command.GetDBCOM1;
import peer.rudp.command.GetDBCOM2;
import peer.rudp.command.GetDBCOM3;
import peer.rudp.command.GetMdfCOM1;
import peer.rudp.command.GetMdfCOM2;
import peer.rudp.command.GetMdfCOM3;
import peer.rudp.command.TestSpeedCOM2;
import peer.rudp.command.TransCOM1;
import peer.rudp.command.TransCOM2;
import peer.rudp.command.TransCOM3;
import peer.rudp.command.TransCOM4;
import peer.share.CacheFileInfo;
import peer.share.ShareFile;
import peer.tools.CommandType;
import peer.tools.Mdb;
import peer.tools.Pmd52f;

/**   
 * 类描述:  隧道处理类    
 */
public class TunnelProcessorUDP implements Runnable {
	TunnelUDP tun;
	/**
	 * Shared by every instance and thread; changed only at the start and end of run.
	 */
	static int tps = 0;

	TunnelProcessorUDP(TunnelUDP tun) {
		this.tun = tun;
	}

	@Override
	public void run() {
		tps++;
		TunnelInputStream tis = tun.getTunnelInputStream();
		TunnelOutputStream tos = tun.getTunnelOutputStream();
		try {
			byte[] commandByte = tis.readCommand();
			// A command type matched by none of the branches below gets no reply, and the tunnel
			// is simply closed.
			int commandType = Command.checkCommandType(commandByte);
			if (commandType == CommandType.command_QueryBlockInfo1) {
				GetBlockInfoCOM1 gbi1 = new GetBlockInfoCOM1(commandByte);
				Mdb mdb = gbi1.getMdb();
				CacheFileInfo bi = null;

				// Shared files take precedence over cached files for the same Mdb. If neither
				// holds it, bi stays null and GetBlockInfoCOM3 is sent.
				if (Config.shareFileMange.containsShareFile(mdb)) {
					ShareFile shareFile = Config.shareFileMange
							.getFullFileInfo(mdb);
					bi = shareFile.bi;
				} else if (Config.cacheFileMange.containsCache(mdb)) {
					bi = Config.cacheFileMange.getCancheFileInfo(mdb);
				} else {
					bi = null;
				}
				if (bi != null) {
					GetBlockInfoCOM2 gbi2 = new GetBlockInfoCOM2(bi);
					tos.writeCommand(gbi2);
				} else {
					GetBlockInfoCOM3 gbi3 = new GetBlockInfoCOM3();
					tos.writeCommand(gbi3);
				}
			} else if (commandType == CommandType.command_TransCom1) {
				TransCOM1 tc1 = new TransCOM1(commandByte);
				Mdb mdb = tc1.getMdb();
				int pieceNum = tc1.getPieceNum();
				if (Config.shareFileMange.containsShareFile(mdb)) {
					ShareFile shareFile = Config.shareFileMange
							.getFullFileInfo(mdb);
					File file = shareFile.getFile();
					// Pieces are fixed 8192-byte slices: piece 3 starts at 3 * 8192 = 24576. The
					// long literal makes the product long, so large piece numbers do not wrap.
					long offset = pieceNum * 8L * 1024;
					RandomAccessFile ra = null;
					byte[] data = null;
					// An offset at or beyond the end of the file sends no reply at all; the
					// finally block then closes the tunnel.
					if (offset < file.length()) {
						try {
							data = new byte[8 * 1024];
							ra = new RandomAccessFile(file, "r");
							ra.seek(offset);
							// One read may return fewer than 8192 bytes. For example, piece 2 of a
							// 20000-byte file starts at 16384 and yields 3616 bytes, and TransCOM2
							// announces exactly that length before the data.
							int length = ra.read(data);
							if (length != -1) {
								TransCOM2 tc2 = new TransCOM2(length);
								tos.writeCommand(tc2);
								tos.write(data, 0, length);
							} else {
								System.out.println("定位错误  ");
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// The file is closed whether or not sending succeeded; an IOException
							// from close reaches the outer catch.
							if (ra != null)
								ra.close();
							if (data != null)
								data = null;
						}
					}
				} else if (Config.cacheFileMange.containsCache(mdb)) {
					// Cache entries are checked piece by piece, so a missing piece gets TransCOM4,
					// distinct from TransCOM3 for an unknown Mdb.
					if (Config.cacheFileMange.containsPiece(mdb, pieceNum)) {
						byte[] data = Config.cacheFileMange.getPiece(mdb,
								pieceNum);
						TransCOM2 tc2 = new TransCOM2(data.length);
						tos.writeCommand(tc2);
						tos.write(data, 0, data.length);
					} else {
						TransCOM4 tc4 = new TransCOM4();
						tos.writeCommand(tc4);
					}

				} else {
					TransCOM3 tc3 = new TransCOM3();
					tos.writeCommand(tc3);
				}
			} else if (commandType == CommandType.command_GetMdfCOM1) {
				GetMdfCOM1 gmc1 = new GetMdfCOM1(commandByte);
				Mdb mdb = gmc1.getMdb();
				String mdStr = Pmd52f.byteArrayToHexString(mdb.md);
				// Plain string concatenation means mdfDir must end with a path separator for the
				// file to lie inside that directory.
				String path = Config.mdfDir + mdStr + ".pmd";
				System.out.println("UUUUUUUUUUUUUUU");
				File mdf = new File(path);
				if (mdf.exists()) {
					// The total length is announced first, then the file is streamed in 10240-byte
					// chunks until read returns -1.
					GetMdfCOM2 gmc2 = new GetMdfCOM2((int) mdf.length());
					tos.writeCommand(gmc2);
					FileInputStream fis = new FileInputStream(mdf);
					try {
						byte[] data = new byte[10240];
						while (true) {
							int length = fis.read(data);
							if (length == -1)
								break;
							tos.write(data, 0, length);
						}
					} finally {
						fis.close();
					}

				} else {
					GetMdfCOM3 gmc3 = new GetMdfCOM3();
					tos.writeCommand(gmc3);
				}

			} else if (commandType == CommandType.command_GetDBCOM1) {
				GetDBCOM1 gdc1 = new GetDBCOM1(commandByte);
				Mdb mdb = gdc1.getMdb();
				if (Config.dbServer.containsDB(mdb)) {
					// The whole group is serialized into memory so its length can be sent before
					// the bytes.
					byte[] groupData = Config.dbServer.getDB(mdb).getByte();
					GetDBCOM2 gdc2 = new GetDBCOM2(groupData.length);
					tos.writeCommand(gdc2);
					tos.write(groupData, 0, groupData.length);
				} else {
					GetDBCOM3 gdc3 = new GetDBCOM3();
					tos.writeCommand(gdc3);
				}
			} else if (commandType == CommandType.command_TestSpeedCOM1) {
				TestSpeedCOM2 tsc2 = new TestSpeedCOM2();
				tos.writeCommand(tsc2);
				// 500 * 1024 = 512000 bytes; the array is never filled, so only zero bytes are
				// sent, reusing one buffer for every write.
				byte[] data = new byte[500 * 1024];
				// 持续发送数据, 直到隧道断开抛出异常
				while (true) {
					tos.write(data, 0, data.length);
				}
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs in finally so the counter drops even when reading or writing throws.
			tps--;
			try {
				tun.close();
			} catch (ConnectException e) {
				e.printStackTrace();
			}
		}
	}
}
