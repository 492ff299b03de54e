/*
 * Serializable bag of player settings. It holds window and dialog bounds, volume, play lists, OSD
 * and cleanup switches, theme and play-mode codes, and remembered paths. Instance fields carry the
 * defaults. Static fields are shared and are not written out with a serialised instance. init
 * replaces the lists and the open-dialog bounds only where they are null, so callers run it before
 * relying on them.
 */
package peer.player;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import peer.player.playlist.PlayList;

public class Config implements Serializable {
	private static final long serialVersionUID = -6132539992219399659L;
	String lastOpenDir = "";
	public String[] lastPlayDir2 = null;
	/**
	 * Rectangle(x, y, width, height): the player window starts at (400, 300) with a size of
	 * 530x400.
	 */
	Rectangle playerBound = new Rectangle(400, 300, 530, 400);

	public Rectangle openDialogSize = new Rectangle(300, 300, 500, 400);
	public boolean openDialogVisible = true;
	boolean lockFrameRate = true;
	/**
	 * Static, so it is shared by every Config and not stored when a Config is serialised.
	 */
	public static int webPort = 52683;

	/**
	 * Width-to-height ratio, 4:3 ≈ 1.333.
	 */
	public float videoRate = 4f / 3f;
	public String lastPLayMedia = "";

	public boolean alwaysOnTop = false;
	public boolean liteUi = false;

	public HashMap mediaInfoTable;
	public Vector<PlayList> listList = new Vector<PlayList>();
	public int lastSelectList = 0;
	public String lastSelectListName = "默认";
	public int volume = 100;
	public boolean mute = false;

	public HashMap<String, ?> mediaFomatTable = new HashMap<String, Object>();
	public ArrayList lastPlayDir = null;
	public ArrayList lastPlayFile = null;
	public String lastPlayListName = "默认";

	public int dl1 = 200;
	public int dl2 = 150;
	public int dl3 = 220;

	public boolean autoRun = true;
	public boolean autoRunUi = false;
	public boolean autoHide = false;
	public boolean osd_Avail = true;
	public boolean osd_SystemTime = true;
	public boolean osd_EscapeTime = true;
	public boolean osd_AllTime = true;
	public boolean osd_FileName = true;
	public boolean clean_Exti = false;
	public boolean clean_Recent = false;
	public boolean clean_Quit = false;
	public boolean clean_List = false;

	public boolean showQuickView = true;

	/**
	 * Theme codes are distinct ints from 110 to 117; themeType holds one of them.
	 */
	public static int theme_touming = 110;
	public static int theme_yinhui = 111;
	public static int theme_danlv = 112;
	public static int theme_fenhonh = 113;
	public static int theme_qianhuang = 114;
	public static int theme_zise = 115;
	public static int theme_hailan = 116;
	public static int theme_noborder = 117;
	public int themeType = theme_yinhui;
	public boolean themeTransparent = false;
	public boolean huazhnghua = true;
	public boolean autoPlayLast = true;
	public boolean saveRecord = true;

	/**
	 * Play-mode codes run from 334 to 337; playMode holds one of them.
	 */
	public static int playMode_shunxu = 334;
	public static int playMode_dange = 335;
	public static int playMode_liebiao = 336;
	public static int playMode_suiji = 337;

	public int playMode = playMode_shunxu;

	/**
	 * Both paths are relative to the install folder.
	 */
	public String captureDir = "capture/";
	public static String captureTempDir = "temp/";

	public Config() {
	}

	/**
	 * Touches only null fields, so existing lists and bounds are kept and calling it again changes
	 * nothing.
	 */
	public void init() {
		if (lastPlayDir == null) {
			lastPlayDir = new ArrayList();
		}

		if (lastPlayFile == null) {
			lastPlayFile = new ArrayList();
		}

		if (openDialogSize == null) {
			// These fallback bounds differ from the field's initial default of (300, 300, 500,
			// 400).
			openDialogSize = new Rectangle(400, 400, 400, 300);
		}
	}
}
