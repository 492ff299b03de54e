/*
 * Renders the info column of a media row as a panel with one label: play length as HH:MM:SS and
 * file size split into GB, MB and KB groups. The model is chosen the same way as in the cell
 * editor, and rows are tinted in alternating colours.
 */
package peer.player.playlist;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import peer.player.media.MediaInfo;

public class MyCellRenderer  implements TableCellRenderer{

	Component com = null;
	PlayListModel pm = null;
	
	void setPM(PlayListModel pm){
		this.pm = pm;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JPanel p = new JPanel();
		com = p;
		p.setLayout(new MigLayout("inset 0 0 0 0"));
		new JButton("P1");
		new JButton("P2");
		// A table named "rightTopTable" must have a PlayListModel as its model, otherwise the cast
		// fails.
		if (table.getName().equals("rightTopTable")) {
			setPM((PlayListModel) table.getModel());
		} else {
			setPM(PlayListManage.getLastSelectListModel());
		}
		MediaInfo mf = (MediaInfo) pm.getValueAt(row, 0);
		JLabel l = null;
		// Rows with no MediaInfo render as an empty tinted panel.
		if (mf != null) {
			String s1 = getTimeString(mf.playLength);
			String s2 = getSizeString(mf.fileLength);
			l = new JLabel(s1 + " " + s2);
			p.add(l, "");
		}
		if (row % 2 == 0) {
			com.setBackground(new Color(220, 231, 234));
		} else if (row % 2 == 1) {
			com.setBackground(new Color(236, 251, 235));
		}

		return p;
	}
	
	/**
	 * Splits a byte count into GB, MB and KB groups; once GB is present, the MB and KB groups are
	 * zero-padded to three digits. For example, 1,079,005,184 gives "1,005,020KB" and 5,245,952
	 * gives "5,3KB". Below 1KB the result is the empty string.
	 */
	String getSizeString(long size){
		int gb = (int)(size/(1024*1024*1024));
		int gbl = (int)(size%(1024*1024*1024));
		int mb = gbl/(1024*1024);
		int mbl = (gbl%(1024*1024));
		int kb = mbl/(1024);
		String ls = "";
		if(gb>0){
			ls += gb+",";
		}
		if(mb>0){
			String mbs = "";
			if(gb>0){
				if(mb<10){
					mbs+="00";
				}else if(mb<100){
					mbs+="0";
				}
			}
			mbs+=mb;
			ls+=mbs+",";
		}
		if(kb>0){
			String kbs = "";
			if(gb>0){
				if(kb<10){
					kbs+="00";
				}else if(kb<100){
					kbs+="0";
				}
			}
			kbs+=kb;
			ls+=kbs+"KB";
		}
		return ls;
	}

	/**
	 * Formats seconds as HH:MM:SS; d1 is total minutes minus whole hours times 60. For example,
	 * 3725 gives d0=1, d1=|60-62|=2 and d2=5, which is "01:02:05".
	 */
	public static String getTimeString(int playOffset) {
		int ds;
		int d0;
		int d1;
		int d2;
		ds = playOffset;
		d0 = ds / 3600;
		d1 = ds / 60;
		d1 = Math.abs((d0 * 60) - d1);
		d2 = ds % 60;
		StringBuffer str2 = new StringBuffer();
		if (d0 < 10) {
			str2.append(0);
		}
		str2.append(d0);
		str2.append(":");
		if (d1 < 10) {
			str2.append(0);
		}
		str2.append(d1);
		str2.append(":");
		if (d2 < 10) {
			str2.append(0);
		}
		str2.append(d2);
		return str2.toString();
	}
}
