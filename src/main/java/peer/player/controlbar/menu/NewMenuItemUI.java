/*
 * Replaces the menu item's mouse handler so left-button events keep their default Swing behaviour,
 * while a right-button press or release calls MyPopupMenu.show at the item's centre. Other
 * buttons, such as the middle one, are ignored because neither branch matches.
 */
package peer.player.controlbar.menu;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * 自定义MenuItem界面, 用于捕获鼠标右键事件
 */
class NewMenuItemUI extends BasicMenuItemUI {

	@Override
	protected MouseInputListener createMouseInputListener(JComponent c) {

		// Swing calls this when the UI is installed, so every item using this UI gets the handler
		// below.
		return new NewMouseInputHandler();
	}

	/**
	 * Checks the button that changed state through getButton, not the modifier mask.
	 */
	private static boolean isLeftMouseButton(MouseEvent e) {

		if ((e.getButton() == MouseEvent.BUTTON1))
			return true;

		return false;
	}

	private static boolean isRightMouseButton(MouseEvent e) {

		if ((e.getButton() == MouseEvent.BUTTON3))
			return true;

		return false;

	}

	/**
	 * 自定义事件响应, 用于捕获鼠标右键事件
	 */
	class NewMouseInputHandler extends BasicMenuItemUI.MouseInputHandler {

		@Override
		public void mousePressed(MouseEvent e) {
			System.out.println("mousePressed");
			if (isLeftMouseButton(e)) {

				super.mousePressed(e);
			}
			if (isRightMouseButton(e)) {

				showPopMenu();
			}

		}

		@Override
		public void mouseReleased(MouseEvent e) {
			System.out.println("mouseReleased");
			if (isLeftMouseButton(e)) {

				super.mouseReleased(e);
			}
			if (isRightMouseButton(e)) {

				System.out.println("RRR " + e);
				MyPopupMenu.show(menuItem, menuItem.getWidth() / 2,
						menuItem.getHeight() / 2);
			}

		}

		@Override
		public void mouseClicked(MouseEvent e) {
			System.out.println("mouseClicked");
			if (isLeftMouseButton(e)) {

				super.mouseClicked(e);
			}

		}

		/**
		 * 显示右键菜单
		 */
		public void showPopMenu() {
			MyPopupMenu.show(menuItem, menuItem.getWidth() / 2,
					menuItem.getHeight() / 2);
		}

	}

}
