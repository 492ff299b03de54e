/*
 * A window owned by the given window and made non-opaque through AWTUtilities, so it can serve as
 * a see-through overlay; it is centred on the screen when created.
 */
package peer.player;

import com.sun.awt.AWTUtilities;

import javax.swing.JComponent;
import javax.swing.JWindow;

public class OFrame extends JWindow {
	OFrame f2 = this;
	private static final long serialVersionUID = 3605572605736000020L;
	private JComponent jPanel1;

	public OFrame(JWindow f) {
		super(f);
		AWTUtilities.setWindowOpaque(this, false);
		initComponents();
		setLocationRelativeTo(null);
	}

	private void initComponents() {

	}
}
