/*
 * Builds the player's control bar as a tree of static Swing components and exposes it through
 * getBar. init first creates the shared rollover listener, then initBar makes toolBar_2, a
 * borderless JButton used purely as a container. It fills toolBar_2 with a right panel (site link,
 * URL and open dialogs, menu buttons, window buttons) and then a centre panel (playback buttons,
 * time display, volume slider). Every piece is held in static fields, several of them public.
 * Player.embed decides which of the created buttons are actually added. The creat* factories give
 * each button group its font, colours and listeners, and click handlers call into MplayerControl,
 * MainFrame, Player and ControlBarManage.
 */
package peer.player.controlbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.jvnet.lafwidget.utils.LafConstants;
import org.jvnet.substance.api.SubstanceConstants;

import peer.Config;
import peer.player.MainFrame;
import peer.player.OpenUrlDialog;
import peer.player.Player;
import peer.player.controlbar.menu.ConfigMenu;
import peer.player.controlbar.menu.DriveMenu;
import peer.player.controlbar.menu.PlayListMenu;
import peer.player.controlbar.menu.RecentMenu;
import peer.player.mplayer.MplayerControl;
import peer.player.videopanel.MyDrag;

public class ToolBar2 {

	/**
	 * Rollover model shared by toolBar_2's lightListener and button_time. Hovering anywhere over
	 * the bar therefore shows the time button in its rolled-over state.
	 */
	static MyButtonModel bm;
	/**
	 * Mirrors mouse enter and exit on toolBar_2 into bm's rollover flag. It dereferences bm only
	 * when an event arrives, so bm can be assigned later, in initBar.
	 */
	static MouseListener lightListener;

	static JButton button_url;
	public static JButton button_play;
	public static JButton button_playc;
	public static JButton button_stop;
	public static JButton button_volume;
	static JButton button_previous;
	static JButton button_next;
	static JButton button_open;
	public static JSlider slider_volume;

	static JButton toolBar_2;
	static JButton button_x;
	public static boolean inDrag = false;
	public static JButton button_time;
	public static JButton button_top;
	public static JButton button_lite;

	static JButton button_menu;
	static JButton button_drivemenu;

	static JButton button_hide;
	public static JButton button_full;
	static JButton button_min;
	static JButton button_exit;
	static JButton button_10;
	static JButton button_x1;
	static JButton button;
	static JButton button_osd;

	static JButton button_help;

	static JButton button_list;
	public static JButton button_Config;

	static int buttonWidth = 10;
	static JButton rightPanel;

	public static boolean hasClick = false;

	static Font font = new Font("Lucida Sans Unicode", Font.PLAIN, 16);

	public static Color baseColor = new Color(0xcc, 0x00, 0x05);
	public static Color lightColor = Color.GREEN;
	public static Color disableColor = new Color(0xbe, 0xbe, 0xbe);

	/**
	 * creatCenterButton applies this 22-point face by default; play and continue-play replace it
	 * with largeCenterFont afterwards.
	 */
	public static Font defaultCenterFont = new Font("WebDings", Font.PLAIN, 22);
	public static Font largeCenterFont = new Font("WebDings", Font.PLAIN, 28);

	/**
	 * Entry point for building the bar. lightListener must exist before initBar runs, because
	 * initBar registers it on toolBar_2.
	 */
	static void init() {
		lightListener = new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				// Only flips the rollover flag when it differs, so repeated enter events don't
				// push redundant state changes into the model.
				if (!bm.isRollover()) {
					bm.setRollover(true);
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (bm.isRollover()) {
					bm.setRollover(false);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}

		};
		initBar();
	}

	/**
	 * Returns null until init has run, because toolBar_2 is only assigned in initBar.
	 */
	static JComponent getBar() {
		return toolBar_2;
	}

	/**
	 * bm is created here, before iniCenterPanel hands it to button_time; reordering those steps
	 * would give the time button a null model.
	 */
	static void initBar() {
		toolBar_2 = new JButton("");
		// The bar is a JButton, so its content area and border are switched off and only its
		// children paint. The Substance client property suppresses the focus ring.
		toolBar_2.setContentAreaFilled(false);
		toolBar_2.setName("toolBar_2");
		toolBar_2.setBorderPainted(false);
		toolBar_2.putClientProperty("substancelaf.focusKind", SubstanceConstants.FocusKind.NONE);
		toolBar_2.putClientProperty("lafwidgets.animationKind",
				LafConstants.AnimationKind.SLOW);
		toolBar_2.setLayout(new pLayOut());

		bm = new MyButtonModel();
		toolBar_2.addMouseListener(lightListener);
		toolBar_2.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (Player.embed) {
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
		// Wheel events over the bar go to ControlBarManage's shared wheel listener.
		toolBar_2.addMouseWheelListener(ControlBarManage.mwListener);
		MyDrag.addComponent(toolBar_2);

		// The right panel is added to toolBar_2 first and the centre panel second, so pLayOut sees
		// them in that child order.
		iniRightPanel();
		iniCenterPanel();

	}

	static void iniRightPanel() {
		rightPanel = new JButton("");
		rightPanel.setContentAreaFilled(false);
		toolBar_2.add(rightPanel, "");
		rightPanel.setName("rightPanel");
		// Gets its own model rather than bm, so hovering the right panel does not drive the time
		// button's rollover.
		rightPanel.setModel(new MyButtonModel());
		rightPanel.setBorderPainted(false);
		rightPanel.setMargin(new Insets(0, 0, 0, 0));

		// Zero insets and zero gaps between columns, with every component vertically centred in
		// the single row.
		MigLayout rightLayout = new MigLayout(
		// layout constrains
				"insets 0 0 0 0",
				// column constrains
				"[]0[]0[]0[]0[]",
				// row constrains
				"[center]");
		rightPanel.setLayout(rightLayout);

		MemuButton button_openSize = new MemuButton();
		button_openSize.setText("千影");

		button_openSize.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				Config.openUrl("http://player-home.example");
			}
		});

		MemuButton button_openUrl = new MemuButton();
		button_openUrl.setText("URL");

		button_openUrl.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The shared URL dialog is positioned relative to the button before it is shown,
				// so it appears near where the user clicked.
				OpenUrlDialog.frame.setLocationRelativeTo(button_openUrl);
				OpenUrlDialog.frame.setVisible(true);
			}
		});

		button_open = new MemuButton();
		button_open.setToolTipText("打开");
		button_open.setText("\uf031");
		Font wingdingsFont = new Font("wingdings", Font.PLAIN, 16);
		button_open.setFont(wingdingsFont);

		// Handled as a mouseClicked rather than an action, so any mouse button opens the dialog
		// but keyboard activation of the button does not.
		button_open.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				MainFrame.openDialog.show(e.getComponent(), -1);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});

		button_drivemenu = ToolBar2.creatMenuButton(DriveMenu.getMenu(false));
		button_drivemenu.setToolTipText("快速打开");
		button_drivemenu.setText("快");

		JButton button_driveRecent = ToolBar2.creatMenuButton(RecentMenu
				.getMenu(false));
		button_driveRecent.setToolTipText("最近播放");
		button_driveRecent.setText("近");

		JButton button_driveList = ToolBar2.creatMenuButton(PlayListMenu
				.getMenu());
		button_driveList.setToolTipText("播放列表");
		button_driveList.setText("表");

		button_Config = ToolBar2.creatMenuButton(ConfigMenu.getMenu());
		button_Config.setToolTipText("设置");
		button_Config.setText("设");

		// MigLayout bound sizes read min:pref:max, so "height ::19,width ::18" caps these buttons
		// at 19 px high and 18 px wide, with no minimum or preferred size set.
		String rightl = "height  ::19,width ::18";
		// In embedded mode these buttons are still built and assigned, so fields such as
		// button_Config stay non-null even though nothing is added to the panel.
		if (!Player.embed) {

			rightPanel.add(button_openSize, "height  ::22,width ::30");
			rightPanel.add(button_openUrl, "height  ::22,width ::23");
			rightPanel.add(button_open, "height  ::22,width ::23");
			rightPanel.add(button_drivemenu, rightl);
			rightPanel.add(button_driveRecent, rightl);
			rightPanel.add(button_driveList, rightl);
			rightPanel.add(button_Config, rightl);
		}
		String imgS = Player.dir + "./application/skin/b7.png";
		if (Player.config.alwaysOnTop) {
			imgS = Player.dir + "./application/skin/b7b.png";
		}

		button_hide = ToolBar2.creatButtonMinFont(null);
		button_hide.setToolTipText("自动隐藏");
		Font hideFont = new Font("WebDings", Font.PLAIN, 14);
		button_hide.setFont(hideFont);
		button_hide.setText("\uf085");
		button_hide.setMargin(new Insets(0, 0, 0, 0));
		button_hide.setBorderPainted(false);

		// Foreground colour shows the setting: light green when it is on, white when it is off.
		// button_top and button_lite follow the same colour rule.
		if (Player.config.autoHide) {
			button_hide.setForeground(new Color(0xcc, 0xff, 0x66));
		} else {
			button_hide.setForeground(Color.white);
		}

		button_hide.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Flips the stored setting, then calls setOpaUp with its opposite (true when
				// auto-hide is off) and recolours the button to match.
				Player.config.autoHide = !Player.config.autoHide;
				if (Player.config.autoHide) {
					ControlBarManage.setOpaUp(false);
				} else {
					ControlBarManage.setOpaUp(true);
				}

				if (Player.config.autoHide) {
					button_hide.setForeground(new Color(0xcc, 0xff, 0x66));
				} else {
					button_hide.setForeground(Color.white);
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});

		button_top = ToolBar2.creatButtonMinFont(null);
		button_top.setToolTipText("最前端");

		Font topFont = new Font("WebDings", Font.PLAIN, 18);
		button_top.setFont(topFont);
		button_top.setText("\uf0eb");

		// Applies the saved always-on-top flag to the main frame here, so the frame and the
		// button's starting colour agree.
		MainFrame.f.setAlwaysOnTop(Player.config.alwaysOnTop);
		if (Player.config.alwaysOnTop) {
			button_top.setForeground(new Color(0xcc, 0xff, 0x66));
		} else {
			button_top.setForeground(Color.white);
		}

		button_top.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Toggling is left to Player.setAlwaysOnTop; this handler does not recolour
				// button_top itself.
				Player.setAlwaysOnTop();
			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}
		});

		button_min = ToolBar2.creatButtonMinFont(null);
		button_min.setToolTipText("最小化");
		button_min.setText("\uf030");
		button_min.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Iconifies the main frame.
				MainFrame.f.setState(JFrame.ICONIFIED);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});

		button_full = ToolBar2.creatButtonMinFont(null);
		button_full.setToolTipText("全屏");
		// Embedded mode shows a fullscreen.png icon from Player.skinPath; otherwise the button
		// shows a Webdings glyph.
		if (Player.embed) {
			button_full.setContentAreaFilled(false);
			ImageIcon fullIcon = new ImageIcon(Player.skinPath
					+ "fullscreen.png");
			button_full.setIcon(fullIcon);
		} else {
			button_full.setText("\uf031");

		}

		button_full.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				MainFrame.fullScreenSwitch();
			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}
		});

		button_exit = ToolBar2.creatButtonMinFont(null);
		button_exit.setToolTipText("关闭");
		button_exit.setText("\uf072");
		button_exit.setMargin(new Insets(0, 0, 0, 0));
		button_exit.setBorderPainted(false);

		button_exit.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Calls MainFrame.hide; nothing in this handler ends the process or stops
				// playback.
				MainFrame.hide();
			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}
		});

		button_lite = ToolBar2.creatButtonMinFont(null);
		button_lite.setText("\uf04e");
		button_lite.setToolTipText("切换界面");

		// Initial colour reflects liteUi; the click handler below does not recolour it.
		if (Player.config.liteUi) {
			button_lite.setForeground(new Color(0xcc, 0xff, 0x66));
		} else {
			button_lite.setForeground(Color.white);
		}

		button_lite.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Switching the interface is ignored while the main frame is full screen.
				if (!MainFrame.isFull) {
					MainFrame.switchLite();
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}
		});

		// Same MigLayout form as rightl, but capping width at 17 px for the window-control
		// buttons.
		String right2 = "height  ::19,width ::17";
		if (!Player.embed) {
			rightPanel.add(button_hide, rightl);
			rightPanel.add(button_lite, right2);
			rightPanel.add(button_top, right2);
			rightPanel.add(button_min, right2);
			rightPanel.add(button_full, right2);
			rightPanel.add(button_exit, right2);
		}

		button_10 = ToolBar2.creatButton(Player.dir + "./application/skin/b5.png");
		button_10.setMargin(new Insets(0, 0, 0, 0));
		button_10.setBorderPainted(false);

		button_x1 = ToolBar2.creatButton(Player.dir + "./application/skin/b6.png");
		button_x1.setMargin(new Insets(0, 0, 0, 0));
		button_x1.setBorderPainted(false);

		button = ToolBar2.creatButton(Player.dir + "./application/skin/b7.png");
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);

		button_help = ToolBar2
				.creatButton(Player.dir + "./application/skin/b9.png");
		button_help.setMargin(new Insets(0, 0, 0, 0));
		button_help.setBorderPainted(false);

	}

	static void iniCenterPanel() {
		// ToolBar2Center is the component that paints behind the playback controls; the controls
		// are laid out in it with the same zero-gap MigLayout pattern as the right panel.
		JComponent toolBar_In = new ToolBar2Center();

		toolBar_In.setName("centerPanel");
		toolBar_In.putClientProperty("substancelaf.focusKind", SubstanceConstants.FocusKind.NONE);
		toolBar_In.putClientProperty("lafwidgets.animationKind",
				LafConstants.AnimationKind.SLOW);
		MigLayout centerLayout = new MigLayout(
		// layout constrains
				"insets 0 0 0 0",
				// column constrains
				"[]0[]0[]0[]0[]",
				// row constrains
				"[center]");

		toolBar_In.setLayout(centerLayout);
		toolBar_2.add(toolBar_In, "");
		button_url = ToolBar2
				.creatButton(Player.dir + "./application/skin/b0.png");
		// A null image means creatButton sets no icon, so the time button shows only text.
		button_time = ToolBar2.creatButton(null);
		Font timeFont = new Font("Lucida Bright", Font.BOLD, 10);
		button_time.setFont(timeFont);
		button_time.setMaximumSize(new Dimension(180, 180));
		// Uses bm so that rollover follows the pointer across the whole bar, as set up in init.
		button_time.setModel(bm);
		button_time.setHorizontalAlignment(SwingConstants.CENTER);
		button_time.setText(" 00:00:00 / 00:00:00");
		boolean embed = Player.embed;
		if (embed) {
		}

		button_list = ToolBar2
				.creatButton(Player.dir + "./application/skin/b10.png");

		// "height 25::25" sets minimum and maximum height to 25, fixing centre buttons at 25 px
		// high, while width is only capped at 25 px.
		String centerls = "width ::25,height 25::25";
		// Shares the play glyph but calls tryPlayC, and is added only outside embedded mode.
		button_playc = ToolBar2.creatCenterButton("\uf034");
		button_playc.setFont(largeCenterFont);
		button_playc.setToolTipText("继续播放");
		button_playc.setForeground(new Color(153, 204, 204));
		button_playc.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				MplayerControl.tryPlayC();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
		if (!Player.embed) {
			toolBar_In.add(button_playc, centerls);
		}

		button_play = ToolBar2.creatCenterButton("\uf034");
		button_play.setToolTipText("播放");
		button_play.setFont(largeCenterFont);
		button_play.setBorderPainted(false);
		button_play.setContentAreaFilled(false);
		button_play.putClientProperty("lafwidgets.animationKind",
				LafConstants.AnimationKind.SLOW);
		button_play.putClientProperty("substancelaf.focusKind", SubstanceConstants.FocusKind.NONE);
		button_play.setMargin(new Insets(0, 0, 0, 0));

		// opaListener is registered alongside the click handler, so the bar's opacity handling
		// also sees mouse events on the play button.
		button_play.addMouseListener(ControlBarManage.opaListener);

		button_play.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// MplayerControl.isPlay picks the action: pause while playing, otherwise try to
				// start playback. One button toggles both ways.
				if (MplayerControl.isPlay) {
					MplayerControl.pausePlay();
				} else {
					MplayerControl.tryPlay();
				}
				if (MplayerControl.isFullScr) {

				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});

		// Play and stop are added in every mode; previous, next and continue-play are skipped in
		// embedded mode.
		toolBar_In.add(button_play, centerls);

		button_stop = ToolBar2.creatCenterButton("\uf03c");
		button_stop.setToolTipText("停止");
		if (Player.embed) {
			button_stop.setContentAreaFilled(false);
			ImageIcon stopIcon = new ImageIcon(Player.skinPath + "stop.png");
			button_stop.setIcon(stopIcon);
		}

		// Uses an ActionListener, so keyboard activation works too. After stopping, it asks
		// MainFrame.lFrame to show its open view.
		button_stop.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				MplayerControl.stopPlay(false);
				if (MplayerControl.isFullScr) {

				}
				MainFrame.lFrame.showOpen();
			}
		});

		toolBar_In.add(button_stop, centerls);

		button_previous = ToolBar2.creatCenterButton("\uf039");
		button_previous.setToolTipText("上一个");
		button_previous.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Player.playPrevious();
			}
		});

		button_next = ToolBar2.creatCenterButton("\uf03a");
		button_next.setToolTipText("下一个");
     	button_next.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Player.playNext();
			}
		});
		if (!Player.embed) {
			toolBar_In.add(button_previous, centerls);
			toolBar_In.add(button_next, centerls);
		}

		String imgPath = Player.dir + "./application/skin/b4.png";
		if (Player.config.mute) {
			imgPath = Player.dir + "./application/skin/b4b.png";
		}
		// Grey foreground marks muted and white marks unmuted; the click handler only calls
		// changeMute and does not recolour the button.
		button_volume = ToolBar2.creatCenterButton("\uf058");
		button_volume.setToolTipText("静音");
		if (Player.config.mute) {
			button_volume.setForeground(new Color(150, 150, 150));
		} else {
			button_volume.setForeground(Color.white);
		}
		button_volume.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				MplayerControl.changeMute();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}
		});
		toolBar_In.add(button_volume, "width ::15,height 25::25");

		// A default JSlider has range 0–100, and setValue clamps to it, so a stored volume of 150
		// would display as 100. The value is set before the change listener is attached, so
		// building the slider does not send a volume to MplayerControl.
		slider_volume = new JSlider();
		slider_volume.setValue(Player.config.volume);
		slider_volume.addMouseListener(ControlBarManage.opaListener);
		slider_volume.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Compares the event source with slider_volume, so the handler only acts for
				// events from this slider.
				if (((JSlider) e.getSource()) == slider_volume) {
					// JSlider fires during a drag, so each intermediate value is sent to
					// MplayerControl and also saved into Player.config.volume.
					MplayerControl.setVolume(slider_volume.getValue());
					Player.config.volume = slider_volume.getValue();

				}
			}
		});
		if (!Player.embed) {
			// Outside embedded mode the slider is made non-opaque so the centre panel's background
			// shows through.
			slider_volume.setOpaque(false);
		}
		slider_volume.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent e0) {
				if (MplayerControl.isFullScr) {

				}
			}

			@Override
			public void mouseMoved(MouseEvent e0) {

				if (MplayerControl.isFullScr) {

				}
			}

		});

		// Caps the slider at 70 px wide, centred vertically in the row.
		toolBar_In.add(slider_volume, "width ::70,center");

	}

	/**
	 * Builds a white, bold 12-point ColorButton that pops up the given menu. Clicking sets the
	 * static MemuButton.clicked flag. From then on, entering any button built here opens its menu
	 * without a click, so the user can slide between menus like a menu bar. Nothing in this method
	 * resets the flag.
	 */
	static JButton creatMenuButton(JMenu menu) {
		JButton button = new ColorButton();
		button.setContentAreaFilled(true);

		button.setFont(new Font("宋体", Font.BOLD, 12));
		button.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		button.setForeground(Color.WHITE);

		button.addMouseListener(new MouseListener() {

			public void showMenu() {
				// The popup's preferred height places it above the button. For a 120 px popup, y =
				// 0 - 120 - 5 = -125, leaving a 5 px gap above the button's top edge.
				Dimension pmSize = menu.getPopupMenu().getPreferredSize();
				// The float frame is forced on top while the popup is shown, then set back to the
				// configured always-on-top value.
				ControlBarManage.floatFrame.setAlwaysOnTop(true);
				// show the popup just above the button
				menu.getPopupMenu().show(button, 0, 0 - pmSize.height - 5);
				ControlBarManage.floatFrame.setAlwaysOnTop(Player.config.alwaysOnTop);
			}

			@Override
			public void mouseClicked(MouseEvent e) {

				MemuButton.clicked = true;
				showMenu();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				if (MemuButton.clicked) {
					showMenu();
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
		return button;
	}

	/**
	 * Creates a white ColorButton in 12-point Webdings with its content area filled. Callers set
	 * the text, tooltip and listeners afterwards.
	 */
	static JButton creatButtonMinFont(String img) {
		JButton button = new ColorButton();
		button.setForeground(Color.WHITE);
		button.setContentAreaFilled(true);
		Font minFont = new Font("WebDings", Font.PLAIN, 12);
		button.setFont(minFont);
		return button;
	}

	/**
	 * Creates a white, margin-free ColorButton in defaultCenterFont showing the given glyph text.
	 * Callers may replace the font, as play and continue-play do.
	 */
	static JButton creatCenterButton(String text) {
		JButton button = new ColorButton();
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setText(text);
		Font defaultCenterLarge = new Font("WebDings", Font.PLAIN, 22);
		button.setFont(defaultCenterFont);
		button.setForeground(Color.WHITE);
		return button;
	}

	/**
	 * Unlike the other factories, this one builds a plain JButton with no fill and no border. It
	 * registers opaListener and sets an icon only when img is non-null.
	 */
	static JButton creatButton(final String img) {

		final JButton button = new JButton();
		button.setForeground(Color.WHITE);
		final Font largeFont = new Font("WebDings", Font.PLAIN, 28);
		button.setBackground(new Color(0xcc, 255, 204));
		button.setAlignmentX(-3);
		button.setBorder(null);
		button.setAlignmentY(0.0f);
		button.setIconTextGap(0);

		button.setMargin(new Insets(0, 0, 0, 0));
		// In embedded mode these buttons get a 23×23 minimum size; otherwise no minimum is set.
		if (Player.embed) {
			button.setMinimumSize(new Dimension(23, 23));
		}
		button.setContentAreaFilled(false);
		button.addMouseListener(ControlBarManage.opaListener);
		button.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

		});
		if (img != null) {
			button.setIcon(new ImageIcon(img));
		}
		button.setBorderPainted(false);
		return button;

	}

	/**
	 * Always returns a 20x20 image whatever the source size, so a 40x20 icon is squashed to half
	 * its width. TYPE_INT_RGB has no alpha channel, so transparent source pixels come out
	 * black.
	 */
	static ImageIcon scale(ImageIcon src, JButton b) {
		// rate is 1 here, so nW works out to 20 and the image is drawn 20 px wide.
		float rate = 1;
		int nW = (int) ((float) 20 * rate);
		int type = BufferedImage.TYPE_INT_RGB;

		BufferedImage dst = new BufferedImage(20, 20, type);
		Graphics2D g2 = dst.createGraphics();

		// The button is passed as the ImageObserver, so if the source image is still loading, the
		// button is notified as more of it arrives.
		g2.drawImage(src.getImage(), 0, 0, nW, 20, b);

		g2.dispose();
		return new ImageIcon(dst);
	}
}
