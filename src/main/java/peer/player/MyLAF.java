/*
 * A Substance look and feel built on the MySkin skin; MainFrame installs it when not embedded.
 */
package peer.player;

import org.jvnet.substance.SubstanceLookAndFeel;

public class MyLAF extends SubstanceLookAndFeel {
	public MyLAF() {
		super(new MySkin());
	}
}
