/*
 * A slider whose paint override is empty, so neither the slider nor its children get drawn.
 */
package peer.player.controlbar;

import java.awt.Graphics;

import javax.swing.JSlider;

public class VolumeBar extends JSlider {

	public void paint(Graphics g) {
	}
}
