package peer.player.videopanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import peer.player.MainFrame;
import peer.player.Player;

/**
 * Layout of the video panel, in the shape of config.videoRate, since mplayer stretches the picture
 * to the canvas (-nokeepaspect): in a window the canvas takes the height inside the gap, centred
 * (MainFrame.packFrame then fits the frame's width to it); in full screen it is letterboxed in the
 * screen. The bottom gap holds the control bar.
 */
public class MyLayout implements LayoutManager {
	public static Insets insetDefault = new Insets(6, 6, 50, 6);
	public static Insets gap;
	Container cn;

	static {
		updateLite();
	}

	/**
	 * The lite UI has no gap: the video takes the whole frame and the bar floats over it.
	 */
	public static void updateLite() {
		gap = Player.config.liteUi ? new Insets(0, 0, 0, 0) : insetDefault;
	}

	public void layoutAll() {
		if (cn != null) {
			layoutContainer(cn);
		}
	}

	public void layoutContainer(Container c) {
		cn = c;
		Insets g = MainFrame.isFull ? new Insets(0, 0, 0, 0) : gap;
		int w = c.getWidth() - g.left - g.right;
		int h = c.getHeight() - g.top - g.bottom;
		float rate = Player.config.videoRate;
		int cw = w;
		int ch = (int) (w / rate);
		if (ch > h || !MainFrame.isFull) {
			ch = h;
			cw = (int) (h * rate);
		}
		for (Component m : c.getComponents()) {
			m.setBounds(g.left + (w - cw) / 2, g.top + (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension minimumLayoutSize(Container c) {
		return new Dimension(gap.left + gap.right, gap.top + gap.bottom);
	}

	public Dimension preferredLayoutSize(Container c) {
		return c.getSize();
	}
}
