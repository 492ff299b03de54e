package peer.player.playlist;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * The media information tip of the list rows (MediaInfo.getText()): one window, shown at a screen
 * point; pressing or leaving any of the row buttons given to addm hides it.
 */
public class MediaToolTip {
	static JWindow tip;
	static JLabel label;

	static MouseAdapter hideListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			hide();
		}

		@Override
		public void mouseExited(MouseEvent e) {
			hide();
		}
	};

	public static void init() {
		tip = new JWindow();
		label = new JLabel();
		label.setOpaque(true);
		label.setBackground(new Color(255, 255, 225));
		label.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		tip.setContentPane(label);
		tip.setAlwaysOnTop(true);
	}

	public static void addm(JButton b) {
		b.addMouseListener(hideListener);
	}

	public static void setText(String html) {
		label.setText(html);
	}

	public static void show(Point p) {
		tip.pack();
		tip.setLocation(p);
		tip.setVisible(true);
	}

	public static void hide() {
		if (tip != null) {
			tip.setVisible(false);
		}
	}

	/**
	 * The image fitted into the button, keeping its aspect ratio; the image itself while the button
	 * has no size yet.
	 */
	public static ImageIcon scale(ImageIcon src, JButton b) {
		int w = b.getWidth();
		int h = b.getHeight();
		if (w <= 0 || h <= 0 || src.getIconWidth() <= 0 || src.getIconHeight() <= 0) {
			return src;
		}
		double r = Math.min((double) w / src.getIconWidth(), (double) h / src.getIconHeight());
		return new ImageIcon(src.getImage().getScaledInstance((int) (src.getIconWidth() * r),
				(int) (src.getIconHeight() * r), Image.SCALE_SMOOTH));
	}
}
