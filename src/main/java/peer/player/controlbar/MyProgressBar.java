/*
 * A progress bar that paints itself: a translucent rounded track, a fill whose width follows the
 * model's percent complete, and a 20-pixel thumb at the fill's edge while the mouse is neither
 * over nor pressing the bar. Mouse listeners keep mouseOver and mousePress current and repaint,
 * and while either is set the fill becomes a horizontal green-to-red gradient. Mouse motion moves
 * a ProgressTipFrame so it sits centered above the pointer, gapY pixels above the bar, and leaving
 * the bar hides it. Each instance also registers a global AWT listener that clears mousePress on
 * any mouse release anywhere.
 */
package peer.player.controlbar;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.MouseInfo;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JProgressBar;

import peer.player.MainFrame;
import peer.player.Player;

public class MyProgressBar extends JProgressBar {
	/**
	 * Tip window of fw by fh pixels, created without an owner.
	 */
	final ProgressTipFrame frame;
	int fw = 30;
	int fh = 10;
	int gapY = 10;
	/**
	 * Self-reference so the anonymous listeners can reach the bar's screen position.
	 */
	MyProgressBar pb;
	boolean mouseOver=false;
	boolean mousePress=false;
	MyProgressBar() {
		pb = this;
		frame = new ProgressTipFrame(null);
		frame.setSize(fw, fh);

		addMouseMotionListener(new MouseMotionListener() {

			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				// Takes the global pointer location rather than the event's, because the tip
				// window is placed in screen coordinates.
				Point p = MouseInfo.getPointerInfo().getLocation();
				// Example: pointer at screen x 500 and bar top at screen y 700 give fx = 485 and
				// fy = 700 - 20 = 680, so the 10-pixel window ends 10 pixels above the bar.
				int fx = p.x - fw / 2;
				int fy = pb.getLocationOnScreen().y - (gapY + fh);
				frame.setLocation(fx, fy);
				if (!frame.isVisible()) {

				}
				mouseOver=true;
			}
		});

		addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {

				mousePress=false;
			}

			public void mouseEntered(MouseEvent e) {
				mouseOver=true;
				repaint();
			}

			public void mouseExited(MouseEvent e) {
				frame.setVisible(false);
				mouseOver=false;
				repaint();
			}

			public void mousePressed(MouseEvent e) {
				
				mousePress=true;
			}

			public void mouseReleased(MouseEvent e) {
				mousePress=false;	
				repaint();	
			}
		});

		
		// One such listener is registered for each bar constructed.
		Toolkit.getDefaultToolkit().addAWTEventListener(
				new AWTEventListener() {
					public void eventDispatched(AWTEvent event) {
						MouseEvent e = (MouseEvent) event;
						if (// 点击并释放其他地方//就复位为未点击
						e.getID() == MouseEvent.MOUSE_RELEASED) {
									mousePress=false;
						
						}

					}
				}, AWTEvent.MOUSE_EVENT_MASK);
		
		
		
		
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		Insets b = getInsets(); // area for border
		int barRectWidth = getWidth() - (b.right + b.left);
		int barRectHeight = getHeight() - (b.top + b.bottom);

		int amountFull = getAmountFull(b, barRectWidth, barRectHeight);

		int dx = b.left;
		int dy = b.top;
		int dh = getHeight() - (b.top + b.bottom);
		// Fill width including the left inset. Example: width 200, left and right insets 2, at 50%
		// gives barRectWidth 196, amountFull 98 and dw 100.
		int dw = amountFull + b.left;

		int dx2 = b.left;
		int dy2 = b.top + dh;
		g2.getPaint();
		int rec = 4;
		int rec2 = 5;

		// 底色渐变
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int alpha = 43;
		Color c = new Color(200, 200, 200, 50);
		int arc = 5;
		// In full screen the middle gradient stops become fully transparent, so only the top
		// highlight and the bottom shade show.
		if (MainFrame.isFull) {
			c = new Color(0, 0, 0, 0);
		}

		Paint p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] {
				0.0f, .3f, .7f, 1f }, new Color[] {
				new Color(255, 255, 255, 90), c, c,
				new Color(70, 70, 70, 50)

		});
		g2.setPaint(p);
		if (Player.config.liteUi & !MainFrame.isFull) {
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc,
					arc);
		} else {
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc,
					arc);
		}

		// 边框颜色
		g2.setColor(new Color(50, 50, 50, 90));
		// Dark outer outline, then a lighter one inset by one pixel.
		g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
		g2.setColor(new Color(255, 255, 255, 60));
		g2.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, arc, arc);

		// 进度根据划过的情况所有不同的颜色
		boolean bb=mouseOver|mousePress;
		if (!bb) {
			
			p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] {
					0.0f, .01f, .99f, 1f }, new Color[] {
					new Color(250, 250, 250, 10), new Color(153, 204, 51, 150),
					new Color(153, 204, 51, 150),
					new Color(250, 250, 250, 10)
			});
		} else {
			// A horizontal gradient from x 0 to dw whose fractions 0.7 and 1 keep the first 70%
			// green and blend to red over the rest; for dw 100 it is green up to x 70 and red at x
			// 100.
			p = new LinearGradientPaint(0, getHeight() / 2,
					dw,
					getHeight() / 2, new float[] { 0.7f, 1 }, new Color[] {
							new Color(153, 204, 51, 150), new Color(255, 102,
									102)
					});
		}
		g2.setPaint(p);
		// Starts at y 1 and uses the full inner height dh.
		g2.fillRoundRect(dx, 1, dw, dh, rec, rec);

		p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] { 0.0f,
				.01f, .99f, 1f }, new Color[] {
				new Color(250, 0, 250, 10),
				new Color(102, 153, 204, 190),
				new Color(102, 153, 204, 190),
				new Color(250, 0, 250, 10) });
		g2.setPaint(p);

		// The thumb is centered on the fill's edge and clamped to [1, width - 22]. With dx 2 and
		// dw 100, tx = 92; with dx 0 and dw 0, tx = -10 is raised to 1.
		if (!bb) {
			int bw = 20;
			int tx = dx + dw - bw / 2;
			if (tx < 1)
				tx = 1;
			if (tx + bw > getWidth() - 2)
				tx = getWidth() - bw - 2;

			g2.fillRoundRect(tx, 1, bw, dh, rec, rec);
			g2.setColor(new Color(250, 250, 250, 190));
			g2.drawRoundRect(tx, 1, bw, dh - 1, rec, rec);
		}

		BasicStroke str = new BasicStroke(2, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		g2.setColor(new Color(250, 250, 250, 150));

		str = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2.setColor(new Color(20, 20, 20, 100));
		g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, rec2, rec2);

		// Overriding paint skips JComponent's own painting, so child components are drawn only
		// through this call.
		paintChildren(g2);

	}

	protected void paintDeterminate(Graphics g, JComponent c) {

	}

	/**
	 * Returns 0 when the model's maximum equals its minimum; otherwise it returns the bar's length
	 * along its orientation times the percent complete, rounded, for example 196 × 0.5 = 98.
	 */
	int getAmountFull(Insets b, int width, int height) {
		int amountFull = 0;
		BoundedRangeModel model = getModel();
		if (model.getMaximum() - model.getMinimum() != 0) {
			if (getOrientation() == JProgressBar.HORIZONTAL) {
				amountFull = (int) Math.round(width * getPercentComplete());
			} else { // VERTICAL
				amountFull = (int) Math.round(height * getPercentComplete());
			}
		}
		return amountFull;
	}
}
