/*
 * A JWindow with an optional owner frame; the no-argument form passes a null owner.
 */
package peer.player.controlbar;

import java.awt.Frame;

import javax.swing.JWindow;

public class MyFloatFrame extends JWindow {

	public MyFloatFrame(Frame owner) {
		super(owner);
	}

	public MyFloatFrame() {
		this(null);
	}
}
