/*
 * A JButton that paints only its text, with a one-pixel white shadow, and fills a rounded gradient
 * strip behind it while the pointer is over it. The first instance built installs one global AWT
 * mouse listener that all instances share. On every mouse press anywhere, it sets the static
 * clicked flag to true when the pressed component's class is exactly MemuButton, and to false
 * otherwise, so subclasses count as other components.
 */
package peer.player.controlbar;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

public class MemuButton extends JButton {
	/**
	 * Static and created only once, so later instances reuse it instead of registering another
	 * listener with the Toolkit.
	 */
	static AWTEventListener atl = null;// 事件监听器
	public static boolean clicked = false;

	public MemuButton() {
		if (atl == null) {
			atl = new AWTEventListener() {
						public void eventDispatched(AWTEvent event) {
							MouseEvent e = (MouseEvent) event;
							if (// 在其他地方按下鼠标就复位为未点击
							e.getID() == MouseEvent.MOUSE_PRESSED) {
								// A press event with no component leaves the flag as it was.
								if (e.getComponent() != null) {
									if (!e.getComponent().getClass().equals(
											MemuButton.class)) {
										clicked = false;
									} else {
										clicked = true;
									}
								}
							}

						}
					};
			Toolkit.getDefaultToolkit().addAWTEventListener(atl,
					AWTEvent.MOUSE_EVENT_MASK);
		}
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// Text is drawn without antialiasing unless the rollover branch below switches it on, in
		// which case the text is antialiased too.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		FontMetrics metrics = g2.getFontMetrics();
		int ascent = metrics.getAscent();
		// paint rectange
		if (getModel().isRollover()) {
			int alpha = 250;
			Paint p = new LinearGradientPaint(0, 0, 0, getHeight(),
					new float[] { 0f, 0.1f, 0.8f, 1f },
					new Color[] { new Color(204, 220, 204, alpha),
							new Color(255, 142, 10, alpha),
							new Color(220, 255, 141, alpha),
							new Color(120, 52, 50, alpha) });
			int arc = 15;

			g2.setPaint(p);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// The strip is always 17 pixels tall, while its gradient stops are spread over the
			// full getHeight().
			g2.fillRoundRect(0, 0, getWidth(), 17, arc, arc);
		}

		// The white copy, offset by (1,1), is drawn first so the dark gray text on top leaves a
		// shadow below and to the right.
		g2.setColor(Color.WHITE);
		g2.drawString(getText(), 1, ascent + 1);
		g2.setColor(new Color(50, 50, 50));
		g2.drawString(getText(), 0, ascent);

		g2.setColor(new Color(150, 150, 150, 150));

	}
}
