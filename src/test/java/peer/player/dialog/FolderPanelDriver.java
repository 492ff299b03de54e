package peer.player.dialog;

import static peer.player.dialog.DialogFixture.button;
import static peer.player.PlayerFixture.find;
import static peer.player.PlayerFixture.waitFor;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import peer.player.PlayerFixture;
import peer.player.MainFrame;
import peer.player.Player;
import peer.player.dialog.folderPanel.FolderMenu;
import peer.player.dialog.folderPanel.PlayListMenu;
import peer.player.media.MediaInfo;
import peer.player.playlist.PlayListManage;

/**
 * Runs the player (Player.main, in the working directory as install folder) and uses the folder
 * panel as a user would, printing what it shows, then ends it with Player.exit() (which writes
 * config.ob). "check" only prints the lists the player starts with; a folder path runs the steps
 * on the media of that folder (a.wav, b.wav, c.wav).
 */
public class FolderPanelDriver {

	public static void main(String[] args) throws Exception {
		Player.main(new String[0]);
		waitFor(30000, () -> MainFrame.inited && MainFrame.openDialog != null);
		try {
			if (!args[0].equals("check")) {
				steps(new File(args[0]));
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		EventQueue.invokeAndWait(() -> System.out.println("lists=" + lists()));
		Player.exit();
	}

	static void steps(File media) throws Exception {
		JTable top = FolderPanelManage.rightTopTable;
		JTable list = FolderPanelManage.rightButtomTable;
		EventQueue.invokeAndWait(() -> {
			browse(media);
			System.out.println("folder=" + names(top));
			// all of the folder into the selected list ("默认") through the folder menu
			top.selectAll();
			item(FolderMenu.getMenu(), top, "添加").doClick();
		});
		newList("gone");
		newList("mylist");
		EventQueue.invokeAndWait(() -> {
			System.out.println("selected=" + Player.config.lastSelectListName);
			// dragged from the folder to the list (the drop handler's own path)
			Clipboard clip = new Clipboard("drag");
			top.selectAll();
			top.getTransferHandler().exportToClipboard(top, clip, TransferHandler.COPY);
			list.getTransferHandler().importData(new TransferHandler.TransferSupport(list, clip.getContents(null)));
			// dragged inside the list: a to the end
			list.setRowSelectionInterval(0, 0);
			FolderPanelManage.dragTable = list;
			list.getTransferHandler().importData(new TransferHandler.TransferSupport(list, clip.getContents(null)));
			FolderPanelManage.dragTable = null;
			System.out.println("reordered=" + names(list));
			list.setRowSelectionInterval(1, 1);
			item(PlayListMenu.getMenu(), list, "删除").doClick();
			System.out.println("removed=" + names(list));
			// a double click plays b; at its end the list goes on with a
			java.awt.Rectangle r = list.getCellRect(0, 0, true);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
		});
		List<String> played = new ArrayList<String>();
		waitFor(20000, () -> {
			String m = new File(Player.config.lastPLayMedia).getName();
			if (!played.contains(m) && !m.isEmpty()) {
				played.add(m);
			}
			return played.size() == 2;
		});
		System.out.println("played=" + played);
		EventQueue.invokeAndWait(() -> {
			FolderPanelManage.showPLayList("gone");
			button((java.awt.Container) OpenDialog.frame, JButton.class, "删除列表").doClick();
			FolderPanelManage.showPLayList("默认");
			item(PlayListMenu.getMenu(), list, "清空").doClick();
		});
	}

	/** Walks the folder tree down to dir and chooses it. */
	static void browse(File dir) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) FolderPanelManage.folderTree.getModel().getRoot();
		TreePath path = new TreePath(node);
		while (!dir.equals(node.getUserObject())) {
			DefaultMutableTreeNode next = null;
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode c = (DefaultMutableTreeNode) node.getChildAt(i);
				String p = ((File) c.getUserObject()).getPath();
				if (dir.getPath().equals(p) || dir.getPath().startsWith(p.endsWith("/") ? p : p + "/")) {
					next = c;
				}
			}
			node = next;
			path = path.pathByAddingChild(node);
			FolderPanelManage.folderTree.expandPath(path);
		}
		FolderPanelManage.folderTree.setSelectionPath(path);
	}

	/** Presses 新建列表 and types the name into the question it asks. */
	static void newList(String name) throws Exception {
		SwingUtilities.invokeLater(() -> button((java.awt.Container) OpenDialog.frame, JButton.class, "新建列表").doClick());
		waitFor(5000, () -> ask() != null);
		EventQueue.invokeAndWait(() -> {
			JOptionPane p = ask();
			p.setInputValue(name);
			p.setValue(JOptionPane.OK_OPTION);
		});
		waitFor(5000, () -> name.equals(Player.config.lastSelectListName));
	}

	static JOptionPane ask() {
		for (Window w : Window.getWindows()) {
			JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, o -> true) : null;
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	static JMenuItem item(JPopupMenu menu, JTable invoker, String text) {
		menu.setInvoker(invoker);
		return button(menu, JMenuItem.class, text);
	}

	static String names(JTable t) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < t.getRowCount(); i++) {
			Object v = t.getModel().getValueAt(i, 0);
			if (v != null) {
				l.add(((MediaInfo) v).fileName);
			}
		}
		return l.toString();
	}

	static String lists() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < PlayListManage.listList.size(); i++) {
			String n = (String) PlayListManage.getModel().getValueAt(i, 0);
			List<String> l = new ArrayList<String>();
			for (MediaInfo mi : PlayListManage.getPlayListModel(n).fileList) {
				l.add(mi.fileName);
			}
			sb.append(n).append(l);
		}
		return sb.toString();
	}
}
