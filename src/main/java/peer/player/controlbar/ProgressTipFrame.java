package peer.player.controlbar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;

import net.miginfocom.swing.MigLayout;

/**
 * Borderless tip window whose whole content is one button that draws red text.
 */
public class ProgressTipFrame extends JWindow {

	ProgressTipFrame(JWindow f) {
		super(f);
		initComponents();

	}

	private void initComponents() {
		JComponent p = new JPanel() {
			private static final long serialVersionUID = 3208799263711857712L;

			protected void paintComponent(Graphics g) {
			    
			}

			protected void paintBorder(Graphics g) {
			}
		};
		p.setLayout(new MigLayout());
		setContentPane(creatButton());
		
	}

	JComponent creatButton() {
		JButton button = new JButton() {
			// Overrides paint entirely, so no background, border or look-and-feel drawing. Text
			// baseline is at the font's ascent, so the glyphs start at the top.
			public void paint(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setColor(Color.RED);
				g2.drawString("MMM", 0, g2.getFontMetrics().getAscent());
			}

		};

		return button;
	}
}
