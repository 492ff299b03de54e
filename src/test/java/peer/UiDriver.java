package peer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test driver run in the node's own JVM: starts the node (Ui.main) and works its console as a user
 * does, with the buttons and the file chooser. Commands on stdin: "add path|path", "remove path",
 * "list"; after each it prints the console's rows ("ROW path id") and "DONE <count>".
 */
public class UiDriver {

	public static void main(String[] args) throws Exception {
		Ui.main(args);
		while (Config.ui == null) {
			Thread.sleep(100);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		int done = 0;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("add ")) {
				String[] paths = line.substring(4).split("\\|");
				final File[] files = new File[paths.length];
				for (int i = 0; i < paths.length; i++) {
					files[i] = new File(paths[i]);
				}
				int rows = Config.ui.model.getRowCount();
				SwingUtilities.invokeLater(() -> ((AbstractButton) find(Config.ui, "添加共享")).doClick());
				JFileChooser fc = null;
				while (fc == null) {
					Thread.sleep(100);
					for (Window w : Window.getWindows()) {
						if (w.isShowing() && find(w, null) != null) {
							fc = (JFileChooser) find(w, null);
						}
					}
				}
				final JFileChooser chooser = fc;
				SwingUtilities.invokeAndWait(() -> {
					chooser.setSelectedFiles(files);
					chooser.approveSelection();
				});
				while (Config.ui.model.getRowCount() < rows + files.length) {
					Thread.sleep(100);
				}
			} else if (line.startsWith("remove ")) {
				final String path = line.substring(7);
				SwingUtilities.invokeAndWait(() -> {
					for (int i = 0; i < Config.ui.model.getRowCount(); i++) {
						if (Config.ui.model.getValueAt(i, 0).equals(path)) {
							Config.ui.table.setRowSelectionInterval(i, i);
						}
					}
					((AbstractButton) find(Config.ui, "删除共享")).doClick();
				});
			}
			final int n = ++done;
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < Config.ui.model.getRowCount(); i++) {
					System.out.println("ROW " + Config.ui.model.getValueAt(i, 0) + " " + Config.ui.model.getValueAt(i, 1));
				}
				System.out.println("DONE " + n);
			});
		}
	}

	/** The button with this text, or (text null) the file chooser, inside c. */
	static Component find(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (text == null ? k instanceof JFileChooser
					: k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
				return k;
			}
			Component found = k instanceof Container ? find((Container) k, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
