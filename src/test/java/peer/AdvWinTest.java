/*
 * Checks that AdvWin shows a local HTML page in a frame of advW by advH and hides it after
 * advShowTime. The test writes the page to a temp file and sets the show time to 1500 ms. It then
 * polls up to 100 times, 50 ms apart, until the frame is showing and holds the text. The frame is
 * disposed on the Swing thread even when an assertion fails.
 */
package peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdvWinTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void showsThePageForAdvShowTime() throws Exception {
		File page = tmp.newFile("adv.html");
		Files.write(page.toPath(), "<html><body>advert text</body></html>".getBytes());
		Config.advShowTime = 1500;
		AdvWin.ini();
		AdvWin.showAdv(page.toURI().toString());
		try {
			for (int i = 0; i < 100 && (AdvWin.frame == null || !AdvWin.frame.isShowing()
					|| !AdvWin.page.getDocument().getText(0, AdvWin.page.getDocument().getLength()).contains("advert text")); i++) {
				Thread.sleep(50);
			}
			assertTrue(AdvWin.frame.isShowing());
			assertTrue(AdvWin.page.getDocument().getText(0, AdvWin.page.getDocument().getLength()).contains("advert text"));
			assertEquals(new Dimension(Config.advW, Config.advH), AdvWin.frame.getSize());
			// Waiting 2500 ms here, after the polling, is well past the 1500 ms show time.
			Thread.sleep(2500);
			assertFalse(AdvWin.frame.isShowing());
		} finally {
			SwingUtilities.invokeAndWait(() -> AdvWin.frame.dispose());
		}
	}
}
