/*
 * Undecorated dialog whose content pane is a non-opaque panel filled with a gradient that has
 * alpha 0 at both ends, so the panel itself shows nothing and only the child components are
 * visible. The constructor turns decoration off before the dialog becomes displayable, which Swing
 * requires. It then builds the panel and centres the dialog on screen.
 */
package peer.player;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * 无边框 JDialog，内容面板以全透明渐变绘制。
 */
@SuppressWarnings("all")
public class FancyFrame extends JDialog implements RootPaneContainer {

	private final boolean gradient = true;

	/**
	 * 创建一个新的 FancyFrame 对象。
	 * 
	 * @param f
	 *            应该作为对话框父级的窗体 (Frame)
	 */
	public FancyFrame(JFrame f) {
		super(f);
		setUndecorated(true);
		initComponents();
		setLocationRelativeTo(null);
	}

	private void initComponents() {

		jPanel1 = new JPanel() {

			protected void paintComponent(final Graphics g) {
				// Falls back to normal panel painting when the Graphics is not a Graphics2D,
				// because setPaint with a GradientPaint needs Graphics2D.
				if (g instanceof Graphics2D) {

					final int R = 255;
					final int G = 255;
					final int B = 255;

					final Paint p = new GradientPaint(0.0f, 0.0f, new Color(R,
							G, B, 0), getWidth(), getHeight(), new Color(R, G,
							B, 0), true);
					final Graphics2D g2d = (Graphics2D) g;
					g2d.setPaint(p);
					g2d.fillRect(0, 0, getWidth(), getHeight());
				} else {
					super.paintComponent(g);
				}
			}
		};
		setContentPane(jPanel1);

		// Non-opaque, so Swing paints whatever lies behind the panel instead of a background fill.
		jPanel1.setDoubleBuffered(false);
		jPanel1.setOpaque(false);

		jPanel1.setBounds(0, 0, 5, 5);
		jPanel1.setMinimumSize(new Dimension(10, 10));
	}

	private JPanel jPanel1;

	private final Random random = new Random();
	private static final int RANGE = 40;
}
