/*
 * Polls Updater.htd once a second and turns its byte counts into Updater.p. Each pass queues a
 * progress-bar refresh on the Swing thread and writes a status line to Updater.lb. It stops after
 * calling Updater.downloadComplete once the downloaded bytes equal the file length.
 */
package peer.update;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import peer.player.tools.Tools;

class DownloadMonitorThread extends Thread {
	private final JProgressBar pb;

	DownloadMonitorThread(JProgressBar bar) {
		super();
		this.pb = bar;
	}

	public void run() {
		while (true) {

			if (Updater.htd != null) {
				StringBuffer text = new StringBuffer();

			
				// A non-positive length leaves the previous percentage in place; 250 of 1000 bytes
				// gives 25.
				if (Updater.htd.fileLength > 0) {
					float p1 = (float) Updater.htd.downloadedLength
							/ Updater.htd.fileLength * 100;
					Updater.p = (int) p1;
				}
				
				SwingUtilities.invokeLater(new ProgressRunnable(this, pb));

				text.append("完成" + Updater.p + "%,");
				text.append(" 已下载"
						+ Tools.getSizeString(Updater.htd.downloadedLength)
						+ ",");
				text.append(" 速度" + Tools.getSizeString(Updater.htd.speed)
						+ "/S   ");

				System.out.println(" 已下载 " + Updater.htd.downloadedLength
						+ " 总共" + Updater.htd.fileLength);
				
				Updater.lb.setText(text.toString());
				
				if(Updater.htd.downloadedLength == Updater.htd.fileLength){
					Updater.downloadComplete();
					return;
				}
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

		}
	}
}
