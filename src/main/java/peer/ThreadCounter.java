package peer;

/**
 * Counts the running threads of one kind; kept in Config.ThreadStrTable.
 */
public class ThreadCounter {

	public int conut = 0;

	public ThreadCounter() {
	}
}
