/*
 * A panel that paints nothing, neither itself nor its children.
 */
package peer.player.playlist;

import java.awt.Graphics;

import javax.swing.JPanel;

public class NullButton extends JPanel{
	public void paint(Graphics g){
	}
}
