package peer.rudp;

/**
 * 任务标识类: one sequence of one connection, the key of the resend and ask-fill timers.
 */
public class TaskIdent {
	ConnectionUDP conn;
	int sequence;

	TaskIdent(ConnectionUDP conn, int sequence) {
		this.conn = conn;
		this.sequence = sequence;
	}

	@Override
	public boolean equals(Object ob) {
		if (!(ob instanceof TaskIdent)) {
			return false;
		}
		TaskIdent ti = (TaskIdent) ob;
		return ti.conn == conn && ti.sequence == sequence;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(conn) * 31 + sequence;
	}
}
