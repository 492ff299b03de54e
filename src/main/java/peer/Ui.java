/*
 * Runs the P2P node and its console. main binds uiPort first, and that binding is the
 * single-instance check. It then sets up Config and its managers, starts the network start-up on
 * its own thread, and starts the two listeners. The console window is built last, on the event
 * thread. The "close" datagram, an ExitMessage and the window's close button all end in exit. exit
 * is synchronized, so only one shutdown runs at a time, and the first to finish calls System.exit.
 */
package peer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import peer.player.applet.ExitMessage;
import peer.rudp.ALManage;
import peer.rudp.AskFillMange;
import peer.rudp.ReSendMange;
import peer.share.SourceSessionIdMange;

/**
 * The node program ("ui.exe") and its console window, which lists the shared files and adds and
 * removes them. One instance per machine: it holds UDP Config.uiPort, where the text "close" ends
 * it, as does an ExitMessage on TCP Config.upServerPort. "-min" starts without showing the window.
 */
public class Ui extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * The socket serves two purposes: it is the single-instance lock, and listenClose receives on
	 * it.
	 */
	static DatagramSocket uiSocket;

	DefaultTableModel model = new DefaultTableModel(new String[] { "文件", "ID" }, 0) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	JTable table = new JTable(model);

	public static void main(String[] args) {
		boolean min = false;
		for (String arg : args) {
			if (arg.equals("-min")) {
				min = true;
			}
		}
		try {
			// The bind fails when another instance already holds the port, and then this process
			// quits with status 0.
			uiSocket = new DatagramSocket(Config.uiPort);
		} catch (SocketException e) {
			Config.println("控制台已在运行");
			System.exit(0);
		}
		new Config();
		Config.sourceSessionIdMange = new SourceSessionIdMange();
		Config.reSendMange = new ReSendMange();
		Config.askFillMange = new AskFillMange();
		Config.delayAckManage = new ALManage();
		Config.iniLocal();
		// iniNet runs on a separate thread, so the listeners and the window start without waiting
		// for it.
		new Thread() {
			public void run() {
				Config.iniNet();
			}
		}.start();
		listenClose();
		listenExitMessage();
		// The window is still built when hidden by -min or Config.hideUi, as long as uiVisual is
		// set and there is a display.
		final boolean show = !min && !Config.hideUi;
		if (Config.uiVisual && !GraphicsEnvironment.isHeadless()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Config.ui = new Ui();
					Config.ui.setVisible(show);
				}
			});
		}
	}

	/**
	 * The text "close" on uiPort (Installer, AppletPlayer) ends the node.
	 */
	static void listenClose() {
		new Thread() {
			public void run() {
				byte[] data = new byte[100];
				DatagramPacket dp = new DatagramPacket(data, data.length);
				while (true) {
					try {
						uiSocket.receive(dp);
					} catch (IOException e) {
						// receive fails once the socket is closed, and then the listener thread
						// ends.
						return;
					}
					// Only the received bytes are read, and they are trimmed, so "close" followed
					// by a newline or spaces also matches.
					if (new String(dp.getData(), 0, dp.getLength()).trim().equals("close")) {
						exit();
					}
				}
			}
		}.start();
	}

	/**
	 * AppletPlayer.sendExit writes a serialized ExitMessage to upServerPort.
	 */
	static void listenExitMessage() {
		final ServerSocket ss;
		try {
			ss = new ServerSocket(Config.upServerPort);
		} catch (IOException e) {
			e.printStackTrace();
			// If the port is taken, no ExitMessage listener runs, but the node keeps going.
			return;
		}
		new Thread() {
			public void run() {
				while (true) {
					Socket s = null;
					try {
						s = ss.accept();
						// One thread accepts connections one after another. The 10-second read
						// timeout stops a silent client from holding up every later one.
						s.setSoTimeout(10000);
						ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
						// Any object other than an ExitMessage is ignored, and the finally block
						// closes the connection in every case.
						if (ois.readObject() instanceof ExitMessage) {
							exit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (s != null) {
							try {
								s.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Withdraws the shares, logs out and ends the program.
	 */
	static synchronized void exit() {
		Config.println("退出");
		if (Config.ui != null) {
			// The window bounds are saved even when the window is hidden, so the next start opens
			// it in the same place.
			Config.setMainFrameBound(Config.ui.getBounds());
		}
		Config.shareFileMange.exit();
		Config.shareFileMange.isExitComplete();
		// Logout is sent only when a server client exists and Config.isLive is set.
		if (Config.serverClient != null && Config.isLive) {
			Config.serverClient.exit();
		}
		System.exit(0);
	}

	Ui() {
		super("P2P 控制台");
		setBounds(Config.getMainFrameBound());
		// The close button does not hide the window. It runs exit on a new thread, so the event
		// thread is not held while shutdown waits for exit's lock and does its work.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				new Thread() {
					public void run() {
						exit();
					}
				}.start();
			}
		});
		JButton add = new JButton("添加共享");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseFiles();
			}
		});
		JButton remove = new JButton("删除共享");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(add);
		buttons.add(remove);
		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		refresh();
	}

	void refresh() {
		// The table is rebuilt from scratch. Wrapping the map in a TreeMap lists the shared paths
		// in sorted order, each beside its ID.
		model.setRowCount(0);
		HashMap<String, String> hm = Config.shareFileStrMange.getHm();
		for (String path : new TreeMap<String, String>(hm).keySet()) {
			model.addRow(new Object[] { path, hm.get(path) });
		}
	}

	void chooseFiles() {
		JFileChooser fc = new JFileChooser(Config.getLastOpenDirConsole());
		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		final File[] files = fc.getSelectedFiles();
		Config.setLastOpenDirConsole(fc.getCurrentDirectory().getAbsolutePath());
		// hashing a large file takes a while, so it runs off the event thread
		new Thread() {
			public void run() {
				for (File file : files) {
					// Folders and files that are already shared are skipped.
					if (!file.isFile() || Config.shareFileStrMange.containsShareFile(file)) {
						continue;
					}
					try {
						Config.shareFileStrMange.addShareFile(file);
					} catch (Exception e) {
						e.printStackTrace();
						final String msg = e.getMessage();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(Ui.this, msg);
							}
						});
					}
				}
				// The table is refreshed once, after every chosen file has been tried.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}
		}.start();
	}

	void removeSelected() {
		// The table has no sorter, so view rows match model rows. The model stays unchanged until
		// refresh, so each index still points to the right path while the loop runs.
		int[] rows = table.getSelectedRows();
		for (int row : rows) {
			Config.shareFileStrMange.removeShareFile((String) model.getValueAt(row, 0));
		}
		refresh();
	}
}
