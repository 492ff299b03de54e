/*
 * Holds a ConnectionTCP with a readiness flag and its creation time in milliseconds, stamped when
 * constructed.
 */
package peer.servertcp;

class RevConnUnit {
	ConnectionTCP conn = null;
	boolean ok = false;
	long startTime =System.currentTimeMillis();
	long getStartTime(){
		return startTime;
	}
	void setOK(boolean b) {
		ok = b;
	}
	void setConnectionTCP(ConnectionTCP conn){
		this.conn = conn;
	}
	ConnectionTCP getConnectionTCP(){
		return conn;
	}
	boolean isOK(){
		return ok;
	}
}
