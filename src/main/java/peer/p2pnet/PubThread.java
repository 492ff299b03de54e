/*
 * Publishes one mdb. It asks the server at Config.getCIP() for the cast member table with
 * PubAddMessage, then hands that table to a CastPubThread and registers itself as its failure
 * listener. The request is retried on timeout, on an unexpected reply type, and after a 10 s pause
 * when the table comes back empty, for at most 100 attempts. When a CastPubThread reports that no
 * member answered, castFail reloads the node table locally after 5 s and starts another cast, for
 * at most four such retries.
 */
package peer.p2pnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;

import peer.Config;
import peer.ThreadCounter;
import peer.p2pnet.message.PubAddMessage;
import peer.p2pnet.message.PubAddMessage2;
import peer.share.CacheFileInfo;
import peer.share.ShareFile;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;

/**
 * 发布管理线程
 * ——创建CastPubThread
 *
 */

public class PubThread implements Runnable,CastActionListenner
{
	Thread mainThread;
	CastPubThread ct;
	public boolean run = true;
	CacheFileInfo bi;
	Mdb mdb;
	String name = "";
	int tryTimes = 5;
	CastActionListenner cal;
	/**
	 * Counts castFail calls; calls 1 to 4 start a retry, and the fifth and later calls do nothing.
	 */
	int castFailTimes = 0;
	HashMap<DBNodeIdent, DBNode> dbNodeList;
	ShareFile sf;

	public PubThread(Mdb mdb, CacheFileInfo bi,String name,ShareFile sf)
	{
		cal = this;
		this.bi = bi;
		this.sf = sf;
		this.mdb = mdb;
		this.name = name;
		mainThread = new Thread(this);
		mainThread.start();
	}

	public void stopPub()
	{
		run = false;
		mainThread.interrupt();

		if (ct != null)
		{
			ct.stopCast();
		}

	}

	public void run()
	{
		String tstr = "6hrt457yrt";
		if (!Config.ThreadStrTable.containsKey(tstr))
		{
			ThreadCounter tc = new ThreadCounter();
			Config.ThreadStrTable.put(tstr, tc);
		}
		ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
		tc.conut++;

		PubAddMessage pam = new PubAddMessage(mdb.md, name);
		pam.setSessionId(Config.sessionId);
		pam.setDstAddress(Config.getCIP());
		pam.setDstPort(Config.cPort);
		DatagramSocket ds = null;

		try
		{
			ds = new DatagramSocket();
			ds.setSoTimeout(5000);
		} catch (SocketException e1)
		{
			e1.printStackTrace();
		}
		int tryTimes = 0;
		// The local tryTimes counts every attempt, including empty-table waits; 100 timeouts of 5
		// s each end the loop after about 500 s.
		while (run & tryTimes < 100)
		{
			tryTimes++;
			byte[] data = new byte[1000];
			DatagramPacket dp = new DatagramPacket(data, data.length);
			try
			{
				ds.send(pam.getDatagramPacket());

				ds.receive(dp);
				if(MessageCheck.checkSType(dp)!=MessageType.sType_PubAddMessage2){
					continue;
				}
				PubAddMessage2 pam2 = new PubAddMessage2(dp,mdb);
				dbNodeList = pam2.getCastMemberTable();
				if(dbNodeList.size()==0){
					try
					{
						Thread.sleep(10000);
						continue;
					} catch (InterruptedException e)
					{
						continue;
					}
				}
				ct = new CastPubThread(mdb, dbNodeList, bi);
				ct.addCastActionListenner(this);
				
				break;
			} catch (IOException e1)
			{
				System.out.println("PubAdd超时");
			}

		}
		ds.close();
		tc.conut--;

		// runComplete is called whether or not a cast was started.
		if (sf != null)
		{
			sf.runComplete();
		}
	}

	public void castFail()
	{
		castFailTimes++;
		if (castFailTimes < 5)
		{
			new Thread()
			{
				public void run()
				{
					String tstr = ",567udf3";
					if (!Config.ThreadStrTable.containsKey(tstr))
					{
						ThreadCounter tc = new ThreadCounter();
						Config.ThreadStrTable.put(tstr, tc);
					}
					ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
					tc.conut++;

					try
					{
						Thread.sleep(5000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						return;
					}
					// The retry reloads the member table through Config.loadDBNodeList instead of
					// asking the server again.
					dbNodeList = Config.loadDBNodeList(mdb, false);
					if (dbNodeList != null)
					{
						if (dbNodeList.size() != 0)
						{
							ct = new CastPubThread(mdb, dbNodeList, bi);
							ct.addCastActionListenner(cal);
						}
					}

					tc.conut--;
				}
			}.start();

		}
	}
}
