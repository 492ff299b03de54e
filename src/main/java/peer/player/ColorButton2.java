/*
 * Label-only button that draws its text with a pulsing glow, driven by an animator that sends its
 * timing events back to this object. tryRunAM starts an endlessly repeating, reversing animation
 * at construction, and again on mouse enter or press whenever none is running. Each timingEvent
 * recomputes the glow colour and opacity from the fraction and repaints. paint skips the normal
 * button painting and draws only the glowing text through drawText, which reads currentColor,
 * currentSize and currentOpa.
 */
package peer.player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

@SuppressWarnings("all")
public class ColorButton2 extends JButton implements TimingTarget {
	private static final long serialVersionUID = 7371546473553713535L;

	public ColorButton2() {
		tryRunAM();
		cb = this;
		this.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				tryRunAM();
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				tryRunAM();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
	}

	Animator am;
	int time = 1000;

	Color LightColor = Color.BLACK;
	Color currentColor = Color.BLACK;
	int LightSize = 3;
	int currentSize = 5;
	float LightOpa = 0.95f;
	float currentOpa = LightOpa;
	boolean back = false;
	float f2;
	ColorButton2 cb;

	/**
	 * Creates a new animator only when there is none or the last one has stopped, so repeated
	 * hover or press events do not stack animators.
	 */
	void tryRunAM() {
		if (am == null) {
			startAM();
		} else if (!am.isRunning())
			startAM();
	}

	void startAM() {
		// A repeat count of -1 repeats without end, and REVERSE runs the fraction from 0 to 1 and
		// back, each pass lasting time (1000) ms. rs sets the gap between timing events to 100 ms.
		am = new Animator(time, -1, Animator.RepeatBehavior.REVERSE, this);
		am.setResolution(rs);
		am.start();
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(new Color(0, 0, 0, 10));
		this.drawText(g2, currentOpa, this.getText());
	}

	// Draws the text repeatedly around its position with alpha falling off
	// by distance to give a glow, then the text itself on top.
	private void drawText(Graphics2D g2, float opacity, String title) {
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		Composite oldComposite = g2.getComposite();

		float preAlpha = 1.0f;
		if (oldComposite instanceof AlphaComposite) {
			if (((AlphaComposite) oldComposite).getRule() == AlphaComposite.SRC_OVER) {
				preAlpha = ((AlphaComposite) oldComposite).getAlpha();
			}
		}

		g2.setFont(this.getFont());
		FontMetrics metrics = g2.getFontMetrics();
		int ascent = metrics.getAscent();
		// heightDiff is half of descent plus leading, used to shift the glow block down.
		int heightDiff = (metrics.getHeight() - ascent) / 2;
		g2.setColor(currentColor);
		double tx = 0;
		double ty = 2 + heightDiff - currentSize;
		// The translation stays on this Graphics for the rest of the method, so it also moves the
		// final text drawn after the loops.
		g2.translate(tx, ty);
		// Baseline that centres the ascent vertically: with height 30 and ascent 12, g = 15 + 6 =
		// 21.
		int g = this.getHeight() / 2 + ascent / 2;
		for (int i = -currentSize; i <= currentSize; i++) {
			for (int j = -currentSize; j <= currentSize; j++) {
				double distance = i * i + j * j;
				float alpha = opacity;
				if (distance > 0.0) {
					// Alpha falls off with squared distance. With currentSize 5 and opacity 0.95,
					// a neighbour at distance 1 gets 1/(1*5*0.95) ≈ 0.21, and a corner at distance
					// 50 gets about 0.0042. The centre copy keeps the full opacity.
					alpha = (float) (1.0 / (distance * currentSize * opacity));
				}
				// Scales by any alpha the caller's SrcOver composite already carries. The cap at 1
				// follows, because AlphaComposite.derive rejects values above 1.
				alpha *= preAlpha;
				if (alpha > 1.0f) {
					alpha = 1.0f;
				}
				g2.setComposite(AlphaComposite.SrcOver.derive(alpha));
				g2.drawString(this.getText(), i + currentSize, j + g
						- currentSize);
			}
		}

		// Restores the caller's composite first, so the final text is not faded by the last glow
		// alpha.
		g2.setComposite(oldComposite);
		g2.setColor(this.getForeground());
		g2.drawString(title, currentSize, g - currentSize);
	}

	@Override
	public void begin() {
	}

	@Override
	public void end() {
	}

	@Override
	public void repeat() {
	}

	int rs = 100;

	@Override
	public void timingEvent(float f) {
		f2 = f;
		int r = currentColor.getRed();
		// Glow colour is the target (0xcc, 0xff, 0x66) scaled by the fraction. At f = 0.5 that
		// gives (102, 127, 51). Negative results are clamped to 0, and alpha is kept from the
		// previous colour.
		int nr = (int) (0xcc * f);
		if (nr < 0) {
			nr = 0;
		}
		int ng = (int) (0xff * f);
		if (ng < 0) {
			ng = 0;
		}
		int nb = (int) (0x66 * f);
		if (nb < 0) {
			nb = 0;
		}
		currentColor = new Color(nr, ng, nb, currentColor.getAlpha());

		// Opacity drops from 0.95 as f rises and is clamped at 0.5 once f exceeds 0.45.
		currentOpa = LightOpa - f;
		float min = 0.5f;
		if (currentOpa < min) {
			currentOpa = min;
		}
		repaint();
	}

}
