/*
 * Exposes a static init hook whose body does nothing.
 */
package peer.player.controlbar.menu;

public class MenuContent {

	public static void init() {
	}
}
