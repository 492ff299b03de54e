/*
 * List selection model that adds nothing to DefaultListSelectionModel; both of its members only
 * call the superclass.
 */
package peer.player.dialog.folderPanel;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class MySelectionModel extends DefaultListSelectionModel {
	private static final long serialVersionUID = -1179672597844464838L;

	public MySelectionModel() {
		super();
	}
	public void addListSelectionListener(ListSelectionListener l) {
		super.addListSelectionListener(l);
	}
}
