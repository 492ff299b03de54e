package peer.player.videopanel;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Transparent text of the on-screen display. The canvas thread sets the time line every 100 ms; a
 * message from updateMessage takes its place for messageTime ms.
 */
public class OSDButton extends JButton {
	private static final long serialVersionUID = -2839573316498771393L;
	static String message;
	static long messageEnd = 0;
	static int messageTime = 3000;
	static OSDButton osd;

	public OSDButton() {
		osd = this;
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
		setForeground(Color.WHITE);
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.TOP);
	}

	public static void updateMessage(String text) {
		message = text;
		messageEnd = System.currentTimeMillis() + messageTime;
		if (osd != null) {
			osd.setText("");
		}
	}

	@Override
	public void setText(String text) {
		if (System.currentTimeMillis() < messageEnd) {
			text = "<html><font size=\"4\" color=\"#FFFF00\">" + message + "</font></html>";
		}
		super.setText(text);
	}
}
