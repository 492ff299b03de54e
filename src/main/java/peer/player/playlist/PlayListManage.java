/*
 * Table model for the playlist list, with one column and one row per PlayList name. It keeps
 * static state: listList is shared with Player.config, and a name-keyed map holds one
 * PlayListModel per list. init must run first, since it fills both. exit copies each model's files
 * and current media back into the PlayList objects before config is saved. Static lookups resolve
 * the last-played and last-selected names, and some of them fall back to the "默认" list.
 */
package peer.player.playlist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import peer.player.Player;
import peer.player.controlbar.menu.PlayListMenu;

public class PlayListManage extends AbstractTableModel implements Serializable{
	private static final long serialVersionUID = -4422959995987198380L;
	/**
	 * This list is static, so every constructed instance appends another column name.
	 */
	static ArrayList<String> clumnNameList = new ArrayList<String>();
	public static Vector<PlayList> listList;
	public static PlayListManage pm;
	/**
	 * Keyed by list name, so two lists with the same name share one map entry, and the later one
	 * wins.
	 */
	static HashMap<String, PlayListModel> playListModelTable = new HashMap<String, PlayListModel>();

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}
	
	public static PlayListModel getNowPlayList(){
		return null;
	}
	
	public static void setLastPlayList(String name){
		Player.config.lastPlayListName = name;
		PlayListMenu.updateMemu();
	}
	
	/**
	 * Returns 0 when no list matches the last-played name.
	 */
	public static int getLastSelectIndex(){
		int index = 0;
		for(int i=0;i<listList.size();i++){
			PlayList pl = listList.get(i);
			if(pl.name.equals(Player.config.lastPlayListName)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Falls back to the "默认" list when the name is unknown, unlike getNowPlayListModel, which can
	 * return null.
	 */
	public static PlayListModel getLastPlayListModel(){
		PlayListModel plm = playListModelTable.get(Player.config.lastPlayListName);
		if(plm==null){
			plm = getDefaultPlayListModel();
		}
		return plm;
	}
	
	public static PlayListModel getLastSelectListModel(){
		PlayListModel plm = playListModelTable.get(Player.config.lastSelectListName);
		if(plm==null){
			plm = getDefaultPlayListModel();
		}
		return plm;
	}
	
	public static PlayListModel getDefaultPlayListModel(){
		return  playListModelTable.get("默认");
	}
	
	public static PlayListModel getNowPlayListModel(){
		return playListModelTable.get(Player.config.lastPlayListName);
	}

	public static void init() {
		pm = new PlayListManage();
		// listList is the same Vector object as the config's, so changes here also change the
		// config until changeRow swaps in a new Vector.
		listList = Player.config.listList;
		boolean b = true;
		for (int i = 0; i < listList.size(); i++) {
			PlayList pl = listList.get(i);
			if (pl.name.equals("默认")) {
				b = false;
				break;
			}
		}
		// Guarantees that a "默认" list exists and sits at row 0 when it was missing.
		if (b) {
			PlayList pl = new PlayList("默认");
			listList.insertElementAt(pl, 0);
		}
		for (int i = 0; i < listList.size(); i++) {
			PlayList pl = listList.get(i);
			PlayListModel plm = new PlayListModel(pl.name, pl.fileList);
			// Each model starts out pointing at its list's fileList and remembered media.
			plm.nowPlayMedia = pl.lastPlayMediaPath;
			playListModelTable.put(pl.name, plm);
		}
	}

	public static PlayListManage getModel() {
		return pm;
	}

	/**
	 * Must run after init; every list name must still have a map entry, otherwise the lookup
	 * fails.
	 */
	public static void exit() {
		for (int i = 0; i < listList.size(); i++) {
			PlayList pl = listList.get(i);
			pl.fileList = playListModelTable.get(pl.name).fileList;
			pl.lastPlayMediaPath = playListModelTable.get(pl.name).nowPlayMedia;
		}
		Player.config.listList = listList;
	}
	
	
	public void changeRow(int[] s,int index){
		ArrayList<PlayList> selectedList = new ArrayList<PlayList>();
		for (int i = 0; i < s.length; i++) {
			int row = s[i];
			selectedList.add(listList.get(row));
		}
		// selected rows are replaced by null placeholders, inserted at the target index, then the placeholders are dropped
		Vector<PlayList> newList = new Vector<PlayList>();
		for (int i = 0; i < listList.size(); i++) {
			PlayList mi = listList.get(i);
			boolean b = false;
			for (int j = 0; j < selectedList.size(); j++) {
				PlayList mi2 = selectedList.get(j);
				if (mi2.equals(mi)) {
					b = true;
					break;
				}
			}
			if (b == false) {
				newList.add(mi);
			} else {
				newList.add(null);
			}
		}
		// Example: with [A,B,C], s={0} and index=2, the list becomes [null,B,C], then [null,B,A,C]
		// after insertion, and [B,A,C] after the nulls are dropped.
		for (int i = 0; i < selectedList.size(); i++) {
			PlayList mi = selectedList.get(i);
			if (mi != null) {
				newList.add(index, mi);
			}
			index++;
		}
		// Scanning from the back lets remove keep the indices still to be visited valid.
		int len = newList.size();
		for (int i = 0; i < len; i++) {
			int index2 = len - i - 1;
			if (newList.get(index2) == null) {
				newList.remove(index2);
			}
		}
		listList = newList;
		fireTableDataChanged();
	}
	
	public static PlayListModel getSelectListModel(){
		return playListModelTable.get(Player.config.lastSelectListName);
	}
	
	
	public static PlayListModel getPlayListModel(String name){
		return playListModelTable.get(name);
	}
	
	public TableModel getPlayListList(){
		return new DefaultTableModel();
	}

	/**
	 * Adds the single "播放列表" column header.
	 */
	public PlayListManage() {
		clumnNameList.add("播放列表");
	}
	public void creatPlayList(String listName){
	}

	public int getColumnCount() {
		return clumnNameList.size();
	}

	public String getColumnName(int col) {
		return clumnNameList.get(col);
	}

	public int getRowCount() {
		return listList.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PlayList pl = listList.get(rowIndex);
		return pl.name;
	}

	public static PlayListModel getPlayListAt(int rowIndex) {
		PlayList pl = listList.get(rowIndex);
		return playListModelTable.get(pl.name);
	}

	/**
	 * Indices must be in ascending order for the back-to-front removal to work. Any name ending in
	 * "默认" is skipped.
	 */
	public static void removePlayList(int[] index) {
		boolean b = false;
		// removes from the back so earlier indices stay valid; the default list is kept
		for (int i = 0; i < index.length; i++) {
			int d = index[index.length - i - 1];
			PlayList pl = listList.get(d);
			if (!pl.name.endsWith("默认")) {
				listList.remove(d);
				b = true;
			}
		}
		if (b) {
			// Fires a single event covering the whole span from the first to the last given index.
			pm.fireTableRowsDeleted(index[0], index[index.length - 1]);
		}
	}
	
	/**
	 * Appends the list as the last row and registers a fresh model for it under the name,
	 * replacing any model that already used that name.
	 */
	public static void addPlayerList(String name){
		PlayList pl = new PlayList(name);
		listList.add(pl);
		pm.fireTableRowsInserted(listList.size()-1, listList.size()-1);
		PlayListModel plm = new PlayListModel(pl.name, pl.fileList);
		playListModelTable.put(name, plm);
	}
	
	

}
