/*
 * Shared popup for a file table with select-all and add entries. init must run before getMenu. The
 * menu must be shown with a JTable as its invoker, because both actions cast getInvoker to JTable.
 */
package peer.player.dialog.folderPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import peer.player.media.MediaInfo;
import peer.player.playlist.PlayListManage;
import peer.player.playlist.PlayListModel;

public class FolderMenu{
	private static final long serialVersionUID = -6437145282688642580L;
	static JPopupMenu menu ;
	public static void init(){
		menu = new JPopupMenu();
		// Icons load from a path relative to the working directory.
		JMenuItem m1 = new JMenuItem("全选",new ImageIcon("img\\selectall.png"));
		m1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JTable table = (JTable)menu.getInvoker();
				table.selectAll();
			}
		});
		menu.add(m1);
		JMenuItem m2 = new JMenuItem("添加",new ImageIcon("img\\add.png"));
		m2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JTable table = (JTable)menu.getInvoker();
				// Column 1 of each selected row must hold a MediaInfo. Its mediaPath becomes a
				// File, and passing the list's current size as the index appends the files to the
				// end of the last selected play list.
				int[] s = table.getSelectedRows();
				PlayListModel pm = PlayListManage.getLastSelectListModel();
				ArrayList list = new ArrayList();
				for (int i = 0; i < s.length; i++) {
					MediaInfo mi = (MediaInfo)table.getModel().getValueAt(s[i], 1);
					File f = new File(mi.mediaPath);
					list.add(f);
				}
				pm.addMediaFile(list, pm.getListSize());
			}
		});
		menu.add(m2);
	}
	public static JPopupMenu getMenu(){
		return menu;
	}
}
