/*
 * A small always-on-top window owned by the player frame, whose entire content is one borderless
 * button holding time text.
 */
package peer.player.controlbar;

import javax.swing.JButton;
import javax.swing.JWindow;

import net.miginfocom.swing.MigLayout;

import peer.player.MFrame;

public class TimeFrame extends JWindow {

	static JButton timeLabel;

	public TimeFrame(MFrame f) {
		super(f);
		setAlwaysOnTop(true);
		timeLabel = new JButton("播放期间");
		timeLabel.setBorder(null);
		setContentPane(timeLabel);
		setLayout(new MigLayout());
	}
}
