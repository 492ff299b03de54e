package peer.player.controlbar;

import peer.player.ColorButton2;

/**
 * Glyph button of the control bar: the glowing text of ColorButton2 in the button's foreground
 * colour, on a transparent face.
 */
public class ColorButton extends ColorButton2 {
	private static final long serialVersionUID = 2047470713427226437L;

	public ColorButton() {
		setOpaque(false);
	}
}
