/*
 * Keeps the table of known source nodes and sweeps it about once a second on a thread that the
 * constructor starts. For each connected node, the sweep closes UDP and TCP piece-transfer tunnels
 * older than Config.loadPieceTimeOut. It also drops any node whose last activity is older than
 * Config.activeTimeOut. New nodes enter through addSourceNode, which callers guard with
 * containsSourceNode, and getSourceNode reads them back; other threads may add entries while a
 * sweep is running.
 */
package peer.p2pnet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import peer.Config;
import peer.rudp.ConnectException;
import peer.rudp.TunnelUDP;
import peer.servertcp.ConnectionTCP;
import peer.servertcp.TunnelTCP;

public class SourceNodeMange implements Runnable {
	public ConcurrentHashMap<SourceNodeIdent,SourceNode> sourceNodeTable;
	public ConcurrentHashMap<SourceNodeIdent,SourceNode> unConnectSourceNodeTable;
	public HashMap inConnectSourceNodeTable;
	public HashMap connectedSourceNodeTable;
	Thread mainThread;
	public SourceNodeMange(){
		sourceNodeTable = new ConcurrentHashMap<SourceNodeIdent,SourceNode>();
		connectedSourceNodeTable = new HashMap<SourceNodeIdent,SourceNode>();
		inConnectSourceNodeTable = new HashMap();
		unConnectSourceNodeTable = new ConcurrentHashMap<SourceNodeIdent,SourceNode>();
		// The sweep thread starts as soon as the object is built, so every table must already be
		// assigned before this point, as it is above.
		mainThread = new Thread(this);
		mainThread.start();
	}
	/**
	 * Builds a fresh SourceNode from the ident's assist session, IP and port each time. Calling it
	 * for a key already present therefore replaces the existing node and its connection state,
	 * which is why callers test containsSourceNode first.
	 */
	public void addSourceNode(SourceNodeIdent sni){
		SourceNode sn = new SourceNode(sni.assistSessionId,sni.assistNodeIp,sni.assistNodePort);			
		sourceNodeTable.put(sni, sn);
		unConnectSourceNodeTable.put(sni,sn);
	}
	public SourceNode getSourceNode(SourceNodeIdent sni){
		return sourceNodeTable.get(sni);
	}
	public boolean containsSourceNode(SourceNodeIdent sni){
		return sourceNodeTable.containsKey(sni);
	}	
	public void run() {
		while(true){
			// Removals are collected first and applied after this loop. The tables are concurrent
			// because the search threads add nodes while this loop walks them.
			Iterator it = sourceNodeTable.keySet().iterator();
			//移除活动过期的节点
			HashMap<SourceNodeIdent,Object> timeOutNodeTable = new HashMap<SourceNodeIdent,Object>();
			while(it.hasNext()){
				SourceNodeIdent sni = (SourceNodeIdent)it.next();
				SourceNode sn = sourceNodeTable.get(sni);
				//移除传输过期的块传输隧道
				if(sn.isConnected()){	
					if((System.currentTimeMillis()-sn.lastTransePieceTime)>Config.resetPieceWinDelay){
						float oldWinSize = sn.pieceWin;
					}	
					if(sn.connUDP!=null){
						//拷贝散列池，并遍历，防止与其它线程发生冲突
						HashMap tunnelTableUDP = (HashMap)sn.connUDP.tunnelTable.clone();
						Iterator it2 = tunnelTableUDP.keySet().iterator();
						while(it2.hasNext()){
							short tunnelId = (Short)it2.next();
							TunnelUDP tun = (TunnelUDP)tunnelTableUDP.get(tunnelId);
							// Only transfer tunnels are timed out, and their age is counted from
							// creation. For example, if loadPieceTimeOut were 5000 ms, a tunnel
							// created 6000 ms ago would be closed on this pass.
							if(tun!=null&&tun.isTranseTunnel){
								//检查是否超时	
								if(System.currentTimeMillis()-tun.creatTime>Config.loadPieceTimeOut){
									try {
										tun.close();
									} catch (ConnectException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					//移除传输过期的TCP隧道
					if(sn.tcpPool.connTCPList!=null){
						//拷贝连接池，连接线程会同时增删
						ArrayList<ConnectionTCP> connTCPList;
						// TCPPool's methods lock the pool object itself, so copying under that
						// same lock keeps the list from changing in mid-copy. The loop below then
						// works on the copy without holding the lock.
						synchronized(sn.tcpPool){
							connTCPList = (ArrayList<ConnectionTCP>)sn.tcpPool.connTCPList.clone();
						}
						for(int i=0;i<connTCPList.size();i++){
							ConnectionTCP conn = connTCPList.get(i);
							HashMap tunnelTableTCP = conn.getTunnelTable();						
							Iterator it2 = tunnelTableTCP.keySet().iterator();
							while(it2.hasNext()){
								int tunnelId = (Integer)it2.next();								
								TunnelTCP tun = (TunnelTCP) tunnelTableTCP.get(tunnelId);
								if(tun!=null&&tun.isTranseTunnel){
									//检查是否超时
									if(System.currentTimeMillis()-tun.creatTime>Config.loadPieceTimeOut){
										try {
											tun.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
				// This check runs for every node, connected or not; a node seen active within
				// Config.activeTimeOut stays in the table.
				if(System.currentTimeMillis()-sn.lastActiveTime>Config.activeTimeOut){
					timeOutNodeTable.put(sni,null);
				}		
			}  
			//真正需要移除的表
			Iterator it2 = timeOutNodeTable.keySet().iterator();
			while(it2.hasNext()){
				SourceNodeIdent sni = (SourceNodeIdent)it2.next();	
				// Only sourceNodeTable loses the node; a later search hit re-adds it through
				// addSourceNode as a new SourceNode.
				sourceNodeTable.remove(sni);
			}			
			try {
				// The loop has no exit, so an interrupt only cuts one pause short and the sweep
				// carries on.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
}
