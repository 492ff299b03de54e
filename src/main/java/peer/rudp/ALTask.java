/*
 * Collects the distinct sequence numbers acknowledged on one connection, in arrival order, and
 * hands the whole list to the connection's sender in one call when run.
 */
package peer.rudp;

import java.util.ArrayList;
import java.util.HashSet;

import peer.rudp.message.ALMessage;

/**
 * 
 * 确认帧任务类
 * 
 * @说明 对发送到一个ConnectionUDP上的数据确认帧进行 缓存
 * 
 */

public class ALTask {
	ConnectionUDP conn;
	ALMessage alm;
	int lastRead = 0;
	ArrayList<Integer> ackList ;
	HashSet set ;

	ALTask(ConnectionUDP conn) {
		this.conn = conn;
		ackList = new ArrayList<Integer>() ;
		set = new HashSet() ;
	}

	void addAck(int sequence) {
		// The set makes a repeated sequence a no-op, so the list holds each number once.
		if(set.contains(sequence)) return ;
		ackList.add(sequence);
		set.add(sequence) ;

	}

	void run() {
		conn.sender.sendALMessage(ackList);
		
	}
}
