package test2;

import java.awt.Canvas;

/**
 * Canvas type of VideoPanelManage.pc, a field nothing assigns or reads.
 */
public class PaintCanvas extends Canvas {
	private static final long serialVersionUID = 1L;
}
