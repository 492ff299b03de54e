package peer.player;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import peer.player.controlbar.ControlBarManage;
import peer.player.controlbar.ToolBar2;
import peer.player.controlbar.menu.ConfigMenu;
import peer.player.dialog.OpenDialog;
import peer.player.media.MediaManage;
import peer.player.miniplayer.SimpleMplayer;
import peer.player.mplayer.MplayerControl;
import peer.player.playlist.PlayListManage;
import peer.player.tools.Tools;
import peer.player.videopanel.CanvasMenu;

/**
 * The player ("mqlayer.exe [media|-min|-ass]"), run from the install folder dir, or embedded in
 * an applet through Player(Container). One instance: it holds UDP daePort, where the text "close"
 * ends it, and a second start exits at once. Settings live in config.ob (Java serialization of
 * Config), read at the start and written by exit().
 */
public class Player {
	public static Config config;
	public static boolean embed = false;
	/**
	 * Install folder, ending in a separator.
	 */
	public static String dir = System.getProperty("peer.player.Player.dir",
			new File("").getAbsolutePath() + File.separator);
	public static String skinPath = dir + "application/skin/";
	/**
	 * Path or http:// / hd2p:// link from the command line, played once the window is up.
	 */
	public static String media;
	/**
	 * -min: start hidden (tray icon only).
	 */
	public static boolean min = false;
	public static String myLine = "http://player-home.example";
	public static int daePort = peer.Config.daePort;
	static DatagramSocket daeSocket;
	/**
	 * Embedded: true once the player's window is built.
	 */
	public boolean init = false;

	public static void main(String[] args) {
		try {
			daeSocket = new DatagramSocket(daePort);
		} catch (SocketException e) {
			System.out.println("player already running");
			System.exit(0);
		}
		boolean ass = false;
		for (String a : args) {
			if (a.equals("-min")) {
				min = true;
			} else if (a.equals("-ass")) {
				ass = true;
			} else {
				// mplayer runs in temp/, so a local file goes by its absolute path
				media = new File(a).exists() ? new File(a).getAbsolutePath() : a;
			}
		}
		startCore();
		if (ass) {
			Tools.assVideoFomat();
			Tools.assAudioFomat();
		}
		if (config.autoRunUi && !uiRunniing()) {
			runUi();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainFrame.initFrame(null);
			}
		});
		// 守护: "close" on daePort ends the player
		new Thread() {
			public void run() {
				byte[] buf = new byte[64];
				while (true) {
					DatagramPacket dp = new DatagramPacket(buf, buf.length);
					try {
						daeSocket.receive(dp);
					} catch (IOException e) {
						return;
					}
					if (new String(dp.getData(), 0, dp.getLength()).trim().equals("close")) {
						exit();
					}
				}
			}
		}.start();
	}

	/**
	 * Embedded in an applet's content pane: the video panel goes into ap; the control bar joins it
	 * when the pointer moves (MainFrame). init turns true when the window is built.
	 */
	public Player(Container ap) {
		embed = true;
		startCore();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainFrame.f3 = new JDialog();
				MainFrame.f3.setUndecorated(true);
				MainFrame.initFrame(ap);
				// queued behind initFrame's own building of the windows
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ControlBarManage.init();
						MainFrame.lFrame = new LFrame(MainFrame.frame);
						MainFrame.openDialog = new OpenDialog();
						// lays out the video panel that initFrame added, so the canvas (and f3,
						// which mplayer draws into) has its size before anything plays
						ap.validate();
						init = true;
					}
				});
			}
		});
	}

	/**
	 * config.ob, else a new Config; then the tables the windows read.
	 */
	static void startCore() {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir + "config.ob"));
			config = (Config) in.readObject();
			in.close();
		} catch (FileNotFoundException e) {
			config = new Config();
		} catch (Exception e) {
			e.printStackTrace();
			config = new Config();
		}
		config.init();
		Tools.init();
		MediaManage.init();
		PlayListManage.init();
	}

	public void playMedia(String path) {
		MplayerControl.playMedia(path);
	}

	public void setApplet(JApplet applet) {
		MainFrame.applet = applet;
	}

	/**
	 * Stops both mplayers, keeps the window bounds (those before full screen), stores lists and
	 * media info into the config, writes config.ob and ends the process.
	 */
	public static void exit() {
		MplayerControl.exit();
		SimpleMplayer.exit();
		if (MainFrame.frame != null) {
			config.playerBound = MainFrame.isFull ? MainFrame.oriSize : MainFrame.frame.getBounds();
		}
		PlayListManage.exit();
		MediaManage.exit();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir + "config.ob"));
			out.writeObject(config);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	public static Rectangle getPlayerBound() {
		return config.playerBound;
	}

	public static String getTimeString(int time) {
		return Tools.getTimeString(time);
	}

	public static void playNext() {
		if (PlayListManage.getLastPlayListModel().getListSize() > 0) {
			PlayListManage.getLastPlayListModel().playNext();
		}
	}

	public static void playPrevious() {
		if (PlayListManage.getLastPlayListModel().getListSize() > 0) {
			PlayListManage.getLastPlayListModel().playPrevious();
		}
	}

	/**
	 * The P2P console holds UDP peer.Config.uiPort while it runs.
	 */
	public static boolean uiRunniing() {
		try {
			new DatagramSocket(peer.Config.uiPort).close();
			return false;
		} catch (SocketException e) {
			return true;
		}
	}

	public static void runUi() {
		run("ui.exe", null);
	}

	public static void runUpdate(String arg) {
		run("updater.exe", arg);
	}

	static void run(String exe, String arg) {
		File file = new File(dir + exe);
		try {
			// the child writes where the player writes; an unread pipe would block it once full
			new ProcessBuilder(arg == null ? new String[] { file.getAbsolutePath() }
					: new String[] { file.getAbsolutePath(), arg }).directory(new File(dir)).inheritIO().start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setAlwaysOnTop() {
		config.alwaysOnTop = !config.alwaysOnTop;
		MainFrame.f.setAlwaysOnTop(config.alwaysOnTop);
		ControlBarManage.floatFrame.setAlwaysOnTop(config.alwaysOnTop);
		ToolBar2.button_top.setForeground(config.alwaysOnTop ? new Color(0xcc, 0xff, 0x66) : Color.white);
		if (CanvasMenu.a1 != null) {
			CanvasMenu.a1.setSelected(config.alwaysOnTop);
		}
	}

	/**
	 * Start with the system (peer.Config.setAutoRun registers it).
	 */
	public static void setAutoRun(boolean run) {
		config.autoRun = run;
		peer.Config.setAutoRun(run);
	}

	public static void setTheme(int theme) {
		config.themeType = theme;
		MainFrame.frame.repaintNow();
		ConfigMenu.updateThemeMenu();
	}
}
