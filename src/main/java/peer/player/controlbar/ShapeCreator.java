/*
 * Static shape factories; both return null for every width and height.
 */
package peer.player.controlbar;

import java.awt.Shape;

public class ShapeCreator {

	public static Shape getPlayShape(int w, int h) {
		return null;
	}

	public static Shape getStopShape(int w, int h) {
		return null;
	}
}
