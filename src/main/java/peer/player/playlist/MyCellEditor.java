/*
 * Builds the editor for media rows as a strip of action buttons. It takes its PlayListModel from
 * the table's own model when the table is named "rightTopTable", and from the last-selected list
 * otherwise. It then reads the MediaInfo at the row. The button set depends on the table: delete
 * appears only outside rightTopTable, and add-to-list appears only inside it. The info button
 * shows MediaInfo text in MediaToolTip on hover.
 */
package peer.player.playlist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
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

import peer.player.dialog.FolderPanelManage;
import peer.player.media.MediaInfo;

public class MyCellEditor  extends AbstractCellEditor implements TableCellEditor{

	/**
	 * A placeholder panel is built in the constructor, but every getTableCellEditorComponent call
	 * replaces it with a fresh panel.
	 */
	Component com = null;
	Object value;
	/**
	 * This is a shared field, so the b1 listener plays from whichever model the latest edit or b2
	 * click stored here.
	 */
	PlayListModel pm = null;
	JTable table;
	/**
	 * The b5 and b4 listeners read this field when they run, not when they are created.
	 */
	MediaInfo mf;
	
	public MyCellEditor() {
		JLabel p = new JLabel();
		MigLayout mig = new MigLayout();
		p.setLayout(mig);
		JButton b1 = new JButton("P1");
		JButton b2 = new JButton("P2");
		p.add(b1,"height :5:");
		p.add(b2,"");
		com = p;
	}
	
	void setPM(PlayListModel pm){
		this.pm = pm;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		this.table = table;
		this.value = value;
		final JLabel p = new JLabel();
		// Selected cells use MigLayout's default insets; others get 2,1,1,1.
		if(isSelected == true){
			p.setLayout(new MigLayout());
		}else{
			p.setLayout(new MigLayout("inset 2 1 1 1 "));
		}
		Color bc = null;
		if (row % 2 == 0) {
			bc = new Color(100,231,234);
		} else if (row % 2 == 1) {
			bc = new Color(236, 251, 100);
		}
		JButton b1= creatButton();
		b1.setToolTipText("继续播放");
		b1.setBackground(bc);
		JButton b2= creatButton();
		b2.setToolTipText("播放");
		if (table.getName().equals("rightTopTable")) {
			setPM((PlayListModel) table.getModel());
		} else {
			setPM(PlayListManage.getLastSelectListModel());
		}
		mf = (MediaInfo) pm.getValueAt(row, 0);
		// Rows with no MediaInfo get no editor component at all.
		if (mf == null) {
			return null;
		}

		b1.setIcon(new ImageIcon("img\\playc.png"));
		b1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FolderPanelManage.repaintListList();
				pm.playIndexC(row);
			}
		});
		b2.setIcon(new ImageIcon("img\\play.png"));
		b2.setBackground(bc);
		b2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The model is resolved again on click, so the play applies to the table's current
				// model or the current last-selected list.
				if (table.getName().equals("rightTopTable")) {
					pm = (PlayListModel) table.getModel();
				} else {
					pm = PlayListManage.getLastSelectListModel();
				}
				FolderPanelManage.repaintListList();
				pm.playIndex(row);
			}
		});

		JButton b3 = creatButton();
		b3.setToolTipText("删除");
		b3.setBackground(bc);
		b3.setIcon(new ImageIcon("img\\delete.png"));
		// Delete always targets the last-selected list, whatever model was resolved above.
		b3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PlayListModel pm = PlayListManage.getLastSelectListModel();
				pm.removeIndex(new int[] { row });
			}
		});


		JButton b5 = creatButton();
		b5.setToolTipText("添加到播放列表");
		b5.setBackground(bc);
		b5.setIcon(new ImageIcon("img\\add.png"));
		// Adds the hovered row's media to the last-selected list; the button is shown only in
		// rightTopTable.
		b5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PlayListModel pm = PlayListManage.getLastSelectListModel();
				pm.addMedia(mf);
			}
		});
		
		JButton b4 = creatButton();
		b4.setToolTipText("信息");
		b4.setIcon(new ImageIcon("img\\info.png"));
		b4.setBackground(bc);
		b4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PlayListManage.getLastSelectListModel();
			}
		});
		
		b4.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {
			}
			
			public void mousePressed(MouseEvent e) {

			}
		
			public void mouseExited(MouseEvent e) {
				MediaToolTip.hide();
			}
			
			public void mouseEntered(MouseEvent e) {
				// The tooltip is placed 10px right and 15px below the button's top-left corner on
				// screen.
				final Point p = b4.getLocationOnScreen();
				Point p2 = new Point();
				p2.x = p.x + 10;
				p2.y = p.y + 15;
				MediaToolTip.setText(mf.getText());
				MediaToolTip.show(p2);
			}

			public void mouseClicked(MouseEvent e) {
			}
		});

		p.add(b1,"width ::20 ");
		p.add(b2,"width ::20 ");
		if(!table.getName().equals("rightTopTable")){
			p.add(b3,"width ::20 ");
		}
		if (table.getName().equals("rightTopTable")) {
			p.add(b5,"width ::20 ");
		} 
		p.add(b4,"width ::20 ");
		com = p;
		return com;
	}
	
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
				// The point is in the button's own coordinates, so cn is null only when the exit
				// point lies outside its bounds; only then does editing stop.
				Component cn = cp.getComponentAt(e.getPoint());
				if (cn == null) {
					table.editingStopped(null);
				}
			}
			
			public void mouseEntered(MouseEvent e) {
			}

			public void mouseClicked(MouseEvent e) {
			}
		});
		return b;
	}
	
	/**
	 * Returns the original value, so editing never writes a new value into the model.
	 */
	public Object getCellEditorValue() 
	 { 
	 return value; 
	 }
}
