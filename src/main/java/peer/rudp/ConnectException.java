package peer.rudp;

/**
 * 连接异常类: the reliable-UDP connection or tunnel is not (or no longer) usable. Deliberately not
 * an IOException, so callers can tell a lost connection from a failed socket call.
 */
public class ConnectException extends Exception {

	private static final long serialVersionUID = 2618830471903218826L;

	public ConnectException(String message) {
		super(message);
	}
}
