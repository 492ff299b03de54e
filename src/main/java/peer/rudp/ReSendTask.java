/*
 * Holds a resend message together with its sequence number and scheduled run time.
 */
package peer.rudp;

import peer.rudp.message.ReSendMessage;

public class ReSendTask {

	long sequence;

	ReSendMessage rsm;

	long runTime = 0;

	ReSendTask(long sequence, ReSendMessage rsm, long runTime) {
		this.sequence = sequence;

		this.rsm = rsm;
		this.runTime = runTime;
	}

	public ReSendMessage getMessage() {
		return rsm;
	}

	public long getRunTime() {
		return runTime;
	}

}
