/*
 * Holds a run time, a connection, a sequence number and an ack flag, all set once by the
 * constructor.
 */
package peer.rudp;

/**
 * 延迟任务类
 */
public class DalayTask {
	ConnectionUDP conn;
	int sequence;
	boolean ack;
	long runTime;

	DalayTask(long runTime, ConnectionUDP conn, int sequence, boolean ack) {
		this.runTime = runTime;
		this.conn = conn;
		this.sequence = sequence;
		this.ack = ack;
	}
}
