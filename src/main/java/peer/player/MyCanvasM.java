/*
 * A plain AWT Canvas subclass that adds no behaviour of its own.
 */
package peer.player;

import java.awt.Canvas;

public class MyCanvasM extends Canvas{	
	
}
