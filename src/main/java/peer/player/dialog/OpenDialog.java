package peer.player.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import peer.player.MainFrame;
import peer.player.Player;
import peer.player.online.OnlineFrame;

/**
 * The open dialog: tab 0 is the folder panel, tab 1 "在线高清" the online channel list. Its bounds
 * are kept in config.openDialogSize, and config.openDialogVisible brings it back at the next start.
 */
public class OpenDialog {
	public static Window frame;
	static JTabbedPane tabs;
	static JPanel onlinePanel;

	public OpenDialog() {
		final JDialog d = new JDialog(MainFrame.f, "打开");
		frame = d;
		d.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		d.setBounds(Player.config.openDialogSize);
		tabs = new JTabbedPane();
		tabs.addTab("本地媒体", FolderPanelManage.getPanel());
		onlinePanel = new JPanel(new BorderLayout());
		tabs.addTab("在线高清", onlinePanel);
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (tabs.getSelectedIndex() == 1) {
					loadOnline();
				}
			}
		});
		d.setContentPane(tabs);
		d.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				Player.config.openDialogSize = d.getBounds();
			}

			public void componentResized(ComponentEvent e) {
				Player.config.openDialogSize = d.getBounds();
			}
		});
		d.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Player.config.openDialogVisible = false;
			}
		});
		if (Player.config.openDialogVisible && !Player.min) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					show(MainFrame.frame, -1);
				}
			});
		}
	}

	/**
	 * The online list (an OnlineFrame's panel, which reads Config.importUrl) is built the first
	 * time its tab is chosen.
	 */
	static void loadOnline() {
		if (MainFrame.of == null) {
			MainFrame.of = new OnlineFrame();
			onlinePanel.add(MainFrame.of.getPanel(), BorderLayout.CENTER);
			onlinePanel.revalidate();
			onlinePanel.repaint();
		}
	}

	/**
	 * Shows the dialog where it was last left; tab 0 or 1 chooses that tab, -1 keeps the last one.
	 */
	public void show(Component invoker, int tab) {
		if (tab >= 0) {
			tabs.setSelectedIndex(tab);
		}
		Player.config.openDialogVisible = true;
		frame.setVisible(true);
		frame.toFront();
	}
}
