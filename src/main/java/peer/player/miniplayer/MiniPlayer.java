package peer.player.miniplayer;

import java.awt.BorderLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import peer.player.MainFrame;
import peer.player.Player;
import peer.player.controlbar.ToolBar1;
import peer.player.media.GetInfoPlayer;

/**
 * The preview over the progress bar: the preview mplayer (SimpleMplayer) draws into the canvas of
 * GetInfoPlayer, held in the window scm, which shows and hides with that canvas (GetInfoPlayer
 * shows it about a second after it is asked to, hides it likewise or at once with hideNow).
 */
public class MiniPlayer {
	public static PreviewWindow scm;

	/**
	 * Window of the preview, width w, height from the video's aspect ratio, above the progress bar
	 * at the pointer.
	 */
	public static class PreviewWindow extends JWindow {
		private static final long serialVersionUID = 6052728599932245069L;
		int w = 200;

		PreviewWindow() {
			super(MainFrame.frame);
			setLayout(new BorderLayout());
			add(GetInfoPlayer.getCanvas());
		}

		public void updateBound() {
			if (ToolBar1.progressBar == null || !ToolBar1.progressBar.isShowing()) {
				return;
			}
			int h = (int) (w / Player.config.videoRate);
			Point bar = ToolBar1.progressBar.getLocationOnScreen();
			int x = MouseInfo.getPointerInfo().getLocation().x - w / 2;
			x = Math.max(bar.x, Math.min(x, bar.x + ToolBar1.progressBar.getWidth() - w));
			setBounds(new Rectangle(x, bar.y - h - 10, w, h));
		}
	}

	public static void init() {
		GetInfoPlayer.init();
		scm = new PreviewWindow();
		scm.pack();
		// the hidden canvas gets no size from pack; the preview mplayer must not start on a 1x1 window
		GetInfoPlayer.canvas.setSize(scm.w, (int) (scm.w / Player.config.videoRate));
		GetInfoPlayer.canvas.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				follow();
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				follow();
			}
		});
	}

	static void follow() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scm.setVisible(GetInfoPlayer.canvas.isVisible());
				if (scm.isVisible()) {
					scm.updateBound();
					scm.toFront();
				}
			}
		});
	}

	/**
	 * X window (Windows: HWND) of the canvas, for mplayer's -wid.
	 */
	public static long getWid() {
		return GetInfoPlayer.getWid();
	}

	/**
	 * Only while a preview is playing (a local video with picture-in-picture on).
	 */
	public static void setVisible(boolean show) {
		if (scm != null) {
			GetInfoPlayer.setVisible(show && Player.config.huazhnghua && SimpleMplayer.isPlay);
		}
	}

	public static boolean isVisible() {
		return scm != null && scm.isVisible();
	}

	public static void hideNow() {
		if (scm != null) {
			GetInfoPlayer.hideNow();
			scm.setVisible(false);
		}
	}
}
