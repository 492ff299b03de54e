/*
 * Heavyweight canvas that fills its whole area with its background colour on every paint.
 */
package peer.player;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Graphics2D;

class ICanvas extends Canvas {
	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(null);
		g2.setColor(this.getBackground());
		g2.fillRect(0, 0, this.getWidth(), this.getHeight());

	}
}
