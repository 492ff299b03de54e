package peer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static peer.player.PlayerFixture.onEdt;
import static peer.player.PlayerFixture.waitFor;
import static peer.player.PlayerFixture.waitOffset;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.player.controlbar.ToolBar1;
import peer.player.controlbar.ToolBar2;
import peer.player.mplayer.MplayerControl;
import peer.player.playlist.PlayListManage;
import peer.player.playlist.PlayListModel;

/**
 * Local media through the control bar's actions: play, pause, seek by the bar, volume, mute,
 * stop, continue from the last offset, previous/next in the list, an audio file.
 */
public class PlaybackTest {
	static File a, b, tone;

	@BeforeClass
	public static void start() throws Exception {
		PlayerFixture.install();
		a = PlayerFixture.media("a.avi", 20);
		b = PlayerFixture.media("b.avi", 4);
		tone = PlayerFixture.media("tone.mp3", 4);
		PlayerFixture.start();
	}

	@AfterClass
	public static void stop() {
		PlayerFixture.stop();
	}

	@Test
	public void playPauseSeekStopContinue() throws Exception {
		// the time label is written on the event thread only
		AtomicBoolean offEdt = new AtomicBoolean();
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				offEdt.compareAndSet(false, c == ToolBar1.time_label && !EventQueue.isDispatchThread());
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		MplayerControl.playMedia(a.getPath());
		waitOffset(3);
		RepaintManager.setCurrentManager(null);
		assertFalse(offEdt.get());
		waitFor(3000, () -> ToolBar1.progressBar.getValue() > 0
				&& ToolBar2.button_time.getText().startsWith("00:00:0"));
		assertEquals(20, MplayerControl.length);

		onEdt(() -> {
			MplayerControl.pausePlay();
			return null;
		});
		Thread.sleep(300);
		int paused = MplayerControl.playOffset;
		Thread.sleep(1200);
		assertTrue(MplayerControl.isPause);
		assertEquals(paused, MplayerControl.playOffset);
		onEdt(() -> {
			MplayerControl.pausePlay();
			return null;
		});

		// a press at 3/4 of the bar seeks to second 15
		onEdt(() -> {
			ToolBar1.progressBar.dispatchEvent(new MouseEvent(ToolBar1.progressBar, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
					ToolBar1.progressBar.getWidth() * 3 / 4, 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		waitOffset(14);
		// a drag past the right end stands for the end
		assertEquals("00:00:20", onEdt(() -> {
			ToolBar1.progressBar.dispatchEvent(new MouseEvent(ToolBar1.progressBar, MouseEvent.MOUSE_DRAGGED,
					System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
					ToolBar1.progressBar.getWidth() * 2, 2, 1, false, MouseEvent.BUTTON1));
			ToolBar1.progressBar.dispatchEvent(new MouseEvent(ToolBar1.progressBar, MouseEvent.MOUSE_RELEASED,
					System.currentTimeMillis(), 0, ToolBar1.progressBar.getWidth() * 2, 2, 1, false, MouseEvent.BUTTON1));
			return ToolBar1.time_label.getText();
		}));

		onEdt(() -> {
			ToolBar2.slider_volume.setValue(40);
			MplayerControl.changeMute();
			return null;
		});
		assertEquals(40, Player.config.volume);
		assertTrue(Player.config.mute);
		onEdt(() -> {
			MplayerControl.changeMute();
			return null;
		});
		assertFalse(Player.config.mute);

		onEdt(() -> {
			MplayerControl.stopPlay(false);
			return null;
		});
		assertFalse(MplayerControl.isPlay);
		assertTrue(MplayerControl.media.lastPlayOffset >= 14);
		onEdt(() -> {
			MplayerControl.tryPlayC();
			return null;
		});
		waitOffset(14);
		assertEquals(a.getPath(), Player.config.lastPLayMedia);
	}

	@Test
	public void previousNextInTheList() throws Exception {
		PlayListModel list = PlayListManage.getLastPlayListModel();
		onEdt(() -> {
			list.addMediaFile(Arrays.asList(a, b), 0);
			list.playIndex(0);
			return null;
		});
		assertEquals(a.getPath(), Player.config.lastPLayMedia);
		onEdt(() -> {
			Player.playNext();
			return null;
		});
		assertEquals(b.getPath(), Player.config.lastPLayMedia);
		onEdt(() -> {
			Player.playPrevious();
			return null;
		});
		assertEquals(a.getPath(), Player.config.lastPLayMedia);
		// the newest file is last in the recent list, which the menus read from the end
		waitFor(2000, () -> Player.config.lastPlayFile.get(Player.config.lastPlayFile.size() - 1)
				.equals(a.getAbsolutePath()));
		onEdt(() -> {
			list.clean();
			// an empty list: nothing to go on to
			list.playNext();
			list.playPrevious();
			return null;
		});
	}

	/** In order (顺序): a file from outside the list ends before any of the list has played; its first entry follows. */
	@Test
	public void endBeforeTheListPlayed() throws Exception {
		onEdt(() -> {
			PlayListManage.addPlayerList("fresh");
			PlayListManage.setLastPlayList("fresh");
			PlayListManage.getLastPlayListModel().addMediaFile(Arrays.asList(a), 0);
			return null;
		});
		Player.config.playMode = Config.playMode_shunxu;
		MplayerControl.playMedia(b.getPath());
		waitFor(15000, () -> a.getPath().equals(MplayerControl.mediaPath));
		onEdt(() -> {
			PlayListManage.setLastPlayList("默认");
			return null;
		});
	}

	/** Thirty switches between the list's items while one plays; each time the chosen one plays on. */
	@Test
	public void switchingWhilePlayingPlaysTheChosenItem() throws Exception {
		PlayListModel list = PlayListManage.getLastPlayListModel();
		File[] items = { a, b, tone };
		onEdt(() -> {
			list.addMediaFile(Arrays.asList(items), 0);
			return null;
		});
		for (int i = 0; i < 30; i++) {
			int n = i % 3;
			onEdt(() -> {
				list.playIndex(n);
				return null;
			});
			// the old mplayer's "Exiting" line comes soon after the new one has started
			Thread.sleep(1200);
			assertEquals("switch " + i, items[n].getPath(), MplayerControl.mediaPath);
			assertTrue("switch " + i, MplayerControl.isPlay);
		}
		onEdt(() -> {
			list.clean();
			return null;
		});
	}

	/** The player program is missing: nothing plays, and the bar shows it stopped. */
	@Test
	public void missingPlayer() throws Exception {
		File exe = new File(PlayerFixture.dir, "mplayer/MPlayer.exe"), away = new File(PlayerFixture.dir, "away");
		assertTrue(exe.renameTo(away));
		try {
			onEdt(() -> {
				MplayerControl.playMedia(a.getPath());
				return null;
			});
			assertFalse(MplayerControl.isPlay);
		} finally {
			away.renameTo(exe);
		}
	}

	@Test
	public void audioFile() throws Exception {
		MplayerControl.playMedia(tone.getPath());
		waitOffset(2);
		assertEquals(4, MplayerControl.length);
	}
}
