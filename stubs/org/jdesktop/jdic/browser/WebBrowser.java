package org.jdesktop.jdic.browser;

import javax.swing.JPanel;

/**
 * Stands in for JDIC's embedded native browser (org.jdesktop.jdic.browser.WebBrowser), which is
 * not served on Maven Central. Only the no-argument constructor is called; it is used as a plain
 * component that shows no page.
 */
public class WebBrowser extends JPanel {
	private static final long serialVersionUID = 1L;

	public WebBrowser() {
	}
}
