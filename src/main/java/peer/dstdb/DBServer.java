/*
 * Runs a UDP service over the shared source-group table. Each datagram is sorted by its sType and
 * handled in one of four ways: add or refresh a source of a group, remove a source, search a
 * group's sources for a block, or report how many sources a group has. Every reply goes back to
 * the sender's address and port. The constructor starts the LDBManage scheduler before the receive
 * thread, and joinBDGroup both registers a group and queues it for loading.
 */
package peer.dstdb;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;

import peer.Config;
import peer.dstdb.message.CastAddMessage;
import peer.dstdb.message.CastAddMessage2;
import peer.dstdb.message.CastRemoveMessage;
import peer.dstdb.message.CastRemoveMessage2;
import peer.dstdb.message.SourceSearchMessage;
import peer.dstdb.message.SourceSearchMessage2;
import peer.dstdb.message.SourceSumMessage;
import peer.dstdb.message.SourceSumMessage2;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;
import peer.tools.Pmd52f;

public class DBServer implements Runnable
{
	Thread mainThread;
	DBConfig dbConfig ;
	DatagramSocket ds;
	public boolean containsDB(Mdb mdb)
	{
		return dbConfig.sourceGroupMange.containsSourceGroup(mdb);
	}
	public SourceGroup getDB(Mdb mdb)
	{
		return dbConfig.sourceGroupMange.getSourceGroup(mdb);
	}
	/**
	 * init must come first because loadDB uses its table, and the thread starts last because run
	 * reads dbConfig.
	 */
	public DBServer()
	{
		LDBManage.init();
		this.dbConfig = new DBConfig();
		mainThread = new Thread(this);
		mainThread.start();
	}
	public void resetDataBase()
	{
		dbConfig.sourceGroupMange.resetDataBase();
	}
	void setDB(Mdb mdb,SourceGroup sg)
	{
		dbConfig.sourceGroupMange.setSourceGroup(mdb, sg);
	}
	/**
	 * Adds the group to the table and then queues it for background loading, which relies on the
	 * init already done in the constructor.
	 */
	public void joinBDGroup(Mdb mdb)
	{
		dbConfig.sourceGroupMange.joinDBGroup(mdb);
		LDBManage.loadDB(mdb);
	}
	public void quitDBGroup(Mdb mdb)
	{
		dbConfig.sourceGroupMange.quitDBGroup(mdb);
	}
	public void run()
	{
		try {
			// The socket binds to a free port, and Config.DBServerPort exposes that port to the
			// rest of the peer.
			this.ds = new DatagramSocket();
			Config.DBServerPort = ds.getLocalPort();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		Config.printlnDB2("启动DBServer于端口" + Config.DBServerPort);
		// Received datagrams longer than this 1024-byte buffer are cut off, and the same packet
		// object is reused on every receive.
		byte[] data = new byte[1024];
		DatagramPacket dp = new DatagramPacket(data, data.length);
		while (true) {
			try {
				this.ds.receive(dp);
			} catch (IOException e) {
				// A failed receive is ignored and the loop waits for the next datagram.
				continue;
			}
			int sType = MessageCheck.checkSType(dp);
			if (sType == MessageType.sType_DB_CastAddMessage) {
				CastAddMessage cam = new CastAddMessage(dp);
				
				Mdb mdb = new Mdb(cam.getMd());
				// The first add for an unknown Mdb creates an empty group for it.
				if (!this.dbConfig.sourceGroupMange.containsSourceGroup(mdb)) 
				{
					this.dbConfig.sourceGroupMange.addSourceGroup(mdb);
				}
				SourceGroup sg = this.dbConfig.sourceGroupMange.getSourceGroup(mdb);
				boolean isUpdate = false;
				// A new source records the sender's address from the datagram next to the assist
				// node and the LAN IP given in the message.
				if (!sg.containsSource(cam.getSourceSessionId()))
				{
					//若不存在源则添加
					SourceNode sn = 
					    new SourceNode(
							cam.getSourceSessionId(), 
							cam.getAssistNodeIp(),
							cam.getAssistNodePort(), 
							cam.getAssistSessionId(),
							dp.getAddress(),
							cam.getLanIp());
					sg.addSource(sn);	
				} else 
				{
					isUpdate = true;
				}
				// This runs for new and existing sources alike: it refreshes the assist node and
				// merges every offset→length fragment from the block info into the node.
				SourceNode sn = sg.getSourceNode(cam.getSourceSessionId());
				if(sn != null)
				{
				    sn.sourceSessionId = cam.getSourceSessionId();
				    sn.assistNodeIp = cam.getAssistNodeIp();
				    sn.assistNodePort = cam.getAssistNodePort();
				    HashMap<Integer, Integer> hm =cam.getBlockInfo().getHm();
				    Iterator<Integer> it = hm.keySet().iterator();
				    while(it.hasNext())
				    {
					   int offset = it.next();
					   int length = hm.get(offset);
					   sn.addFrag(offset, length);
				    }
				}
				
				// Every add is acknowledged with the source session id.
				CastAddMessage2 cam2 = new CastAddMessage2( cam.getSourceSessionId());
				cam2.setDstAddress(dp.getAddress());
				cam2.setDstPort(dp.getPort());
				try {
					this.ds.send(cam2.getDatagramPacket());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (sType == MessageType.sType_DB_CastRemoveMessage) {
				CastRemoveMessage cdm = new CastRemoveMessage(dp);
				Mdb mdb = new Mdb(cdm.getMd());
				SourceGroup sg = this.dbConfig.sourceGroupMange
						.getSourceGroup(mdb);
				Config.printlnDB2("删除来源"+(Pmd52f.byteArrayToHexString(cdm.getMd())+" "+cdm.getsourceSessionId()));
				// If the group is unknown, nothing is removed but the acknowledgement is still
				// sent.
				if (sg != null) {
					sg.removeSource(cdm.getsourceSessionId());
				}
				CastRemoveMessage2 cdm2 = new CastRemoveMessage2(
						cdm.getsourceSessionId());
				cdm2.setDstAddress(dp.getAddress());
				cdm2.setDstPort(dp.getPort());
				try {
					this.ds.send(cdm2.getDatagramPacket());
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (sType == MessageType.sType_DB_SourceSearchMessage) {
				SourceSearchMessage sgm = new SourceSearchMessage(dp);
				Mdb mdb = new Mdb(sgm.getMd());
				SourceGroup sg = this.dbConfig.sourceGroupMange
						.getSourceGroup(mdb);
				// Searches for an unknown group get no reply at all.
				if (sg != null) {
					SourceSearchMessage2 sgm2 = 
						new SourceSearchMessage2(
									mdb,
									sgm.getBlockNum(),
									dp.getAddress());
					sgm2.setDstAddress(dp.getAddress());
					sgm2.setDstPort(dp.getPort());
					try 
					{ 
						this.ds.send(sgm2.getDatagramPacket());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (sType == MessageType.sType_DB_SourceSumMessage1) {
				SourceSumMessage ssm = new SourceSumMessage(dp);
				Mdb mdb = ssm.getMdb();
				SourceGroup sg = this.dbConfig.sourceGroupMange
						.getSourceGroup(mdb);
				SourceSumMessage2 ssm2 = null;

				// An unknown group is reported as 0 sources, and the reply always carries this
				// peer's route and TCP ports.
				if (sg != null)
					ssm2 = new SourceSumMessage2(
							sg.getSourceSum(),
							Config.RoutePort,
							Config.tcpServerPort);
				else
					ssm2 = new SourceSumMessage2(
							0,
							Config.RoutePort,
							Config.tcpServerPort);
				ssm2.setDstAddress(dp.getAddress());
				ssm2.setDstPort(dp.getPort());
				try {
					this.ds.send(ssm2.getDatagramPacket());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
