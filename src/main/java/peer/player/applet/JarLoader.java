package peer.player.applet;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Used by the older applet (P2PLoader): puts a jar on the class path of the class loader that
 * loaded the applet (the browser's applet class loader, a URLClassLoader), so that the classes the
 * applet names afterwards (the player) resolve from it. On Java 9 and later the JVM needs
 * --add-opens java.base/java.net=ALL-UNNAMED for this.
 */
public class JarLoader {

	public void addPath(String path) {
		try {
			Method m = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			m.setAccessible(true);
			m.invoke(JarLoader.class.getClassLoader(), new File(path).toURI().toURL());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
