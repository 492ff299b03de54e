/*
 * Builds a small channel folder tree in a temp folder, runs PubTools.main on it with the tree and
 * output folder given as system properties, serves the output folder on this machine and starts
 * the player with that cs.ob as its import URL. This order is needed: the export must exist before
 * the server and player start. The static tree, out, tone and server are shared by both tests. One
 * test opens the online tab and checks what it shows, then plays an item. The other runs the
 * export again and looks for files left open.
 */
package peer.player.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static peer.player.dialog.DialogFixture.button;
import static peer.player.PlayerFixture.find;
import static peer.player.PlayerFixture.waitFor;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.l2fprod.common.swing.JOutlookBar;
import com.l2fprod.common.swing.JTaskPaneGroup;

import peer.player.PlayerFixture;
import peer.player.MainFrame;
import peer.player.Player;
import peer.player.dialog.DialogFixture;
import testsupport.FolderServer;

/**
 * PubTools.main exports a channel folder tree to cs.ob; served on this machine as
 * Config.importUrl, the open dialog's online tab shows its channels, categories and programs, and
 * an item's button plays the item.
 */
public class OnlineTest {
	static File tree, out, tone;
	static FolderServer server;

	@BeforeClass
	public static void start() throws Exception {
		tree = Files.createTempDirectory("videopub").toFile();
		out = Files.createTempDirectory("cs").toFile();
		tone = DialogFixture.tone(out, "tone.wav");
		write("channel/config.txt", "imgpath=http://127.0.0.1/img/\n");
		write("channel/1-电影/1-动作/01-Alpha/intro.txt", "Alpha intro\n");
		// a blank last line, and a plain file beside the categories: both skipped
		write("channel/1-电影/1-动作/01-Alpha/playlist.txt", "1,/nowhere.avi\n2," + tone.getPath() + "\n\n");
		write("channel/1-电影/notes.txt", "notes\n");
		write("channel/1-电影/2-喜剧/01-Beta/intro.txt", "Beta intro\n");
		write("channel/2-剧集/1-古装/01-Gamma/intro.txt", "Gamma intro\n");
		System.setProperty("peer.player.online.PubTools.exportDirPath", tree.getPath() + "/");
		System.setProperty("peer.player.online.PubTools.savePath", out.getPath() + "/");
		PubTools.main(new String[0]);
		server = new FolderServer(out);
		DialogFixture.install(server.url("cs.ob"));
		PlayerFixture.start();
	}

	static void write(String path, String text) throws Exception {
		File f = new File(tree, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	@AfterClass
	public static void stop() {
		PlayerFixture.stop();
		server.stop();
	}

	@Test
	public void exportedChannelsShowAndAnItemPlays() throws Exception {
		// Tab 1 of the open dialog is the online tab.
		EventQueue.invokeAndWait(() -> MainFrame.openDialog.show(MainFrame.frame, 1));
		// MainFrame.of and its outlook bar appear some time after the dialog shows, so this polls
		// for both instead of reading them at once.
		waitFor(10000, () -> MainFrame.of != null && find(MainFrame.of.getPanel(), JOutlookBar.class, b -> true) != null);
		EventQueue.invokeAndWait(() -> {
			JOutlookBar bar = find(MainFrame.of.getPanel(), JOutlookBar.class, b -> true);
			assertEquals(2, bar.getTabCount());
			// The tab title is the channel name without its number prefix, followed by its
			// category count: 1-电影 has two category folders, 1-动作 and 2-喜剧.
			assertEquals("电影(2)", bar.getTitleAt(0));
			assertEquals("剧集(1)", bar.getTitleAt(1));
			assertNotNull(program("01-Alpha"));
			button(bar, JToggleButton.class, "喜剧(1)").doClick();
			assertNotNull(program("01-Beta"));
			button(bar, JToggleButton.class, "动作(1)").doClick();
			// Button "2" is the entry numbered 2 in Alpha's playlist.txt, which points at the tone
			// file, so the wait below expects that path.
			button(program("01-Alpha"), JToggleButton.class, "2").doClick();
		});
		waitFor(5000, () -> tone.getPath().equals(Player.config.lastPLayMedia));
	}

	/** The export closed what it read and wrote. */
	@Test
	public void exportLeavesNoFileOpen() throws Exception {
		PubTools.main(new String[0]);
		// Each entry of /proc/self/fd is a link to a file this JVM holds open. The canonical path
		// resolves the link. This only works on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			String f = fd.getCanonicalPath();
			assertFalse(f, f.startsWith(tree.getCanonicalPath()) || f.equals(new File(out, "cs.ob").getCanonicalPath()));
		}
	}

	static JTaskPaneGroup program(String title) {
		return find(MainFrame.of.getPanel(), JTaskPaneGroup.class, g -> title.equals(g.getTitle()));
	}
}
