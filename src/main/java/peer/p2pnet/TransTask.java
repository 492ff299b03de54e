/*
 * Downloads one piece of a file from one source node. The constructor opens a tunnel to the node,
 * using TCP when the node reports a TCP connection and UDP otherwise; if opening fails it cancels
 * at once and run does nothing. run sends TransCOM1 for mdb and pieceNum and reads the reply:
 * TransCom2 means piece data follows, which is collected and handed to Config.pieceTempGroupMange,
 * while TransCom3 means the node lacks the file. Success and failure reach the PieceRequest
 * through complete and cancel. Another thread may call stopFix to end the transfer early, which
 * clears run and closes the tunnels.
 */
package peer.p2pnet;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import peer.Config;
import peer.httpoutput.PieceRequest;
import peer.rudp.ConnectException;
import peer.rudp.TunnelInputStream;
import peer.rudp.TunnelOutputStream;
import peer.rudp.TunnelUDP;
import peer.rudp.command.Command;
import peer.rudp.command.TransCOM1;
import peer.rudp.command.TransCOM2;
import peer.servertcp.ConnectionTCP;
import peer.servertcp.TunnelTCP;
import peer.tools.CommandType;
import peer.tools.Mdb;

public class TransTask implements Runnable {
	Mdb mdb;
	public int offset = 0;
	SourceNode sn;
	PieceRequest p;
	/**
	 * Cleared by stopFix; only the UDP receive loop checks it, between reads.
	 */
	boolean run = true;
	TunnelUDP tunUDP = null;
	TunnelTCP tunTCP = null;
	int pieceNum;
	/**
	 * Shared by every task: incremented when run starts with a usable tunnel and decremented in
	 * its finally block, so it counts tasks currently transferring.
	 */
	static AtomicInteger tps = new AtomicInteger();
	/**
	 * Set false when the constructor fails to open a tunnel; run then does nothing, because cancel
	 * has already reported the failure.
	 */
	boolean b = true;
	boolean isTCP = false;
	ConnectionTCP connTCP;
	Random ran = new Random();
	/**
	 * Random tag that only appears in log output.
	 */
	int id = 0;
	long t1 = 0l;
	long t2 = 0l;

	public TransTask(SourceNode sn, PieceRequest p) {
		t1 = System.currentTimeMillis();
		id = ran.nextInt();
		this.sn = sn;
		this.p = p;
		mdb = p.mdb;
		pieceNum = p.pieceNum;

		// The UDP tunnel is tried only when the node reports no TCP connection. If it reports
		// neither, both tunnels stay null and b stays true, so run takes the UDP branch and ends
		// in cancel through its exception handler.
		if (sn.isConnectedTCP()) {// 如果该节点支持TCP
			isTCP = true;
			try {
				tunTCP = sn.transeTCP();
			} catch (ConnectException e) {// 如果隧道创建失败
				e.printStackTrace();
				// cancel runs here in the constructor, so the PieceRequest learns of the failure
				// before run is called.
				cancel();// 取消传输
				b = false;// 无法传输
			}
		} else if (sn.isConnectedUDP()) {// 如果该节点支持UDP
			System.out.println("        新TransTaskUDP " + pieceNum + " " + id);
			try {
				tunUDP = sn.transeUDP();
			} catch (ConnectException e) {// 如果隧道创建失败
				e.printStackTrace();
				cancel();// 取消传输
				b = false;// 无法传输
			}
		}
	}

	@Override
	public void run() {

		if (b) {// 可以传输
			tps.incrementAndGet();
			sn.lastTransePieceTime = System.currentTimeMillis();// 记录最后一次传输文件的时间
			if (isTCP) {// 如果其内支持TCP
				try {
					connTCP = tunTCP.getConnection();
					TransCOM1 tc1 = new TransCOM1(mdb, pieceNum);
					tunTCP.sendCommand(tc1);
					// The reply type picks the path: TransCom2 means piece data follows and
					// TransCom3 means the source does not have the file; any other type matches
					// neither check, and only the finally block runs.
					byte[] commandByte2 = tunTCP.receiveCommand();
					int commandType = Command.checkCommandType(commandByte2);
					if (commandType == CommandType.command_TransCom2) {
						TransCOM2 com = new TransCOM2(commandByte2);
						int pieceLen = com.getLength();
						// The buffer is sized from the request's pieceLength, but the loop runs
						// until the reply's length is reached, so the check below throws once a
						// chunk would pass the buffer end. Example: with pieceLength 1000 and
						// chunks of 400, 400 and 300, the third chunk fails with 200 bytes left
						// and the task ends in cancel.
						byte[] data = new byte[p.pieceLength];
						int length = 0;
						for (int offset = 0; length < pieceLen;) {
							byte[] data3 = tunTCP.receive();
							if (data3.length > data.length - offset) {
								throw new IOException("piece data exceeds piece length");
							}
							Config.downloadDataSum = Config.downloadDataSum
									+ data3.length;
							System.arraycopy(data3, 0, data, offset,
									data3.length);
							length = length + data3.length;
							offset = offset + data3.length;
						}

						// Only a piece that fills exactly pieceLength bytes is stored; a shorter
						// reply length still reaches complete() and transeComplete().
						if (length == p.pieceLength)
							Config.pieceTempGroupMange.addPiece(mdb, pieceNum,
									data);
						System.out.println("                完成分片TCP " + pieceNum
								+ " " + id);

						complete();
						sn.transeComplete();

					}
					if (commandType == CommandType.command_TransCom3) {
						// 如果服务器无此文件

						System.out.println("无此文件  " + pieceNum + "  "
								+ sn.outPortUDP + " " + id);
						// Removes this mdb from the node, then reports the piece as failed through
						// cancel.
						sn.removeMdb(mdb);// 退出对该文件的传输
						cancel();

					}

				} catch (Exception e) {
					cancel();

				} finally {
					tps.decrementAndGet();
					if (tunTCP != null) {
						try {
							tunTCP.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

				}

			} else {
				isTCP = false;
				try {

					System.out.println("                请求分片UDP " + pieceNum + " "
							+ id);

					TunnelOutputStream tos = tunUDP.getTunnelOutputStream();// 输出流
					TransCOM1 tc1 = new TransCOM1(mdb, pieceNum);
					tos.writeCommand(tc1);

					TunnelInputStream tis = tunUDP.getTunnelInputStream();// 输入流
					byte[] commandByte2 = tis.readCommand();
					int commandType = Command.checkCommandType(commandByte2);
					if (commandType == CommandType.command_TransCom2) {// 如果返回TransCom2
						byte[] data_ = new byte[p.pieceLength];
						byte[] data;
						int offset = 0;
						// Reads until a read returns less than one byte or stopFix clears run;
						// each read asks only for the space left in data_, so offset never passes
						// pieceLength.
						for (int length = 0; run;) {// 持续接收数据
							length = tis.read(data_, offset, data_.length - offset);
							if (length < 1) {
								break;
							} else {
								offset = offset + length;
							}
						}

						// An offset of 0 or 8192 keeps data_ whole; any other offset gets a copy
						// trimmed to offset bytes, and only that case adds to downloadDataSum.
						if (offset == 0 || offset == 8192) {
							data = data_;
						} else {
							data = new byte[offset];
							System.arraycopy(data_, 0, data, 0, offset);
							Config.downloadDataSum = Config.downloadDataSum
									+ data.length;
						}
						// Stored only when the bytes received equal pieceLength, for example 1000
						// of 1000; at 999 bytes the piece still counts as complete but nothing is
						// stored.
						if (offset == p.pieceLength)
							Config.pieceTempGroupMange.addPiece(mdb, pieceNum,
									data);
						System.out.println("                完成分片UDP " + pieceNum
								+ " " + id);
						complete();
						sn.transeComplete();
					}
					if (commandType == CommandType.command_TransCom3) {
						// 如果服务器无此文件

						System.out.println("无此文件  " + pieceNum + "  "
								+ sn.outPortUDP);
						sn.removeMdb(mdb);// 退出对该文件的传输
						cancel();

					}
				} catch (Exception e) {
					cancel();
					e.printStackTrace();
				} finally {
					tps.decrementAndGet();
					if (tunUDP != null) {
						try {
							tunUDP.close();
						} catch (ConnectException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
	}

	/**
	 * With timeOut, the node is told through its TCP or UDP timeout hook, and kick additionally
	 * calls beKick; without timeOut, only the tunnels are shut. Closing runs on
	 * tunnelCloseThreadPool, not on the caller's thread, and the PieceRequest is not notified
	 * here.
	 */
	public void stopFix(boolean timeOut, boolean kick) {// 停止传输
		if (timeOut) {// 因为超时造成的停止

			if (isTCP) {
				sn.transeTimeOutTCP(connTCP);
			} else {
				System.out.println("                              超时关闭UDP TUN "
						+ id + " " + pieceNum);
				sn.transeTimeOutUDP();
			}
			if (kick) {
				sn.beKick();
			}
		}
		// Stops the UDP receive loop once its current read returns; the TCP receive loop does not
		// check this flag.
		run = false;
		if (tunUDP != null ) {

			Config.tunnelCloseThreadPool.execute(new Runnable() {
			
				@Override
				public void run() {
					try {
						tunUDP.close();
					} catch (ConnectException e) {
						e.printStackTrace();
					}
				}
			});

		}
		if (tunTCP != null) {

			Config.tunnelCloseThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						tunTCP.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Closes both tunnels on the calling thread, then reports failure to the PieceRequest; it is
	 * called from the constructor, from run's failure paths and when the source lacks the file.
	 */
	void cancel() {// 传输失败
		if (tunUDP != null) {
			try {
				tunUDP.close();
			} catch (ConnectException e) {
				e.printStackTrace();
			}
		}
		if (tunTCP != null) {
			try {
				tunTCP.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		p.ttFixCancel();
	}

	/**
	 * Closes the tunnels on tunnelCloseThreadPool and reports success to the PieceRequest. It then
	 * lets p.hpg.tryKick consider this node after each piece and, when the node's advertisement is
	 * available, makes it the global one through Config.setPAdv.
	 */
	void complete() {// 传输完成
		Config.tunnelCloseThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				if (tunUDP != null) {
					try {
						tunUDP.close();
					} catch (ConnectException e) {
						e.printStackTrace();
					}
				}
				if (tunTCP != null) {
					try {
						tunTCP.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		p.ttFixComplete();
		p.hpg.tryKick(sn);// 每完成一次分片都尝试一次剔除
		if (sn.advAvail())// 如果终端广告可用
			Config.setPAdv(sn.getAdv());
	}
}
