/*
 * Serves one tunnel that the peer opened on a TCP connection, running on the tunnel processor
 * pool. It reads a single command chunk and dispatches on its type to one of four requests: a
 * block-info lookup, an 8 KiB piece read, an mdf file fetch or a DB fetch. Each is answered either
 * with a not-found command or with a command announcing a length, followed by that many bytes.
 * However run ends, it closes the tunnel.
 */
package peer.servertcp;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import peer.Config;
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
import peer.rudp.command.TransCOM1;
import peer.rudp.command.TransCOM2;
import peer.rudp.command.TransCOM3;
import peer.rudp.command.TransCOM4;
import peer.share.CacheFileInfo;
import peer.tools.CommandType;
import peer.tools.Mdb;
import peer.tools.Pmd52f;

/**
 * 隧道处理类: answers the one command of a tunnel that the peer opened, the TCP twin of
 * TunnelProcessorUDP. The peer reads exactly the length announced, then the tunnel is closed.
 */
public class TunnelProcessTCP implements Runnable {
	TunnelTCP tun;

	/** Called in the connection's reader loop, so the work runs on another thread. */
	TunnelProcessTCP(TunnelTCP tun) {
		// tun must be set before the task is submitted, because the pool may start run before the
		// constructor returns.
		this.tun = tun;
		Config.tunnelProcessorThreadPool.execute(this);
	}

	@Override
	public void run() {
		try {
			// Blocks until the first chunk arrives; if the tunnel closes while empty this throws,
			// and the finally below still closes it.
			byte[] commandByte = tun.receiveCommand();
			int commandType = Command.checkCommandType(commandByte);
			if (commandType == CommandType.command_QueryBlockInfo1) {
				Mdb mdb = new GetBlockInfoCOM1(commandByte).getMdb();
				CacheFileInfo bi = null;
				// A file that is both shared and cached is answered from the share table.
				if (Config.shareFileMange.containsShareFile(mdb)) {
					bi = Config.shareFileMange.getFullFileInfo(mdb).bi;
				} else if (Config.cacheFileMange.containsCache(mdb)) {
					bi = Config.cacheFileMange.getCancheFileInfo(mdb);
				}
				tun.sendCommand(bi != null ? new GetBlockInfoCOM2(bi) : new GetBlockInfoCOM3());
			} else if (commandType == CommandType.command_TransCom1) {
				TransCOM1 tc1 = new TransCOM1(commandByte);
				Mdb mdb = tc1.getMdb();
				int pieceNum = tc1.getPieceNum();
				byte[] data = null;
				if (Config.shareFileMange.containsShareFile(mdb)) {
					File file = Config.shareFileMange.getFullFileInfo(mdb).getFile();
					// Pieces are 8 KiB: piece 3 of a 30000-byte file starts at 24576 and, being
					// the last, holds min(8192, 5424) = 5424 bytes.
					long offset = pieceNum * 8 * 1024L;
					if (offset < file.length()) {
						data = new byte[(int) Math.min(8 * 1024, file.length() - offset)];
						RandomAccessFile ra = new RandomAccessFile(file, "r");
						try {
							ra.seek(offset);
							ra.readFully(data);
						} finally {
							ra.close();
						}
					}
				} else if (Config.cacheFileMange.containsCache(mdb)) {
					if (Config.cacheFileMange.containsPiece(mdb, pieceNum)) {
						data = Config.cacheFileMange.getPiece(mdb, pieceNum);
					} else {
						// TransCOM4 answers a cached file without that piece; TransCOM3 answers a
						// file that is neither shared nor cached.
						tun.sendCommand(new TransCOM4());
					}
				} else {
					tun.sendCommand(new TransCOM3());
				}
				if (data != null) {
					send(new TransCOM2(data.length), data);
				}
			} else if (commandType == CommandType.command_GetMdfCOM1) {
				Mdb mdb = new GetMdfCOM1(commandByte).getMdb();
				// The mdf file is named by the hex of mdb.md plus .pmd in Config.mdfDir, and it is
				// read whole into memory.
				File mdf = new File(Config.mdfDir + Pmd52f.byteArrayToHexString(mdb.md) + ".pmd");
				if (mdf.exists()) {
					byte[] data = Files.readAllBytes(mdf.toPath());
					send(new GetMdfCOM2(data.length), data);
				} else {
					tun.sendCommand(new GetMdfCOM3());
				}
			} else if (commandType == CommandType.command_GetDBCOM1) {
				Mdb mdb = new GetDBCOM1(commandByte).getMdb();
				if (Config.dbServer.containsDB(mdb)) {
					byte[] groupData = Config.dbServer.getDB(mdb).getByte();
					send(new GetDBCOM2(groupData.length), groupData);
				} else {
					tun.sendCommand(new GetDBCOM3());
				}
			}
		} catch (Exception e) {
			// Failures get no error reply; the peer only sees the close.
			e.printStackTrace();
		} finally {
			try {
				// Runs on every path, an unknown command type included.
				tun.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The reply command, then its data. */
	void send(Command c, byte[] data) throws Exception {
		// The command goes first as one chunk, so the peer's receiveCommand gets it whole; the
		// data may then be split into frames of at most TunnelTCP.maxChunk.
		tun.sendCommand(c);
		tun.send(data, 0, data.length);
	}
}
