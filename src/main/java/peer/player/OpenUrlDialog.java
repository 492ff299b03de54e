/*
 * Builds a modal dialog owned by MainFrame.f for typing a media address. OK hides the dialog and
 * passes any non-empty text to MplayerControl.playMedia, while Cancel only hides it. init needs
 * MainFrame.f to exist first, and each new call replaces the static dialog.
 */
package peer.player;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import peer.player.mplayer.MplayerControl;

public class OpenUrlDialog {
	public static JDialog frame;

	public static void init() {
		// Modal, so setVisible(true) blocks the caller until a button hides the dialog.
		frame = new JDialog(MainFrame.f, "打开URL...", true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		frame.setResizable(false);
		// With no layout manager, each component is placed by its setBounds in pixels inside the
		// 378x120 dialog.
		frame.getContentPane().setLayout(null);
		frame.setSize(378, 120);

		final JTextField textField = new JTextField();
		// Adds the shared text popup menu to the field's mouse handling.
		textField.addMouseListener(TextComponentPopupMenu.getSharedInstance());
		textField.setBounds(10, 27, 346, 23);
		frame.getContentPane().add(textField);
		JButton okbt = new JButton();
		okbt.setMargin(new Insets(0, 0, 0, 0));
		okbt.setBorderPainted(false);
		okbt.setText("确定");
		okbt.setFocusPainted(false);
		okbt.setBounds(206, 56, 65, 23);
		frame.getContentPane().add(okbt);
		okbt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog hides before playback starts; only the exact empty string skips
				// playMedia, so text that is only spaces is still passed on.
				frame.setVisible(false);
				String url = textField.getText();
				if (!url.equals("")) {
					MplayerControl.playMedia(url);
				}
			}
		});
		JButton canchebt = new JButton();
		canchebt.setMargin(new Insets(0, 0, 0, 0));
		canchebt.setBorderPainted(false);
		canchebt.setText("取消");
		canchebt.setFocusPainted(false);
		canchebt.setBounds(277, 56, 79, 23);
		frame.getContentPane().add(canchebt);
		canchebt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(false);
			}
		});

		JLabel label = new JLabel();
		label.setText("输入资源地址");
		label.setBounds(20, 0, 336, 23);
		frame.getContentPane().add(label);
	}
}
