/*
 * Checked exception for a ping receive timeout; printStackTrace prints only a fixed notice to
 * standard output.
 */
package peer.rudp;

public class ReceivePingException extends Exception {

	private static final long serialVersionUID = 6605246163901932446L;
	String message;

	ReceivePingException(String message) {
		super(message);
		this.message = message;
	}

	public void printStackTrace() {
		System.out.println("接收ping超时 ");
	}
}
