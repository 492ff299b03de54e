/*
 * Declares an empty public class with no fields or methods.
 */
package peer.player.unuse;

public class ColorWindow {

}
