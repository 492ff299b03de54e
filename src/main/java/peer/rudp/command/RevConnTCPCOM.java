/*
 * Declares an empty class that, unlike the other commands, does not extend Command.
 */
package peer.rudp.command;

public class RevConnTCPCOM {
}
