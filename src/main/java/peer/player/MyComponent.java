/*
 * A bare AWT Component subclass that adds no fields or methods.
 */
package peer.player;

import java.awt.Component;

public class MyComponent extends Component{
	
}
