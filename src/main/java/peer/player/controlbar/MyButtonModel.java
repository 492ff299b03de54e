package peer.player.controlbar;

import javax.swing.DefaultButtonModel;

/**
 * Model of the buttons that serve as panels of the control bar (the bars and their sub-panels): a
 * press is neither shown nor turned into an action, while rollover still lights them up.
 */
public class MyButtonModel extends DefaultButtonModel {
	private static final long serialVersionUID = -3212640318556137127L;

	@Override
	public void setArmed(boolean b) {
	}

	@Override
	public void setPressed(boolean b) {
	}
}
