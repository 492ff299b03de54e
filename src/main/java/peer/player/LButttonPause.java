/*
 * Pause button painted like the open-file button, except that its animator starts in the
 * constructor and reverses forever, so the gradient pulses between scr and dst whatever the mouse
 * does. timingEvent blends the four stops into current and repaints. paintComponent draws the
 * gradient, the icon, a bold fixed label with a one-pixel dark shadow, and an outline when not
 * pressed. Every mouse handler is empty, so hovering changes nothing.
 */
package peer.player;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

@SuppressWarnings("all")
public class LButttonPause extends JButton implements TimingTarget {
	private static final long serialVersionUID = 8511559901804471125L;

	Animator am;
	int time = 1000;

	int rs = 100;
	float f2;
	LButttonPause cb;
	int arc = 10;
	Color bColor = new Color(100, 250, 200, 150);

	public LButttonPause() {
		cb = this;
		// pulses continuously from construction on
		am = new Animator(time, -1, Animator.RepeatBehavior.REVERSE, cb);
		am.setResolution(rs);
		am.start();

		this.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {

			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

		});
	}

	Color[] scr = new Color[] { new Color(70, 70, 70), new Color(30, 30, 30),
			new Color(5, 5, 5), new Color(30, 30, 30) };
	/**
	 * Targets are bluer and brighter than scr at the top and bottom stops, which is where the
	 * pulse shows most.
	 */
	Color[] dst = new Color[] { new Color(90, 90, 120),
			new Color(50, 50, 60), new Color(10, 10, 50), new Color(60, 60, 130) };
	Color[] current = new Color[] { new Color(70, 70, 70), new Color(30, 30, 30),
			new Color(5, 5, 5), new Color(30, 30, 30) };

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Paint back = g2.getPaint();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int alpha = 100;
		final Paint p = new LinearGradientPaint(0, 0, 0, getHeight(),
				new float[] { 0f, 0.5f, 0.51f, 1f }, new Color[] { current[0],
						current[1], current[2], current[3] });

		g2.setPaint(p);
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
		// An ImageIcon must be set before the first paint, otherwise the cast fails.
		Image im = ((ImageIcon) getIcon()).getImage();
		int w = im.getWidth(this);
		int h = im.getHeight(this);
		int x = 30;
		// Centres the icon vertically. Pressing shifts it one pixel right and down.
		int y = (getHeight() - h) / 2;
		if (getModel().isPressed()) {
			x++;
			y++;
		}
		g2.drawImage(im, x, y, w, h, this);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);

		int x2 = x + w + 10;
		int y2 = getHeight() - y;
		if (getModel().isPressed()) {
			y2 += 2;
		}
		// The label is drawn twice: a near-black copy one pixel right and down, then white on top,
		// giving a drop shadow. Its baselines are fixed at 38 and 37 whatever the button height.
		g2.setFont(new Font("宋体", Font.BOLD, 18));
		g2.setColor(new Color(10, 10, 10));
		g2.drawString("暂停", x2 + 1, 38);
		g2.setColor(Color.WHITE);
		g2.drawString("暂停", x2, 37);
		if (!getModel().isPressed()) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			Color bc = null;
			// The outline colour comes from the animated last stop brightened three times, so the
			// border pulses with the fill.
			bc = current[3].brighter().brighter().brighter();
			g2.setColor(bc);
			g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc - 2,
					arc - 2);
		}
	}

	public void begin() {
	}

	public void end() {
	}

	public void repeat() {
	}

	/**
	 * Keeps the latest fraction in f2 and recomputes all four stops, then repaints so the next
	 * paintComponent uses them.
	 */
	public void timingEvent(float f) {
		f2 = f;
		for (int i = 0; i < scr.length; i++) {
			current[i] = getAMColor(scr[i], dst[i], f);
		}
		repaint();
	}

	Color getAMColor(Color scr, Color dst, float f) {
		return new Color(getAMValue(scr.getRed(), dst.getRed(), f),
				getAMValue(scr.getGreen(), dst.getGreen(), f),
				getAMValue(scr.getBlue(), dst.getBlue(), f));
	}

	int getAMValue(int scr, int dst, float f) {
		// Interpolation example: the blue of the last stop goes from 30 to 130, so f = 0.25 gives
		// 30 + 25 = 55.
		int cValue = (int) ((dst - scr) * f);
		return scr + cValue;
	}

}
