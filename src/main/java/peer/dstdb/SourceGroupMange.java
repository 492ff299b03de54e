/*
 * Keeps a table of SourceGroup objects keyed by database digest, plus a set of databases this node
 * has joined, and runs two endless background threads over them. The constructor starts both
 * threads straight away. One calls cleanOldData on every group every five minutes. The other, run,
 * drops each group older than 30 seconds that was never joined, once an hour. All methods and both
 * loops lock this same instance, so table edits, lookups and cleanup never interleave.
 */
package peer.dstdb;

import java.util.HashMap;
import java.util.Iterator;

import peer.tools.Mdb;

public class SourceGroupMange implements Runnable{

	//被本节点监听的数据库会记录到此处，用于清理和保护数据库使用
	HashMap<Mdb,?> joinSourceGroupTable2;
	HashMap<Mdb,SourceGroup> sourceGroupTable;

	Thread mainThread;
	Thread scanThread;

	SourceGroupMange sgm = this;

	SourceGroupMange() {

		joinSourceGroupTable2 = new HashMap<Mdb, Object>();
		sourceGroupTable = new HashMap<Mdb, SourceGroup>();


		mainThread = new Thread( this );
		mainThread.start();


		scanThread = new Thread(){
			public void run() {
				while(true) {
					synchronized(sgm) {
						// Looping over a copy of the keys lets cleanOldData change the live table
						// without breaking the iterator, and the null check skips keys no longer
						// present.
						HashMap sourceGroupTable2 = (HashMap<Mdb, SourceGroup>)sourceGroupTable.clone();

						Iterator<Mdb> it = sourceGroupTable2.keySet().iterator();
						while(it.hasNext()) {
							Mdb dbName = it.next();
							SourceGroup sg = sourceGroupTable.get( dbName );
							if(sg!=null){
								sg.cleanOldData();
							}
						}
					}
					try {
						Thread.sleep(300000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}


			}
		};
		scanThread.start();
	}

	synchronized void joinDBGroup( Mdb dbName) {
		joinSourceGroupTable2.put( dbName, null );
	}

	synchronized void quitDBGroup( Mdb dbName) {
		joinSourceGroupTable2.remove( dbName );
	}

	@Override
	public void run() {
		while(true) {
			synchronized(sgm) {
				// 移除超过30秒且本节点未加入的组
				HashMap<Mdb,?> sourceGroupTable3 = new HashMap<Mdb, Object>();

				// Keys to drop are gathered first and removed in a second loop, because removing
				// from a HashMap while iterating its key set throws
				// ConcurrentModificationException.
				Iterator<Mdb> it = sourceGroupTable.keySet().iterator();
				while(it.hasNext()) {
					Mdb dbName = it.next();
					SourceGroup sg = sourceGroupTable.get( dbName );
					if(System.currentTimeMillis()-sg.creatTime>30000 && !joinSourceGroupTable2.containsKey( dbName ) ) {
						sourceGroupTable3.put( dbName, null );
					}
				}

				Iterator<Mdb> it3 = sourceGroupTable3.keySet().iterator();
				while(it3.hasNext()) {
					Mdb dbName = it3.next();
					sourceGroupTable.remove( dbName );
				}

			}

			try {
				Thread.sleep(3600000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces both maps instead of clearing them, and the threads pick up the new maps because
	 * they read the fields under the same lock.
	 */
	public synchronized void resetDataBase(){
		sourceGroupTable = new HashMap<Mdb, SourceGroup>();
		joinSourceGroupTable2 = new HashMap<Mdb, Object>();
	}

	synchronized void addSourceGroup( Mdb mdb ){
		SourceGroup sng = new SourceGroup(mdb);
		this.sourceGroupTable.put(mdb, sng);
	}

	synchronized void setSourceGroup( Mdb mdb, SourceGroup sg ){
		this.sourceGroupTable.put(mdb, sg);
	}

	synchronized boolean containsSourceGroup( Mdb mdb ){
		return this.sourceGroupTable.containsKey(mdb);
	}

	synchronized void removeSourceGroup( Mdb mdb ){
		this.sourceGroupTable.remove( mdb );
	}

	public synchronized SourceGroup getSourceGroup( Mdb mdb ){
		return this.sourceGroupTable.get( mdb );
	}


}
