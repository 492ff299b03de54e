/*
 * A shaped, borderless window owned by a JFrame, with an MPanel as its content; pressing on it
 * raises MainFrame.f. Its setLocation and setBounds overrides keep dependent windows in step after
 * each move or resize. They refresh the control bar once it is initialised, the OSD position, the
 * mini player's scm bounds and the LFrame's centred position, and they hide the mini player if it
 * is showing. setBounds also reshapes the window to a rounded rectangle. The TimingTarget
 * callbacks are empty, and getNewValue is a plain interpolation helper.
 */
package peer.player;

import com.sun.awt.AWTUtilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JFrame;
import javax.swing.JWindow;

import org.jdesktop.animation.timing.TimingTarget;

import peer.player.controlbar.ControlBarManage;
import peer.player.miniplayer.MiniPlayer;

public class MFrame extends JWindow implements TimingTarget {
	private static final long serialVersionUID = -1804841854273090028L;
	MFrame f2 = this;

	public MFrame(JFrame owner) {
		super(owner);
		initComponents();
		setLocationRelativeTo(null);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		jPanel1 = new MPanel(MFrame.this);

		setContentPane(jPanel1);
		jPanel1.setDoubleBuffered(false);
		jPanel1.setOpaque(false);
		jPanel1.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {

				MainFrame.f.toFront();
			}

			public void mouseReleased(MouseEvent e) {
			}
		});

	}

	@Override
	public void setLocation(Point p) {
		super.setLocation(p);
		if (ControlBarManage.isInit)
			ControlBarManage.setFB();
		MainFrame.setOSDLocation();
		if (MiniPlayer.scm != null) {
			MiniPlayer.scm.updateBound();
		}
		if (MainFrame.lFrame != null) {
			MainFrame.lFrame.updateLocation();
		}
		if (MiniPlayer.isVisible()) {
			MiniPlayer.hideNow();
		}
		updateOFBound();

	}

	public void repaintNow() {
		jPanel1.repaintNow();
		if (MainFrame.of != null)
			MainFrame.of.repaintNow();
	}

	@Override
	public void setBounds(Rectangle r) {
		// bounds that are too narrow are ignored
		if (r.width <= 465)
			return;

		// So a width of 465 is dropped and 466 is applied; a dropped call also leaves the
		// dependent windows and the shape untouched.
		super.setBounds(r);
		if (ControlBarManage.isInit)
			ControlBarManage.setFB();
		MainFrame.setOSDLocation();
		if (MiniPlayer.scm != null) {
			MiniPlayer.scm.updateBound();
		}

		if (MainFrame.lFrame != null) {
			MainFrame.lFrame.updateLocation();
		}
		if (MiniPlayer.isVisible()) {
			MiniPlayer.hideNow();
		}

		int sp = 11;
		if (MainFrame.isFull | Player.config.liteUi) {
			sp = 0;
		}
		RoundRectangle2D s = new RoundRectangle2D.Double(0, 0, 0, 0, sp,
				sp);
		Point p1 = new Point(0, 0);
		Point p2 = new Point(getSize().width, getSize().height);
		s.setFrameFromDiagonal(p1, p2);
		AWTUtilities.setWindowShape(this, s);
		updateOFBound();

	}

	void updateOFBound() {
		Rectangle ms = getBounds();
		int mw = 220;
		int mh = 1024;
	}

	public void begin() {
	}

	public void end() {
	}

	public void repeat() {
	}

	public void timingEvent(float fraction) {
	}

	/**
	 * Linear interpolation truncated toward scr by the int cast: scr 10, dst 20 and fraction 0.55
	 * give 10 + (int)5.5 = 15.
	 */
	int getNewValue(int scr, int dst, float fraction) {
		int cValue = (int) ((dst - scr) * fraction);
		return scr + cValue;
	}

	private MPanel jPanel1;

}
