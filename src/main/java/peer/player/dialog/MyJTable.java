/*
 * Table that stops any running cell edit when the mouse leaves it, unless the component under the
 * exit point is exactly a JLabel. Both constructors call init to install this listener.
 */
package peer.player.dialog;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JTable;

import peer.player.playlist.PlayListManage;

public class MyJTable extends JTable{
	private static final long serialVersionUID = 5525597424267181584L;
	static Thread monThread;
	MyJTable table;
	public MyJTable(PlayListManage model) {
		super(model);
		init();
	}
	public MyJTable(){
		init();
	}
	void init(){
		// Kept so the anonymous listener can reach the table.
		table = this;
		addMouseListener(new MouseListener() {// 鼠标离开时，除非位于JLabel上，否则停止编辑
					public void mouseReleased(MouseEvent e) {}
					public void mousePressed(MouseEvent e) {}
					public void mouseExited(MouseEvent e) {
						Component cp = table.getComponentAt(e.getPoint());
						boolean b = false;
						if (cp != null) {
							// The exact class is compared, so JLabel subclasses still stop
							// editing, and so does an exit point with no component under it.
							if (!cp.getClass().equals(JLabel.class)) {
								b = true;
							}
						} else{
							b = true;
						}
						if(b)table.editingStopped(null);
					}
					public void mouseEntered(MouseEvent e) {}
					public void mouseClicked(MouseEvent e) {}
				});
	}
}
