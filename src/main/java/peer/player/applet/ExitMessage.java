/*
 * Serializable type with no fields, sent by AppletPlayer.sendExit, so only its type goes over the
 * socket.
 */
package peer.player.applet;

import java.io.Serializable;

public class ExitMessage implements Serializable{
	
}
