/*
 * Shows a web page in a small always-on-top window at the lower right of the screen and hides it
 * again after Config.advShowTime. ini builds the frame, page and timer on the event thread, and
 * showAdv queues its work there too, so a showAdv made after ini always finds them built. All
 * three are static and shared, so each new advert replaces the page in the same window.
 */
package peer;

import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The advert popup: shows a page in an advW x advH window at the lower right of the screen and
 * hides it after advShowTime.
 */
public class AdvWin {

	static JFrame frame;
	static JEditorPane page;
	static Timer hideTimer;

	/**
	 * Builds the window; without a display there is none and showAdv does nothing.
	 */
	static void ini() {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		// If showAdv is called before this build runs, it finds frame null and the advert is
		// dropped.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				page = new JEditorPane();
				page.setEditable(false);
				frame = new JFrame("广告");
				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				frame.setAlwaysOnTop(true);
				frame.setResizable(false);
				frame.getContentPane().add(new JScrollPane(page));
				hideTimer = new Timer(Config.advShowTime, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						frame.setVisible(false);
					}
				});
				// The timer fires once per show and does not repeat.
				hideTimer.setRepeats(false);
			}
		});
	}

	public static void showAdv(final String url) {
		if (url == null || url.equals("")) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (frame == null) {
					return;
				}
				try {
					page.setPage(url);
				} catch (IOException e) {
					e.printStackTrace();
					// A page that fails to load leaves the window as it was.
					return;
				}
				Rectangle screen = frame.getGraphicsConfiguration().getBounds();
				Insets in = Toolkit.getDefaultToolkit().getScreenInsets(frame.getGraphicsConfiguration());
				// For example, on a 1920x1080 screen at 0,0 with a 40-pixel bottom taskbar, advW
				// 300 and advH 200, the window goes to x 1620 and y 840.
				frame.setBounds(screen.x + screen.width - in.right - Config.advW,
						screen.y + screen.height - in.bottom - Config.advH, Config.advW, Config.advH);
				frame.setVisible(true);
				hideTimer.setInitialDelay(Config.advShowTime);
				// Restarting the timer makes the full show time count from the latest advert, even
				// if one is already showing.
				hideTimer.restart();
			}
		});
	}
}
