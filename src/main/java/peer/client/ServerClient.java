/*
 * Maintains the peer's UDP session with the server and applies the group changes the server
 * reports. A sender thread posts an SLiveMessage with the session id every serverLiveInterval. A
 * receiver thread accepts only server packets, turns each SLiveMessage2 into group join and quit
 * calls on Config.dbServer, and treats a receive timeout as the server going offline. exit() stops
 * the sender and runs a third thread that repeats an ExitMessage.
 */
package peer.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import peer.Config;
import peer.p2pnet.message.ExitMessage;
import peer.p2pnet.message.SLiveMessage;
import peer.p2pnet.message.SLiveMessage2;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;
import peer.tools.Pmd52f;

public class ServerClient {

	void sendLiveMessage() {
		SLiveMessage slm = new SLiveMessage();
		slm.setSessionId(Config.sessionId);
		slm.setDstAddress(Config.getCIP());
		slm.setDstPort(Config.cPort);
		try {

			// A failed send is dropped silently; it is the receive timeout in t2 that declares the
			// server offline.
			ds.send(slm.getDatagramPacket());
		} catch (IOException e) {
		}
	}

	public ServerClient() throws SocketException {
		ds = new DatagramSocket(); // 未绑定端口,由系统随机分配
		ds.setSoTimeout(Config.serverLiveTimeOut);
		t1 = new Thread() {
			public void run() {
				while (true) {
					sendLiveMessage();
					try {
						Thread.sleep(Config.serverLiveInterval);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};

		// receive
		t2 = new Thread() {
			byte[] data = new byte[1000];
			final DatagramPacket dp = new DatagramPacket(data, data.length);

			public void run() {
				while (run) {
					try {
						ds.receive(dp);
					} catch (IOException e) {
						Config.printlnCS("服务器超时");
						run = false;
						t1.interrupt();
						Config.serverOffline();
						ds.close(); // ds 主动关闭
						break;
					}
					if (!fromServer(dp)) {
						continue;
					}
					MessageCheck.checkSType(dp);
					int ver = MessageCheck.checkVer(dp);
					if (ver == Config.ver && MessageCheck.checkSType(dp) == MessageType.sType_SLiveMessage2) {
						Config.isLive = true;
						SLiveMessage2 slm2=new SLiveMessage2(dp);
						Mdb[] addGroup,removeGroup;
						addGroup=slm2.getAddGroup();
						removeGroup=slm2.getRemoveGroup();
						Config.groupEventOffset=slm2.getEventCount();
						for(int i=0;i<addGroup.length;i++){
							Config.printlnDB2("joinBDGroup "+Pmd52f.byteArrayToHexString(addGroup[i].md));
							Mdb mdb=new Mdb(addGroup[i].md);
							Config.dbServer.joinBDGroup(mdb);
						}
						for(int i=0;i<removeGroup.length;i++){
							Config.printlnDB2("quitDBGroup "+Pmd52f.byteArrayToHexString(removeGroup[i].md));
							Mdb mdb=new Mdb(removeGroup[i].md);
							Config.dbServer.quitDBGroup(mdb);
						}
						// When the server has more pending events, another live message goes out
						// at once instead of waiting for the next interval, so the backlog drains
						// one reply at a time.
						if(slm2.haveMoreEvent){
							sendLiveMessage();
						}
					}
					// The server's exit acknowledgement closes the socket and interrupts t3 out of
					// its two-second sleep, which ends the exit retry loop early.
					if (ver == Config.ver && MessageCheck.checkSType(dp) == MessageType.sType_ExitMessage2) {
						ds.close();
						run = false;
						if (t3 != null) {
							t3.interrupt();
						}
						break;
					}
				}
				// Reached after a timeout, an exit acknowledgement or run being cleared, and t3's
				// loop stops once this is false.
				Config.isLive = false;
			}
		};

		t1.start();
		t2.start();

	}

	private boolean fromServer(DatagramPacket p) {
		SLiveMessage ref = new SLiveMessage();
		ref.setDstAddress(Config.getCIP());
		ref.setDstPort(Config.cPort);
		DatagramPacket refDp = ref.getDatagramPacket();
		return p.getAddress() != null && p.getAddress().equals(refDp.getAddress())
				&& p.getPort() == refDp.getPort();
	}

	DatagramSocket ds;
	boolean run = true;
	Thread t1, t2, t3;

	public void exit() {
		t1.interrupt();
		t3 = new Thread() {
			public void run() {
				ExitMessage em = new ExitMessage();
				em.setSessionId(Config.sessionId);
				em.setDstAddress(Config.getCIP());
				em.setDstPort(Config.cPort);
				int tryTimes = 0;
				try {
					// tryTimes runs 0 to 3 before each send, so at most four ExitMessages go out
					// two seconds apart. Because exit() joins this thread, it can block for about
					// eight seconds.
					while (run & (tryTimes <= 3) & Config.isLive) {
						tryTimes++;
						ds.send(em.getDatagramPacket());
						Thread.sleep(2000);
					}
				} catch (IOException | InterruptedException e) {
				}
				run = false;
				t2.interrupt();
			}
		};
		t3.start();
		try {
			t3.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
