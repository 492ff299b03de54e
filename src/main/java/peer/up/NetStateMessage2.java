/*
 * Serializable holder for three ints, upSpeed, downSpeed and connectCount, filled in by its
 * package-private constructor.
 */
package peer.up;

import java.io.Serializable;

public class NetStateMessage2 implements Serializable {
	

	int upSpeed = 0;
	int downSpeed = 0;
	int connectCount = 0;
	NetStateMessage2(int upSpeed,int downSpeed,int connectCount){
		this.upSpeed = upSpeed;
		this.downSpeed = downSpeed;
		this.connectCount = connectCount;
	}
	

	

	
	
	

}
