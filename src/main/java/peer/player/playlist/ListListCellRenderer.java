/*
 * Draws each playlist-list row as a label showing the list name and item count, with alternating
 * row backgrounds. The list that is currently playing is drawn in a red 14pt font.
 */
package peer.player.playlist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import peer.player.Player;

public class ListListCellRenderer extends DefaultTableCellRenderer{
	public static int rowHeight1 = 25;
	public static int rowHeight2 = 35;

	private static final long serialVersionUID = 1517150124963899186L;
	public static final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();
	ImageIcon image;
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		String name = (String)value;
		// The cell value must be a name registered in PlayListManage, since pm.name and its size
		// are read without a check.
		PlayListModel pm = PlayListManage.getPlayListModel(name);
		final String str = "  "+pm.name + "("+pm.getListSize()+")";
		JLabel bt = new JLabel();
		bt.setIcon(new ImageIcon("img\\list1.png"));
		// Even rows get the blue-grey tint and odd rows the green tint; row is never negative
		// here.
		if (row % 2 == 0) {
			bt.setBackground(new Color(220,231,234));
		} else if (row % 2 == 1) {
			bt.setBackground(new Color(236, 251, 235));
		}
		if(pm.name.equals(Player.config.lastPlayListName)){
			bt.setFont(new Font("宋体", Font.PLAIN, 14));
			bt.setForeground(new Color(202, 0, 0));
		}
		bt.setText(str);
		return bt;
	}
	
	int getBestHeight(){
		return image.getIconHeight();
	}
	
}
