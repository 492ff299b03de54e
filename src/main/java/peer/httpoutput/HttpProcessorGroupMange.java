/*
 * Keeps one HttpProcessorGroup per Mdb in a map, and every method is synchronized on the manager.
 */
package peer.httpoutput;

import java.util.HashMap;

import peer.tools.Mdb;

public class HttpProcessorGroupMange {
	
	HashMap<Mdb,HttpProcessorGroup> httpProcessorGroupTable;
	
	boolean run=true;
	
	public HttpProcessorGroupMange(){
		httpProcessorGroupTable=new HashMap();
	}
	
	public synchronized boolean containsHttpProcessorGroup(Mdb mdb){
		return httpProcessorGroupTable.containsKey(mdb);
	}
	
	synchronized HttpProcessorGroup getHttpProcessorGroup(Mdb mdb){
		return httpProcessorGroupTable.get(mdb);
	}
	
	/**
	 * Replaces any group already stored for mdb. Callers therefore check
	 * containsHttpProcessorGroup first while holding this manager's lock, as HttpRequest does.
	 */
	synchronized void creatHttpProcessorGroup(Mdb mdb){
		HttpProcessorGroup hpg=new HttpProcessorGroup(mdb);
		httpProcessorGroupTable.put(mdb, hpg);
	}
	
	synchronized void removeHttpProcessorGroup(Mdb mdb){
		httpProcessorGroupTable.remove(mdb);
	}
	
}
