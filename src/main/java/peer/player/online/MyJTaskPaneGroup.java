/*
 * Subclass of the l2fprod JTaskPaneGroup that adds only a serialization version id.
 */
package peer.player.online;

import com.l2fprod.common.swing.JTaskPaneGroup;

public class MyJTaskPaneGroup extends JTaskPaneGroup{
	private static final long serialVersionUID = 5490428278642216295L;

}
