package peer.player.dialog;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import peer.player.Player;
import peer.player.dialog.folderPanel.FolderMenu;
import peer.player.dialog.folderPanel.MyFolderTable;
import peer.player.dialog.folderPanel.MyHeaderRenderer;
import peer.player.dialog.folderPanel.MySelectionModel;
import peer.player.dialog.folderPanel.MyTableCellRenderer;
import peer.player.dialog.folderPanel.PlayListMenu;
import peer.player.media.MediaInfo;
import peer.player.playlist.ListListCellEditor;
import peer.player.playlist.ListListCellRenderer;
import peer.player.playlist.MyCellEditor;
import peer.player.playlist.MyCellRenderer;
import peer.player.playlist.PlayListManage;
import peer.player.playlist.PlayListModel;

/**
 * The folder panel of the open dialog: a folder tree (left top), the playlists (left bottom), the
 * media of the chosen folder (right top) and the entries of the selected playlist (right bottom).
 * The tables are built when the class loads, since the playlist models and the player repaint
 * them even while the dialog has not been shown; PlayListManage.init() must have run.
 */
public class FolderPanelManage {
	public static JTable leftButtomTable;
	public static JTable rightTopTable;
	public static JTable rightButtomTable;
	static JTree folderTree;
	static JComponent panel;
	/**
	 * The table a drag started in, while the drag lasts.
	 */
	static JTable dragTable;
	static FileSystemView fsv = FileSystemView.getFileSystemView();

	static {
		FolderMenu.init();
		PlayListMenu.init();
		TransferHandler th = new MediaTransferHandler();

		leftButtomTable = new MyJTable(PlayListManage.getModel());
		leftButtomTable.setName("leftButtomTable");
		leftButtomTable.getColumnModel().getColumn(0).setCellRenderer(new ListListCellRenderer());
		leftButtomTable.getColumnModel().getColumn(0).setCellEditor(new ListListCellEditor());
		leftButtomTable.setRowHeight(ListListCellRenderer.rowHeight1);
		leftButtomTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int row = leftButtomTable.getSelectedRow();
				if (!e.getValueIsAdjusting() && row >= 0 && row < PlayListManage.listList.size()) {
					showPLayList((String) PlayListManage.getModel().getValueAt(row, 0));
				}
			}
		});

		rightTopTable = new MyFolderTable(new PlayListModel("", new Vector<MediaInfo>()));
		rightTopTable.setName("rightTopTable");
		rightTopTable.setSelectionModel(new MySelectionModel());
		rightTopTable.setComponentPopupMenu(FolderMenu.getMenu());

		rightButtomTable = new MyJTable();
		rightButtomTable.setName("rightButtomTable");
		rightButtomTable.setComponentPopupMenu(PlayListMenu.getMenu());
		rightButtomTable.setDropMode(DropMode.INSERT_ROWS);

		for (JTable t : new JTable[] { leftButtomTable, rightTopTable, rightButtomTable }) {
			t.setFillsViewportHeight(true);
			t.setDragEnabled(true);
			t.setTransferHandler(th);
		}
		leftButtomTable.setDropMode(DropMode.INSERT_ROWS);
		setColumns(rightTopTable);
		showPLayList(Player.config.lastSelectListName);
		addPlayListener(rightTopTable);
		addPlayListener(rightButtomTable);
	}

	/**
	 * Builds the panel once; the dividers start at and are kept in config.dl1 to dl3.
	 */
	public static JComponent getPanel() {
		if (panel != null) {
			return panel;
		}
		JPanel left = new JPanel(new MigLayout("insets 0 0 0 0,gap 0 0", "[grow,fill]", "[grow,fill][]"));
		left.add(new JScrollPane(leftButtomTable), "wrap");
		JButton add = new JButton("新建列表");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(panel, "列表名称:", "列表" + PlayListManage.listList.size());
				if (name != null && name.trim().length() > 0 && listIndex(name.trim()) < 0) {
					PlayListManage.addPlayerList(name.trim());
					showPLayList(name.trim());
				}
			}
		});
		JButton remove = new JButton("删除列表");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelectedLists();
			}
		});
		left.add(add, "split 2,growx 0,right");
		left.add(remove, "growx 0");

		folderTree = creatFolderTree();
		JSplitPane leftSplit = creatSplit(JSplitPane.VERTICAL_SPLIT, new JScrollPane(folderTree), left, 2);
		JSplitPane rightSplit = creatSplit(JSplitPane.VERTICAL_SPLIT, new JScrollPane(rightTopTable),
				new JScrollPane(rightButtomTable), 3);
		panel = creatSplit(JSplitPane.HORIZONTAL_SPLIT, leftSplit, rightSplit, 1);
		return panel;
	}

	static JSplitPane creatSplit(int orientation, Component c1, Component c2, final int dl) {
		final JSplitPane sp = new JSplitPane(orientation, c1, c2);
		sp.setDividerSize(4);
		sp.setDividerLocation(dl == 1 ? Player.config.dl1 : dl == 2 ? Player.config.dl2 : Player.config.dl3);
		sp.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				int v = sp.getDividerLocation();
				if (dl == 1) {
					Player.config.dl1 = v;
				} else if (dl == 2) {
					Player.config.dl2 = v;
				} else {
					Player.config.dl3 = v;
				}
			}
		});
		return sp;
	}

	/**
	 * Removes the selected playlists ("默认" stays); a removed selected list falls back to "默认".
	 */
	static void removeSelectedLists() {
		leftButtomTable.removeEditor();
		PlayListManage.removePlayList(leftButtomTable.getSelectedRows());
		if (listIndex(Player.config.lastSelectListName) < 0) {
			showPLayList("默认");
		}
		leftButtomTable.repaint();
	}

	/**
	 * Row of the named list among the playlists, -1 if there is none (removed lists keep their
	 * models in PlayListManage).
	 */
	static int listIndex(String name) {
		for (int i = 0; i < PlayListManage.listList.size(); i++) {
			if (PlayListManage.getModel().getValueAt(i, 0).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Folder tree of the file system roots and the home folder; subfolders are read when a node
	 * is expanded, and choosing a folder shows its media in rightTopTable.
	 */
	static JTree creatFolderTree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		root.add(creatNode(fsv.getHomeDirectory()));
		for (File f : File.listRoots()) {
			root.add(creatNode(f));
		}
		final JTree tree = new JTree(new DefaultTreeModel(root)) {
			private static final long serialVersionUID = 1L;

			// The folder's own name, for the cells and for finding a folder by typing its name.
			public String convertValueToText(Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				if (o instanceof File) {
					File f = (File) o;
					return f.getName().length() > 0 ? f.getName() : f.getPath();
				}
				return "";
			}
		};
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				if (o instanceof File) {
					setIcon(fsv.getSystemIcon((File) o));
				}
				return this;
			}
		});
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				if (node.getUserObject() instanceof File) {
					node.removeAllChildren();
					File[] fs = ((File) node.getUserObject()).listFiles();
					if (fs != null) {
						Arrays.sort(fs, new Comparator<File>() {
							public int compare(File a, File b) {
								return a.getName().compareToIgnoreCase(b.getName());
							}
						});
						for (File f : fs) {
							if (f.isDirectory() && !f.isHidden()) {
								node.add(creatNode(f));
							}
						}
					}
					((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
				}
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath p = e.getNewLeadSelectionPath();
				if (p != null) {
					showFolder((File) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject());
				}
			}
		});
		return tree;
	}

	/**
	 * A folder node carries a placeholder child until it is expanded, so it shows a handle.
	 */
	static DefaultMutableTreeNode creatNode(File dir) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(dir);
		node.add(new DefaultMutableTreeNode(""));
		return node;
	}

	/**
	 * Shows the media files of dir in rightTopTable.
	 */
	public static void showFolder(File dir) {
		rightTopTable.removeEditor();
		rightTopTable.setModel(new PlayListModel(dir));
		setColumns(rightTopTable);
		rightTopTable.clearSelection();
		rightTopTable.revalidate();
		rightTopTable.repaint();
	}

	/**
	 * Shows the named playlist in rightButtomTable and selects its row; an unknown name shows
	 * "默认".
	 */
	public static void showPLayList(String name) {
		if (listIndex(name) < 0) {
			name = "默认";
		}
		PlayListModel plm = PlayListManage.getPlayListModel(name);
		Player.config.lastSelectListName = name;
		if (rightButtomTable.getModel() != plm) {
			rightButtomTable.removeEditor();
			rightButtomTable.setModel(plm);
			setColumns(rightButtomTable);
		}
		int row = listIndex(name);
		if (!leftButtomTable.isRowSelected(row)) {
			leftButtomTable.getSelectionModel().setSelectionInterval(row, row);
		}
		repaintListList();
		rightButtomTable.repaint();
	}

	public static void repaintListList() {
		leftButtomTable.repaint();
	}

	/**
	 * The file name column gets MyTableCellRenderer; the control column shows length and size and
	 * edits into the row's buttons.
	 */
	static void setColumns(JTable t) {
		t.createDefaultColumnsFromModel();
		t.setRowHeight(MyTableCellRenderer.rowHeight1);
		for (Enumeration<TableColumn> en = t.getColumnModel().getColumns(); en.hasMoreElements();) {
			TableColumn c = en.nextElement();
			if (PlayListModel.n_fileName.equals(c.getIdentifier())) {
				c.setCellRenderer(new MyTableCellRenderer());
				c.setPreferredWidth(300);
				if (t == rightTopTable) {
					c.setHeaderRenderer(new MyHeaderRenderer());
				}
			} else {
				c.setCellRenderer(new MyCellRenderer());
				c.setCellEditor(new MyCellEditor());
				c.setPreferredWidth(130);
				c.setHeaderValue("");
			}
		}
	}

	/**
	 * A double click on a media row plays it from that table's list.
	 */
	static void addPlayListener(final JTable t) {
		t.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = t.rowAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && row >= 0) {
					((PlayListModel) t.getModel()).playIndex(row);
					repaintListList();
				}
			}
		});
	}

	/**
	 * Drags carry the media paths one per line. Dropped on rightButtomTable they are added at the
	 * drop row (addMediaI), or, from that table itself, moved there (changeRow); playlists are
	 * reordered in leftButtomTable the same way.
	 */
	static class MediaTransferHandler extends TransferHandler {
		private static final long serialVersionUID = 1L;

		public int getSourceActions(JComponent c) {
			return COPY_OR_MOVE;
		}

		protected Transferable createTransferable(JComponent c) {
			dragTable = (JTable) c;
			StringBuilder sb = new StringBuilder();
			for (int row : dragTable.getSelectedRows()) {
				Object v = dragTable.getModel().getValueAt(row, 0);
				sb.append(v instanceof MediaInfo ? ((MediaInfo) v).mediaPath : v).append("\n");
			}
			return new StringSelection(sb.toString());
		}

		protected void exportDone(JComponent source, Transferable data, int action) {
			dragTable = null;
		}

		public boolean canImport(TransferSupport s) {
			Component c = s.getComponent();
			if (c == leftButtomTable) {
				return dragTable == leftButtomTable;
			}
			return c == rightButtomTable && dragTable != leftButtomTable
					&& (s.isDataFlavorSupported(DataFlavor.stringFlavor)
							|| s.isDataFlavorSupported(DataFlavor.javaFileListFlavor));
		}

		@SuppressWarnings("unchecked")
		public boolean importData(TransferSupport s) {
			if (!canImport(s)) {
				return false;
			}
			JTable t = (JTable) s.getComponent();
			int row = t.getModel() instanceof PlayListModel ? ((PlayListModel) t.getModel()).getListSize()
					: t.getRowCount();
			if (s.isDrop()) {
				row = Math.min(((JTable.DropLocation) s.getDropLocation()).getRow(), row);
			}
			try {
				if (dragTable == leftButtomTable) {
					PlayListManage.getModel().changeRow(t.getSelectedRows(), row);
					t.clearSelection();
				} else if (dragTable == rightButtomTable) {
					((PlayListModel) t.getModel()).changeRow(t.getSelectedRows(), row);
					t.clearSelection();
				} else if (dragTable != null || !s.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					((PlayListModel) t.getModel()).addMediaI(
							(String) s.getTransferable().getTransferData(DataFlavor.stringFlavor), row);
				} else {
					((PlayListModel) t.getModel()).addMediaFile(
							(List<File>) s.getTransferable().getTransferData(DataFlavor.javaFileListFlavor), row);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			leftButtomTable.repaint();
			return true;
		}
	}
}
