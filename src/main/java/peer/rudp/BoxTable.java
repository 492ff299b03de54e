/*
 * Lists, for one retransmission task, the pending ticks keyed to their TaskBox.
 */
package peer.rudp;

import java.util.HashMap;

/**
 * 任务盒子类
 * 
 * @说明 对任务帧进行缓存
 * 
 */
public class BoxTable {
	TaskIdent ti;
	public HashMap<Long,TaskBox> hm = new HashMap<Long, TaskBox>(100);
}
