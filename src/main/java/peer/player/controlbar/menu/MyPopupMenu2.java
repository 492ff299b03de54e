/*
 * Declares an empty class with no fields or methods.
 */
package peer.player.controlbar.menu;

public class MyPopupMenu2 {
}
