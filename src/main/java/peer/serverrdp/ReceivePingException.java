package peer.serverrdp;

public class ReceivePingException extends Exception {

	private static final long serialVersionUID = 6605246163901932446L;
	String message;

	ReceivePingException() {

	}

	public void printStackTrace() {
		System.out.println("接收ping超时 ");
	}
}
