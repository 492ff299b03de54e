/*
 * Drives the running player through its key dispatcher, its subtitle calls and its config menu,
 * and checks the effects on the static state of Player.config, MplayerControl and the main frame.
 * start() builds an install folder, makes a 30-second clip and starts the player on it, then waits
 * until playback reaches second 1, so every test begins with media playing. The helpers key and
 * press send key events through the focus manager on the event thread, and arguments reads the
 * command line of the running mplayer process.
 */
package peer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static peer.player.dialog.DialogFixture.button;
import static peer.player.PlayerFixture.onEdt;
import static peer.player.PlayerFixture.waitFor;
import static peer.player.PlayerFixture.waitOffset;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JMenu;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.player.controlbar.ToolBar2;
import peer.player.controlbar.menu.ConfigMenu;
import peer.player.mplayer.MplayerControl;

/**
 * Shortcut keys (as the key dispatcher gets them from the player's window), a frame captured
 * into the capture folder, a subtitle file loaded and cancelled.
 */
public class CaptureKeysSubtitleTest {
	/**
	 * The clip the player starts on; subtitleChoicesWithoutTheFolder copies it and plays it again
	 * afterwards, so later tests find it playing.
	 */
	static File video;

	@BeforeClass
	public static void start() throws Exception {
		PlayerFixture.install();
		video = PlayerFixture.media("c.avi", 30);
		PlayerFixture.start(video.getPath());
		// Set after start, so it overrides the loaded config; the folder lies in the install
		// folder, which stop() deletes.
		Player.config.captureDir = new File(PlayerFixture.dir, "capture").getPath();
		waitOffset(1);
	}

	@AfterClass
	public static void stop() {
		PlayerFixture.stop();
	}

	static void key(int id, int code) throws Exception {
		// Dispatched through the KeyboardFocusManager rather than to a component, with the frame
		// as source, no modifiers and no character, so only the key code counts.
		onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
				new KeyEvent(MainFrame.frame, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	static void press(int code) throws Exception {
		key(KeyEvent.KEY_PRESSED, code);
		key(KeyEvent.KEY_RELEASED, code);
	}

	@Test
	public void keysAndCapture() throws Exception {
		boolean mute = Player.config.mute;
		press(KeyEvent.VK_M);
		assertEquals(!mute, Player.config.mute);
		// Toggled back so the mute state is as before for the next checks.
		press(KeyEvent.VK_M);
		int volume = ToolBar2.slider_volume.getValue();
		press(KeyEvent.VK_9);
		// The 9 key lowers the volume slider by one, e.g. from 50 to 49.
		assertEquals(volume - 1, ToolBar2.slider_volume.getValue());

		int offset = MplayerControl.playOffset;
		press(KeyEvent.VK_RIGHT);
		waitOffset(offset + 4);
		// a short press seeks one step: a second later it plays on from there
		Thread.sleep(1000);
		assertTrue(MplayerControl.isPlay && MplayerControl.playOffset < offset + 10);

		press(KeyEvent.VK_S);
		File capture = new File(Player.config.captureDir);
		// capture.list() is null until the capture folder exists, hence the null check; one file
		// means one frame was saved.
		waitFor(5000, () -> capture.list() != null && capture.list().length == 1);
		// The name starts with the clip's base name and ends in a counter, 001 for the first
		// capture; the name is also the failure message.
		assertTrue(capture.list()[0], capture.list()[0].matches("c-.*-001\\.png"));
		assertTrue(MainFrame.osdButton.getText().contains("截图已保存到"));

		// a capture folder on another file system
		File other = Files.createTempDirectory(Paths.get("/dev/shm"), "capture").toFile();
		Player.config.captureDir = other.getPath();
		press(KeyEvent.VK_S);
		waitFor(5000, () -> other.list().length == 1);
		// The folder is outside the install folder, so stop() would not remove it.
		PlayerFixture.delete(other);
	}

	@Test
	public void subtitleLoadAndCancel() throws Exception {
		File srt = new File(PlayerFixture.dir, "c.srt");
		Files.write(srt.toPath(), "1\n00:00:01,000 --> 00:00:09,000\nHello\n".getBytes());
		onEdt(() -> {
			MplayerControl.setSubTitle(srt.getPath());
			return null;
		});
		// Arrays.toString joins the argv with ", ", so the option and its value read as "-sub,
		// path".
		assertTrue(arguments().contains("-sub, " + srt.getPath()));
		waitFor(10000, () -> MplayerControl.isPlay && MplayerControl.playOffset > 0);
		onEdt(() -> {
			MplayerControl.removeSubTitle();
			return null;
		});
		assertFalse(arguments().contains(srt.getPath()));
	}

	/** 设 > 字幕 > 选择 while the media's folder is gone: no choices. */
	@Test
	public void subtitleChoicesWithoutTheFolder() throws Exception {
		File clip = new File(PlayerFixture.dir, "gone/g.avi");
		clip.getParentFile().mkdir();
		Files.copy(video.toPath(), clip.toPath());
		MplayerControl.playMedia(clip.getPath());
		// Deleted after playMedia started the copy, so the menu is built for media whose folder no
		// longer exists.
		PlayerFixture.delete(clip.getParentFile());
		try {
			assertEquals(0, onEdt(() -> {
				JMenu subtitles = button(ConfigMenu.getMenu().getPopupMenu(), JMenu.class, "字幕");
				JMenu choose = button(subtitles.getPopupMenu(), JMenu.class, "选择");
				choose.dispatchEvent(new MouseEvent(choose, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
				return choose.getItemCount();
			}).intValue());
		} finally {
			// The 30-second clip plays again so later tests start from it.
			MplayerControl.playMedia(video.getPath());
			waitOffset(1);
		}
	}

	/** Of the running mplayer (the stand-in hands on with exec). */
	static String arguments() throws Exception {
		// ProcessHandle.Info can report no arguments for a process, so they are polled for up to
		// five seconds.
		waitFor(5000, () -> MplayerControl.proc.info().arguments().isPresent());
		return Arrays.toString(MplayerControl.proc.info().arguments().get());
	}
}
