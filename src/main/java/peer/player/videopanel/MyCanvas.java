/*
 * A canvas that paints itself as a solid block of its background colour and, from construction,
 * keeps the OSD label text current. Its thread rebuilds an HTML string about ten times a second
 * from MplayerControl playback state and the OSD flags in Player.config. It writes that string
 * into MainFrame.osdButton, or clears the label when OSD is off.
 */
package peer.player.videopanel;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

import peer.player.MainFrame;
import peer.player.Player;
import peer.player.mplayer.MplayerControl;

public class MyCanvas extends Canvas {

	private static final long serialVersionUID = -4490980931550169802L;
	boolean hasPaint = false;
	Thread buttonPaintThread;
	Graphics graphics = null;
	BufferedImage buf = null;

	/**
	 * Fills the whole current size with the background colour on every repaint, and draws nothing
	 * else.
	 */
	public void paint(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(null);
		g2.setColor(this.getBackground());
		g2.fillRect(0, 0, this.getWidth(), this.getHeight());

	}

	/**
	 * The label thread is started as soon as the canvas is built and loops with no exit condition,
	 * so each MyCanvas instance runs its own copy.
	 */
	public MyCanvas() {
		// Refreshes the OSD label text every 100 ms
		buttonPaintThread = new Thread() {
			public void run() {

				while (true) {

					// The label may not exist yet when the thread starts; until it does, the loop
					// only sleeps.
					if (MainFrame.osdButton != null) {
						if (Player.config.osd_Avail) {
							String labelText = "<html><b>";
							labelText += "<font size=\"5\" color=\"#FFFFFF\">";
							labelText = labelText
									+ Player.getTimeString(MplayerControl.playOffset);
							if (Player.config.osd_EscapeTime) {
								labelText += "<font size=\"3\" color=\"#FF0000\">";
								labelText += "    -";
								// Remaining time is length minus playOffset; for example, a length
								// of 600 and an offset of 90 pass 510 to getTimeString.
								labelText += Player.getTimeString(MplayerControl.length
										- MplayerControl.playOffset);

								labelText += "</font>";

							}
							if (Player.config.osd_AllTime) {
								labelText += "<font size=\"3\" color=\"#FF0000\">";
								labelText += "/";
								labelText += "     ";
								labelText += Player.getTimeString(MplayerControl.length);
								labelText += "</font>";
							}
							if (Player.config.osd_SystemTime) {
								Date nowDate = new Date();
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"HH:mm:ss");
								String systemTime = dateFormat.format(nowDate);
								labelText = labelText
										+ "<font size=\"3\" color=\"#FF0000\">    |    "
										+ systemTime + "</font>";

							}
							// Stopped is shown whenever isPlay is false, and paused only while
							// isPlay is true; the non-short-circuit & on two booleans gives the
							// same result as &&.
							if (!MplayerControl.isPlay)
								labelText = labelText
										+ "<font size=\"3\" color=\"#FF0000\">    停止</font>";
							if (MplayerControl.isPlay & MplayerControl.isPause)
								labelText = labelText
										+ "<font size=\"3\" color=\"#FF0000\">    暂停</font>";

							// The file name is added only while media is set, so a missing media
							// object is skipped instead of dereferenced.
							if (Player.config.osd_FileName && MplayerControl.media != null) {
								String str = "<font size=\"3\" color=\"#0FF000\">    "
										+ MplayerControl.media.fileName + "</font>";
								labelText += str;
							}
							labelText += "</html>";
							MainFrame.osdButton.setText(labelText);
						} else {
							MainFrame.osdButton.setText("");
						}

					}
					try {
						// The 100 ms sleep gives about ten refreshes a second; an interrupt is
						// only logged, and the loop goes on.
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		};
		buttonPaintThread.start();

	}

	/**
	 * Stores the image in buf and makes the canvas visible; paint never draws buf.
	 */
	void copyGraphics(BufferedImage buf) {
		this.buf = buf;
		this.setVisible(true);
	}

}
