/*
 * Checked exception for a closed connection; the no-argument form prints a notice and leaves the
 * message null.
 */
package peer.rudp;

/**
 * 关闭异常类
 */
public class CloseException extends Exception {

	private static final long serialVersionUID = -1427470192836586942L;

	CloseException() {
		System.out.println("连接已关闭");

	}

	CloseException(String message) {
		super(message);

	}
}
