/*
 * Large open-file button with an icon, a fixed label and a small embedded link button, painted
 * with a four-stop vertical gradient whose colours animate on hover. Mouse enter starts a single
 * forward pass from the last fraction f2, and mouse exit starts a backward pass from the same
 * fraction. timingEvent blends each stop between scr and dst into current and repaints. paint
 * draws the custom background first and then the children, so the link button sits on top.
 */
package peer.player;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

@SuppressWarnings("all")
public class LButtton extends JButton implements TimingTarget {
	private static final long serialVersionUID = 8511559901804471125L;

	Animator am;
	int time = 1000;

	int rs = 100;
	float f2;
	LButtton cb;
	int arc = 10;
	JButton lb;
	Color bColor = new Color(100, 250, 200, 150);

	public LButtton() {
		cb = this;
		this.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {

			}

			@Override
			public void mouseEntered(MouseEvent e) {
				// A single forward pass (repeat count 1) towards the dst colours, from where a
				// backward pass still running has left them.
				if (am != null) {
					am.stop();
				}
				am = new Animator(time, 1, Animator.RepeatBehavior.REVERSE, cb);
				am.setResolution(rs);
				am.setStartFraction(f2);
				am.start();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// run the animation backwards from where the hover left it
				float f3 = f2;
				am.stop();
				am = new Animator(time, 1, Animator.RepeatBehavior.REVERSE, cb);
				am.setResolution(rs);
				am.setStartFraction(f3);
				am.setStartDirection(Animator.Direction.BACKWARD);
				am.start();
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

		});
		// Not focusable, so clicking it does not take keyboard focus.
		setFocusable(false);

		setLayout(null);
		// Embedded child button. With the null layout above, setBounds alone fixes it at (60, 10)
		// with a size of 85x15.
		lb = new CButton("在线高清", "http://www.video-site.example");
		lb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Hands the link button and the value 1 to the shared openDialog held by
				// MainFrame.
				MainFrame.openDialog.show(lb, 1);
			}

		});
		lb.setBounds(60, 10, 85, 15);
		add(lb);
	}

	/**
	 * Index i in scr, dst and current is one gradient stop. The three arrays must have the same
	 * length, because timingEvent loops over scr.length and paintComponent reads indices 0 to 3.
	 */
	Color[] scr = new Color[] { new Color(70, 70, 70), new Color(30, 30, 30),
			new Color(5, 5, 5), new Color(30, 30, 30) };
	Color[] dst = new Color[] { new Color(70, 70, 70),
			new Color(50, 50, 60), new Color(10, 10, 50), new Color(40, 40, 90) };
	Color[] current = new Color[] { new Color(70, 70, 70), new Color(30, 30, 30),
			new Color(5, 5, 5), new Color(30, 30, 30) };

	/**
	 * Replaces the normal JButton painting of border and text with the custom background, then
	 * paints the children over it.
	 */
	public void paint(Graphics g) {
		paintComponent(g);
		super.paintChildren(g);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Paint back = g2.getPaint();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		int alpha = 100;
		// The stops at 0.5 and 0.51 produce a sharp step between the upper and lower halves
		// instead of a smooth blend.
		final Paint p = new LinearGradientPaint(0, 0, 0, getHeight(),
				new float[] { 0f, 0.5f, 0.51f, 1f }, new Color[] { current[0],
						current[1], current[2], current[3] });

		g2.setPaint(p);
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
		// Requires an ImageIcon to be set before the first paint, otherwise the cast fails.
		Image im = ((ImageIcon) getIcon()).getImage();
		int w = im.getWidth(this);
		int h = im.getHeight(this);
		int x = 20;
		// Centres the icon vertically: a height of 40 and an icon 24 high give y = 8. Pressing
		// shifts the icon one pixel right and down.
		int y = (getHeight() - h) / 2;
		if (getModel().isPressed()) {
			x++;
			y++;
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.drawImage(im, x, y, w, h, this);

		int x2 = x + w + 20;
		// The text baseline mirrors the icon top: with a height of 40 and y = 8 the baseline is
		// 32, moved 2 pixels lower while pressed.
		int y2 = getHeight() - y;
		if (getModel().isPressed()) {
			y2 += 2;
		}
		// The label colour follows the animated last stop, brightened five times so it stays light
		// over the dark gradient.
		g2.setColor(current[3].brighter().brighter().brighter().brighter()
				.brighter());
		g2.drawString("打开文件...", x2, y2);
		// The outline is drawn only when not pressed, which makes the pressed state look flat.
		if (!getModel().isPressed()) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			Color bc = null;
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

	// interpolate every gradient stop between scr and dst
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
		// Linear interpolation truncated toward zero: going from 30 to 60 at f = 0.5 gives 30 + 15
		// = 45, and f = 1 reaches dst exactly.
		int cValue = (int) ((dst - scr) * f);
		return scr + cValue;
	}

}
