/*
 * Wraps the static session table with add, lookup and removal operations. A thread started on
 * construction removes sessions whose last activity is at least Config.assistLiveTimeOut old,
 * checking every 20 seconds.
 */
package peer.assist;

import java.util.HashMap;
import java.util.Iterator;

import peer.Config;

/**
 * 监视userHash是否过期
 */
public class AssistUserMange implements Runnable {
	
	Thread t = new Thread(this);	
	
	AssistUserMange(){
		this.t.start();
	}

	public static void addUser(int sessionId, AssistUser assistUser) {
		AssistConfig.userTable.put(sessionId,assistUser);
		Config.printlnASS2("添加Assist用户  " + sessionId);
	}

	public boolean containsUser(int sessionId) {
		return AssistConfig.userTable.containsKey(sessionId);
	}
	
	public void removeUser(int sessionId){
		AssistConfig.userTable.remove(sessionId);
		Config.printlnASS2("删除Assist用户  " + sessionId);
	}

	public static AssistUser getUser(int sessionId) {
		return AssistConfig.userTable.get(sessionId);
	}

	@Override
	public void run() {
		// 定时删除超时未活动的User
		while(true){
			// The loop iterates over a clone, so removeUser can change the live table without
			// disturbing this iterator.
			HashMap<Integer, AssistUser> hm = (HashMap<Integer, AssistUser>) AssistConfig.userTable.clone();
			Iterator<Integer> it = hm.keySet().iterator();
			while (it.hasNext()) {
				int sessionId = it.next();
				AssistUser au = AssistConfig.userTable.get(sessionId);
				// The scan runs every 20 s, so a silent session can outlive the timeout by up to
				// about 20 s before it is removed.
				if(System.currentTimeMillis() - au.lastActiveTime >= Config.assistLiveTimeOut){
					this.removeUser(sessionId);
				}
			}
			
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}// run
}
