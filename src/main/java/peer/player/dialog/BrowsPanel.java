/*
 * Panel hosting a JDIC WebBrowser that fills it with no insets, capped at 2048 pixels each way.
 * The static field holds the browser of the most recently built panel.
 */
package peer.player.dialog;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.jdic.browser.WebBrowser;

public class BrowsPanel extends JPanel {
	static WebBrowser webBrowser;
	String url = "http://203.0.113.32/";
	private static final long serialVersionUID = -6873519144231627519L;
	BrowsPanel() {
		setLayout(new MigLayout("insets 0 0 0 0", "[]0[]0[]0[]0[]", "[center]"));
		webBrowser = new WebBrowser();
		add(webBrowser, "width 0:2048:2048,height 0:2048:2048");
	}
}
