/*
 * Builds a fixed-size, application-modal dialog owned by MainFrame.f that lists keyboard
 * shortcuts. init assembles an HTML table in the static text field by calling addStart, then
 * addLine once per key and action, then addComplete, in that order. It then sets the result on a
 * single label, which Swing renders as HTML.
 */
package peer.player.controlbar;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import peer.player.MainFrame;

public class ShortcutDialog {
	public static JDialog frame;
	public static JPanel panel;

	static String text;

	public static void init() {
		// Application-modal, so showing the dialog blocks input to the application's other windows
		// until it is closed.
		frame = new JDialog(MainFrame.f, Dialog.ModalityType.APPLICATION_MODAL);
		frame.setSize(200, 330);
		frame.setResizable(false);

		panel = new JPanel();
		panel.setBorder(new TitledBorder("快捷键帮助"));
		frame.setContentPane(panel);
		panel.setLayout(new MigLayout("inset 0 0 0 0"));

		JLabel label = new JLabel();

		panel.add(label, "width ::300 ,height ::270");

		addStart();
		addLine("数字 9", "减小音量");
		addLine("数字 0 ", "增大音量");
		addLine("M ", "静音");
		addLine("S", "截图");
		addLine("空格", "播放/暂停");
		addLine("Right", "前进5秒");
		addLine("Left", "后退5秒");
		addLine("Up", "前进60秒");
		addLine("Down", "后退60秒");
		addLine("PageUp", "前进10分钟");
		addLine("PageDown", "后退10分钟");
		addLine("Enter/F11", "全屏切换");
		addLine("ESC", "退出全屏");
		addComplete();

		label.setText(text);
	}

	static void addStart() {
		// Overwrites text rather than appending, so calling init again starts a fresh table.
		text = "<html><body>";
		text += "<table border=\"0\">";
	}

	static void addLine(String s1, String s2) {
		// Both strings are inserted as they are, so any markup characters in them are read as
		// HTML.
		text += "<tr> <td>" + s1 + "</td>" + "<td>" + s2 + "</td></tr>";
	}

	static void addComplete() {
		text += "</table>";
		text += "<body></html>";
	}
}
