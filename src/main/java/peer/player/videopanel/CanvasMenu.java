/*
 * Builds the canvas context menu once and returns the same JMenu on every later getMenu call.
 * CanvasManage shows its popup on a right click. It combines open entries, submenus taken from the
 * control-bar menu builders, a disc submenu filled from the file system roots, and display, sound
 * and subtitle submenus. Its items act through static calls on MainFrame, Player, MplayerControl
 * and ConfigMenu. The theme item factories tag items with a theme number and add them to one
 * shared ButtonGroup.
 */
package peer.player.videopanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.filechooser.FileSystemView;

import peer.Config;
import peer.player.MainFrame;
import peer.player.Player;
import peer.player.controlbar.ToolBar2;
import peer.player.controlbar.menu.ConfigMenu;
import peer.player.controlbar.menu.DriveMenu;
import peer.player.controlbar.menu.MyJMenu;
import peer.player.controlbar.menu.PlayListMenu;
import peer.player.controlbar.menu.PlayMenu;
import peer.player.controlbar.menu.RecentMenu;
import peer.player.media.MediaInfo;
import peer.player.mplayer.MplayerControl;

public class CanvasMenu {
	/**
	 * Null until init runs, which is what getMenu checks; calling the public init again replaces
	 * it with a freshly built menu.
	 */
	static JMenu menu = null;
	/**
	 * Every item made by either theme factory joins this one group, including items from repeated
	 * init calls.
	 */
	static ButtonGroup bg = new ButtonGroup();

	public static JMenu getMenu() {
		if (menu == null) {
			init();
		}
		return menu;
	}

	static public void init() {

		menu = new MyJMenu("\u8BBE", false);

		JMenuItem m_1 = new JMenuItem("\u6253\u5F00\u6587\u4EF6...");
		m_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Differs from the next item only in the second argument passed to
				// openDialog.show, -1 here and 1 there.
				MainFrame.openDialog.show(MainFrame.frame, -1);
			}
		});
		menu.add(m_1);

		JMenuItem jMenuItem_1_1 = new JMenuItem("\u5728\u7ebf\u9ad8\u6e05...");
		jMenuItem_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				MainFrame.openDialog.show(MainFrame.frame, 1);
			}
		});
		menu.add(jMenuItem_1_1);

		JMenu playMenu = PlayMenu.getMenu(true);
		playMenu.setText("\u64ad\u653e");
		menu.add(playMenu);

		JMenu MenuLocation = DriveMenu.getMenu(true);
		MenuLocation.setText("\u5FEB\u901F\u6253\u5F00");
		menu.add(MenuLocation);

		JMenu recentMenu = RecentMenu.getMenu(true);
		recentMenu.setText("\u6700\u8FD1\u64AD\u653E");
		menu.add(recentMenu);

		JMenu mnNewMenu_1 = PlayListMenu.getMenu();
		mnNewMenu_1.setText("\u64AD\u653E\u5217\u8868");
		menu.add(mnNewMenu_1);

		JMenu mnNewMenu_2 = new JMenu("\u6253\u5F00\u789F\u7247");

		// The disc submenu lists roots whose FileSystemView type description starts with "CD".
		// That text comes from the platform (none on Linux), and the list is captured only once,
		// when the menu is built; with no match the submenu stays empty.
		List<File> files = Arrays.asList(File.listRoots());
		for (File f : files) {
			String systemtype = FileSystemView.getFileSystemView()
					.getSystemTypeDescription(f);
			if (systemtype != null && systemtype.startsWith("CD")) {
				String pathName = "";
				pathName = pathName + f.getAbsolutePath();
				JMenuItem jMenuItem_1_8 = new JMenuItem(pathName,
						FileSystemView.getFileSystemView().getSystemIcon(f));
				mnNewMenu_2.add(jMenuItem_1_8);
				jMenuItem_1_8.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The enhanced-for variable f is a fresh effectively final variable on
						// each iteration, so each item plays its own root path.
						MplayerControl.playMedia(f.getAbsolutePath());

					}
				});
			}
		}
		menu.add(mnNewMenu_2);

		JMenu mnNewMenu_3 = new JMenu("\u663E\u793A");

		JMenuItem mntmNewMenuItem_2 = new JMenuItem("\u5168\u5C4F\u5207\u6362");
		mntmNewMenuItem_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.fullScreenSwitch();
			}
		});
		mnNewMenu_3.add(mntmNewMenuItem_2);

		JMenuItem mntmNewMenuItem_4 = new JMenuItem("\u5207\u6362\u754C\u9762");
		mntmNewMenuItem_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Switching the interface is ignored while in full screen.
				if (!MainFrame.isFull) {
					MainFrame.switchLite();
				}
			}
		});

		mnNewMenu_3.add(mntmNewMenuItem_4);

		mnNewMenu_3.addSeparator();
		// Its check state starts from config.alwaysOnTop when the menu is built. After that the
		// radio item toggles its own check on each click, separately from whatever
		// Player.setAlwaysOnTop does.
		a1 = new JRadioButtonMenuItem("\u524D\u7AEF\u663E\u793A",
				Player.config.alwaysOnTop);
		a1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.setAlwaysOnTop();
			}
		});
		mnNewMenu_3.add(a1);

		JMenuItem themeItem = CreatThemeItem2(Player.config.themeType,
				"\u666e\u901a");
		themeItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ConfigMenu.updateThemeMenu();

			}
		});
		menu.add(mnNewMenu_3);

		JMenu MenuVolum = new JMenu("\u58F0\u97F3");
		menu.add(MenuVolum);

		JMenuItem mntmNewMenuItem = new JMenuItem("\u9759\u97F3/\u6253\u5F00");
		mntmNewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MplayerControl.changeMute();

			}
		});
		MenuVolum.add(mntmNewMenuItem);

		JMenu MenuSubTitle = new JMenu("\u5B57\u5E55");
		menu.add(MenuSubTitle);

		// Called before the load and cancel items are added, so anything it puts into MenuSubTitle
		// appears above them.
		ConfigMenu.updateSubtitleSelectMenu(MenuSubTitle);

		JMenuItem MenuItemLoadSubTitle = new JMenuItem("\u8F7D\u5165...");
		MenuItemLoadSubTitle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				MediaInfo media = MplayerControl.media;
				// With no media loaded, choosing this item does nothing.
				if (media != null) {
					// A URL (mediaPath null) opens the chooser in its default folder.
					File dir = media.mediaPath == null ? null
							: new File(media.mediaPath).getAbsoluteFile().getParentFile();

					JFileChooser js = new JFileChooser(dir);

					js.setApproveButtonToolTipText("");
					js.setApproveButtonText("\u6253\u5F00");
					js.setToolTipText("");
					js.setDialogType(JFileChooser.OPEN_DIALOG);
					js.setDialogTitle("\u9009\u62E9\u5B57\u5E55\u6587\u4EF6...");
					int returnVal = js.showSaveDialog(ToolBar2.button_top);
					// Any result other than approve, such as cancel or closing the dialog, leaves
					// the subtitle as it is.
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = js.getSelectedFile();

						MplayerControl.setSubTitle(file.getAbsolutePath());

					}
				}
			}
		});
		MenuSubTitle.add(MenuItemLoadSubTitle);

		JMenuItem MenuItemCancelSubTitle = new JMenuItem("\u53D6\u6D88");
		MenuItemCancelSubTitle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				MediaInfo media = MplayerControl.media;
				// Removing a subtitle is skipped when no media is loaded.
				if (media != null) {
					MplayerControl.removeSubTitle();

				}

			}
		});
		MenuSubTitle.add(MenuItemCancelSubTitle);
		JMenuItem jMenuItem = new JMenuItem("\u3010\u793a\u4f8b\u793e\u533a\u3011");
		jMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				// Opens a fixed address through Config.openUrl.
				Config.openUrl("http://forum.example");
			}
		});
		menu.add(jMenuItem);

	}

	/**
	 * Stores the theme number in the item's themeType client property and adds the item to bg. On
	 * click it applies that theme and then refreshes the theme menu through ConfigMenu.
	 */
	static JMenuItem CreatThemeItem1(final int theme, String name) {
		JMenuItem jMenuItem = new JMenuItem(name);
		jMenuItem.putClientProperty("themeType", theme);
		bg.add(jMenuItem);
		jMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				peer.player.Player.setTheme(theme);
				ConfigMenu.updateThemeMenu();

			}
		});
		return jMenuItem;
	}

	/**
	 * Tags the item with the given theme like CreatThemeItem1. On click, though, it applies
	 * Config.theme_yinhui whatever the tag or ConfigMenu.lastTheme holds, then refreshes the theme
	 * menu.
	 */
	static JMenuItem CreatThemeItem2(final int theme, String name) {
		JMenuItem jMenuItem = new JMenuItem(name);
		jMenuItem.putClientProperty("themeType", theme);
		bg.add(jMenuItem);
		jMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				int theme = ConfigMenu.lastTheme;
				if (theme == peer.player.Config.theme_noborder) {

				}
				theme = peer.player.Config.theme_yinhui;

				peer.player.Player.setTheme(theme);
				ConfigMenu.updateThemeMenu();

			}
		});
		return jMenuItem;
	}

	/**
	 * Public handle on the always-on-top item; null until init runs.
	 */
	public static JMenuItem a1;
}
