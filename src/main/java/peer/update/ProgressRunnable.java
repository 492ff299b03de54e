/*
 * Runs on the Swing event thread and copies the percentage in Updater.p into the owner's progress
 * bar.
 */
package peer.update;

import javax.swing.JProgressBar;

class ProgressRunnable implements Runnable {
	final DownloadMonitorThread owner;
	private final JProgressBar pb;

	ProgressRunnable(DownloadMonitorThread owner, JProgressBar bar) {
		this.owner = owner;
		this.pb = bar;
	}

	public void run() {
		this.pb.setValue(Updater.p);
	}
}
