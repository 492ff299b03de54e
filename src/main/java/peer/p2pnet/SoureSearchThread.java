/*
 * Sends source-search requests for a block to a random run of DB group members, and receives the
 * replies on its own thread. Each source node listed in a reply is registered with
 * Config.sourceNodeMange and with the HttpProcessorGroup, then queried for the block when the node
 * allows it. searchAvail rate-limits searches per block offset using the times kept in
 * searchRecordTable, and searchNow performs one search. The receive thread started by startSearch
 * reads from the same socket that searchNow sends from; stopSearch clears the run flag and closes
 * that socket to end it.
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
import peer.dstdb.message.SourceSearchMessage;
import peer.dstdb.message.SourceSearchMessage2;
import peer.httpoutput.HttpProcessorGroup;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;
import peer.tools.RandomNum;

public class SoureSearchThread {
	boolean run = true;
	HttpProcessorGroup hpg;
	Mdb mdb;
	DatagramSocket ds;
	Thread soureSearchThread1;	
	int lengthD = 0;
	/**
	 * Holds the last search time per block offset; an offset that is absent counts as never
	 * searched.
	 */
	HashMap<Integer,SearchRecord> searchRecordTable;
	/**
	 * Makes the first search of this object wider, at 10 members, than the searches after it.
	 */
	boolean firstSearch = true;
	
	public SoureSearchThread(HttpProcessorGroup hpg){
		this.hpg = hpg;
		this.mdb = hpg.mdb;
		searchRecordTable  = new HashMap<Integer,SearchRecord>();
		try {
			this.ds = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	public void startSearch(){
		soureSearchThread1 = new Thread(){
			public void run(){
				//统计
				String tstr="n46uytkjgj";
				// Registers this thread under its key in Config.ThreadStrTable so that running
				// instances can be counted; the count is decremented when the loop ends.
				if(!Config.ThreadStrTable.containsKey(tstr)){
					ThreadCounter tc = new ThreadCounter();
					Config.ThreadStrTable.put(tstr,tc);
				}
				ThreadCounter tc = (ThreadCounter) Config.ThreadStrTable.get(tstr);
				tc.conut++;
				
				byte[] data = new byte[1024];
				DatagramPacket dp = new DatagramPacket(data,data.length);
				
				System.out.println("启动SoureSearchThread1");
				
				while(run){
					try {
						// Blocks until a datagram arrives. When stopSearch closes the socket this
						// call throws, and continue returns to the run check, which is already
						// false by then.
						ds.receive(dp);
					} catch (IOException e) {
						continue;
					}
					// Datagrams with another protocol version or another message type are dropped
					// without any reply.
					int ver = MessageCheck.checkVer(dp);
					if(ver==Config.ver){			
						//检查消息类型	
						int sType = MessageCheck.checkSType(dp);
						if(sType==MessageType.sType_DB_SourceSearchMessage2){							
							SourceSearchMessage2 sgm2 = new SourceSearchMessage2(dp);
							HashMap<SourceNodeIdent,SourceNode> hm = sgm2.getSourceMember();
							//排除自己的记录
							if(Config.lSni!=null){
								// Removes this peer's own identity from the reply so that it never
								// adds itself as a source.
								hm.remove(Config.lSni);
							}
							System.out.println("搜索到"+hm.size()+"个节点 "+dp.getPort());
							Iterator<SourceNodeIdent> it = hm.keySet().iterator();
							//遍历，根据搜索结果，在表中添加或更新节点记录
							while(it.hasNext()&run){
								SourceNodeIdent sni = it.next();
								//如果是节点一个新加入的节点，把它加入到源节点表中
								if(!Config.sourceNodeMange.containsSourceNode(sni)){
									Config.sourceNodeMange.addSourceNode(sni);
								}
								//更新源节点最新消息
								SourceNode sn = Config.sourceNodeMange.getSourceNode(sni);
								// The two registrations are independent: a node already known to
								// the manager is still added to the HttpProcessorGroup if that
								// group lacks it.
								if(!hpg.containsSourceNode(sni)){
									hpg.addSourceNode(sni);
								}
								
								// queryAvail gates the query on the reply's mdb and block number,
								// so not every node in the reply is queried.
								if(sn.queryAvail(sgm2.getMdb(),sgm2.getBlockNum())){
									sn.query(sgm2.getMdb(),sgm2.getBlockNum());
									
								}
							}
						}				
					}
				}
				
				ds.close();
				System.out.println("中止SoureSearchThread1");
				tc.conut--;
			}
		};
		soureSearchThread1.start();
	}
	long getLastSearchTime(int blockOffset){
		if(searchRecordTable.containsKey(blockOffset)){
			SearchRecord su = searchRecordTable.get(blockOffset);
			return su.lastSearchTime;
		}
		return 0;
	}
	public boolean searchAvail(int blockOffset){
		long t = getLastSearchTime(blockOffset);
		// For an unseen offset t is 0, so the elapsed time is the whole clock value and only the
		// member check matters. Otherwise the window must have passed: for example, a search 2000
		// ms ago passes only if Config.blockSearchinterval is under 2000.
		return ((System.currentTimeMillis()-t)>Config.blockSearchinterval)&(hpg.getDBGroupMemberSum()>0);
	}
	public void searchNow(int blockOffset){	
		HashMap<DBNodeIdent,DBNode> dBGroupMemberTable = hpg.getDBGroupMember();
		if(dBGroupMemberTable.size()==0){
			return;
		}
		if(!searchRecordTable.containsKey(blockOffset)){
			SearchRecord su = new SearchRecord();	
			searchRecordTable.put(blockOffset,su);
		}
		SearchRecord sr = searchRecordTable.get(blockOffset);
		Iterator it = dBGroupMemberTable.keySet().iterator();
		// Copies the member keys into an array so they can be walked from a random start with
		// wrap-around.
		DBNodeIdent[] dba = new DBNodeIdent[dBGroupMemberTable.size()];
		int i=0;
		while(it.hasNext()){
			DBNodeIdent dbi = (DBNodeIdent)it.next();
			dba[i]=dbi;
			i++;
		}
		SourceSearchMessage sgm = new SourceSearchMessage(mdb.md,(short)blockOffset);
		//循环每个DB服务器，向其发善搜索请求
		int j=0;
		int offset = RandomNum.randomInt(dba.length);
		int searchNum = 0;
		// Sets how many members to ask: 10 on the first search, Config.maxSearchNode afterwards,
		// and never more than there are members.
		if(firstSearch){
			searchNum = 10;
			firstSearch = false;
		}else{
			searchNum=Config.maxSearchNode;
		}
		// For example, with 5 members, searchNum 3 and random offset 3, requests go to entries 3
		// and 4, then wrap to 0. The same message object is reused for each send; only its
		// destination changes.
		while((j<dba.length)&(j<searchNum)){
				DBNodeIdent dbi = dba[offset];
				DBNode  dbn = dBGroupMemberTable.get(dbi);
				sgm.setDstAddress(dbn.ip);	
				sgm.setDstPort(dbn.getPort());	
				try {
					ds.send(sgm.getDatagramPacket());
				} catch (IOException e) {
					e.printStackTrace();
				}	
				System.out.println("发起搜索");
				// The block's search record is updated once for each request sent, and searchAvail
				// reads its lastSearchTime.
				sr.update();	
			j++;
			offset++;
			if(offset>dba.length-1){
				offset=0;
			}
		}
	}
	public void stopSearch(){
		// run is cleared before the socket is closed, so the receive loop exits instead of
		// retrying after the socket error.
		run=false;
		System.out.println("stopSearchstopSearchstopSearch");
		if(ds!=null){
			ds.close();
		}
		soureSearchThread1.interrupt();
	}
	
}
