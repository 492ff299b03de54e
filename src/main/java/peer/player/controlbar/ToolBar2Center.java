/*
 * Overrides component painting with an empty body, so this component draws nothing of its own.
 */
package peer.player.controlbar;

import java.awt.Graphics;

import javax.swing.JComponent;

public class ToolBar2Center extends JComponent {

	protected void paintComponent(Graphics g) {
	}
}
