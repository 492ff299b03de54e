/*
 * Settings dialog owned by the main frame. init must run before setVisible, because frame stays
 * null until then.
 */
package peer.player.dialog;

import javax.swing.JDialog;

import peer.player.MainFrame;
import peer.player.config.ConfigPanel;

public class ConfigDialog {
	public static JDialog frame;
	public static void init() {
		frame = new JDialog(MainFrame.f, "设置中心");
		frame.setBounds(300, 300, 500, 400);
		frame.setContentPane(ConfigPanel.getPanel());
	}
	/**
	 * The config panel is rebuilt and the dialog recentered only when a hidden dialog is shown, so
	 * a dialog already on screen keeps its panel.
	 */
	public static void setVisible(boolean b) {
		if (b && !frame.isVisible()) {
			frame.setContentPane(ConfigPanel.getPanel());
			frame.setLocationRelativeTo(MainFrame.frame);
		}
		frame.setVisible(b);
	}
}
