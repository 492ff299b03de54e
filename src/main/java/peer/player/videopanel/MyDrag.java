package peer.player.videopanel;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import peer.player.MainFrame;
import peer.player.controlbar.menu.MyPopupMenu;

/**
 * Dragging any registered component with the left button moves the main frame, through the
 * frame's setLocation(Point), which also moves the windows that follow it. No drag in full screen
 * or while dragAvail is off (maximised frame).
 */
public class MyDrag {
	public static boolean dragAvail = true;
	static Point pressPoint;
	static Point frameStart;

	static MouseAdapter dragListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			pressPoint = null;
			if (SwingUtilities.isLeftMouseButton(e) && dragAvail && !MainFrame.isFull) {
				pressPoint = e.getLocationOnScreen();
				frameStart = MainFrame.frame.getLocation();
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (pressPoint != null) {
				MyPopupMenu.hasDrag = true;
				Point p = e.getLocationOnScreen();
				MainFrame.frame.setLocation(new Point(frameStart.x + p.x - pressPoint.x, frameStart.y
						+ p.y - pressPoint.y));
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			pressPoint = null;
			MyPopupMenu.hasDrag = false;
		}
	};

	public static void addComponent(Component c) {
		c.addMouseListener(dragListener);
		c.addMouseMotionListener(dragListener);
	}
}
