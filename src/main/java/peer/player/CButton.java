/*
 * Text button that paints its own translucent rounded background with a dark vertical gradient and
 * centres its label horizontally, changing the label colour while the pointer is over it. The
 * mouse listener sets mouseOver and asks for a repaint. paintComponent reads the flag through
 * getFontColor, so the two stay in step only through that shared field.
 */
package peer.player;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

@SuppressWarnings("all")
class CButton extends JButton {
	Color c1 = new Color(150, 150, 150, 150);
	Color c2 = new Color(250, 250, 170, 250);
	Color fontColor = c1;
	CButton cb;
	String url = "";

	boolean mouseOver = false;

	Color getFontColor() {
		if (mouseOver) {
			return c2;
		}
		return c1;
	}

	CButton(String text, String url) {
		setText(text);
		this.url = url;

		cb = this;

		// Entering switches to the hand cursor and exiting restores the default one. Both also
		// repaint so the label colour follows the flag at once.
		addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				mouseOver = true;
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				mouseOver = true;
				repaint();
				cb.setCursor(
						Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				mouseOver = false;
				repaint();
				cb.setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			}

			@Override
			public void mousePressed(MouseEvent arg0) {
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
			}

		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		Paint p = new GradientPaint(0.0f, 0.0f, new Color(10, 10, 10, 150),
				0.0f, this.getHeight(), new Color(100, 100, 100, 150));
		g2.setPaint(p);

		g2.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 15, 15);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);

		int l = 130;

		g2.setColor(getFontColor());

		FontMetrics metrics = g2.getFontMetrics();
		int fy = metrics.getHeight();
		// Horizontal centring: a button 85 wide with a label 45 wide gives fx = (85 - 45) / 2 =
		// 20.
		int fx = (this.getWidth() - metrics.stringWidth(getText())) / 2;

		// The baseline is the font height minus 3, measured from the top, so it does not move when
		// the button is taller than one text line.
		g2.drawString(getText(), fx, fy - 3);
	}
}
