/*
 * Sends a removal for one mdb to each CAST member over UDP and counts which ones confirm it. The
 * member table is copied into unCastTable. t2 resends a CastRemoveMessage to every unconfirmed
 * node in up to five rounds five seconds apart. t1 removes each node whose CastRemoveMessage2
 * reply carries the given session id. The first thread to finish closes the shared socket, clears
 * run and interrupts the other, and t1 logs how many nodes never confirmed.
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
import peer.dstdb.message.CastRemoveMessage;
import peer.dstdb.message.CastRemoveMessage2;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;
import peer.tools.Pmd52f;

/**
 * 组播删除线程，向CAST节点发送删除消息并解析返回应答。
 */
public class CastRemoveThread
{
	DatagramSocket ds;
	Thread t1;
	Thread t2;
	boolean run = true;
	/**
	 * Nodes still owing a removal reply; a shallow copy of castMember.
	 */
	HashMap<DBNodeIdent, DBNode> unCastTable = new HashMap<DBNodeIdent, DBNode>();
	Mdb mdb;
	HashMap<DBNodeIdent, DBNode> castMember;
	int sourceSessionId;
	CastRemoveThread cat;

	/**
	 * sourceSessionId comes from the caller and must equal the id carried in the replies for them
	 * to count.
	 */
	public CastRemoveThread(Mdb mdb, HashMap<DBNodeIdent, DBNode> castMember, int sourceSessionId)
	{
		this.mdb = mdb;
		this.sourceSessionId = sourceSessionId;
		this.castMember = castMember;
		unCastTable = (HashMap<DBNodeIdent, DBNode>) castMember.clone();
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
				String tstr = "v34tygdfg";
				if (!Config.ThreadStrTable.containsKey(tstr))
				{
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
				tc.conut++;

				byte[] data = new byte[1024];
				DatagramPacket dp = new DatagramPacket(data, data.length);
				// Ends once every node has confirmed or run is cleared; after t2 closes the
				// socket, receive fails and the cleared run flag ends the loop.
				while (unCastTable.size() != 0 & run)
				{
					try
					{
						ds.receive(dp);
					} catch (IOException e)
					{
					}
					if (MessageCheck.checkSType(dp) == MessageType.sType_DB_CastRemoveMessage2)
					{
						CastRemoveMessage2 crm2 = new CastRemoveMessage2(dp);
						if (crm2.getSourceSessionId() == sourceSessionId)
						{
							// The match uses the sender's address and port, as in CastPubThread.
							DBNodeIdent dbi = new DBNodeIdent(dp.getAddress(), dp.getPort());
							unCastTable.remove(dbi);
						}
					}
				}
				ds.close();
				run = false;
				t2.interrupt();
				// Logs the unconfirmed count: 4 members with 3 replies logs 4 and 失败1.
				Config.printlnDB("删除" + Pmd52f.byteArrayToHexString(mdb.md) + " " + castMember.size() + "个CAST对象" + "失败"
						+ unCastTable.size() + "个");
				tc.conut--;
			}
		};

		t2 = new Thread()
		{
			public void run()
			{
				String tstr = "mn45y7df";
				if (!Config.ThreadStrTable.containsKey(tstr))
				{
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr, tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
				tc.conut++;

				int tryTimes = 0;
				// tryTimes counts completed rounds, so each node gets at most five sends; the loop
				// ends sooner once t1 has emptied the table and cleared run.
				while (run & tryTimes < 5)
				{
					// A snapshot lets t1 remove entries while this round is sending.
					HashMap<DBNodeIdent, DBNode> unCastTable2 = (HashMap<DBNodeIdent, DBNode>) unCastTable.clone();
					Iterator<DBNodeIdent> it = unCastTable2.keySet().iterator();
					synchronized (cat)
					{
						while (it.hasNext() & run)
						{
							DBNodeIdent dbi = it.next();
							DBNode dbn = castMember.get(dbi);
							CastRemoveMessage cdm = new CastRemoveMessage(sourceSessionId, mdb.md);
							cdm.setDstAddress(dbn.getIp());
							cdm.setDstPort(dbn.getPort());
							try
							{
								ds.send(cdm.getDatagramPacket());
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						tryTimes++;
					}
					try
					{
						Thread.sleep(5000);
					} catch (InterruptedException e)
					{
					}
				}
				ds.close();
				run = false;
				t1.interrupt();
				tc.conut--;
			}
		};
		t1.start();
		t2.start();
	}

	void stopCast()
	{
		run = false;
		t1.interrupt();
		t2.interrupt();
	}
}
