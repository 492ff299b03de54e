/*
 * Gives text fields a cut, copy and paste menu from one shared instance. showFor records the field
 * that was clicked, and actionPerformed then acts on that recorded field. Both mousePressed and
 * mouseReleased call showFor, because Swing reports the popup trigger on press on some platforms
 * and on release on others.
 */
package peer.player;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Cut/copy/paste popup for text fields: one shared instance, added as a mouse listener to each
 * field; the popup trigger opens it on the field that was clicked.
 */
public class TextComponentPopupMenu extends JPopupMenu implements MouseListener, ActionListener {
	private static final long serialVersionUID = -5442580536434573574L;
	static TextComponentPopupMenu sharedInstance;
	/**
	 * showFor sets this before the menu is shown, and the items can only be chosen from a shown
	 * menu.
	 */
	JTextComponent text;
	JMenuItem cut = add("剪切");
	JMenuItem copy = add("复制");
	JMenuItem paste = add("粘贴");

	TextComponentPopupMenu() {
		cut.addActionListener(this);
		copy.addActionListener(this);
		paste.addActionListener(this);
	}

	public static MouseListener getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new TextComponentPopupMenu();
		}
		return sharedInstance;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cut) {
			text.cut();
		} else if (e.getSource() == copy) {
			text.copy();
		} else {
			text.paste();
		}
	}

	void showFor(MouseEvent e) {
		if (e.isPopupTrigger() && e.getComponent() instanceof JTextComponent) {
			text = (JTextComponent) e.getComponent();
			text.requestFocus();
			// Cut needs a selection in an editable field, copy needs a selection, and paste needs
			// an editable field. For example, selected text in a read-only field enables only
			// copy.
			boolean selected = text.getSelectionStart() != text.getSelectionEnd();
			cut.setEnabled(selected && text.isEditable());
			copy.setEnabled(selected);
			paste.setEnabled(text.isEditable());
			show(text, e.getX(), e.getY());
		}
	}

	public void mousePressed(MouseEvent e) {
		showFor(e);
	}

	public void mouseReleased(MouseEvent e) {
		showFor(e);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
