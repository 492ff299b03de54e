/*
 * Builds the player's settings popup menu. Nearly every item's listener writes a field of the
 * shared Player.config, or calls a Player, Tools or MplayerControl method. getMenu makes a fresh
 * instance, and init fills the root menu in a fixed order: about, update check, options, themes,
 * on-screen display, subtitles and play mode. Theme radio items are also kept in a static list, so
 * updateThemeMenu can re-mark the current theme after it changes elsewhere. The subtitle "select"
 * submenu is rebuilt from the media file's folder each time the mouse enters it.
 */
package peer.player.controlbar.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.filechooser.FileSystemView;

import peer.player.Config;
import peer.player.MainFrame;
import peer.player.Player;
import peer.player.controlbar.ShortcutDialog;
import peer.player.controlbar.ToolBar2;
import peer.player.dialog.ConfigDialog;
import peer.player.media.MediaInfo;
import peer.player.mplayer.MplayerControl;
import peer.player.tools.Tools;

public class ConfigMenu {

	/**
	 * Root menu; it stays null until init runs.
	 */
	public JMenu menu;
	/**
	 * One shared file-system view, used to fetch the system icon shown beside each subtitle file.
	 */
	protected static FileSystemView fsv = FileSystemView.getFileSystemView();

	/**
	 * Theme submenu that CreatThemeItem fills; addThremeMenu attaches it to the root menu after
	 * all six items exist.
	 */
	JMenu menu5 = new JMenu("主题");
	/**
	 * Groups the theme radio items, so selecting one theme deselects the others.
	 */
	ButtonGroup bg = new ButtonGroup();

	/**
	 * Read from the config once, when the class loads; after that only the theme item listeners
	 * change it.
	 */
	public static int lastTheme = Player.config.themeType;

	/**
	 * Static, so it is shared by every ConfigMenu; each getMenu call appends six more items, and
	 * updateThemeMenu walks all of them.
	 */
	static List<JMenuItem> themeItemList = new ArrayList<JMenuItem>();

	/**
	 * init must run before the menu is read, because init is what creates it.
	 */
	public static JMenu getMenu() {
		ConfigMenu cm = new ConfigMenu();
		cm.init();
		return cm.menu;
	}

	/**
	 * The order of these calls is the order of the entries in the finished menu.
	 */
	public void init() {
		menu = new MyJMenu("设", false);

		addAboutMenu();

		final JMenuItem m2 = new JMenuItem("检查更新");
		m2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.runUpdate("-now");

			}
		});
		menu.add(m2);

		addOptionMenu();
		addThremeMenu();
		addAssMenu();
		addOSDMenu();
		addSubtitleMenu();
		addPlayMenu();
	}

	void addOptionMenu() {

		JMenu menup = new JMenu("选项");
		menu.add(menup);

		final JMenuItem m10 = new JMenuItem("快捷键说明");
		m10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Centres the shortcut dialog over the main window before showing it.
				ShortcutDialog.frame.setLocationRelativeTo(MainFrame.frame);
				ShortcutDialog.frame.setVisible(true);
			}
		});
		menup.add(m10);
		final JMenuItem m13 = new JMenuItem("设置中心...");
		m13.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ConfigDialog.setVisible(true);
			}
		});
		menup.add(m13);
		menup.addSeparator();

		// Check items start from the config value, and the listener copies the item's new selected
		// state back into the config.
		final JCheckBoxMenuItem m1 = new JCheckBoxMenuItem("启用画中画",
		        Player.config.huazhnghua);
		m1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.huazhnghua = m1.isSelected();

			}
		});

		menup.add(m1);

		final JMenuItem m2 = new JCheckBoxMenuItem("自动记忆播放",
		        Player.config.autoPlayLast);
		m2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.autoPlayLast = m2.isSelected();

			}
		});
		menup.add(m2);
		menup.add(m2);
		menup.addSeparator();

		final JMenuItem m3 = new JCheckBoxMenuItem("保存播放记录",
		        Player.config.saveRecord);
		m3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.saveRecord = m3.isSelected();
				System.out.println("PPPPP " + Player.config.saveRecord);
			}
		});
		menup.add(m3);
		menup.addSeparator();

		final JMenuItem m11 = new JMenuItem("设置截图目录...");
		m11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the current capture folder; if the user cancels, captureDir
				// is left unchanged.
				JFileChooser fileChooser = new JFileChooser(
				        Player.config.captureDir);
				fileChooser.setDialogTitle("选择截图保存位置");
				fileChooser
				        .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				int status = fileChooser.showOpenDialog(ToolBar2.button_Config);
				if (status == JFileChooser.APPROVE_OPTION) {
					File dir = fileChooser.getSelectedFile();
					Player.config.captureDir = dir.getAbsolutePath();
				}
			}
		});
		menup.add(m11);

		final JMenuItem m12 = new JMenuItem("打开截图目录");
		m12.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the capture folder in the system file viewer through rundll32, a Windows
				// command; the folder is created first so the command has something to open.
				Runtime rt = Runtime.getRuntime();
				File f = new File(Player.config.captureDir);
				if (!f.exists()) {
					f.mkdirs();
				}
				try {
					rt.exec("rundll32 url.dll,FileProtocolHandler "
					        + f.getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		menup.add(m12);

		menup.addSeparator();
		final JMenuItem m5 = new JMenuItem("关联视频格式");
		m5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Tools.assVideoFomat();
			}
		});
		menup.add(m5);

		final JMenuItem m6 = new JMenuItem("关联音频格式");
		m6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Tools.assAudioFomat();
			}
		});
		menup.add(m6);

		menup.addSeparator();
		// These radio items are in no ButtonGroup, so each one toggles on its own like a check
		// box.
		final JMenuItem m7 = new JRadioButtonMenuItem(
		        "自动运行，加速启动",
		        Player.config.autoRun);
		m7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.setAutoRun(m7.isSelected());
			}
		});
		menup.add(m7);

		final JMenuItem m8 = new JRadioButtonMenuItem("跟随启动P2P控制台",
		        Player.config.autoRunUi);
		m8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Flips the flag instead of reading the item; it stays in step with the tick mark
				// only because both start from the same config value.
				Player.config.autoRunUi = !Player.config.autoRunUi;
			}
		});
		menup.add(m8);

	}

	void addPlayMenu() {
		JMenu menup = new JMenu("播放模式");
		menu.add(menup);

		// cf holds the Config object that was current when the menu was built, and the listeners
		// below write to that object.
		final Config cf = Player.config;
		JMenuItem m;
		// Makes the four play-mode items mutually exclusive; the item whose constant equals
		// cf.playMode starts selected.
		ButtonGroup bg1 = new ButtonGroup();

		m = new JRadioButtonMenuItem("顺序播放", cf.playMode == Config.playMode_shunxu);
		m.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cf.playMode = Config.playMode_shunxu;
			}
		});
		menup.add(m);
		bg1.add(m);

		m = new JRadioButtonMenuItem("单个循环", cf.playMode == Config.playMode_dange);
		m.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cf.playMode = Config.playMode_dange;
			}
		});
		menup.add(m);
		bg1.add(m);
		m = new JRadioButtonMenuItem("列表循环", cf.playMode == Config.playMode_liebiao);
		m.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cf.playMode = Config.playMode_liebiao;
			}
		});
		menup.add(m);
		bg1.add(m);

		m = new JRadioButtonMenuItem("随机播放", cf.playMode == Config.playMode_suiji);
		m.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cf.playMode = Config.playMode_suiji;
			}
		});
		menup.add(m);
		bg1.add(m);

	}

	void addCleanMenu() {

		JMenu menuc = new JMenu("历史记录");
		menu.add(menuc);

		final JMenuItem m1 = new JMenuItem("立即清除");
		m1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Tools.clean();
			}
		});

		final JMenuItem m7 = new JCheckBoxMenuItem("退出自动清除",
		        Player.config.clean_Exti);
		m7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.clean_Exti = !Player.config.clean_Exti;
			}
		});

		final JMenuItem m2 = new JCheckBoxMenuItem("播放列表",
		        Player.config.clean_List);
		m2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.clean_List = !Player.config.clean_List;
			}
		});

		final JMenuItem m3 = new JCheckBoxMenuItem("最近播放",
		        Player.config.clean_Recent);
		m3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.clean_Recent = !Player.config.clean_Recent;
			}
		});

		final JMenuItem m4 = new JCheckBoxMenuItem("快速打开",
		        Player.config.clean_Quit);
		m4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.clean_Quit = !Player.config.clean_Quit;
			}
		});

	}

	/**
	 * Each CreatThemeItem call appends one radio item, in this order, to both the submenu and the
	 * static list.
	 */
	void addThremeMenu() {

		CreatThemeItem(Config.theme_yinhui, "银灰");
		CreatThemeItem(Config.theme_danlv, "淡绿");
		CreatThemeItem(Config.theme_fenhonh, "粉红");
		CreatThemeItem(Config.theme_qianhuang, "浅黄");
		CreatThemeItem(Config.theme_zise, "紫色");
		CreatThemeItem(Config.theme_hailan, "海蓝");
		menu.add(menu5);
	}

	/**
	 * Re-marks each listed item from Player.config.themeType, for example after the theme is
	 * changed elsewhere. The cast never meets a missing property, because every item in the list
	 * gets themeType in CreatThemeItem.
	 */
	public static void updateThemeMenu() {
		for (JMenuItem m : themeItemList) {
			int themeType = (Integer) m.getClientProperty("themeType");
			m.setSelected(themeType == Player.config.themeType);
		}
	}

	void CreatThemeItem(final int theme, String name) {
		// The item starts selected only when its constant equals the configured theme.
		JMenuItem m7 = new JRadioButtonMenuItem(name, theme == Player.config.themeType);
		m7.putClientProperty("themeType", theme);
		bg.add(m7);
		menu5.add(m7);
		themeItemList.add(m7);
		m7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Applies the theme first, then records it in lastTheme.
				Player.setTheme(theme);
				lastTheme = theme;
			}
		});

	}

	void addSubtitleMenu() {

		// This local menu5 hides the theme-submenu field, so the subtitle items go into their own
		// menu.
		final JMenu menu5 = new JMenu("字幕");
		// Adds the "选择" submenu first, so it sits above the load and cancel items.
		updateSubtitleSelectMenu(menu5);

		final JMenuItem m1 = new JMenuItem("载入...");
		m1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MediaInfo mi = MplayerControl.media;
				// With no media loaded the item does nothing.
				if (mi != null) {
					// A URL (mediaPath null) opens the chooser in its default folder.
					File dir = mi.mediaPath == null ? null
					        : new File(mi.mediaPath).getAbsoluteFile().getParentFile();
					JFileChooser fileChooser = new JFileChooser(dir);

					fileChooser.setApproveButtonToolTipText("");
					fileChooser.setApproveButtonText("打开");
					fileChooser.setToolTipText("");
					fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
					fileChooser.setDialogTitle("选择字幕文件...");
					// showSaveDialog sets the dialog type to save itself, so the custom approve
					// text set above is what labels the button.
					int status = fileChooser.showSaveDialog(ToolBar2.button_top);
					if (status == JFileChooser.APPROVE_OPTION) {
						File file = fileChooser.getSelectedFile();
						MplayerControl.setSubTitle(file.getAbsolutePath());
					}

				}

			}
		});
		JMenuItem m2 = new JMenuItem("取消");
		m2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MediaInfo mi = MplayerControl.media;
				if (mi != null) {
					// Subtitles are removed only while some media is loaded.
					MplayerControl.removeSubTitle();

				}

			}
		});
		menu5.add(m1);
		menu5.add(m2);
		menu.add(menu5);
	}

	/**
	 * Static, so it can attach the select submenu to any menu passed in; its contents come from
	 * whatever media is current at hover time.
	 */
	public static void updateSubtitleSelectMenu(JMenu menus) {
		final JMenu menu6 = new JMenu("选择");
		// Rebuilds the list of subtitle files next to the current media each time the menu is hovered
		menu6.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {

			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

				// Cleared first, so repeated hovers do not pile up duplicate entries.
				menu6.removeAll();

				// A URL has no folder (mediaPath null); a relative path gets one through its
				// absolute form.
				if (MplayerControl.media != null && MplayerControl.media.mediaPath != null) {
					File f = new File(MplayerControl.media.mediaPath);
					File dir = f.getAbsoluteFile().getParentFile();

					// null where the folder cannot be listed (gone, or not a folder)
					File[] fs = dir.listFiles();
					for (int i = 0; fs != null && i < fs.length; i++) {
						// Only files that Tools.isSubFile accepts by path are listed, each under
						// its file name.
						if (Tools.isSubFile(fs[i].getAbsolutePath())) {
							Icon ic = fsv.getSystemIcon(fs[i]);
							JMenuItem jmi = new JMenuItem(fs[i].getName());
							jmi.setIcon(ic);
							// Final copy of the file, so the anonymous listener can capture it.
							final File f2 = fs[i];
							jmi.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									MplayerControl.setSubTitle(f2
									        .getAbsolutePath());
								}
							});

							menu6.add(jmi);
						}

					}

				}

			}

			public void mouseClicked(MouseEvent e) {

			}
		});
		menus.add(menu6);
	}

	void addAboutMenu() {
		// The version comes from peer.Config, a different class from the peer.player.Config used
		// elsewhere in this menu.
		JMenuItem menu6 = new JMenuItem("版本" + peer.Config.version + " 关于...");
		menu6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String url = Player.myLine;
				// Picks the opener from the lowercased os.name: "win" means Windows, "mac" means
				// macOS, and "nix" or "nux" means Unix-like.
				String os = System.getProperty("os.name").toLowerCase();
				Runtime rt = Runtime.getRuntime();
				try {
					if (os.indexOf("win") >= 0) {

						rt.exec("rundll32 url.dll,FileProtocolHandler " + url);

					} else if (os.indexOf("mac") >= 0) {

						rt.exec("open " + url);

					} else if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {

						// Build a list of browsers to try, in this order.
						String[] browsers = { "epiphany", "firefox", "mozilla", "konqueror",
						        "netscape", "opera", "links", "lynx" };

						// Build a command string which looks like "browser1 "url" ||browser2
						// "url" ||..."
						StringBuffer cmd = new StringBuffer();
						// For two browsers a and b the command becomes: a "url"  || b "url" . The
						// shell tries the next browser only when the one before it exits with a
						// failure.
						for (int i = 0; i < browsers.length; i++) {
							cmd.append((i == 0 ? "" : " || ") + browsers[i] + " \""
							        + url + "\" ");
						}

						rt.exec(new String[] { "sh", "-c", cmd.toString() });

					} else {
						// On an unrecognised OS, or when exec throws, the click does nothing.
						return;
					}
				} catch (Exception er) {
					return;
				}
			}
		});
		menu.add(menu6);

	}

	void addAssMenu() {
		final JMenuItem menu6 = new JMenuItem("关联格式");
		menu6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Tools.assFormat();

			}
		});

	}

	void addOSDMenu() {
		final JMenu menu6 = new JMenu("屏显");
		menu.add(menu6);
		// The model is disabled, so the user cannot trigger this item; it only shows the osd_Avail
		// value it started with.
		final JMenuItem m0 = new JRadioButtonMenuItem("启用", Player.config.osd_Avail);
		m0.getModel().setEnabled(false);
		m0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.osd_Avail = !Player.config.osd_Avail;
			}
		});
		menu6.add(m0);
		menu6.addSeparator();
		// Each OSD check box flips its config flag on every action; all four are added to the
		// submenu together at the end.
		final JMenuItem m1 = new JCheckBoxMenuItem("显示全部时间",
		        Player.config.osd_AllTime);
		m1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.osd_AllTime = !Player.config.osd_AllTime;
			}
		});

		final JMenuItem m2 = new JCheckBoxMenuItem("显示剩余时间",
		        Player.config.osd_EscapeTime);
		m2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.osd_EscapeTime = !Player.config.osd_EscapeTime;
			}
		});

		final JMenuItem m3 = new JCheckBoxMenuItem("显示系统时间",
		        Player.config.osd_SystemTime);
		m3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.osd_SystemTime = !Player.config.osd_SystemTime;
			}
		});

		final JMenuItem m4 = new JCheckBoxMenuItem("显示文件名",
		        Player.config.osd_FileName);
		m4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.config.osd_FileName = !Player.config.osd_FileName;
			}
		});

		menu6.add(m1);
		menu6.add(m2);
		menu6.add(m3);
		menu6.add(m4);
	}
}
