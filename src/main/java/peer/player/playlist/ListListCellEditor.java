/*
 * Builds the editor shown when a cell in the playlist list is edited. Each row becomes a label
 * holding the list name and its item count, plus "continue" and "play" buttons. Both button
 * actions record the list as last played, start playback on its PlayListModel, show it in
 * FolderPanelManage, and restart editing on the same row. The creatButton listener stops editing
 * when the pointer leaves a button, so the table falls back to its renderer.
 */
package peer.player.playlist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import net.miginfocom.swing.MigLayout;

import peer.player.Player;
import peer.player.dialog.FolderPanelManage;

public class ListListCellEditor extends AbstractCellEditor implements TableCellEditor{

	private static final long serialVersionUID = 9094069258906667524L;
	/**
	 * Holds the list name passed in, unchanged, so getCellEditorValue never alters the table data.
	 */
	Object value;
	/**
	 * This is set on every getTableCellEditorComponent call, and the mouse-exit listener in
	 * creatButton relies on it.
	 */
	JTable table;
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		this.table = table;
		this.value = value;
		// The value must be a name registered in PlayListManage, because pm is read straight away
		// for its size.
		String listName = (String) value;
		PlayListModel pm = PlayListManage.getPlayListModel(listName);
		// For a list named "A" that holds 3 items, this gives "  A(3)".
		final String str = "  "+listName + "("+pm.getListSize()+")";
		JLabel p = new JLabel();
		p.setMaximumSize(new Dimension(300, 20));
		p.setLayout(new MigLayout("inset 0 0 0 10"));
		JLabel lb = new JLabel(str);
		// Only the list matching Player.config.lastPlayListName gets the red 14pt font.
		if(listName.equals(Player.config.lastPlayListName)){
			lb.setFont(new Font("宋体", Font.PLAIN, 14));
			lb.setForeground(new Color(202, 0, 0));
		}
		lb.setIcon(new ImageIcon("img\\list1.png"));
		p.add(lb,"width :999:");

		JButton b1 = creatButton();
		b1.setToolTipText("继续播放");
		b1.setIcon(new ImageIcon("img\\playc.png"));
		b1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PlayListManage.setLastPlayList(listName);
				
				pm.tryPlayC();
				FolderPanelManage.showPLayList(listName);
				// Stopping the edit and then calling editCellAt on the same row rebuilds this
				// editor, so the label picks up the new highlight and item count.
				FolderPanelManage.leftButtomTable.editingStopped(null);
				FolderPanelManage.leftButtomTable.editCellAt(row, 0);
				FolderPanelManage.leftButtomTable.repaint();
				FolderPanelManage.leftButtomTable.getSelectionModel().setSelectionInterval(row, row);
			}
		});
		p.add(b1, "width ::20");

		JButton b2 = creatButton();
		b2.setToolTipText("播放");
		b2.setIcon(new ImageIcon("img\\play.png"));
		b2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PlayListManage.setLastPlayList(listName);
				pm.tryPlay();
				FolderPanelManage.leftButtomTable.editingStopped(null);
				FolderPanelManage.leftButtomTable.editCellAt(row, 0);
				FolderPanelManage.showPLayList(listName);
				FolderPanelManage.leftButtomTable.repaint();
				FolderPanelManage.leftButtomTable.getSelectionModel().setSelectionInterval(row, row);
			}
		});
		p.add(b2, "width ::20");
		return p;
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	/**
	 * Flat button registered with MediaToolTip; it depends on the table field having been set by a
	 * previous edit.
	 */
	JButton creatButton() {
		JButton b = new JButton();
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		b.setFocusPainted(false);
		b.setOpaque(false);
		MediaToolTip.addm(b);
		b.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {

			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {
				Component cp = e.getComponent();
				cp.getComponentAt(e.getPoint());
				// Editing stops on any exit from a button, including a move straight onto the
				// neighbouring button.
				table.editingStopped(null);
			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseClicked(MouseEvent e) {

			}
		});
		return b;
	}
	
	
}
