/*
 * Header renderer that ignores the header value and gives every column the same fixed title and an
 * icon loaded from 1.jpg in the working directory.
 */
package peer.player.dialog.folderPanel;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MyHeaderRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 672451400946027916L;
	public static final DefaultTableCellRenderer DEFAULT_RENDERER =
		new  DefaultTableCellRenderer();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// The shared static renderer returns one component for all columns, so each call
		// reconfigures and returns that same object. A new ImageIcon is built on every call.
		DefaultTableCellRenderer renderer =(DefaultTableCellRenderer) DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);  
		renderer.setText("文件名");
		ImageIcon image = new ImageIcon("1.jpg");
		renderer.setIcon(image);
		renderer.setSize(40, 20);
		renderer.setVisible(true);
		
		return renderer;
	}
}
