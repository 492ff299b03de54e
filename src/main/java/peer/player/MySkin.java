package peer.player;

import org.jvnet.substance.skin.BusinessBlackSteelSkin;

/**
 * The player's Substance skin: the dark Business Black Steel scheme, under the player's own name.
 */
public class MySkin extends BusinessBlackSteelSkin {

	@Override
	public String getDisplayName() {
		return "Mango";
	}
}
