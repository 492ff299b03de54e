/*
 * The Substance Business Black Steel look-and-feel, reporting its own name and ID; initialization
 * is passed on to the parent unchanged.
 */
package peer.player.controlbar;

import org.jvnet.substance.skin.SubstanceBusinessBlackSteelLookAndFeel;

public class MyLookAndFeel extends SubstanceBusinessBlackSteelLookAndFeel {

	@Override
	public String getName() {

		return "Substance Mango";
	}

	@Override
	public String getID() {
		return "Substance Mango";
	}

	@Override
	public void initialize() {
		super.initialize();
	}
	

}
