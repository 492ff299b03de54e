/*
 * Holds a playlist of MediaInfo entries in a Vector and shows it as a two-column JTable model. It
 * also drives playback by passing entry paths to MplayerControl. Play methods record the current
 * entry in nowPlayMedia, and next/previous find it again by path, wrapping at either end; the "C"
 * variants then seek to the entry's saved lastPlayOffset. Methods that change the list fire table
 * events and refresh the playlist menu and the folder panel tables. A model is built either around
 * a given vector or by scanning one directory's media files and sorting them by file name.
 */
package peer.player.playlist;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import peer.player.controlbar.menu.PlayListMenu;
import peer.player.dialog.FolderPanelManage;
import peer.player.media.MediaInfo;
import peer.player.media.MediaInfoComparator;
import peer.player.media.MediaManage;
import peer.player.mplayer.MplayerControl;
import peer.player.tools.Tools;

public class PlayListModel extends AbstractTableModel implements Serializable {
	private static final long serialVersionUID = -8928063869488610910L;
	File dir;
	/**
	 * Counted only while the directory constructor scans; later adds and removals leave it
	 * unchanged.
	 */
	public int fileSum1 = 0;// 文件数目

	public Vector<MediaInfo> fileList;// 文件列表
	Vector<String> clumnNameList;
	public static String n_fileName = "文件名";
	static String n_playTime = "时间";
	static String n_fileLength = "长度";
	static String n_wH = "分辨率";
	static String n_fileType = "格式";
	public String dirs = "";
	public static String n_control = "control";
	/**
	 * Given a fresh Math.random() value in each constructor.
	 */
	double id = 0;
	JTable table;
	public String name = null;
	public MediaInfo nowPlayMedia = null;
	/**
	 * Set to 0 only in the single-entry branches of next/previous and through setNowPlayIndex;
	 * playback itself tracks nowPlayMedia.
	 */
	int nowPlayIndex = 0;

	public void tryPlay() {
		if (nowPlayMedia != null) {
			MplayerControl.playMedia(nowPlayMedia.mediaPath);
		} else if (fileList.size() > 0) {
			playIndex(0);
		}
	}

	/**
	 * Linear search by path; if no entry matches, index stays 0 and the first entry plays.
	 */
	public void playMedia(String mediaPath) {
		int index = 0;
		for (int i = 0; i < fileList.size(); i++) {
			MediaInfo mi = fileList.get(i);
			if (mi.mediaPath.equals(mediaPath)) {
				index = i;
				break;
			}
		}
		playIndex(index);
	}

	/**
	 * Same search as playMedia, but resumes at the saved offset; playIndexC has no range check, so
	 * on an empty list the get(0) call fails.
	 */
	public void playMediaC(String mediaPath) {
		int index = 0;
		for (int i = 0; i < fileList.size(); i++) {
			MediaInfo mi = fileList.get(i);
			if (mi.mediaPath.equals(mediaPath)) {
				index = i;
				break;
			}
		}
		playIndexC(index);
	}

	public void tryPlayC() {
		if (nowPlayMedia != null) {
			// The entry is looked up again by path through MediaManage so the seek uses the offset
			// MediaManage holds for that path.
			MediaInfo mi = MediaManage.getMediaInfo(nowPlayMedia.mediaPath);
			MplayerControl.playMedia(mi.mediaPath);
			MplayerControl.seekto(mi.lastPlayOffset);
		} else if (fileList.size() > 0) {
			playIndexC(0);
		}
	}

	public void rePlayDanGe() {
		tryPlay();
	}

	public int getListSize() {
		return fileList.size();
	}

	/**
	 * The comparator type t is passed through unchanged; the menu is rebuilt only when this model
	 * shares its name with the last played list.
	 */
	public void sortFor(int t) {
		Collections.sort(fileList, new MediaInfoComparator(t));
		fireTableDataChanged();
		if (PlayListManage.getLastPlayListModel().name.equals(name)) {
			PlayListMenu.updateMemu();
		}
	}

	public boolean isEnd() {
		boolean b = false;
		// An empty list counts as ended. Otherwise the current path is compared with the last
		// entry's path; before any entry has played, the list has not ended.
		if (fileList.size() < 1) {
			b = true;
		} else if (nowPlayMedia != null && nowPlayMedia.mediaPath.equals(fileList.get(
				fileList.size() - 1).mediaPath)) {
			b = true;
		}
		return b;
	}

	/**
	 * Unlike playIndex, this does not call setPlaying, so the last-played list is not switched.
	 */
	public void playRandom() {
		if (fileList.size() > 0) {
			Random ram = new Random();
			int index = ram.nextInt(fileList.size());
			MediaInfo mi = fileList.get(index);
			nowPlayMedia = mi;
			MplayerControl.playMedia(nowPlayMedia.mediaPath);
		}
	}

	public MediaInfo getLastPlayMedia() {
		return nowPlayMedia;
	}

	public void playIndex(int index) {
		// getMediaPath returns null for an index at or past the end, so such calls do nothing.
		if (getMediaPath(index) == null) {
			return;
		}
		MediaInfo mi = fileList.get(index);
		nowPlayMedia = mi;
		setPlaying();
		MplayerControl.playMedia(nowPlayMedia.mediaPath);
	}

	/**
	 * A playlist an entry is played from becomes the one play modes and next/previous go on with.
	 */
	void setPlaying() {
		// Marks this list only when the registry maps its name to this exact instance.
		if (PlayListManage.getPlayListModel(name) == this) {
			PlayListManage.setLastPlayList(name);
		}
	}

	/**
	 * Caller must pass a valid index; the seek comes after playMedia so it applies to the newly
	 * started file.
	 */
	public void playIndexC(int index) {
		MediaInfo mi = fileList.get(index);
		nowPlayMedia = mi;
		setPlaying();
		MplayerControl.playMedia(nowPlayMedia.mediaPath);
		MplayerControl.seekto(mi.lastPlayOffset);
	}

	public void playPreviousC() {
		// The guard matters: playPrevious returns early on an empty list, and nowPlayMedia could
		// then still be null.
		if (fileList.size() < 1) {
			return;
		}
		playPrevious();
		MplayerControl.seekto(nowPlayMedia.lastPlayOffset);
	}

	public void playPrevious() {
		// An empty list has nothing to play.
		if (fileList.size() < 1) {
			return;
		}
		MediaInfo mi = null;
		if (fileList.size() != 1) {
			// If the current entry is not found, index stays 0 and the first entry plays; if it is
			// first, i - 1 gives -1, which wraps below to the last entry, e.g. size 3 gives index
			// 2.
			int index = 0;
			for (int i = 0; i < fileList.size(); i++) {
				MediaInfo item = fileList.get(i);
				if (nowPlayMedia != null && item.mediaPath.equals(nowPlayMedia.mediaPath)) {
					index = i - 1;
					break;
				}
			}
			if (index < 0) {
				index = fileList.size() - 1;
			}
			mi = fileList.get(index);
		} else {
			mi = fileList.get(0);
			nowPlayMedia = mi;
			nowPlayIndex = 0;
		}

		nowPlayMedia = mi;
		MplayerControl.playMedia(mi.mediaPath);
	}

	public int getNowPlayIndex() {
		return nowPlayIndex;
	}

	public void setNowPlayIndex(int index) {
		nowPlayIndex = index;
	}

	public void playNext() {
		if (fileList.size() < 1) {
			return;
		}
		MediaInfo mi = null;
		if (fileList.size() != 1) {
			// Current entry at i selects i + 1; past the end wraps to 0, e.g. size 3 with current
			// at 2 gives 3, and 3 + 1 > 3 resets it to 0.
			int index = 0;
			for (int i = 0; i < fileList.size(); i++) {
				MediaInfo item = fileList.get(i);
				if (nowPlayMedia != null && item.mediaPath.equals(nowPlayMedia.mediaPath)) {
					index = i + 1;
					break;
				}
			}
			if (index + 1 > fileList.size()) {
				index = 0;
			}
			mi = fileList.get(index);
		} else {
			mi = fileList.get(0);
			nowPlayIndex = 0;
			if (mi != null)
				nowPlayMedia = mi;
			MplayerControl.playMedia(mi.mediaPath);
		}
		if (mi != null)
			nowPlayMedia = mi;
		MplayerControl.playMedia(mi.mediaPath);
	}

	public void playNextC() {
		if (fileList.size() < 1) {
			return;
		}
		playNext();
		MplayerControl.seekto(nowPlayMedia.lastPlayOffset);
	}

	void updateToMenuPlayList() {
		PlayListMenu.updateMemu();
	}

	public void clean() {
		// nowPlayMedia is kept, so tryPlay can still replay the entry that was cleared.
		fileList.clear();
		fireTableDataChanged();
		updateToMenuPlayList();
		FolderPanelManage.leftButtomTable.repaint();
	}

	public void removeIndex(int[] index) {
		int len = index.length;
		// Removes from the end of the array backwards; with ascending indexes such as [1, 3],
		// removing 3 first keeps index 1 pointing at the same entry.
		for (int i = 0; i < index.length; i++) {
			fileList.remove(index[len - i - 1]);
		}
		fireTableDataChanged();
		updateToMenuPlayList();
		FolderPanelManage.leftButtomTable.repaint();
	}

	public PlayListModel(String name, Vector<MediaInfo> fileList) {
		id = Math.random();
		this.name = name;

		clumnNameList = new Vector<String>();
		clumnNameList.add(n_fileName);
		clumnNameList.add(n_control);

		// The model keeps the caller's vector itself, so edits appear in it until changeRow
		// replaces it.
		this.fileList = fileList;

	}

	public int addMediaI(String data, int index) {
		// Each newline-separated line is one path; every path is loaded into MediaManage before
		// the files go to addMediaFile, whose count is returned.
		StringTokenizer stoken = new StringTokenizer(data, "\n");
		int start = index;
		int len = 0;
		List<File> list = new ArrayList<File>();
		int i = 0;
		while (stoken.hasMoreElements()) {
			String s = stoken.nextToken();
			MediaManage.getMediaInfo(s);
			list.add(i, new File(s));
			i++;
		}
		int len2 = addMediaFile(list, index);
		updateToMenuPlayList();
		FolderPanelManage.leftButtomTable.repaint();
		return len2;
	}

	void delRepeat() {
		System.out.println("AAAA");
		HashSet set = new HashSet();
		Vector newList = new Vector();
		// Walks from the end and prepends, so the last occurrence of each path survives in its
		// original order: [a, b, a] becomes [b, a].
		for (int i = 0; i < fileList.size(); i++) {
			int index = fileList.size() - i - 1;
			MediaInfo mi = fileList.get(index);
			if (!set.contains(mi.mediaPath)) {
				newList.add(0, mi);
			}
			set.add(mi.mediaPath);
		}
		fileList.clear();
		for (int i = 0; i < newList.size(); i++) {
			fileList.add((MediaInfo) newList.get(i));
		}
	}

	public void addMedia(MediaInfo mi) {
		List list = new ArrayList();
		File f = new File(mi.mediaPath);
		list.add(f);
		// Appends at the end, with addMediaFile removing earlier copies of the same path.
		addMediaFile(list, fileList.size());
		fireTableRowsInserted(fileList.size(), fileList.size() + 1);
	}

	/**
	 * 在 index 处添加文件，并删除列表中其余位置的重复项
	 * 
	 * @param files
	 * @param index
	 * @return 添加的文件数
	 */
	public int addMediaFile(List files, int index) {// 添加文件
		List list = Tools.scanFileList(files);
		list = Tools.sortFile(list);
		int start = index;
		int selectStart = index;
		int len = 0;
		HashSet iset = new HashSet();
		HashSet mset = new HashSet();
		// The scanned and sorted files are inserted as one block starting at index.
		for (int i = 0; i < list.size(); i++) {
			File f = (File) list.get(i);
			iset.add(index);
			MediaInfo mi = MediaManage.getMediaInfo(f.getAbsolutePath());
			mset.add(mi.mediaPath);
			fileList.add(index, mi);
			index++;
			len++;
		}
		int afterIndex = start + list.size();
		int afterLength = fileList.size() - afterIndex;
		// Copies after the block are removed from the back so indexes still to be visited do not
		// shift.
		for (int i = fileList.size() - 1; i >= afterIndex; i--) {
			MediaInfo mi = fileList.get(i);
			if (mset.contains(mi.mediaPath)) {
				fileList.remove(i);
			}
		}
		int beforeIndex = start - 1;
		int beforeLength = beforeIndex;
		// Each copy removed before the block moves the block one place up, so selectStart is
		// decremented; inserting a at 2 into [a, b, c] gives [a, b, a, c], then [b, a, c] with
		// selectStart 1.
		for (int i = beforeIndex; i >= 0; i--) {
			MediaInfo mi = fileList.get(i);
			if (mset.contains(mi.mediaPath)) {
				fileList.remove(i);
				selectStart--;
			}
		}
		fireTableDataChanged();
		// The inserted block is selected in the right-bottom table, using the position it has
		// after the removals.
		FolderPanelManage.rightButtomTable.getSelectionModel()
				.setSelectionInterval(selectStart,
						selectStart + list.size() - 1);
		FolderPanelManage.leftButtomTable.repaint();
		return list.size();
	}

	public void changeRow(int[] s, int index) {

		ArrayList<MediaInfo> selectedList = new ArrayList<MediaInfo>();
		// Selected rows are collected first, so membership below is tested by equals on the
		// entries.
		for (int i = 0; i < s.length; i++) {
			int row = s[i];
			selectedList.add(fileList.get(row));
		}
		Vector<MediaInfo> newList = new Vector<MediaInfo>();
		for (int i = 0; i < fileList.size(); i++) {
			MediaInfo mi = fileList.get(i);
			boolean b = false;
			for (int j = 0; j < selectedList.size(); j++) {
				MediaInfo sel = selectedList.get(j);
				if (sel.equals(mi)) {
					b = true;
					break;
				}
			}
			if (!b) {
				newList.add(mi);
			} else {
				// A null placeholder keeps every position stable, so the target index still refers
				// to the list as it was before the move.
				newList.add(null);
			}
		}
		// Each selected entry is inserted at consecutive positions from index: [a, b, c, d] moving
		// row 0 to 3 gives [null, b, c, a, d].
		for (int i = 0; i < selectedList.size(); i++) {
			MediaInfo mi = selectedList.get(i);
			if (mi != null)
				newList.add(index, mi);
			index++;
		}
		int len = newList.size();
		// Placeholders are stripped from the back so removals do not shift the slots still to be
		// checked, leaving [b, c, a, d].
		for (int i = 0; i < len; i++) {
			int last = len - i - 1;
			if (newList.get(last) == null) {
				newList.remove(last);
			}
		}
		fileList = newList;
		fireTableDataChanged();
		updateToMenuPlayList();
	}

	public void addMediaI(MediaInfo m, int index) {
		// Direct insert with no duplicate removal, unlike addMediaFile.
		fileList.add(index, m);
		fireTableDataChanged();
		updateToMenuPlayList();
		FolderPanelManage.leftButtomTable.repaint();
	}

	public PlayListModel(File dir) {
		id = Math.random();
		dirs = dir.getAbsolutePath();
		name = dirs;
		this.dir = dir;
		fileList = new Vector<MediaInfo>();
		File[] f = dir.listFiles();
		// listFiles returns null when the path is not a readable directory; that case is treated
		// as an empty folder.
		if (f == null)
			f = new File[0];
		for (int i = 0; i < f.length; i++) {
			// The non-short-circuit & evaluates both checks; only regular files that Tools accepts
			// as media are kept.
			if (!(f[i].isFile() & Tools.isMediaFile(f[i].getAbsolutePath()))) {
				continue;
			}
			MediaInfo mf = MediaManage.getMediaInfo(f[i].getAbsolutePath());
			fileList.add(mf);
			this.fileSum1++;
		}
		sortFor(MediaInfoComparator.stype_FileName);
		clumnNameList = new Vector<String>();
		clumnNameList.add(n_fileName);
		clumnNameList.add(n_control);
		updateToMenuPlayList();
	}

	public int getColumnCount() {
		return clumnNameList.size();
	}

	public int getRowCount() {
		// An empty list still reports one row, and getValueAt returns null for it.
		if (fileList.size() < 1)
			return 1;
		else
			return fileList.size();
	}

	public String getMediaPath(int row) {
		MediaInfo mf = null;
		if (fileList.size() > row) {
			mf = fileList.get(row);
			return mf.mediaPath;
		}
		return null;
	}

	public Object getValueAt(int row, int clm) {

		MediaInfo mf = null;

		// Every column gets the whole MediaInfo; negative or past-the-end rows give null.
		if (fileList.size() > row & row >= 0) {
			mf = fileList.get(row);
		}

		return mf;
	}

	public String getColumnName(int col) {
		return clumnNameList.get(col);
	}

	public boolean isCellEditable(int row, int col) {
		// Only the control column is editable; any other column name returns false.
		String name = clumnNameList.get(col);
		boolean b = false;
		if (name.equals(n_fileName)) {
			b = false;
		} else if (name.equals(n_control)) {
			b = true;
		}
		return b;
	}
}
