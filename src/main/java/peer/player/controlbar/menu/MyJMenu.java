/*
 * Opens a JMenu's popup above the menu instead of below it, with a different horizontal origin and
 * vertical offset depending on isPopUp.
 */
package peer.player.controlbar.menu;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class MyJMenu extends JMenu {

	boolean isPopUp;

	public MyJMenu(String string, boolean isPopUp) {
		super(string);
		this.isPopUp = isPopUp;
		init();
	}

	MyJMenu() {
		init();
	}

	void init() {

	}

	/**
	 * 把弹出菜单显示在菜单上方
	 */
	public void setPopupMenuVisible(boolean b) {
		JPopupMenu pm = getPopupMenu();
		Dimension d = getSize();
		Dimension pmSize = pm.getSize(); // 菜视高度
		// Before its first display the popup has zero size, so the preferred size supplies the
		// height.
		if (pmSize.width == 0) {
			pmSize = pm.getPreferredSize();
		}
		boolean isVisible = isPopupMenuVisible();
		if (b != isVisible) {
			if ((isEnabled()) || (!b)) {
				if ((b) && (isShowing())) {

					Point p = new Point(0, 20);
					if (p == null) {
						p = getPopupMenuOrigin();
					}
					// For a popup 300 pixels high, y is -300 here, or -278 in popup mode, where x
					// comes from getPopupMenuOrigin.
					if (!isPopUp) {// 如果不是弹出菜单显示在组件上的菜单
						getPopupMenu().show(this, p.x, 0 - pmSize.height);
					} else {
						getPopupMenu().show(this, getPopupMenuOrigin().x, 0 - pmSize.height + 22);
					}
				} else {
					getPopupMenu().setVisible(false);
				}

			}
		}
	}
}
