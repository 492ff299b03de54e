package peer.player.online;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

import org.jvnet.substance.SubstanceScrollBarUI;

/**
 * Substance scroll bar UI whose preferred size is 8 pixels thick and 48 long, giving the program
 * list a narrow scroll bar.
 */
public class ThinScrollBarUI2 extends SubstanceScrollBarUI {
	public ThinScrollBarUI2(JComponent b) {
		super(b);
	}

	public Dimension getPreferredSize(JComponent c) {
		return (scrollbar.getOrientation() == JScrollBar.VERTICAL) ? new Dimension(8, 48)
				: new Dimension(48, 8);
	}
}
