/*
 * Declares an empty serializable message class with a package-private no-argument constructor.
 */
package peer.up;

import java.io.Serializable;

public class NetStateMessage implements Serializable {
	

	

	NetStateMessage(){};
	
	

}
