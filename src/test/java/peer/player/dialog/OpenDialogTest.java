package peer.player.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static peer.player.dialog.DialogFixture.button;
import static peer.player.dialog.DialogFixture.find;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.player.PlayerFixture;
import peer.player.LButtton;
import peer.player.MainFrame;
import peer.player.controlbar.ControlBarManage;
import peer.player.videopanel.CanvasMenu;

/**
 * The open dialog from each of its callers: the cover's open button (tab 0) and its "在线高清"
 * button (tab 1), the control bar's open button and the video menu's "打开文件..." (-1: the tab
 * stays), the video menu's "在线高清..." (tab 1).
 */
public class OpenDialogTest {

	@BeforeClass
	public static void start() throws Exception {
		DialogFixture.install("http://127.0.0.1:9/cs.ob");
		PlayerFixture.start();
	}

	@AfterClass
	public static void stop() {
		DialogFixture.stop();
	}

	@Test
	public void opensFromEachCallerOnItsTab() throws Exception {
		EventQueue.invokeAndWait(() -> {
			JButton cover = find(MainFrame.lFrame, LButtton.class, b -> true);
			opens(() -> cover.doClick(), 1, 0);
			opens(() -> button(cover, JButton.class, "在线高清").doClick(), 0, 1);
			JComponent open = find(ControlBarManage.controlPanel, JComponent.class,
					c -> "打开".equals(c.getToolTipText()));
			opens(() -> open.dispatchEvent(new MouseEvent(open, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)), 1, 1);
			opens(() -> button(CanvasMenu.getMenu().getPopupMenu(), JMenuItem.class, "打开文件...").doClick(), 0, 0);
			opens(() -> button(CanvasMenu.getMenu().getPopupMenu(), JMenuItem.class, "在线高清...").doClick(), 0, 1);
		});
	}

	/** Hidden on tab "before", the caller shows it on tab "tab". */
	static void opens(Runnable caller, int before, int tab) {
		OpenDialog.frame.setVisible(false);
		OpenDialog.tabs.setSelectedIndex(before);
		caller.run();
		assertTrue(OpenDialog.frame.isVisible());
		assertEquals(tab, OpenDialog.tabs.getSelectedIndex());
	}
}
