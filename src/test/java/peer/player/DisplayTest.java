/*
 * Runs the player in this JVM on a 20-second 320x180 clip and drives its window modes and control
 * bar on the event thread, checking bounds, layout gaps and Player.config. start() waits until
 * playback passes second 1 and the frame is wider than 600 pixels, so both tests see a packed
 * window. fullScreenLiteOnTopTheme switches full screen and lite mode on and off and compares
 * against the bounds saved first. autoHideOsdPreview works the floating bar, the OSD text and the
 * preview window through mouse events sent by click.
 */
package peer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static peer.player.PlayerFixture.find;
import static peer.player.PlayerFixture.onEdt;
import static peer.player.PlayerFixture.waitFor;
import static peer.player.PlayerFixture.waitOffset;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.player.controlbar.ControlBarManage;
import peer.player.controlbar.ToolBar1;
import peer.player.miniplayer.MiniPlayer;
import peer.player.miniplayer.SimpleMplayer;
import peer.player.mplayer.MplayerControl;
import peer.player.videopanel.MyLayout;
import peer.player.videopanel.OSDButton;

/**
 * While a video plays: full screen and back, lite UI, always on top, a theme, auto-hide of the
 * bar, the OSD, the preview on hovering the progress bar.
 */
public class DisplayTest {

	@BeforeClass
	public static void start() throws Exception {
		PlayerFixture.install();
		// at this size (not at 192x108) the preview engine dies on a window that has no size yet
		PlayerFixture.start(PlayerFixture.media("v.avi", 20, "320x180").getPath());
		waitOffset(1);
		// packed to the video's 16:9
		waitFor(3000, () -> onEdt(() -> MainFrame.frame.getWidth() > 600));
	}

	@AfterClass
	public static void stop() {
		PlayerFixture.stop();
	}

	@Test
	public void fullScreenLiteOnTopTheme() throws Exception {
		// Saved so that leaving full screen can be checked against it.
		Rectangle before = onEdt(() -> MainFrame.frame.getBounds());
		onEdt(() -> {
			MainFrame.fullScreenSwitch();
			return null;
		});
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		assertEquals(screen, onEdt(() -> MainFrame.frame.getBounds()));
		// The floating bar's bottom edge meets the screen's bottom, e.g. y 1010 plus height 70 on
		// a screen 1080 high.
		assertEquals(screen.height, onEdt(() -> ControlBarManage.floatFrame.getY() + ControlBarManage.floatFrame.getHeight()).intValue());
		onEdt(() -> {
			MainFrame.fullScreenSwitch();
			return null;
		});
		Rectangle after = onEdt(() -> MainFrame.frame.getBounds());
		// x and width may differ by up to 2 pixels in total after the round trip; y and height
		// must match exactly. The bounds are the failure message.
		assertTrue(after + "", Math.abs(after.x - before.x) + Math.abs(after.width - before.width) <= 2
				&& after.y == before.y && after.height == before.height);

		onEdt(() -> {
			MainFrame.switchLite();
			return null;
		});
		// Lite mode removes the layout's top and bottom gaps and narrows the frame by the default
		// left and right insets, e.g. 700 wide with insets of 5 and 5 becomes 690.
		assertEquals(0, MyLayout.gap.top + MyLayout.gap.bottom);
		assertEquals(before.width - MyLayout.insetDefault.left - MyLayout.insetDefault.right,
				onEdt(() -> MainFrame.frame.getWidth()).intValue());
		onEdt(() -> {
			MainFrame.switchLite();
			return null;
		});
		// Switched twice, so the flag is off again.
		assertFalse(Player.config.liteUi);

		onEdt(() -> {
			Player.setAlwaysOnTop();
			return null;
		});
		assertTrue(MainFrame.f.isAlwaysOnTop() && ControlBarManage.floatFrame.isAlwaysOnTop());

		onEdt(() -> {
			Player.setTheme(Config.theme_hailan);
			return null;
		});
		assertEquals(Config.theme_hailan, Player.config.themeType);
	}

	@Test
	public void autoHideOsdPreview() throws Exception {
		// the bar's auto-hide button: the bar goes while playing, and comes back on the pointer
		JComponent hide = find(ControlBarManage.floatFrame.getContentPane(), JComponent.class,
				c -> "自动隐藏".equals(c.getToolTipText()));
		onEdt(() -> {
			click(hide, MouseEvent.MOUSE_CLICKED);
			return null;
		});
		assertTrue(Player.config.autoHide);
		// Either hidden or faded below half opacity counts as gone.
		waitFor(3000, () -> onEdt(() -> !ControlBarManage.floatFrame.isVisible()
				|| ControlBarManage.floatFrame.getOpacity() < 0.5f));
		onEdt(() -> {
			// A pointer entering the lower bar must bring the floating bar back fully opaque.
			click(ToolBar1.getBar(), MouseEvent.MOUSE_ENTERED);
			return null;
		});
		waitFor(3000, () -> onEdt(() -> ControlBarManage.floatFrame.isVisible()
				&& ControlBarManage.floatFrame.getOpacity() == 1f));

		// The OSD first shows the media's name; updateMessage then replaces that text.
		waitFor(3000, () -> MainFrame.osdButton.getText().contains("v.avi"));
		OSDButton.updateMessage("hello");
		waitFor(1000, () -> MainFrame.osdButton.getText().contains("hello"));

		// the preview started again while it plays: the new one plays on once the old one has ended
		SimpleMplayer.playMedia(MplayerControl.mediaPath);
		// A second for the preview player to be running before the pointer moves over the bar.
		Thread.sleep(1000);
		assertTrue(SimpleMplayer.isPlay);
		onEdt(() -> {
			click(ToolBar1.progressBar, MouseEvent.MOUSE_MOVED);
			return null;
		});
		waitFor(3000, () -> MiniPlayer.isVisible());
		onEdt(() -> {
			click(ToolBar1.progressBar, MouseEvent.MOUSE_EXITED);
			return null;
		});
		waitFor(3000, () -> !MiniPlayer.isVisible());
		// Showing and hiding the preview leaves the main playback running.
		assertTrue(MplayerControl.isPlay);
	}

	static void click(Component c, int id) {
		// The event lands at the middle of c's width, two pixels from its top, as a single
		// button-1 event with no modifiers.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, c.getWidth() / 2, 2, 1, false,
				MouseEvent.BUTTON1));
	}
}
