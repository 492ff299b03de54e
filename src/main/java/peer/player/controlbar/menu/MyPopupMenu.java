/*
 * Holds one shared right-click menu that init fills with the file, play, drive and recent menus in
 * popup mode, plus copy and paste entries. addComponent attaches a listener that reacts to a
 * right-button release on a component unless hasDrag is set. When the popup hides, the floating
 * control frame is brought to the front.
 */
package peer.player.controlbar.menu;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import peer.player.controlbar.ControlBarManage;

public class MyPopupMenu {
	
	static JMenu fileMenu;
	/**
	 * While true, right-button releases on registered components do not open the menu.
	 */
	public static boolean hasDrag=false;
	static JMenuItem openFile, closeFile, exit, copyFile, pasteFile;
	static JPopupMenu popupMenu = new JPopupMenu();// 弹出菜单选项。
	static ButtonGroup buttonGroupOne = new ButtonGroup();// 弹出媒体菜单的单选按钮组

	public static void init() {
		popupMenu.addPopupMenuListener(new PopupMenuListener(){

			public void popupMenuCanceled(PopupMenuEvent e) {
				
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				ControlBarManage.floatFrame.toFront();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				
				
			}
			
		});

		popupMenu.add(FileMenu.getMenu());
		popupMenu.add(PlayMenu.getMenu(true));
		// Registers another DriveMenu instance, which updateUseMenu then keeps in step with the
		// others.
		popupMenu.add(DriveMenu.getMenu(true));
		popupMenu.add(RecentMenu.getMenu(true));

		copyFile = new JMenuItem("复制");
		pasteFile = new JRadioButtonMenuItem("粘贴");
		// Grouping makes selecting one entry deselect the other.
		buttonGroupOne.add(copyFile);
		buttonGroupOne.add(pasteFile);
		popupMenu.add(copyFile);
		popupMenu.add(pasteFile);

	}

	static public void show(Component cp, int x, int y) {
	}

	static public void addComponent(final Component cp) {
		cp.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent arg0) {

			}

			public void mouseEntered(MouseEvent arg0) {

			}

			public void mouseExited(MouseEvent arg0) {
			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseReleased(MouseEvent e) {
				if (!hasDrag & e.getButton() == MouseEvent.BUTTON3) {
					// 右击 + 不在拖动时 + 松开时
					MyPopupMenu.show(cp, e.getX(), e.getY());
				}
				
			}
		});
	}
}
