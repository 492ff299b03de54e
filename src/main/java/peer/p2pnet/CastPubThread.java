/*
 * Delivers one cache-add announcement to a set of CAST nodes over UDP and tracks which of them
 * acknowledged it. The constructor copies the member table into unCastTable, opens one socket and
 * starts two threads that share it. t2 sends a CastAddMessage to every still-unacknowledged node,
 * in up to five rounds five seconds apart. t1 reads CastAddMessage2 replies carrying this session
 * id and removes each replying node. Whichever thread finishes first closes the socket, clears run
 * and interrupts the other, and if no reply arrived at all, runFail tells the registered listener
 * once.
 */
package peer.p2pnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;

import peer.Config;
import peer.ThreadCounter;
import peer.dstdb.message.CastAddMessage;
import peer.dstdb.message.CastAddMessage2;
import peer.share.CacheFileInfo;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;
import peer.tools.Pmd52f;

/**
 * 组播发送线程，CAST节点组成员管理实现。
 * ——A同时需要解析返回应答。
 * ——B只发送同步组播增加消息。
 *
 */

public class CastPubThread
{
	DatagramSocket ds;
	Thread t1;
	Thread t2;
	boolean run = true;
	/**
	 * Nodes not yet acknowledged; it starts as a shallow copy of castMember, so removals never
	 * touch the caller's table.
	 */
	HashMap<DBNodeIdent, DBNode> unCastTable = new HashMap<DBNodeIdent, DBNode>();
	CacheFileInfo bi = null;
	Mdb mdb;
	HashMap<DBNodeIdent, DBNode> castMember;
	int sourceSessionId;
	CastPubThread cat;
	CastActionListenner ca = null;
	/**
	 * Set by t1 on the first matching reply; it stays false only if no node answered.
	 */
	boolean hasCast = false;
	/**
	 * Guards runFail so the listener fires at most once, even though both threads reach the
	 * failure check.
	 */
	boolean hasRunFail = false;

	public CastPubThread(Mdb mdb, HashMap<DBNodeIdent, DBNode> castMember, CacheFileInfo bi)
	{
		this.mdb = mdb;
		Config.sourceSessionIdMange.checkSessionId(mdb);
		// Replies whose source session id differs from this value are ignored by t1.
		sourceSessionId = Config.sourceSessionIdMange.getSessionId(mdb);
		this.castMember = castMember;
		unCastTable = (HashMap<DBNodeIdent, DBNode>) castMember.clone();
		this.bi = bi;
		cat = this;
		try
		{
			ds = new DatagramSocket();
		} catch (SocketException e)
		{
			e.printStackTrace();
		}

		t1 = new Thread()
		{
			public void run()
			{
				// The literal is only a key for a shared ThreadCounter, incremented when the
				// thread starts and decremented when it ends.
				String tstr = "terterterterterter";
				if (!Config.ThreadStrTable.containsKey(tstr))
				{
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
				tc.conut++;

				byte[] data = new byte[1024];
				DatagramPacket dp = new DatagramPacket(data, data.length);
				// No receive timeout is set on ds, so this loop wakes only on a packet or when t2
				// closes the socket, which makes receive throw and leaves through the break.
				while (unCastTable.size() != 0 & run)
				{
					try
					{
						ds.receive(dp);
					} catch (IOException e)
					{
						break;
					}
					if (MessageCheck.checkSType(dp) == MessageType.sType_DB_CastAddMessage2)
					{
						CastAddMessage2 cfm2 = new CastAddMessage2(dp);
						if (cfm2.getSourceSessionId() == sourceSessionId)
						{
							// The ack is matched by the sender's address and port, so it clears an
							// entry only if the node replies from the same ip and port recorded in
							// castMember.
							DBNodeIdent dbi = new DBNodeIdent(dp.getAddress(), dp.getPort());
							hasCast = true;
							synchronized (cat)
							{
								unCastTable.remove(dbi);
							}
						}
					}
				}
				ds.close();
				run = false;
				t2.interrupt();

				if (!hasCast & !hasRunFail)
				{
					runFail();
				}

				// The success count is members minus still-pending: 3 members with 2 replies logs
				// 3 and 成功2.
				Config.printlnDB("添加" + Pmd52f.byteArrayToHexString(mdb.md) + " " + castMember.size() + "个CAST对象" + "成功"
						+ (castMember.size() - unCastTable.size()) + "个");
				tc.conut--;
			}
		};

		t2 = new Thread()
		{
			public void run()
			{
				String tstr = "464464464464464";
				if (!Config.ThreadStrTable.containsKey(tstr))
				{
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
				tc.conut++;

				for (int i = 0; i < 5; i++)
				{
					// Iterates a snapshot because t1 may remove entries while sending; an empty
					// snapshot ends the rounds early.
					HashMap<DBNodeIdent, DBNode> unCastTable2 = (HashMap<DBNodeIdent, DBNode>) unCastTable.clone();
					if (unCastTable2.size() == 0)
					{
						break;
					}
					Iterator<DBNodeIdent> it = unCastTable2.keySet().iterator();
					synchronized (cat)
					{
						while (it.hasNext() & run)
						{
							DBNodeIdent dbi = it.next();
							DBNode dbn = castMember.get(dbi);
							CastAddMessage cfm = new CastAddMessage(mdb.md, sourceSessionId, bi);
							cfm.setDstAddress(dbn.getIp());
							cfm.setDstPort(dbn.getPort());
							try
							{
								ds.send(cfm.getDatagramPacket());
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
					try
					{
						// Five rounds, each followed by a 5 s pause, give nodes about 25 s to
						// answer before t2 gives up.
						Thread.sleep(5000);
					} catch (InterruptedException e)
					{
					}
				}
				ds.close();
				run = false;
				t1.interrupt();

				if (!hasCast & !hasRunFail)
				{
					runFail();
				}
				tc.conut--;
			}
		};
		t1.start();
		t2.start();
	}

	void runFail()
	{
		if(!hasRunFail)
		{
			hasRunFail = true;
			if (ca != null)
			{
				ca.castFail();
			}
		}
	}

	/**
	 * Clears run and interrupts both threads; t2's pending sleep ends early and its send loop
	 * stops at the next check.
	 */
	public void stopCast()
	{
		run = false;
		t1.interrupt();
		t2.interrupt();
	}

	/**
	 * With no listener set, a cast that gets no reply only produces the log line.
	 */
	void addCastActionListenner(CastActionListenner ca)
	{
		this.ca = ca;
	}
}
