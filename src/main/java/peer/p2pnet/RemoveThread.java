/*
 * Each instance starts its own thread on construction, which sends a PubDelMessage for the Mdb's
 * md to the configured CIP address and port. It makes up to five attempts and waits up to 5000 ms
 * for a reply on each. A PubDelMessage2 reply supplies a cast member table, and a non-empty table
 * is handed to a new CastRemoveThread. A ThreadCounter stored in Config.ThreadStrTable counts the
 * running instances. stopDelThread clears the run flag and stops any cast thread already started.
 */
package peer.p2pnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;

import peer.Config;
import peer.ThreadCounter;
import peer.p2pnet.message.PubDelMessage;
import peer.p2pnet.message.PubDelMessage2;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;
import peer.tools.Pmd52f;

public class RemoveThread implements Runnable {
	Thread t;
	CastRemoveThread cdt;
	public boolean run = true;
	boolean isQuit = false;
	Mdb mdb;

	public RemoveThread(Mdb mdb, boolean isQuit) {
		this.isQuit = isQuit;
		this.mdb = mdb;
		t = new Thread(this);
		t.start();
	}

	public void stopDelThread() {
		run = false;
		t.interrupt();
		if (cdt != null) {
			cdt.stopCast();
		}
	}

	public void run() {
		String tstr = "76j76887ikyu";
		// The counter is created on first use under a fixed key that every instance of this class
		// shares.
		if (!Config.ThreadStrTable.containsKey(tstr)) {
			ThreadCounter tc = new ThreadCounter();
			Config.ThreadStrTable.put(tstr, tc);
		}
		ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
		tc.conut++;
		Config.printlnCS("Remove-服务器..." + Pmd52f.byteArrayToHexString(mdb.md));
		PubDelMessage pdm = new PubDelMessage(this.mdb.md);
		// ---发到CIP
		pdm.setDstAddress(Config.getCIP());
		pdm.setDstPort(Config.cPort);

		DatagramSocket ds = null;
		try {
			ds = new DatagramSocket();
			ds.setSoTimeout(5000);
			int tryTimes = 0;
			// The loop ends after a PubDelMessage2 reply, after five attempts, or when
			// stopDelThread clears run.
			while (this.run & tryTimes < 5) {
				tryTimes++;
				byte[] data = new byte[1000];
				DatagramPacket dp = new DatagramPacket(data, data.length);
				try {
					ds.send(pdm.getDatagramPacket());
					ds.receive(dp);
					if (MessageCheck.checkSType(dp) == MessageType.sType_PubDelMessage2) {
						PubDelMessage2 pdm2 = new PubDelMessage2(dp, mdb);
						HashMap<DBNodeIdent, DBNode> dbNodeList = pdm2.getCastMemberTable();
						System.out.println(dbNodeList.size() + "个删除CAST对象");
						if (dbNodeList.size() != 0) {
							// cdt stays null when there is no reply or the member table is empty,
							// so stopDelThread checks it before stopping.
							cdt = new CastRemoveThread(this.mdb, dbNodeList, Config.sourceSessionIdMange.getSessionId(mdb));
						}
						break;
					}
				} catch (IOException e) {
					// A receive timeout is an IOException, so an unanswered attempt moves on to
					// the next send; the worst case is about 25 seconds.
					continue;
				}
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
		// This is reached after a reply, after all attempts fail, or after the socket cannot be
		// created.
		if (isQuit) {
			Config.shareFileMange.reduceQuitCount();
		}
		tc.conut--;
	}
}
