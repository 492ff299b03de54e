/*
 * Keeps a recent-files submenu in every built menu in step with Player.config.lastPlayFile. Each
 * getMenu call registers a new instance, and updateUseMenu rebuilds all of them by removing the
 * items recorded in added and inserting new ones.
 */
package peer.player.controlbar.menu;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileSystemView;

import peer.player.Player;
import peer.player.controlbar.ControlBarManage;

public class RecentMenu {
	public JMenu menu;
	Vector added;
	protected FileSystemView fsv = FileSystemView.getFileSystemView();
	static Vector<RecentMenu> menuList;
	boolean isPopUp;
	public static JMenu getMenu(boolean isPopUp) {
		if (menuList == null) menuList = new Vector<RecentMenu>();
		RecentMenu rm = new RecentMenu();
		rm.isPopUp = isPopUp;
		rm.init();
		menuList.add(rm);
		return rm.menu;
	}
	public void init() {
		menu = new MyJMenu("近", isPopUp);
		menu.addMouseListener(ControlBarManage.opaListener);
		addUseMenu(Player.config.lastPlayFile);
	}
	/**
	 * Needs at least one earlier getMenu call, since menuList is null until then.
	 */
	public static void updateUseMenu() {
		for (int j = 0; j < menuList.size(); j++) {
			RecentMenu rm = menuList.get(j);
			rm.cleanUseMenu();
			rm.addUseMenu(Player.config.lastPlayFile);
		}
	}
	void cleanUseMenu() {
		for (int i = 0; i < added.size(); i++) {
			JMenuItem cn = (JMenuItem) added.get(i);
			menu.remove(cn);
		}
	}
	/**
	 * Walks the list from its end, so the last entry comes first, and skips paths that no longer
	 * exist. Because j counts only inserted items, the list [a, b, c] with b missing puts c at
	 * position 0 and a at position 1.
	 */
	void addUseMenu(ArrayList list) {
		added = new Vector();
		int j = 0;// 索引
		for (int i = 0; i < list.size(); i++) {
			String fn = (String) list.get(list.size() - i - 1);
			File f = new File(fn);
			if (f.exists()) {
				JMenuItem jmi = DriveMenu.creatFileMenuItem(f, null);
				jmi.setText(DriveMenu.getDiaplayName(f.getName()));
				menu.add(jmi, j);
				added.add(jmi);
				j++;
			}
		}
	}
}
