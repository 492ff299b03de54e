/*
 * Shared popup for play-list tables with select-all, delete and clear entries, added in that order
 * after all three are built. init must run before getMenu, and the invoker must be a JTable whose
 * model is a PlayListModel.
 */
package peer.player.dialog.folderPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import peer.player.playlist.PlayListModel;

public class PlayListMenu{
	public static JPopupMenu menu ;
	public static void init(){
		menu = new JPopupMenu();
		JMenuItem m1 = new JMenuItem("全选",new ImageIcon("img\\selectall.png"));
		m1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JTable table = (JTable)menu.getInvoker();
				table.selectAll();
			}
		});
		JMenuItem m2 = new JMenuItem("删除",new ImageIcon("img\\delete.png"));
		m2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JTable table = (JTable)menu.getInvoker();
				int[] index = table.getSelectedRows();
				PlayListModel plm = (PlayListModel)table.getModel();
				// The selection is cleared after removal because the old row indexes no longer
				// match the shortened list.
				plm.removeIndex(index);
				table.clearSelection();
			}
		});
		JMenuItem m3 = new JMenuItem("清空",new ImageIcon("img\\empty.png"));
		m3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JTable table = (JTable)menu.getInvoker();
				table.getSelectedRows();
				PlayListModel plm = (PlayListModel)table.getModel();
				// Empties the whole list, whatever is selected.
				plm.clean();
			}
		});
		menu.add(m1);
		menu.add(m2);
		menu.add(m3);
	}
	public static JPopupMenu getMenu(){
		return menu;
	}
}
