/*
 * Keeps this peer's copy of an mdb's database-node group in step with a central server and pushes
 * new cache additions to that group. Its loop sends DBSynMessage1 with the last event offset to
 * Config.getCIP() and applies the reply. DBSynMessage2 brings joined and quit nodes as a delta,
 * DBSynMessage3 a full member table, and DBSynMessage4 empties the table. After a delta it checks
 * castAvail and, if allowed, replaces the running CastPubThread through castNow. The loop runs on
 * mainThread, started by startSyn, until stopSyn.
 */
package peer.p2pnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import peer.Config;
import peer.ThreadCounter;
import peer.httpoutput.HttpProcessorGroup;
import peer.p2pnet.message.DBSynMessage1;
import peer.p2pnet.message.DBSynMessage2;
import peer.p2pnet.message.DBSynMessage3;
import peer.share.CacheFileInfo;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;

/**
 * 同步组播发送线程。
 * ——同步数据库节点组成员，有新增缓存信息时向组成员组播。
 *
 */

public class DBGroupSynCastThread extends Thread
{
	boolean run = true;
	/**
	 * Offset of the last applied group event; it is sent in each request and overwritten by each
	 * Syn2 or Syn3 reply.
	 */
	int eventOffset = 0;
	Mdb mdb;
	HttpProcessorGroup hpg;
	Thread mainThread;
	DatagramSocket ds = null;
	long lastCastTime = 0;
	CastPubThread cat;
	/**
	 * Minimum gap in ms between casts, recomputed from group size by calCastInterval.
	 */
	int castInterval = Config.castIntervalMin;
	boolean end = false;

	public DBGroupSynCastThread(HttpProcessorGroup hpg)
	{
		this.hpg = hpg;
		mdb = hpg.mdb;
		lastCastTime = System.currentTimeMillis();
		// The object itself is never started as a Thread; startSyn starts this wrapper, which runs
		// the same run method.
		mainThread = new Thread(this);
	}

	public void startSyn()
	{
		mainThread.start();
	}

	/**
	 * Stops any previous cast before starting one for the current group, then resets lastCastTime
	 * so the next cast waits a full interval.
	 */
	void castNow()
	{
		CacheFileInfo cfi = Config.cacheFileMange.getCancheFileInfo(mdb);
		if (cat != null)
		{
			cat.stopCast();
		}
		cat = new CastPubThread(mdb, hpg.getDBGroupMember(), cfi);
		cfi.cleanNew();
		lastCastTime = System.currentTimeMillis();
	}

	boolean castAvail()
	{
		calCastInterval();
		boolean b = false;
		CacheFileInfo cfi = Config.cacheFileMange.getCancheFileInfo(mdb);
		if (cfi != null)
		{
			if (cfi.haveNewAdd())
			{
				// A cast needs pending additions and either an elapsed interval or end set; with
				// 15 members the interval is 120000 ms, so additions 90 s after the last cast wait
				// for a later reply.
				if (System.currentTimeMillis() - lastCastTime > castInterval | end)
				{
					b = true;
				}
			}
		}
		return b;
	}

	/**
	 * Larger groups get longer gaps: up to 5 members use Config.castIntervalMin, then 60 s, 120 s,
	 * 180 s and 240 s for up to 10, 20, 40 and 80 members, and 300 s beyond that.
	 */
	void calCastInterval()
	{
		int n = hpg.getDBGroupMemberSum();
		if (n <= 5)
		{
			castInterval = Config.castIntervalMin;
		}
		else if (n <= 10)
		{
			castInterval = 60000;
		}
		else if (n <= 20)
		{
			castInterval = 120000;
		}
		else if (n <= 40)
		{
			castInterval = 180000;
		}
		else if (n <= 80)
		{
			castInterval = 240000;
		}
		else
		{
			castInterval = 300000;
		}

	}

	@Override
	public void run()
	{
		String tstr = "g567867iyuk";
		if (!Config.ThreadStrTable.containsKey(tstr))
		{
			ThreadCounter tc = new ThreadCounter();
			Config.ThreadStrTable.put(tstr, tc);
		}
		ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
		tc.conut++;

		System.out.println("启动DBNodeListSynThread");

		try
		{
			ds = new DatagramSocket();
			// The 3 s timeout keeps receive from blocking forever when the server does not answer.
			ds.setSoTimeout(3000);
		} catch (SocketException e1)
		{
			e1.printStackTrace();
		}
		while (run)
		{
			if (end)
			{
				run = false;
			}
			byte[] data = new byte[1024];
			DatagramPacket dp = new DatagramPacket(data, data.length);

			DBSynMessage1 syn1 = new DBSynMessage1(mdb, eventOffset);
			syn1.setDstAddress(Config.getCIP());
			syn1.setDstPort(Config.cPort);

			try
			{
				ds.send(syn1.getDatagramPacket());
				ds.receive(dp);
			}
			catch (IOException e1)
			{
				// On a timeout or send error the request is resent at once, skipping the
				// synInterval sleep.
				continue;
			}

			int ver = MessageCheck.checkVer(dp);
			int sType = MessageCheck.checkSType(dp);

			if (ver == Config.ver)
			{
				if (sType == MessageType.sType_DBSynMessage2)
				{
					DBSynMessage2 syn2 = null;
					try
					{
						syn2 = new DBSynMessage2(dp);
					} catch (UnknownHostException e)
					{
						e.printStackTrace();
						continue;
					}
					eventOffset = syn2.getEventOffset();

					DBNodeIdent[] joinDBNode = syn2.getJoinDBNode();
					DBNodeIdent[] quitDBNode = syn2.getQuitDBNode();
					for (int i = 0; i < joinDBNode.length; i++)
					{
						DBNode n = new DBNode(hpg.mdb, joinDBNode[i].ip, joinDBNode[i].port);
						hpg.addDBGroupMember(joinDBNode[i], n);
						System.out.println("添加数据库节点 " + n.getPort());
					}
					for (int i = 0; i < quitDBNode.length; i++)
					{
						DBNode n = new DBNode(hpg.mdb, quitDBNode[i].ip, quitDBNode[i].port);
						// Quit nodes are removed straight from dbNodeTable; the DBNode built above
						// serves only the log line.
						hpg.dbNodeTable.remove(quitDBNode[i]);
						System.out.println("移除数据库节点 " + n.getPort());
					}
					if (castAvail())
					{
						castNow();
					}
				}
				else if (sType == MessageType.sType_DBSynMessage3)
				{
					DBSynMessage3 syn3 = new DBSynMessage3(mdb, dp);
					eventOffset = syn3.getEventOffset();
					HashMap<DBNodeIdent, DBNode> DBGroupMemberTable = syn3.getDBMemberTable();
					// A full table replaces the current group wholesale.
					hpg.setDBGroupMember(DBGroupMemberTable);
				}
				else if (sType == MessageType.sType_DBSynMessage4)
				{
					if (hpg.dbNodeTable.size() != 0)
					{
						// A new map is swapped in rather than the old one cleared, so any holder
						// of the old map keeps its contents.
						hpg.dbNodeTable = new HashMap<DBNodeIdent, DBNode>();
					}
				}
			}
			try
			{
				Thread.sleep(Config.synInterval);
			} catch (InterruptedException e)
			{
			}
		}
		ds.close();
		System.out.println("中止DBNodeListSynThread");
		tc.conut--;
	}

	public void stopSyn()
	{
		// Clears run so the loop exits after its current pass, including its sleep, and then
		// closes the socket.
		run = false;
		end = true;
	}
}
