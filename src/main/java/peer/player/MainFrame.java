/*
 * Builds and drives the player's main window. initFrame installs the look and feel and tooltip
 * settings, then on the event thread creates f and the MFrame frame built from it, fills frame
 * with the video panel, adds window listeners and, outside embedded mode, creates the dialogs and
 * plays any media given at start. Two background pieces share the timestamps lastMOveTime and
 * lastHideTime: a polling thread hides the cursor and control bar in full screen after 3 s without
 * mouse motion, and a mouse-motion listener brings them back. fullScreenSwitch, packFrame and
 * setOSDLocation share isFull and the saved bounds. Most methods use frame, f or osd, so
 * initFrame's queued task must have run first.
 */
package peer.player;

import com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.MemoryImageSource;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import peer.player.controlbar.ControlBarManage;
import peer.player.controlbar.ShortcutDialog;
import peer.player.controlbar.ToolBar2;
import peer.player.dialog.ConfigDialog;
import peer.player.dialog.OpenDialog;
import peer.player.miniplayer.MiniPlayer;
import peer.player.mplayer.MplayerControl;
import peer.player.online.OnlineFrame;
import peer.player.playlist.MediaToolTip;
import peer.player.videopanel.CanvasManage;
import peer.player.videopanel.CanvasMenu;
import peer.player.videopanel.MyDrag;
import peer.player.videopanel.MyLayout;
import peer.player.videopanel.OSDButton;
import peer.player.videopanel.VideoPanelManage;

public class MainFrame {
	/**
	 * Stays null where the platform has no system tray.
	 */
	static SystemTray tray;
	static Image ui;
	static Image ui2;
	/**
	 * The visible player window; switchLite, setSize, packFrame and fullScreenSwitch all set its
	 * bounds.
	 */
	public static MFrame frame;

	/**
	 * The frame's content pane, or ap in embedded mode; addContent sets its layout.
	 */
	static Container cn;

	/**
	 * The container passed to initFrame; in embedded mode it receives the video panel.
	 */
	public static Container ap;

	// /中间区域的拖动
	public static boolean dragAvail = true;
	static boolean startDrag = false;
	/**
	 * Recorded by addAction and after each windowed packFrame.
	 */
	static Dimension lastSize;
	/**
	 * Becomes true at the end of the first windowed packFrame.
	 */
	public static boolean inited = false;

	/**
	 * A 1x1 minimum, so the frame's minimum size never stops setBounds from shrinking it.
	 */
	public static Dimension minSize = new Dimension(1, 1);

	/**
	 * The window that hide and show toggle; closing it calls hide instead of exiting.
	 */
	public static JFrame f;

	public static OpenDialog openDialog;

	public static JFrame f2;
	/**
	 * Changed only by fullScreenSwitch; read by the auto-hide thread, setOSDLocation and
	 * packFrame.
	 */
	public static boolean isFull = false;
	/**
	 * Saved when entering full screen and restored when leaving it.
	 */
	public static Rectangle oriSize;
	public static Rectangle oriSizeCanvas;
	public static OFrame osd;
	public static JButton osdButton;
	/**
	 * Written by the mouse-motion listener; the auto-hide thread compares it against a 3000 ms
	 * limit.
	 */
	public static long lastMOveTime = 0;
	/**
	 * Used only in embedded mode; kept over the canvas's screen rectangle and given the cursor
	 * changes.
	 */
	public static JDialog f3;
	public static JApplet applet;
	/**
	 * In embedded mode, set by each mouse motion and cleared when the control panel is removed, so
	 * the panel is removed once per hide.
	 */
	public static boolean added = false;
	/**
	 * Set true when the embedded control panel is hidden and false when it is added back.
	 */
	public static boolean na = false;
	/**
	 * Time of the last automatic hide; mouse motion within 500 ms after it is ignored, so the hide
	 * is not undone at once.
	 */
	public static long lastHideTime = 0;
	public static KeyListener kl;
	public static LFrame lFrame;
	static TrayIcon trayIcon;
	public static OnlineFrame of = null;

	/**
	 * Toggles the lite UI: colours the lite button, updates the layout, then moves the frame edges
	 * by MyLayout.insetDefault. Example: with bounds (100,100,800,600) and 10-pixel insets all
	 * round, entering lite gives (110,110,780,580), and leaving gives back (100,100,800,600).
	 */
	public static void switchLite() {
		Player.config.liteUi = !Player.config.liteUi;
		if (Player.config.liteUi) {
			ToolBar2.button_lite.setForeground(new Color(0xcc, 0xff, 0x66));
		} else {
			ToolBar2.button_lite.setForeground(Color.white);
		}

		MyLayout.updateLite();
		Rectangle rec1 = frame.getBounds();
		Insets is = MyLayout.insetDefault;
		Rectangle rec2 = null;
		if (Player.config.liteUi) {
			rec2 = new Rectangle(rec1.x + is.left, rec1.y + is.top, rec1.width
					- (is.left + is.right), rec1.height - (is.top + is.bottom));
		} else {
			rec2 = new Rectangle(rec1.x - is.left, rec1.y - is.top, rec1.width
					+ (is.left + is.right), rec1.height + (is.top + is.bottom));
		}
		frame.setBounds(rec2);

	}

	/**
	 * Installs the custom skin, or Nimbus when embedded, and sets tooltip timing. It turns off
	 * lightweight popups so menus and tooltips get their own windows and stay above heavyweight
	 * components. The windows are built in a task queued to the event thread; the auto-hide thread
	 * and the motion listener below are set up at once, before that task runs.
	 */
	@SuppressWarnings("deprecation")
	static void initFrame(Container ap) {

		if (!Player.embed) {
			try {
				UIManager.setLookAndFeel(new MyLAF());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LookAndFeel lf = new NimbusLookAndFeel();
			try {
				UIManager.setLookAndFeel(lf);
			} catch (UnsupportedLookAndFeelException e1) {
				e1.printStackTrace();
			}
		}

		// Tooltips appear after 500 ms and disappear after 3 s, in 12-point plain Dialog.
		javax.swing.ToolTipManager.sharedInstance().setDismissDelay(3000);
		Font font = new Font("Dialog", Font.PLAIN, 12);
		UIManager.put("ToolTip.font", font);
		javax.swing.ToolTipManager.sharedInstance().setInitialDelay(500);
		JDialog.setDefaultLookAndFeelDecorated(true);
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		javax.swing.ToolTipManager.sharedInstance().setLightWeightPopupEnabled(
				false);
		MainFrame.ap = ap;
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				f = new JFrame("千影");
				f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				f.setIconImage(new ImageIcon("./img/player.png").getImage());
				f.setResizable(false);

				f.setBounds(-200, -100, -110, -110);
				frame = new MFrame(f);
				frame.setName("mainFrame");
				frame.setMinimumSize(minSize);
				// The starting bounds come from Player.getPlayerBound; packFrame later refits the
				// width to the video ratio.
				frame.setBounds(Player.getPlayerBound());

				if (Player.embed) {
					// 让f3始终跟随画布的屏幕位置和大小
					new Thread() {
						@Override
						public void run() {

							// Runs forever, polling every 10 ms. Passes are skipped until the
							// canvas exists, and f3 is hidden whenever the canvas is not showing.
							while (true) {

								try {
									Thread.sleep(10);
								} catch (InterruptedException e2) {
									e2.printStackTrace();
								}

								// Declared final because the thread started below captures it to
								// call f3.setBounds.
								final Rectangle rec = new Rectangle(0, 0, 0, 0);
								Point p3 = new Point(0, 0);
								if (CanvasManage.canvas == null) {
									continue;
								}
								if (CanvasManage.canvas.isShowing()) {
									p3 = CanvasManage.canvas
											.getLocationOnScreen();
									rec.x = p3.x;
									rec.y = p3.y;
									rec.width = CanvasManage.canvas.getWidth();
									rec.height = CanvasManage.canvas
											.getHeight();
									new Thread() {
										@Override
										public void run() {
											f3.setBounds(rec);
										}
									}.start();
									if (!f3.isVisible()) {
										f3.setVisible(true);
									}
								} else {
									f3.setVisible(false);
								}
							}
						}
					}.start();
				}

				cn = frame.getContentPane();
				if (Player.embed) {
					cn = ap;
				}
				// A see-through window holding the OSD button; setOSDLocation places it and
				// packFrame makes it visible.
				osd = new OFrame(frame);
				osd.setLayout(new MigLayout());
				osdButton = new OSDButton();

				osd.setContentPane(osdButton);
				addContent();
				addAction();
				// Dialogs and the control bar are created before the windows are shown. Media
				// passed at start plays only after frame is visible.
				if (!Player.embed) {
					OpenUrlDialog.init();
					ControlBarManage.init();

					lFrame = new LFrame(frame);
					lFrame.showOpen();
					ShortcutDialog.init();
					openDialog = new OpenDialog();
					ConfigDialog.init();

					f.setVisible(true);
					ControlBarManage.floatFrame.setVisible(true);
					frame.setVisible(true);
					f.setAlwaysOnTop(Player.config.alwaysOnTop);
					if (Player.media != null) {
						MplayerControl.playMedia(Player.media);
					}
				}

				// Fits the frame to the video ratio and places the OSD. If the player starts
				// minimised, hide then stops playback and hides f.
				packFrame();
				MediaToolTip.init();
				ShortcutsManage.init();
				MiniPlayer.getWid();
				iniSysTray();
				if (Player.min) {
					hide();
				}
				CanvasMenu.init();
			}
		});

		// 全屏播放时鼠标3秒不动则隐藏光标和控制栏
		new Thread() {

			@Override
			public void run() {

				while (true) {
					// Uses non-short-circuit &, so all four conditions are evaluated on every 100
					// ms pass; the hide happens only in full screen, while playing and not paused,
					// after more than 3000 ms without motion.
					if (isFull
							& (System.currentTimeMillis() - lastMOveTime) > 3000
							& MplayerControl.isPlay & !MplayerControl.isPause) {

						// An all-zero ARGB pixel is fully transparent, so this 16x16 cursor is
						// invisible; it is built again on every pass while the conditions hold.
						int[] pixels = new int[16 * 16];
						Image image = Toolkit.getDefaultToolkit()
								.createImage(
										new MemoryImageSource(16, 16, pixels, 0,
												16));
						Cursor transparentCursor = Toolkit
								.getDefaultToolkit()
								.createCustomCursor(image, new Point(0, 0),
										"invisibleCursor");

						CanvasManage.canvas.setCursor(transparentCursor);
						VideoPanelManage.getPanel()
								.setCursor(transparentCursor);

						// When windowed, the floating control bar is hidden once and the time is
						// stamped; on later passes focus goes to the OSD button. When embedded,
						// the control panel is removed from the applet only while added is true.
						if (!Player.embed) {
							if (ControlBarManage.floatFrame.isVisible()) {
								lastHideTime = System.currentTimeMillis();
								ControlBarManage.floatFrame.setVisible(false);
							} else {
								osdButton.requestFocus();
							}
						} else {
							na = true;

							if (added) {
								lastHideTime = System.currentTimeMillis();
								added = false;
								f3.setCursor(transparentCursor);
								applet.getContentPane().remove(
										ControlBarManage.controlPanel);

								applet.getContentPane().validate();
							}

						}
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();

		// Receives only mouse-motion events (MOUSE_MOTION_EVENT_MASK) from any component of the
		// application.
		Toolkit.getDefaultToolkit().addAWTEventListener(
				new AWTEventListener() {
					@Override
					public void eventDispatched(AWTEvent event) {
						lastMOveTime = System.currentTimeMillis();
						lastMOveTime = System.currentTimeMillis();

						if (lastMOveTime - lastHideTime < 500) {
							return;
						}

						CanvasManage.canvas.setCursor(Cursor
								.getDefaultCursor());
						VideoPanelManage.getPanel().setCursor(
								Cursor.getDefaultCursor());

						// The floating bar comes back only while f is visible, so motion does not
						// reopen it while the player is hidden.
						if ((ControlBarManage.floatFrame != null)
								&& !ControlBarManage.floatFrame.isVisible()
								& MainFrame.f.isVisible()) {
							ControlBarManage.floatFrame.setVisible(true);
						}

						if (Player.embed) {
							added = true;
							// In embedded full screen the control panel is added back with
							// MigLayout width 100 to 2048 and a minimum height of 35.
							if (((System.currentTimeMillis() - lastHideTime) > 500)
									& isFull) {
								na = false;
								f3.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
								applet.add(ControlBarManage.controlPanel,
										"width 100:2048:2048,height 35:2048:");
								applet.getContentPane().validate();
							}
						}
					}
				}, AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * Stops playback through MplayerControl and hides f; both window-closing handlers and the
	 * start-minimised path call it.
	 */
	public static void hide() {
		MplayerControl.stopPlay(false);
		f.setVisible(false);
	}

	/**
	 * Queued to the event thread; it shows and raises f, and opens lFrame's open view when nothing
	 * is playing. A click on the tray icon calls it.
	 */
	public static void show() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				f.setVisible(true);
				f.toFront();
				if (!MplayerControl.isPlay) {
					lFrame.showOpen();
				}
			}
		});
	}

	/**
	 * 仅显示主窗口，并隐藏打开窗口
	 */
	public static void show2() {
		// Queued to the event thread, like show, so it can be called from any thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				f.setVisible(true);
				f.toFront();
				lFrame.setVisible(false);
			}
		});
	}

	/**
	 * Where the platform has no tray, or adding the icon fails (the trace is printed), the player
	 * runs without a tray. Clicking the icon calls show.
	 */
	static void iniSysTray() {
		if (!SystemTray.isSupported()) {
			return;
		}
		tray = SystemTray.getSystemTray();

		// The image path is resolved against the working directory; setImageAutoSize scales it to
		// the tray.
		ui = Toolkit.getDefaultToolkit().getImage("img/playertray.png");
		ActionListener listener = new ActionListener() { // 该监听器负责监听鼠标行为
					@Override
					public void actionPerformed(ActionEvent e) {
						show();
					}
				};
		PopupMenu popup = new PopupMenu();
		MenuItem item1 = new MenuItem("千影论坛");
		item1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				peer.Config.openUrl("http://www.forum.example");
			}
		});

		MenuItem item3 = new MenuItem("退出");
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();
				// A MenuItem's action command defaults to its label, so this matches the exit
				// item.
				if (command.equals("退出")) {
					Player.exit();
				}
			}

		};

		item3.addActionListener(al);
		popup.add(item1);
		popup.add(item3);
		trayIcon = new TrayIcon(ui, "千影", popup);
		trayIcon.setImageAutoSize(true);
		trayIcon.addActionListener(listener);
		try {
			tray.add(trayIcon);
		} catch (AWTException e1) {
			e1.printStackTrace();
		}
	}

	public static void setSize2(int canvasWidth, int extraWidth,
			int canvasHeight, int extraHeight, int xEnd, int yEnd) {

	}

	/**
	 * Places the frame so the canvas's far corner lands at (xEnd, yEnd), with the gaps around it.
	 * Example: gaps of 5, a 640x360 canvas, no extra size and an end of (700,400) give xf =
	 * 700-(5+640) = 55, wf = 640+10 = 650, yf = 35 and hf = 370.
	 */
	public static void setSize(int canvasWidth, int extraWidth,
			int canvasHeight, int extraHeight, int xEnd, int yEnd) {

		Insets gap = MyLayout.gap;

		int xf = xEnd - (gap.left + canvasWidth);
		int wf = canvasWidth + extraWidth + (gap.left + gap.right);

		int yf = yEnd - (gap.top + canvasHeight);
		int hf = canvasHeight + extraHeight + (gap.top + gap.bottom);

		int xc = xEnd - (canvasWidth);
		int wc = canvasWidth + extraWidth;

		int yc = yEnd - (canvasHeight);
		int hc = canvasHeight + extraHeight;
			frame.setBounds(new Rectangle(xf, yf, wf, hf));
	}

	/**
	 * Entering full screen hides the cursor, saves the frame and canvas bounds and covers the
	 * screen size Toolkit reports from the origin; in embedded mode it also moves the applet
	 * content into frame. Leaving restores the cursors and the saved bounds, moves the content
	 * back when embedded, shows the floating bar and refits the frame with packFrame.
	 */
	public static void fullScreenSwitch() {
		isFull = !isFull;
		if (isFull) {
			int[] pixels = new int[16 * 16];
			Image image = Toolkit.getDefaultToolkit().createImage(
					new MemoryImageSource(16, 16, pixels, 0, 16));
			Cursor transparentCursor = Toolkit.getDefaultToolkit()
					.createCustomCursor(image, new Point(0, 0),
							"invisibleCursor");

			CanvasManage.canvas.setCursor(transparentCursor);
			VideoPanelManage.getPanel().setCursor(transparentCursor);

			ToolBar2.button_full.setText("\uf032");
			// The else branch reuses these saved bounds, so leaving full screen relies on an
			// earlier entry.
			oriSize = frame.getBounds();
			oriSizeCanvas = CanvasManage.canvas.getBounds();

			Dimension screenSize = Toolkit.getDefaultToolkit()
					.getScreenSize();
			frame.setBounds(new Rectangle(0, 0, screenSize.width,
					screenSize.height));
			ControlBarManage.setFB();
			
				if (Player.embed) {
					frame.setVisible(true);
					frame.setContentPane(applet.getContentPane());
				}
				f.toFront();
		} else {
			CanvasManage.canvas.setCursor(Cursor.getDefaultCursor());
			VideoPanelManage.getPanel().setCursor(
					Cursor.getDefaultCursor());

			ToolBar2.button_full.setText("\uf031");
			CanvasManage.canvas.setBounds(oriSizeCanvas);
			frame.setBounds(oriSize);
			if (Player.embed) {
				frame.setVisible(false);
				applet.setContentPane(frame.getContentPane());
				// 改变一下尺寸，迫使applet重新布局
				Dimension dm = applet.getSize();
				dm.width++;
				applet.setSize(dm);
			}
			ControlBarManage.floatFrame.setVisible(true);
			packFrame();
		}
	}

	/**
	 * Initialises MiniPlayer, then makes the video panel either the frame's content pane or a
	 * child of ap with a size of up to 2048 each way.
	 */
	static void addContent() {
		cn
		.setLayout(new MigLayout("insets 0 0 0 0"));
		
		MiniPlayer.init();
		if (!Player.embed) {
			frame.setContentPane(VideoPanelManage.getPanel());
		} else {
			ap.add(VideoPanelManage.getPanel(), "width :2048:,height :2048:,wrap");
		}

	}

	static void addAction() {

		// f does nothing on close by itself, so this handler turns closing into hide, which keeps
		// the app running.
		f.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				hide();
			}
		});

		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				hide();
			}
		});

		MyDrag.addComponent(frame);

		// 窗体最大化时禁止拖动
		frame.addWindowStateListener(new WindowStateListener() {
			@Override
			public void windowStateChanged(WindowEvent e) {
				int state = e.getNewState();
				if (state == JFrame.MAXIMIZED_BOTH) {
					MyDrag.dragAvail = false;
				} else {
					MyDrag.dragAvail = true;
				}
			}
		});

		lastSize = frame.getSize();
	}

	public static void setOSDLocation() {

		// getLocationOnScreen throws unless the component is showing, hence the checks first.
		// Example: with the parent at (100,200) and the canvas at (5,30), cx = 105 and oy = 230-25
		// = 205, or 185 when windowed with gap.top 20. In full screen, a canvas at y 0 gives -25,
		// which is clamped to 10.
		if (((CanvasManage.getCanvas() != null)
				&& (CanvasManage.getCanvas().getParent() != null) & CanvasManage
				.getCanvas().isShowing())) {
			// 实际位置
			int cpx = CanvasManage.getCanvas().getParent()
					.getLocationOnScreen().x;
			int cpy = CanvasManage.getCanvas().getParent()
					.getLocationOnScreen().y;

			int cx = cpx + CanvasManage.getCanvas().getX();
			int cy = cpy + CanvasManage.getCanvas().getY();

			int ox = cx + 0;
			int oy = cy - 25;

			int height = 90;
			int width = frame.getWidth() - 15;
			if (!isFull) {
				oy = oy - MyLayout.gap.top;
			} else {
				int minY = 10;
				if (oy < minY) {
					oy = minY;
				}
			}

			Rectangle rec = new Rectangle(ox, oy, width, height);
			if (osd != null) {
				osd.setBounds(rec);
			}
		}

	}

	public static void packFrame() {

		// Only a windowed frame is refitted; a full-screen frame is left at screen size.
		if (!isFull) {
			// 按视频比例调整窗体大小
			int cW = 0;
			int cH = 1;
			float rate = Player.config.videoRate;
			Component vc = VideoPanelManage.getPanel();
			Dimension newSizeV = vc.getSize();
			int eW = 0;
			int eH = 0;
			if ((cW == 0) & (cH != 0)) {
				newSizeV.width = (int) (vc.getSize().height * rate);
				eW = newSizeV.width - vc.getSize().width;
			} else if ((cH == 0) & (cW != 0)) {
				newSizeV.height = (int) (vc.getSize().width / rate);
				eH = newSizeV.height - vc.getSize().height;
			}

			Rectangle newSize = frame.getBounds();
			newSize.x -= eW / 2;
			newSize.width += eW;
			newSize.height += eH;

			Insets gap = MyLayout.gap;
			// The width is set from the canvas height times videoRate, plus the gaps, while the
			// height stays the same. Example: canvas height 360, rate 1.7778 and gaps of 5 give cw
			// = 640 and nw = 650. For a frame at x 100 with width 800, ccx = 505 and nx = 505-330
			// = 175, so the centre stays at 500.
			int ch = CanvasManage.canvas.getHeight();
			int cw = (int) (ch * Player.config.videoRate);
			int ccx = frame.getX() + gap.left + frame.getWidth() / 2;
			int nh = frame.getHeight();
			int nw = cw + gap.left + gap.right;
			int nx = ccx - (cw / 2 + gap.left + gap.right);
			int ny = frame.getY();
			newSize = new Rectangle(nx, ny, nw, nh);
			frame.setBounds(newSize);

			lastSize = frame.getSize();

			setOSDLocation();
			if (Player.embed && applet != null) {
				applet.validate();
			}
			if (!osd.isVisible()) {
				osd.setVisible(true);
			}
			inited = true;

		}
	}

}
