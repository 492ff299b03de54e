package peer.player.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Example host doing a browser's part for the applets of this package (AppletPlayer, P2PLoader).
 * Arguments are the applet tag's attributes and parameters as name=value:
 * code=<applet class> [archive=<jar>,<jar>...] [width=800] [height=600] [<param>=<value> ...].
 * The code base is the working directory (the page's folder); archive paths are relative to it,
 * without archive the jar holding this class is the archive. The applet class is loaded from the
 * archive by an applet class loader of its own, shown in a frame, and started; closing the frame
 * stops and destroys it.
 */
public class AppletHost implements AppletStub {

	HashMap<String, String> params = new HashMap<String, String>();
	URL codeBase;
	Applet applet;
	JFrame frame;

	public static void main(String[] args) throws Exception {
		final AppletHost host = new AppletHost();
		for (String a : args) {
			int i = a.indexOf('=');
			host.params.put(a.substring(0, i), a.substring(i + 1));
		}
		host.codeBase = new File("").getAbsoluteFile().toURI().toURL();
		String archive = host.params.get("archive");
		URL[] urls;
		if (archive == null) {
			urls = new URL[] { AppletHost.class.getProtectionDomain().getCodeSource().getLocation() };
		} else {
			String[] jars = archive.split(",");
			urls = new URL[jars.length];
			for (int i = 0; i < jars.length; i++) {
				urls[i] = new URL(host.codeBase, jars[i].trim());
			}
		}
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
		host.applet = (Applet) loader.loadClass(host.params.get("code")).getDeclaredConstructor().newInstance();
		host.applet.setStub(host);

		host.frame = new JFrame(host.params.get("code"));
		host.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		host.frame.getContentPane().add(host.applet, BorderLayout.CENTER);
		host.applet.setPreferredSize(new Dimension(host.size("width", 800), host.size("height", 600)));
		host.frame.pack();
		host.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.applet.stop();
				host.applet.destroy();
				host.frame.dispose();
				System.exit(0);
			}
		});
		host.applet.init();
		host.frame.setVisible(true);
		host.applet.start();
	}

	int size(String name, int def) {
		String v = params.get(name);
		return v == null ? def : Integer.parseInt(v);
	}

	public boolean isActive() {
		return frame.isVisible();
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		frame.pack();
	}
}
