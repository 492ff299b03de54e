package peer.player.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import testsupport.Launch;

/**
 * In the running player (FolderPanelDriver, in its own JVM): browse a folder, add its media to
 * a list, create, select and remove lists, drop into a list, reorder, remove and clear entries,
 * play an entry and go on with the next; after a restart the lists are back from config.ob.
 */
public class FolderPanelTest {

	@Test
	public void playlistsFromTheFolderPanelAndBackAfterRestart() throws Exception {
		File dir = DialogFixture.install("http://127.0.0.1:9/cs.ob");
		File media = Files.createTempDirectory("media").toFile();
		for (String n : new String[] { "a.wav", "b.wav", "c.wav" }) {
			DialogFixture.tone(media, n);
		}
		Files.write(new File(media, "notes.txt").toPath(), "not media".getBytes());

		List<String> out = run(dir, media.getPath());
		String lists = "lists=默认[]mylist[b.wav, a.wav]";
		assertEquals(Arrays.asList("folder=[a.wav, b.wav, c.wav]", "selected=mylist",
				"reordered=[b.wav, c.wav, a.wav]", "removed=[b.wav, a.wav]", "played=[b.wav, a.wav]", lists), out);
		assertEquals(Collections.singletonList(lists), run(dir, "check"));
	}

	/** The driver's result lines. */
	static List<String> run(File dir, String arg) throws Exception {
		File log = new File(dir, "driver-" + arg.hashCode() + ".log");
		Process p = Launch.start(dir, log, Collections.singletonList("-Dfile.encoding=UTF-8"),
				FolderPanelDriver.class.getName(), arg);
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("driver did not end");
		}
		List<String> l = Files.readAllLines(log.toPath());
		l.removeIf(s -> !s.matches("(folder|selected|reordered|removed|played|lists)=.*"));
		return l;
	}
}
