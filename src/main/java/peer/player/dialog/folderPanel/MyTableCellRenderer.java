/*
 * Renders play-list cells as fresh JLabels. File-name cells show the media name with an icon, rows
 * alternate between two background colors, and the entry that matches the list's now-playing media
 * is drawn in red. The list is the table's own model for the table named rightTopTable and the
 * last selected list otherwise.
 */
package peer.player.dialog.folderPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import peer.player.media.MediaInfo;
import peer.player.playlist.PlayListManage;
import peer.player.playlist.PlayListModel;

public class MyTableCellRenderer extends DefaultTableCellRenderer {
	public static int rowHeight1 = 25;
	public static int rowHeight2 = 35;
	
	private static final long serialVersionUID = 1517150124963899186L;
	public static final DefaultTableCellRenderer DEFAULT_RENDERER =
		new  DefaultTableCellRenderer();
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		boolean b = false;
		boolean isPlaying = false;
		PlayListModel pm = null;
		// table.getName() must be non-null, and pm must be non-null for the now-playing check
		// below.
		if(table.getName().equals("rightTopTable")) pm = (PlayListModel)table.getModel();
		else pm = PlayListManage.getLastSelectListModel();
		JLabel bt = new JLabel();
		if (value != null) {
			if (value.getClass().equals(MediaInfo.class)) {
				MediaInfo mf = null;
				TableColumn tableColumn = table.getColumnModel().getColumn(column);
				// Only cells whose value is exactly a MediaInfo, in the column identified by
				// PlayListModel.n_fileName, get text and an icon; all other cells get a blank
				// label.
				if (tableColumn.getIdentifier().equals(
						PlayListModel.n_fileName)) {// 文件名
					mf = (MediaInfo) value;
					// Playing is decided by equal mediaPath, so two entries for the same file are
					// both highlighted.
					if(mf!=null&pm.nowPlayMedia!=null&&mf.mediaPath.equals(pm.nowPlayMedia.mediaPath))
						isPlaying = true;
					bt.setText(mf.fileName);
					// The icon is stored in a field, so getBestHeight reports the icon of the last
					// rendered file-name cell, and it fails before any such cell has been
					// rendered.
					if (isSelected) image = mf.icon2;
					else image = mf.icon1;
					bt.setIcon(image);
				}
			}
		}
		if (row % 2 == 0) {
			bt.setBackground(new Color(220, 231, 234));
		} else if (row % 2 == 1) {
			bt.setBackground(new Color(236, 251, 235));
		}
		if(isPlaying){
			bt.setFont(new Font("宋体",Font.PLAIN, 14));
			bt.setForeground(new Color(202,0,0));
		}
		return bt;
	}
	Icon image;
	int getBestHeight() {
		return image.getIconHeight();
	}
	ImageIcon scale(Image src, int iHeight) {
		// Keeps the aspect ratio. A 200x100 source with iHeight 35 gives rate 2.0 and a 70x35 RGB
		// copy with no alpha channel.
		float rate = (float) src.getWidth(this) / src.getHeight(this);
		int nW = (int) (iHeight * rate), nH = iHeight;
		BufferedImage dst = new BufferedImage(nW, nH,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = dst.createGraphics();
		g2.drawImage(src, 0, 0, nW, nH, this);
		g2.dispose();
		return new ImageIcon(dst);
	}
}
