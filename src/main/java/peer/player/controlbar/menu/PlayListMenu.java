/*
 * Builds playlist menus that list the existing files of the last playlist model, followed by an
 * edit entry that shows the open dialog. Every instance is kept in a static list, and a click on
 * any of them rebuilds all of them. Each rebuild is queued with invokeLater, clears the menu and
 * re-adds items made by DriveMenu.creatFileMenuItem, so a DriveMenu must already exist for name
 * measuring.
 */
package peer.player.controlbar.menu;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import peer.player.dialog.OpenDialog;
import peer.player.media.MediaInfo;
import peer.player.playlist.PlayListManage;
import peer.player.playlist.PlayListModel;

public class PlayListMenu {
	/**
	 * One per getMenu call (the control bar's and the canvas menu's); updateMemu rebuilds them all.
	 */
	public JMenu menu;
	static Vector<PlayListMenu> menuList = new Vector<PlayListMenu>();

	public static JMenu getMenu() {
		PlayListMenu pm = new PlayListMenu();
		// Registered before init, whose updateMemu call rebuilds every instance, including this
		// one.
		menuList.add(pm);
		pm.init();
		return pm.menu;
	}

	public void init() {
		menu = new JMenu("表");
		menu.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				updateMemu();
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});
		updateMemu();

	}

	public static void updateMemu() {
		for (PlayListMenu pm : menuList) {
			pm.update();
		}
	}

	void update() {
		// Deferred to the event dispatch thread, where Swing components are meant to be changed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				menu.removeAll();
				Vector list = PlayListManage.getLastPlayListModel().fileList;
				for (int i = 0; i < list.size(); i++) {
					MediaInfo mi = (MediaInfo) list.get(i);
					File f = new File(mi.mediaPath);
					// Files missing on disk are left out.
					if (f.exists()) {
						JMenuItem jmi = DriveMenu.creatFileMenuItem(f, PlayListManage.getLastPlayListModel());
						// The last played entry is found by path suffix and shown in red.
						PlayListModel plm = PlayListManage.getLastPlayListModel();

						// 标出最后播放的媒体
						if (plm.getLastPlayMedia() != null
								&& plm.getLastPlayMedia().mediaPath.endsWith(mi.mediaPath)) {
							jmi.setForeground(Color.RED);
						}
						menu.add(jmi);
					}
				}
				JMenuItem editItem = new JMenuItem("编辑...");

				editItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						OpenDialog.frame.setVisible(true);
					}
				});
				menu.add(editItem);

			}
		});

	}
}
