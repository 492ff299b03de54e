/*
 * Schedules the download of one file, keyed by mdb, for every HttpProcessor serving it over HTTP.
 * The constructor registers a piece temp group and then starts several threads: the main
 * scheduler, DB group sync, source search, a statistics printer, an idle-shutdown timer and an
 * advert rotator. Every 200 ms the main loop, holding the lock on this object, does four things:
 * it wakes processors whose piece has arrived, queues PieceRequests for each processor's block and
 * preload window, drops completed requests, and times out stalled ones. loadList then dispatches
 * the remaining pieces to random source nodes or to an HTTP block download.
 */
package peer.httpoutput;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import peer.AdvWin;
import peer.Config;
import peer.ThreadCounter;
import peer.p2pnet.DBGroupSynCastThread;
import peer.p2pnet.DBNode;
import peer.p2pnet.DBNodeIdent;
import peer.p2pnet.SourceNode;
import peer.p2pnet.SourceNodeIdent;
import peer.p2pnet.SoureSearchThread;
import peer.rudp.ConnectException;
import peer.rudp.ConnectionUDP;
import peer.rudp.TunnelInputStream;
import peer.rudp.TunnelOutputStream;
import peer.rudp.TunnelUDP;
import peer.rudp.command.Command;
import peer.rudp.command.TestSpeedCOM1;
import peer.share.FileChecker;
import peer.share.PieceTempGroup;
import peer.tools.CommandType;
import peer.tools.Mdb;
import peer.tools.RandomNum;

public class HttpProcessorGroup implements Runnable {
	/**
	 * Keyed by the random id from creatHttpProcessor; while this table stays empty, stopTimmer
	 * counts toward shutdown.
	 */
	HashMap<Integer, HttpProcessor> httpProcessorTable;

	Thread mainThread;

	public Mdb mdb;

	/**
	 * Cleared only by stopTimmer; every worker loop polls it, so clearing it winds the whole group
	 * down.
	 */
	public boolean run = true;

	Thread scanPieceThread;

	Thread timeOutDetectThread;

	/**
	 * Pending requests keyed by piece index, where pieces are 8192 bytes and 64 pieces make one
	 * 524288-byte block.
	 */
	public HashMap<Integer, PieceRequest> pieceRequestTable;

	long lastTaskCheckTime = 0;

	/**
	 * Keys are added by addSourceNode with null values; the live SourceNode objects are always
	 * fetched through Config.sourceNodeMange.
	 */
	public HashMap<SourceNodeIdent, SourceNode> sourceNodeTable;

	public HashMap<DBNodeIdent, DBNode> dbNodeTable;

	DBGroupSynCastThread dbNodeListSynThread;

	SoureSearchThread searchThread;

	boolean delay = false;

	Thread stopDelayThread;

	boolean stopTimmerAvail = false;

	Thread stopTimmer;

	/**
	 * Number of consecutive one-second ticks with no processors; any tick with a processor resets
	 * it to zero.
	 */
	int timmerCount = 0;

	PieceTempGroup ctg;
	/**
	 * blockSum, fileLength and pieceSum are set only by setFileLength and bound every piece index
	 * the main loop generates.
	 */
	int blockSum = 0;
	long fileLength = 0;
	int pieceSum = 0;
	int fixRequestSum = 0;
	int fixSucceeSum = 0;
	int fixReSendSum = 0;
	int fixTimeoutSum = 0;
	int fixStopExceedSum = 0;
	int loaddingieceSum = 0;
	int availNewLoadPieceSum = 0;
	Thread statistThread;
	int connectedSum = 0;
	int groupId = 0;
	/**
	 * Holds this group so the anonymous threads can lock the same monitor as the synchronized
	 * methods, since inside them "this" is the thread.
	 */
	HttpProcessorGroup hpg;
	/**
	 * Only the keys are used: a piece found here has been dispatched before, so dispatching it
	 * again counts as a resend.
	 */
	HashMap<Integer, ?> fixRecordTable = new HashMap<Integer, Object>();
	int loadedCount = 0;
	HashMap<Integer, PieceRequest> pieceTableT;
	ArrayList ranList;
	Thread advThread;
	/**
	 * Pieces that have timed out at least once; fixComplete removes a piece when it finally
	 * succeeds.
	 */
	HashSet<Integer> timeOutTable = new HashSet<Integer>();
	HashSet removeTable = new HashSet();
	/**
	 * Block number mapped to the BlockDetail built on that block's latest dispatch; the statistics
	 * thread prints it.
	 */
	HashMap downloadedBlockTable = new HashMap();
	HttpSourceList sl;
	/**
	 * Sizes of the non-urgent and urgent dispatch lists from the latest scheduling pass.
	 */
	int newLoadPieceSum1 = 0;
	int newLoadPieceSum2 = 0;

	/**
	 * The tables are assigned before mainThread starts because run() iterates them immediately,
	 * and the piece temp group is created first because the loop queries it.
	 */
	HttpProcessorGroup(Mdb mdb) {
		ranList = new ArrayList();
		hpg = this;
		groupId = RandomNum.randomInt();
		Config.pieceTempGroupMange.creatPieceTempGroup(mdb);
		ctg = Config.pieceTempGroupMange.getPieceTempGroup(mdb);
		ctg.start(this);
		this.mdb = mdb;
		this.httpProcessorTable = new HashMap<Integer, HttpProcessor>();
		this.sourceNodeTable = new HashMap<SourceNodeIdent, SourceNode>();
		this.dbNodeTable = new HashMap<DBNodeIdent, DBNode>();
		this.pieceRequestTable = new HashMap<Integer, PieceRequest>();
		this.mainThread = new Thread(this);
		this.mainThread.start();
		this.dbNodeListSynThread = new DBGroupSynCastThread(this);
		this.dbNodeListSynThread.startSyn();
		this.searchThread = new SoureSearchThread(this);
		this.searchThread.startSearch();
		String url = "http://sourcedb-host.example/sourcedb/" + mdb.toString() + "/mapList.txt";
		// The source list is loaded only when HTTP simulation is enabled, and loadList reads sl
		// only under the same flag.
		if (Config.closeHttpSim == false) {
			sl = new HttpSourceList(mdb, url);
			sl.loadNow();
		}
		// Prints counters once per second and exits only when interrupted, which stopTimmer does
		// at shutdown.
		statistThread = new Thread() {
			public void run() {
				String tstr = "";
				// Each thread registers a ThreadCounter under its own key in
				// Config.ThreadStrTable, increments it on start and decrements it on exit.
				if (Config.ThreadStrTable.containsKey(tstr) == false) {
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
				tc.conut++;

				while (true) {
					System.out.println("Http连接数 " + httpProcessorTable.size() + " "
							+ "分片请求数 " + fixRequestSum + " "
							+ "下载 " + Config.downloadDataSum / 1024 + "K "
							+ "输出 " + Config.outputDataSum / 1024 + "K "
							+ "有效 " + (int) ((100f * Config.outputDataSum) / Config.downloadDataSum) + "% "
							+ "成功 " + fixSucceeSum + " "
							+ "重发 " + fixReSendSum + " "
							+ "超时 " + fixTimeoutSum + " "
							+ "超出 " + fixStopExceedSum + " "
							+ "加载 " + loaddingieceSum + " "
							+ "队列 " + pieceRequestTable.size() + " "
							+ "准备加载 " + newLoadPieceSum1 + ":" + newLoadPieceSum2 + " "
							+ "空闲 " + availNewLoadPieceSum + " "
							+ "搜索出节点 " + sourceNodeTable.size() + " "
							+ "连接上节点 " + connectedSum + "\t");
					// Prints one block:sourceCount pair for each block recorded by loadList.
					Iterator blockIt = downloadedBlockTable.keySet().iterator();
					while (blockIt.hasNext()) {
						int blockNum = (Integer) blockIt.next();
						BlockDetail bd = (BlockDetail) downloadedBlockTable.get(blockNum);
						System.out.print(blockNum + ":" + bd.getSourceNodeSum() + " ");
					}
					System.out.println("");

					Iterator<SourceNodeIdent> sniIt = sourceNodeTable.keySet().iterator();

					while (sniIt.hasNext()) {
						SourceNodeIdent sni = sniIt.next();

						SourceNode sn = Config.sourceNodeMange.getSourceNode(sni);
						if (sn != null) {
							if (sn.isConnected()) {

								System.out.println("sourceNode " + sn.outIp + " " + sn.tcpPool.getTCPTranseSum() + " "
										+ sn.pieceWin);
							}
						}
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						tc.conut--;
						return;
					}
				}
			}
		};
		statistThread.start();

		// Idle watchdog: it ticks once a second and tears the group down after the table has
		// stayed empty for longer than the configured delay.
		this.stopTimmer = new Thread() {
			public void run() {
				String tstr = "et3hrthr34";
				if (Config.ThreadStrTable.containsKey(tstr) == false) {
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
				tc.conut++;

				System.out.println("启动stopTimmer");
				while (run) {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {

						e1.printStackTrace();
					}

					if (httpProcessorTable.size() == 0) {
						timmerCount++;

					} else {
						timmerCount = 0;
					}

					// The delay in ms is divided down to seconds; with a delay of 30000 the check
					// needs timmerCount 31, so 31 empty ticks in a row.
					if (timmerCount > Config.httpProcessorGroupCloseDelay / 1000) {

						run = false;
						// The interrupt breaks the main thread out of its 200 ms sleep, so it
						// exits without waiting for another pass.
						mainThread.interrupt();
						dbNodeListSynThread.stopSyn();
						searchThread.stopSearch();
						Config.pieceTempGroupMange.removePieceTempGroup(mdb);
						Config.httpProcessorMange.removeHttpProcessorGroup(mdb);
						ctg.stop();

						statistThread.interrupt();

						// Locks the group so the main loop cannot be iterating pieceRequestTable
						// while fixing requests are stopped.
						synchronized (hpg) {
							Iterator<Integer> it = pieceRequestTable.keySet().iterator();
							while (it.hasNext()) {
								int pieceNum = it.next();

								PieceRequest p = pieceRequestTable.get(pieceNum);
								if (p.getFixState() == PieceRequest.FixState_FixIng) {
									p.stopFix(false, false);
								}

							}
						}

					}
				}
				System.out.println("中止stopTimmer");

				tc.conut--;
			}
		};
		this.stopTimmer.start();

		// Shows an advert as soon as ranList has an entry, then again every Config.advInterval ms,
		// checking once per second.
		this.advThread = new Thread() {

			public void run() {
				long lastShowAdvTime = 0;
				boolean hasAdv = false;
				while (run) {
					if (ranList.size() > 0) {
						if (hasAdv == false) {
							AdvWin.showAdv(chooseAdv());
							lastShowAdvTime = System.currentTimeMillis();
							hasAdv = true;
						} else {

							if (System.currentTimeMillis() - lastShowAdvTime > Config.advInterval) {
								AdvWin.showAdv(chooseAdv());
								lastShowAdvTime = System.currentTimeMillis();
							}

						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Picks a uniformly random entry; because a node appears once per completed piece, the
			// choice is weighted by its deliveries.
			String chooseAdv() {
				int index = RandomNum.randomInt(ranList.size());
				SourceNode sn = (SourceNode) ranList.get(index);
				return sn.adv;
			}
		};
		advThread.start();

	}

	/**
	 * Both counts round up and are at least 1; for 1,200,000 bytes blockSum is 3 (2 full blocks
	 * plus 151424 bytes) and pieceSum is 147 (146 full pieces plus 3968 bytes).
	 */
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
		blockSum = (int) (fileLength / 524288L);
		if (fileLength % 524288L != 0) {
			blockSum++;
		}
		if (blockSum == 0) {
			blockSum = 1;
		}

		pieceSum = (int) (fileLength / 8192L);
		if (fileLength % 8192L != 0) {
			pieceSum++;
		}
		if (pieceSum == 0) {
			pieceSum = 1;
		}

	}

	public void run() {
		String tstr = "j56uytjghjfgj";
		if (Config.ThreadStrTable.containsKey(tstr) == false) {
			ThreadCounter tc = new ThreadCounter();
			Config.ThreadStrTable.put(tstr, tc);
		}
		ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
		tc.conut++;

		System.out.println("启动HttpProcessorGroup主线程");
		while (run) {

			// Both counters are rebuilt on every pass, so the statistics always show the latest
			// pass.
			loaddingieceSum = 0;
			availNewLoadPieceSum = 0;

			// The whole pass holds the group lock, so the synchronized methods creatHttpProcessor,
			// removeHttpProcessor, fixComplete and tryKick wait until it ends.
			synchronized (hpg) {
				// 1.唤醒所需分片已到达的HttpProcessor
				Iterator<Integer> processorIt = httpProcessorTable.keySet().iterator();
				while (processorIt.hasNext()) {
					int processorId = processorIt.next();
					HttpProcessor hp = httpProcessorTable.get(processorId);
					if (hp.waitPiece == true) {

						int pieceOffset = hp.pieceOffset;
						// The non-short-circuit | checks both stores; one hit is enough to wake
						// the processor.
						if (Config.cacheFileMange.containsPiece(mdb, pieceOffset)
								| Config.pieceTempGroupMange.containsPiece(mdb, pieceOffset)) {
							hp.writeNotify();
						}
					}
				}

				// 2.遍历HttpProcessor收集需要的分片
				ArrayList startOffsetList = new ArrayList();
				processorIt = httpProcessorTable.keySet().iterator();
				while (processorIt.hasNext()) {
					int processorId = processorIt.next();
					HttpProcessor hp = httpProcessorTable.get(processorId);

					int s = hp.pieceOffset;

					startOffsetList.add(hp.pieceOffset);

					// 2.1.增量分片队列
					{
						// Covers the processor's whole block, so blockOffset 2 covers pieces
						// 128..191; the loop stops at the first missing piece past pieceSum.
						int blockOffset = hp.blockOffset;
						int start = blockOffset * 64;
						int end = start + 64 - 1;
						for (int i = start; i <= end; i++) {
							if ((Config.cacheFileMange.containsPiece(mdb, i) == false)
									& (Config.pieceTempGroupMange.containsPiece(mdb, i) == false)) {

								if (i >= pieceSum) {
									break;
								}

								if (pieceRequestTable.containsKey(i) == false) {

									PieceRequest p = new PieceRequest(this, mdb, blockOffset, i, getPieceLength(
											fileLength, i));
									pieceRequestTable.put(i, p);
								}

							}
						}
					}

					// Preload window from the processor's current piece forward for at most
					// Config.maxPreLoadPiece pieces, clamped to the file end, with the block
					// computed as s / 64.
					for (int i = 0; (i < Config.maxPreLoadPiece) & run & s < pieceSum; i++, s++) {
						if ((Config.cacheFileMange.containsPiece(mdb, s) == false)
								& (Config.pieceTempGroupMange.containsPiece(mdb, s) == false)) {

							if (pieceRequestTable.containsKey(s) == false) {

								PieceRequest p = new PieceRequest(this, mdb, s / 64, s, getPieceLength(
										fileLength, s));
								pieceRequestTable.put(s, p);
							}

						}
					}

				}

				// 4.移除已完成的分片请求
				pieceTableT = (HashMap<Integer, PieceRequest>) pieceRequestTable.clone();

				// Iterates a clone so that removing completed entries from pieceRequestTable does
				// not invalidate the iterator being used.
				Iterator<Integer> it = pieceTableT.keySet().iterator();
				while (it.hasNext() & run) {
					int pieceNum = it.next();

					PieceRequest p = pieceRequestTable.get(pieceNum);
					if (p == null) {
						continue;
					}
					int state = p.getFixState();
					if (state == PieceRequest.FixState_FixComplete) {
						pieceRequestTable.remove(pieceNum);
					}

				}

				ArrayList<Integer> pieceList = new ArrayList<Integer>();
				ArrayList<Integer> pieceList1 = new ArrayList<Integer>();

				Iterator<Integer> requestIt = pieceRequestTable.keySet().iterator();
				while (requestIt.hasNext() & run) {
					int pieceNum = requestIt.next();
					PieceRequest p = pieceRequestTable.get(pieceNum);

					int state = p.getFixState();

					// A piece is urgent when it lies in [startOffset, startOffset +
					// maxPreLoadPiece) for any processor; urgent pieces go to pieceList1.
					boolean b = false;
					for (int i = 0; i < startOffsetList.size(); i++) {
						int startOffset = (Integer) startOffsetList.get(i);
						if (((pieceNum - startOffset) >= 0) & ((pieceNum - startOffset) < Config.maxPreLoadPiece)) {
							b = true;
						}
					}

					// state was read before stopFix, so a timed-out piece is not matched again by
					// the FixStop check below and is queued only once.
					if ((p.getFixState() == PieceRequest.FixState_FixIng) && (p.getFixTime() > Config.loadPieceTimeOut)) {
						timeOutTable.add(pieceNum);
						p.stopFix(true, false);
						fixTimeoutSum++;
						if (b) {
							pieceList1.add(pieceNum);
						} else {
							pieceList.add(pieceNum);
						}

					}
					if (state == PieceRequest.FixState_FixStop) {
						if (b) {
							pieceList1.add(pieceNum);
						} else {
							pieceList.add(pieceNum);
						}

					}
					// Uses the state read before any timeout, so requests stopped just above still
					// count as loading in this pass.
					if (state == PieceRequest.FixState_FixIng) {
						loaddingieceSum++;
					}

				}
				// Caps new dispatches: with maxLoadingPiece 20 and 15 loading, at most 5 go out; a
				// negative value lets loadList dispatch nothing.
				availNewLoadPieceSum = Config.maxLoadingPiece - loaddingieceSum;
				// 对待请求分片 按先后顺序排序

				Comparator<Object> comp = new Comparator<Object>() {

					@Override
					public int compare(Object o1, Object o2) {
						// Ascending piece order makes earlier parts of the file go out first
						// within each list.
						int n1 = (Integer) o1;
						int n2 = (Integer) o2;
						if (n1 > n2) {
							return 1;
						} else if (n1 < n2) {
							return -1;
						} else {
							return 0;
						}
					}

				};

				newLoadPieceSum1 = pieceList.size();
				newLoadPieceSum2 = pieceList1.size();

				Collections.sort(pieceList, comp);
				Collections.sort(pieceList1, comp);
				loadedCount = 0;


				// Urgent pieces run first and use up the shared loadedCount budget before
				// non-urgent ones get any share.
				loadList(pieceList1, true);
				loadList(pieceList, false);

			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				break;
			}
		}
		// Clearing ranList makes fixComplete's null check skip the advert list after the loop has
		// ended.
		ranList = null;
		System.out.println("中止HttpProcessorGroup主线程");
		tc.conut--;
	}

	/**
	 * For each candidate piece within the budget, loadList gathers the nodes that hold its block,
	 * records their count, then hands the piece to an HTTP block download or to a random available
	 * node, and finally tops up connections and searches.
	 */
	void loadList(ArrayList pieceList, boolean urgent) {
		for (int i = 0; (i < pieceList.size()) & run & (loadedCount < availNewLoadPieceSum); i++) {

			int pieceNum = (Integer) pieceList.get(i);

			PieceRequest p = pieceRequestTable.get(pieceNum);

			int blockNum = pieceNum / 64;

			BlockDetail bd = new BlockDetail();

			Iterator<SourceNodeIdent> sniIt = sourceNodeTable.keySet().iterator();
			// Reset for every piece, so connectedSum and the statistics reflect the piece
			// processed last.
			connectedSum = 0;
			ArrayList<SourceNode> list = new ArrayList<SourceNode>();
			HashSet seen = new HashSet();
			while (sniIt.hasNext()) {
				SourceNodeIdent sni = sniIt.next();
				SourceNode sn = Config.sourceNodeMange.getSourceNode(sni);
				if (sn != null) {

					if ((sn.containsBlock(mdb, blockNum)) == true) {

						if (sn.isConnecting() | sn.isConnected()) {
							connectedSum++;
						}

						// seen keeps a node from being listed twice, and fixAvail filters out
						// nodes that cannot take a request for this block now.
						if ((seen.contains(sn) == false) & sn.fixAvail(mdb, blockNum)) {
							seen.add(sn);
							list.add(sn);
						}

					}
				}
			}
			bd.setSourceNodeSum(connectedSum);
			downloadedBlockTable.put(blockNum, bd);

			// HttpSim
			if (Config.closeHttpSim == false) {
				// The HTTP path is used only when fewer than 20 nodes are connecting or connected,
				// the block is neither downloading nor downloaded, and a URL exists for its hash;
				// continue then skips the peer dispatch and the connection top-up without spending
				// budget.
				if(connectedSum < 20)
				if ((SimDownloadMange.isDownloading(mdb, blockNum) == false)
						& (SimDownloadMange.isDownloaded(mdb, blockNum) == false)) {
					PieceTempGroup tg = Config.pieceTempGroupMange.getPieceTempGroup(mdb);
					FileChecker checker = tg.getFileChecker();
					if (checker != null) {
						String mds = checker.getBlockMds(blockNum);
						String url = sl.getRandomSource(mds);

						if(url!=null)if (SimDownloadMange.isDownloading(mdb, blockNum) == false) {
							System.out.println("下载HttpSim  " + blockNum + " " + url);
							SimDownloadMange.download(mdb, blockNum, url, checker.getBlockMds(blockNum));
							continue;
						}
					}
				}
			}

			// 发送分片请求
			if (list.size() > 0) {
				int index = RandomNum.randomInt(list.size());
				SourceNode sn = list.get(index);
				// fixAvail is checked again just before the request is sent.
				if (sn != null && sn.fixAvail(mdb, blockNum)) {
					if (Config.testSpeed) {
						try {
							testSpeed(sn.getConnection());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The node's TCP connection is checked before p.fix hands it the piece.
					sn.checkTCPConnect();

					p.fix(sn);

					loadedCount++;
					fixRequestSum++;
					// Repeat dispatches of a piece count as resends; every dispatch then marks the
					// piece in fixRecordTable.
					if (fixRecordTable.containsKey(pieceNum)) {
						fixReSendSum++;
						boolean b = (Config.cacheFileMange.containsPiece(mdb, pieceNum) | Config.pieceTempGroupMange
								.containsPiece(mdb, pieceNum));
						b = timeOutTable.contains(pieceNum);

					}
					fixRecordTable.put(pieceNum, null);
				}
			}

			sniIt = sourceNodeTable.keySet().iterator();
			// Tops up connections to nodes holding the block: with maxAvailSourceNode 5 and 3
			// connected, up to 2 more are opened, and a search is started only while the block is
			// short of nodes.
			int needConnectSum = Config.maxAvailSourceNode - connectedSum;
			if (needConnectSum > 0) {
				int n = 0;
				while ((sniIt.hasNext() & n < needConnectSum)) {

					SourceNodeIdent sni = sniIt.next();
					SourceNode sn = Config.sourceNodeMange.getSourceNode(sni);
					if (sn != null) {
						if ((sn.containsBlock(mdb, blockNum)) && sn.connectAvail()) {

							System.out.println("连接节点");
							sn.connect();
							n++;

						}

					}
				}

				// 搜索更多的 资源节点
				if (searchThread.searchAvail(blockNum)) {

					searchThread.searchNow(blockNum);
				}
			}

		}
	}

	/**
	 * Returns the live table, not a copy, unlike getDBGroupMember.
	 */
	public synchronized HashMap<SourceNodeIdent, SourceNode> getSourceNodeTable() {
		return sourceNodeTable;
	}

	synchronized HttpProcessor creatHttpProcessor(boolean playMode, Socket socket, Mdb mdb, OutputStream dos,
			InputStream dis, long offset, long length) {
		int processorId = RandomNum.randomInt();
		// Registered under the group lock, so the next main-loop pass sees this processor's
		// offsets.
		HttpProcessor hp = new HttpProcessor(this, processorId, playMode, socket, mdb, dos, dis, offset, length);
		httpProcessorTable.put(processorId, hp);


		return hp;
	}

	synchronized void removeHttpProcessor(int processorId) {

		httpProcessorTable.remove(processorId);
	}

	public HashMap<DBNodeIdent, DBNode> getDBGroupMember() {
		// A shallow clone: callers get a separate map that shares the DBNode entries.
		return (HashMap<DBNodeIdent, DBNode>) dbNodeTable.clone();
	}

	public int getDBGroupMemberSum() {
		return dbNodeTable.size();
	}

	public void addDBGroupMember(DBNodeIdent dbi, DBNode db) {
		dbNodeTable.put(dbi, db);
	}

	public void setDBGroupMember(HashMap<DBNodeIdent, DBNode> DBGroupMemberTable) {
		// Replaces the table reference outright instead of merging entries into it.
		this.dbNodeTable = DBGroupMemberTable;
	}

	public boolean containsSourceNode(SourceNodeIdent sni) {
		return sourceNodeTable.containsKey(sni);
	}

	public synchronized void addSourceNode(SourceNodeIdent sni) {
		// Only the presence of the key matters; loadList resolves the node through
		// Config.sourceNodeMange.
		sourceNodeTable.put(sni, null);

	}

	/**
	 * Called when a request completes; it counts the success, feeds ranList and clears the piece's
	 * timeout mark.
	 */
	synchronized void fixComplete(PieceRequest p) {
		fixSucceeSum++;

		String adv = p.sn.adv;

		if (adv.startsWith("http://"))
			if(ranList!=null)
			ranList.add(p.sn);

		timeOutTable.remove(p.pieceNum);

	}

	/**
	 * Opens a tunnel, sends TestSpeedCOM1 and, on a TestSpeedCOM2 reply, reads in 10 KB chunks and
	 * prints the KB received each second; the read loop ends only when an exception reaches the
	 * catch, which closes the tunnel.
	 */
	void testSpeed(ConnectionUDP conn) throws Exception {
		TunnelUDP tun = null;

		try {
			TestSpeedCOM1 speedCommand = new TestSpeedCOM1();

			tun = conn.creatTunnel(false);

			TunnelOutputStream tos = tun.getTunnelOutputStream();

			tos.writeCommand(speedCommand);

			TunnelInputStream tis = tun.getTunnelInputStream();

			byte[] commandByte = tis.readCommand();

			int commandType = Command.checkCommandType(commandByte);

			if (commandType == CommandType.command_TestSpeedCOM2) {
				byte[] data = new byte[1024 * 10];
				int length = 0;
				int sum = 0;
				long secondStart = System.currentTimeMillis();
				while (true) {
					length = tis.read(data, 0, data.length);
					sum += length;
					if (System.currentTimeMillis() - secondStart > 1000) {
						System.out.println("下载速度: " + sum / 1024 + "KB");
						sum = 0;
						secondStart = System.currentTimeMillis();
					}
				}

			}

			tun.close();

		} catch (Exception e) {

			if (tun != null) {
				try {
					tun.close();
				} catch (ConnectException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	int getPieceLength(long fileLength, int pieceNum) {
		int pieceLength = 0;
		// A single-piece file is one piece of the full file length; otherwise only the last piece
		// is short, so for 1,200,000 bytes piece 146 is 3968, and an exact multiple gives 8192.
		if (pieceSum == 1) {
			pieceLength = (int) fileLength;
		} else {
			if (pieceNum == pieceSum - 1) {
				pieceLength = (int) (fileLength % 8192L);
				if (pieceLength == 0) {
					pieceLength = 8192;
				}
			} else {
				pieceLength = 8192;
			}
		}
		return pieceLength;
	}

	/**
	 * Kicks only the first fixing request in HashMap iteration order, which is not necessarily the
	 * lowest piece index.
	 */
	public synchronized void tryKick(SourceNode sn) {
		Iterator<Integer> it = pieceRequestTable.keySet().iterator();
		while (it.hasNext() & run) {
			int pieceNum = it.next();

			PieceRequest p = pieceRequestTable.get(pieceNum);
			// 只踢第一个正在加载的分片
			if (p.getFixState() == PieceRequest.FixState_FixIng) {
				p.tryKick(sn);
				return;
			}
		}
	}

}
