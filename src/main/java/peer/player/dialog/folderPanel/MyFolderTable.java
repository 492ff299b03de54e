/*
 * JTable over a PlayListModel, with one tooltip string per column index; the first two columns
 * have none. One constructor also takes column and selection models, while the public one lets
 * JTable create its own.
 */
package peer.player.dialog.folderPanel;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

import peer.player.playlist.PlayListModel;

public class MyFolderTable extends JTable{
	private static final long serialVersionUID = 257138231636794354L;

	/**
	 * Indexed by column; a null entry means that column has no tooltip.
	 */
	protected String[] columnToolTips;
	MyFolderTable(PlayListModel tm, TableColumnModel cm,
			ListSelectionModel sm) {
		super(tm, cm, sm);
		columnToolTips = new String[] {
				null,
				null,
				"The person's favorite sport to participate in",
				"The number of years the person has played the sport",
				"If checked, the person eats no meat" };
	}
	public MyFolderTable(PlayListModel md) {
		super(md);
		columnToolTips = new String[] {
				null,
				null,
				"The person's favorite sport to participate in",
				"The number of years the person has played the sport",
				"If checked, the person eats no meat" };
	}
	/**
	 * JTable's own handling: columns made from the model, and the view refreshed on changes.
	 */
	public void tableChanged(TableModelEvent e){
		super.tableChanged(e);
	}
}
