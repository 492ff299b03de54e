/*
 * Checks that the auto-run flag reads back as it was last set. java.util.prefs.userRoot is pointed
 * at a temp folder, so the value is stored there.
 */
package peer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void autoRunIsReadWhereItIsSaved() {
		System.setProperty("java.util.prefs.userRoot", tmp.getRoot().getPath());
		// Setting false and then true means a value that never changes would fail one of the two
		// checks.
		Config.setAutoRun(false);
		assertFalse(Config.getAutoRun());
		Config.setAutoRun(true);
		assertTrue(Config.getAutoRun());
	}
}
