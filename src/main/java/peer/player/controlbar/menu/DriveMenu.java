/*
 * Builds the quick menu of recently used folders and a drive tree, where each folder submenu lists
 * its subfolders and media files only the first time the mouse enters it. Every instance registers
 * in a shared static list before its init runs. That list lets updateUseMenu rebuild the
 * recent-folder section of all instances, and lets getDiaplayName measure text with the first
 * instance's font. Folder submenus are filled through creatFolderMenu and addMenu, one level per
 * hover. File entries come from the static creatFileMenuItem, which PlayListMenu also uses.
 */
package peer.player.controlbar.menu;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.filechooser.FileSystemView;

import peer.player.Player;
import peer.player.controlbar.ControlBarManage;
import peer.player.media.MediaInfo;
import peer.player.media.MediaManage;
import peer.player.mplayer.MplayerControl;
import peer.player.playlist.PlayListModel;
import peer.player.tools.Tools;

/**
 * 驱动器菜单树
 */
public class DriveMenu {
	public JMenu menu;
	HashMap menuTable;

	/**
	 * Command codes compared by the actions and button models built in getAction and getModel.
	 */
	public int action_openDialog = 100;
	public int action_tryPlay = 101;
	public int action_exit = 102;
	AbstractAction ac;
	ButtonModel bm;
	HashSet<File> rootTable;
	/**
	 * Pixel width that getDiaplayName shortens names to, using a middle ellipsis.
	 */
	static int maxMenuWidth = 200;// 菜单中显示的名字长度

	protected static FileSystemView fsv = FileSystemView.getFileSystemView();// 系统视察器

	/**
	 * Menu index where recent-folder items start, so they sit above the separator and the drive
	 * submenu.
	 */
	int useStart = 0;// 常用媒体开始索引
	static int useLength = 0;// 最近使用菜单长度

	/**
	 * Items inserted by the latest addUseMenu call, kept so cleanUseMenu removes exactly that
	 * batch and nothing else.
	 */
	Vector<JMenuItem> added;
	static Vector<DriveMenu> menuList;// 所有这菜单的实例列表
	boolean isPopUp;// 弹出菜单还是主菜单

	/**
	 * The instance is added to menuList before init because init's display names are measured
	 * against menuList.get(0).menu; the first instance assigns its own menu before that lookup
	 * happens.
	 */
	public static JMenu getMenu(boolean isPopUp) {

		if (menuList == null) {
			menuList = new Vector<DriveMenu>();
		}
		DriveMenu dm = new DriveMenu();
		dm.isPopUp = isPopUp;
		menuList.add(dm);
		dm.init();
		return dm.menu;
	}

	public void init() {
		added = new Vector<JMenuItem>();
		rootTable = new HashSet<File>();
		menuTable = new HashMap();
		menu = new MyJMenu("快", isPopUp);// 快速菜单

		menu.addMouseListener(ControlBarManage.opaListener);
		addUseMenu(Player.config.lastPlayDir);// 添加常用媒体
		menu.addSeparator();
		// 添加默认磁盘驱动器映射
		JMenu menu2 = new JMenu("驱动器");
		menu2.addMouseListener(ControlBarManage.opaListener);
		// The drive submenu borrows the system icon of the C: root.
		Icon ic = fsv.getSystemIcon(new File("C:/"));// 图标
		menu2.setIcon(ic);
		menu.add(menu2);
		File[] fs = java.io.File.listRoots();// 文件系统的根目录
		for (int i = 0; i < fs.length; i++) {
			// Roots go into rootTable so getFileName shows them by full path, since a root such as
			// C:\ has an empty getName.
			rootTable.add(fs[i]);
			menu2.add(creatFolderMenu(fs[i]));
		}
		menu2.getComponent();

	}

	/** 显示最后一次打开的路径 */
	public static void updateUseMenu() {

		// Each instance drops its previous recent items and re-inserts them from the current
		// config list, so every menu shows the same entries.
		for (int j = 0; j < menuList.size(); j++) {
			DriveMenu dm = menuList.get(j);
			dm.cleanUseMenu();
			dm.addUseMenu(Player.config.lastPlayDir);
		}
		useLength = Player.config.lastPlayDir.size();
	}

	void addUseMenu(ArrayList list) {
		added = new Vector<JMenuItem>();
		int j = 0;
		for (int i = 0; i < list.size(); i++) {
			// Reading from the end puts the most recent entry first: for [a, b, c] the items
			// appear as c, b, a at indices 0, 1, 2.
			String fn = (String) list.get(list.size() - i - 1);// 反向集合
			// Null entries are skipped, and j counts only inserted items, so menu positions stay
			// contiguous.
			if (fn != null) {
				File f = new File(fn);
				JMenuItem jmi = creatFolderMenu(f);

				// 改成文件的绝对路径显示
				jmi.setText(getDiaplayName(f.getAbsolutePath()));
				menu.add(jmi, j + useStart);
				added.add(jmi);
				j++;
			}
		}
		// Uses the list size, so null entries are counted too.
		useLength = list.size();
	}

	void cleanUseMenu() {
		for (int i = 0; i < menuList.size(); i++) {
			DriveMenu menu = menuList.get(i);
		}
		for (int i = 0; i < added.size(); i++) {
			JMenuItem cn = added.get(i);
			this.menu.remove(cn);
		}
	}

	String getFileName(File file) {
		String filename = "";
		if (rootTable.contains(file)) {// 系统 磁盘
			filename = file.getAbsolutePath();// 获取磁盘全名如c:\
		} else {
			filename = file.getName();
		}
		return filename;
	}

	/** 工具 菜项 */
	static void addToolMenu(JMenu jm, File file) {
		JMenuItem favoriteItem = new JMenuItem("收藏");
		JMenuItem playListItem1 = new JMenuItem("播放列表1");
		JMenuItem playListItem2 = new JMenuItem("播放列表2");
		jm.add(favoriteItem);
		jm.add(playListItem1);
		jm.add(playListItem2);
		jm.addSeparator();

	}

	/** 工具 菜项 */
	void addFolderToolMenu(JMenu jm, File file) {
		JMenuItem playAllItem = new JMenuItem("播放全部");
		JMenu addToolItem = new JMenu("添加到...");

		jm.add(playAllItem);
		jm.addSeparator();
	}

	/** 工具 菜项 */
	static void addFileToolMenu(JMenu jm, final File file, final PlayListModel plm) {
		JMenuItem continueItem = new JMenuItem("继续播放", new ImageIcon("img\\playc.png"));
		continueItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (plm != null) {
					// With a playlist model, resuming is delegated to playMediaC.
					plm.playMediaC(file.getAbsolutePath());
				} else {
					// Without a playlist, the file is started and then sought to the offset stored
					// in its MediaInfo; the seek has to follow playMedia.
					MediaInfo mi = MediaManage.getMediaInfo(file.getAbsolutePath());
					MplayerControl.playMedia(mi.mediaPath);
					MplayerControl.seekto(mi.lastPlayOffset);
				}
			}
		});
		jm.add(continueItem);
	}

	/** 创建文件夹菜 */
	JMenuItem creatFolderMenu(final File dir) {
		final JMenu jmi = new JMenu();
		String fileName = getFileName(dir);
		jmi.setText(getDiaplayName(fileName));
		// A missing folder keeps only its text, with no icon and no listener, so it never expands.
		if (dir.exists()) {
			jmi.setIcon(fsv.getSystemIcon(dir));
			jmi.addMouseListener(ControlBarManage.opaListener);
			// 鼠标进入时才列出子目录和媒体文件
			jmi.addMouseListener(new MouseListener() {
				// Per-folder set that makes the listing run only on the first mouse entry; later
				// entries reuse the submenu already built.
				HashSet<File> createdFolderr = new HashSet<File>();

				public void mouseClicked(MouseEvent e) {
				}

				public void mouseReleased(MouseEvent e) {
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
					if (!createdFolderr.contains(dir)) {
						createdFolderr.add(dir);
						File[] fs = dir.listFiles();
						ArrayList<String> dirs = new ArrayList<String>();
						ArrayList<String> mediaFiles = new ArrayList<String>();// 分类存储
						// listFiles returns null for unreadable folders, which leaves the submenu
						// empty.
						if (fs != null) {
							for (int i = 0; i < fs.length; i++) {
								if (fs[i].exists()) {
									if (fs[i].isDirectory()) {// 是文件夹
										dirs.add(fs[i].getAbsolutePath());// 转为绝对路径
									} else if (Tools.isMediaFile(fs[i].getAbsolutePath())) {
										mediaFiles.add(fs[i].getAbsolutePath());
									}
								}
							}
							// Folders are added before media files, each group sorted on its own;
							// files that are not media are dropped.
							addMenu(jmi, sortFile(dirs));
							addMenu(jmi, sortFile(mediaFiles));
						}

					}
				}
			});

		}
		return jmi;
	}

	static JMenuItem creatFileMenuItem(final File file, final PlayListModel plm) {
		// A JMenu rather than a plain item, so each file also opens a submenu holding the continue
		// entry.
		final JMenu jmi = new JMenu();
		jmi.setToolTipText(file.getAbsolutePath());// 显示绝对路径
		addFileToolMenu(jmi, file, plm);
		Action ac = new AbstractAction() {
			private final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {

				// With a playlist model, playback goes through it; otherwise the file is played
				// directly.
				if (plm != null) {
					plm.playMedia(file.getAbsolutePath());
				} else {
					MplayerControl.playMedia(file.getAbsolutePath());
				}

			}
		};
		// setAction copies the action's unset name into the text, so the display name is applied
		// after it.
		jmi.setAction(ac);
		jmi.setText(getDiaplayName(file.getName()));// 设置名称
		Icon ic = fsv.getSystemIcon(file);
		if (ic != null) {
			jmi.setIcon(ic);
		}
		jmi.addMouseListener(ControlBarManage.opaListener);
		jmi.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				System.out.println(e);
				// A click runs the play action itself, then clearing the selection path closes
				// every open menu.
				ac.actionPerformed(null);
				MenuSelectionManager msm = null;
				if (msm == null) {
					msm = javax.swing.MenuSelectionManager.defaultManager();
				}
				msm.clearSelectedPath();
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
		return jmi;
	}

	/**
	 * Shortens s by deleting the middle character until the rest plus "..." fits maxWidth pixels,
	 * then inserts "..." at the new middle, keeping both ends of a path. For "abcdefgh", deletions
	 * hit index 4 and then 3, giving "abcfgh" and, if that fits, "abc...fgh". A string already
	 * within maxWidth is returned unchanged.
	 */
	public static String getAllowStringLength(JComponent c, String s, int maxWidth) {// 获得WidthLength可显示的长度
		FontMetrics metrics = c.getFontMetrics(c.getFont());
		StringBuffer sb = new StringBuffer(s);
		int len = metrics.stringWidth(sb.toString());
		String ellipsis = "...";
		if (len > maxWidth) {
			while (true) {
				if (len <= maxWidth) {
					break;
				}
				sb.deleteCharAt(sb.length() / 2);
				len = metrics.stringWidth(sb.toString() + ellipsis);
			}
			int mid = sb.length() / 2;
			sb.insert(mid, ellipsis);
		}
		return sb.toString();
	}

	static String getDiaplayName(String fileName) {
		// Measures with the first registered instance's menu font, so a DriveMenu must exist
		// before any display name is built.
		return getAllowStringLength(menuList.get(0).menu, fileName, maxMenuWidth);
	}

	void addMenu(JMenuItem jmi, Object[] fs) {
		for (int i = 0; i < fs.length; i++) {
			File file = new File((String) fs[i]);
			// Paths that vanished since the listing are skipped; directories become lazily filled
			// folder submenus, and other files play without a playlist.
			if (file.exists()) {
				if (file.isDirectory()) {
					jmi.add(creatFolderMenu(file));
				} else if (file != null) {
					jmi.add(creatFileMenuItem(file, null));
				}
			}
		}
	}

	Object[] sortFile(ArrayList<String> list) {// 排序
		Object[] list2 = list.toArray();
		// Whole path strings are ordered by Chinese-locale collation rules rather than by char
		// codes.
		Comparator cmp = Collator.getInstance(Locale.CHINA);
		Arrays.sort(list2, cmp);
		return list2;
	}

	/**
	 * Returns a new action bound to command, where tryPlay and exit call into the player; the last
	 * action built is also kept in ac.
	 */
	Action getAction(int command) {
		ac = new AbstractAction() {
			private final long serialVersionUID = 1L;

			int actionCommand;

			{
				actionCommand = command;
			}

			public void actionPerformed(ActionEvent e) {
				if (actionCommand == action_tryPlay) {
					MplayerControl.tryPlay();
				} else if (actionCommand == action_openDialog) {

				} else if (actionCommand == action_exit) {
					Player.exit();
				}
			}
		};
		return ac;
	}

	ButtonModel getModel(int command) {
		bm = new DefaultButtonModel() {
			private final long serialVersionUID = 2326988891967741190L;

			int actionCommand;

			{
				actionCommand = command;
			}

			// Queried on every check, so the tryPlay entry greys out while MplayerControl reports
			// playback and comes back afterwards; other commands stay enabled.
			public boolean isEnabled() {
				boolean b = true;
				if (actionCommand == action_tryPlay) {
					if (MplayerControl.isPlay) {
						b = false;
					}
				}
				return b;
			}
		};
		return bm;
	}

}
