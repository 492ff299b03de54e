package peer.rudp;

import java.util.HashMap;

/**
 * 任务盒: the tasks due at one tick (boxNum) of a timer wheel, each with its own BoxTable.
 */
public class TaskBox {
	long boxNum;
	public HashMap<TaskIdent, BoxTable> hm = new HashMap<TaskIdent, BoxTable>();

	TaskBox(long boxNum) {
		this.boxNum = boxNum;
	}
}
