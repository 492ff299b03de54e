/*
 * Paints the background of its MFrame. In full screen it fills black. Otherwise, unless the
 * borderless theme is selected (which paints nothing), it fills a rounded rectangle with a
 * vertical gradient that getPaint picks from Player.config, then draws a dark outer outline and a
 * light inner one. Ordinary repaint() calls are swallowed, so the panel redraws only when
 * repaintNow is called, as MFrame.repaintNow does.
 */
package peer.player;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.JComponent;

class MPanel extends JComponent {
	private static final long serialVersionUID = 3208799263711857712L;
	/**
	 * Time in milliseconds of the last bordered paint; -1 until one happens.
	 */
	long lastt = -1;
	MFrame f;

	MPanel(MFrame f) {
		this.f = f;
	}

	protected void paintComponent(Graphics g) {
		// The & evaluates both sides; the early return applies only outside full screen, so full
		// screen still paints black.
		if ((Player.config.themeType == Config.theme_noborder) & (MainFrame.isFull == false)) {
			return;
		}

		if (MainFrame.isFull == false) {
			lastt = System.currentTimeMillis();
			Graphics2D g2 = (Graphics2D) g;
			Paint oldPaint = g2.getPaint();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			int alpha = 100;
			int arc = 12;

			g2.setPaint(getPaint());
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);

			g2.setColor(new Color(50, 50, 50, 90));
			// The outer line sits on the last pixel row and column, hence width − 1; the inner
			// highlight is inset one pixel on each side, hence width − 3.
			g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
			g2.setColor(new Color(255, 255, 255, 60));
			g2.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, arc, arc);
			g2.setPaint(oldPaint);
		} else {
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

	}

	Paint getPaint() {
		float h2 = .9f;
		// h2 is the third gradient stop, 30 pixels above the bottom: a height of 300 gives 1 − 0.1
		// = 0.9. At a height of 30 or less, including 0 where 30f/0 is infinity, h2 would be ≤ 0,
		// so 0.9 is used instead.
		h2 = 1 - 30f / getHeight();
		if (h2 <= 0) {
			h2 = .9f;
		}
		Paint p = null;
		Config cf = Player.config;
		int alpha = 255;
		// This opacity applies to every theme except the theme_touming branch, whose alphas are
		// fixed.
		if (Player.config.themeTransparent) {
			alpha = 100;
		} else {
			alpha = 255;
		}
		if (cf.themeType == Config.theme_touming) {
			p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] { 0f,
					.3f, h2, 1f }, new Color[] {
					new Color(255, 255, 255, 90), new Color(255, 255, 255, 43),
					new Color(255, 255, 255, 43), new Color(70, 70, 70, 50) });
		} else if (cf.themeType == Config.theme_yinhui) {
			p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] { 0f,
					.1f, h2, 1f }, new Color[] {
					new Color(220, 220, 220, alpha),
					new Color(255, 255, 255, alpha),
					new Color(240, 240, 240, alpha),
					new Color(180, 180, 180, alpha) });
		} else if (cf.themeType == Config.theme_danlv) {
			p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] { 0f,
					.1f, h2, 1f }, new Color[] {
					new Color(204, 220, 204, alpha),
					new Color(255, 255, 255, alpha),
					new Color(220, 255, 220, alpha),
					new Color(175, 255, 175, alpha) });
		} else if (cf.themeType == Config.theme_fenhonh) {
			Color[] c = { new Color(255, 204, 204, alpha),
					new Color(255, 224, 224, alpha),
					new Color(255, 220, 220, alpha),
					new Color(255, 204, 204, alpha) };
			p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] { 0f,
					.1f, h2, 1f }, c);
		} else if (cf.themeType == Config.theme_qianhuang) {
			p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] { 0f,
					.1f, h2, 1f }, new Color[] {
					new Color(255, 250, 173, alpha),
					new Color(255, 255, 200, alpha),
					new Color(255, 255, 180, alpha),
					new Color(255, 250, 140, alpha) });
		} else if (cf.themeType == Config.theme_zise) {
			p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] { 0f,
					.15f, h2, 1f }, new Color[] {
					new Color(230, 200, 230, alpha),
					new Color(255, 255, 255, alpha),
					new Color(255, 220, 255, alpha),
					new Color(200, 180, 200, alpha) });
		} else if (cf.themeType == Config.theme_hailan) {
			p = new LinearGradientPaint(0, 0, 0, getHeight(), new float[] { 0f,
					.1f, h2, 1f }, new Color[] {
					new Color(173, 210, 255, alpha),
					new Color(225, 255, 255, alpha),
					new Color(225, 255, 255, alpha),
					new Color(153, 190, 255, alpha) });
		}
		// p stays null when themeType matches none of the branches.
		return p;
	}

	/**
	 * Lighter and darker return new arrays; the input array is not changed.
	 */
	Color[] Lighter(Color[] c) {
		Color[] cn2 = new Color[c.length];
		for (int i = 0; i < c.length; i++) {
			cn2[i] = c[i].brighter();
		}
		return cn2;
	}

	Color[] darker(Color[] c) {
		Color[] cn2 = new Color[c.length];
		for (int i = 0; i < c.length; i++) {
			cn2[i] = c[i].darker();
		}
		return cn2;
	}

	protected void paintBorder(Graphics g) {
		super.paintBorder(g);
	}

	// Ordinary repaint requests are ignored; painting happens via repaintNow().
	public void repaint() {
	}

	public void repaintNow() {
		super.repaint();
	}
}
