package peer.player.controlbar;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;

import peer.player.MainFrame;
import peer.player.Player;
import peer.player.mplayer.MplayerControl;

/**
 * The control bar: the progress bar (ToolBar1) above the buttons (ToolBar2), in a window of its
 * own that follows the bottom of the main frame. With auto-hide on, the bar fades out while
 * playing and comes back when the pointer is on it (where the window cannot be translucent, it is
 * hidden and shown instead).
 */
public class ControlBarManage {
	public static boolean isInit = false;
	public static MyFloatFrame floatFrame;
	public static JComponent controlPanel;
	public static Color backGroundColor = new Color(45, 45, 45);
	static int barHeight = 44;
	static float fadeOpacity = 0.02f;
	static float opacity = 1f;
	static Animator fader;

	/**
	 * On every part of the bar: entering shows it, leaving the bar while playing lets it fade.
	 */
	public static MouseListener opaListener = new MouseAdapter() {
		@Override
		public void mouseEntered(MouseEvent e) {
			setOpaUp(true);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			if (MplayerControl.isPlay && floatFrame != null
					&& !floatFrame.getBounds().contains(e.getLocationOnScreen())) {
				setOpaUp(false);
			}
		}
	};

	/**
	 * The wheel on the bar sets the volume: up louder, down softer.
	 */
	public static MouseWheelListener mwListener = new MouseWheelListener() {
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (e.getWheelRotation() < 0) {
				MplayerControl.incressVolume();
			} else {
				MplayerControl.decressVolume();
			}
		}
	};

	public static void init() {
		ToolBar1.init();
		ToolBar2.init();
		controlPanel = new JPanel(new MigLayout("insets 0 0 0 0,gap 0 0,wrap 1", "[grow,fill]",
				"[]0[]"));
		controlPanel.setBackground(backGroundColor);
		controlPanel.add(ToolBar1.getBar(), "height 12!");
		controlPanel.add(ToolBar2.getBar(), "height 32!");
		floatFrame = new MyFloatFrame(MainFrame.f);
		floatFrame.setContentPane(controlPanel);
		floatFrame.setAlwaysOnTop(Player.config.alwaysOnTop);
		isInit = true;
		setFB();
	}

	/**
	 * Along the bottom of the frame, which in full screen is the screen.
	 */
	public static void setFB() {
		Rectangle r = MainFrame.frame.getBounds();
		int m = MainFrame.isFull ? 0 : 3;
		floatFrame.setBounds(r.x + m, r.y + r.height - barHeight - m, r.width - 2 * m, barHeight);
	}

	/**
	 * up shows the bar; otherwise it fades, but only with auto-hide on.
	 */
	public static void setOpaUp(boolean up) {
		final float to = up || !Player.config.autoHide ? 1f : fadeOpacity;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (floatFrame == null) {
					return;
				}
				if (!floatFrame.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(
						GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
					floatFrame.setVisible(to == 1f && MainFrame.f.isVisible());
					return;
				}
				if (to == opacity) {
					return;
				}
				if (fader != null) {
					fader.stop();
				}
				opacity = to;
				final float from = floatFrame.getOpacity();
				fader = new Animator(300, new TimingTargetAdapter() {
					@Override
					public void timingEvent(float fraction) {
						floatFrame.setOpacity(from + (to - from) * fraction);
					}
				});
				fader.start();
			}
		});
	}
}
