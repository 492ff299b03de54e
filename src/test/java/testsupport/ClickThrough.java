package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs a main class in this JVM and plays the user at its Swing windows: answers every option
 * pane with its first choice (OK, Yes or the first option), clicks once each frame button named in
 * the property testsupport.click (comma list), and on a line "close" from standard input sends a
 * window-closing event to the showing frames. Usage: ClickThrough <main class> [arguments].
 */
public class ClickThrough {

	public static void main(String[] args) throws Exception {
		final Set<String> click = new HashSet<String>(Arrays.asList(System.getProperty("testsupport.click", "").split(",")));
		click.remove("");
		Thread user = new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(300);
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								for (Window w : Window.getWindows()) {
									if (w.isShowing()) {
										scan(w, click);
									}
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		user.setDaemon(true);
		user.start();
		Thread input = new Thread() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
					String l;
					while ((l = r.readLine()) != null) {
						if (l.equals("close")) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									for (Frame f : Frame.getFrames()) {
										if (f.isShowing()) {
											f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
										}
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		input.setDaemon(true);
		input.start();
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	static Set<JOptionPane> answered = new HashSet<JOptionPane>();

	static void scan(Container c, Set<String> click) {
		for (Component k : c.getComponents()) {
			if (k instanceof JOptionPane) {
				final JOptionPane p = (JOptionPane) k;
				final Object[] o = p.getOptions();
				if (answered.add(p)) {
					System.out.println("ClickThrough answers: " + p.getMessage());
					// later, so that what the answer starts (maybe another dialog) does not hold up this scan
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							p.setValue(o != null ? o[0] : Integer.valueOf(JOptionPane.OK_OPTION));
						}
					});
				}
			} else if (k instanceof AbstractButton && click.remove(((AbstractButton) k).getText())) {
				final AbstractButton b = (AbstractButton) k;
				System.out.println("ClickThrough clicks: " + b.getText());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
			} else if (k instanceof Container) {
				scan((Container) k, click);
			}
		}
	}
}
