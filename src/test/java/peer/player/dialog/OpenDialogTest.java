package peer.player.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static peer.player.dialog.DialogFixture.button;
import static peer.player.PlayerFixture.find;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.player.Config;
import peer.player.Player;
import peer.player.PlayerFixture;
import peer.player.LButtton;
import peer.player.MainFrame;
import peer.player.controlbar.ControlBarManage;
import peer.player.controlbar.menu.ConfigMenu;
import peer.player.videopanel.CanvasMenu;

/**
 * The open dialog from each of its callers: the cover's open button (tab 0) and its "在线高清"
 * button (tab 1), the control bar's open button and the video menu's "打开文件..." (-1: the tab
 * stays), the video menu's "在线高清..." (tab 1); and the settings centre (设置中心).
 */
public class OpenDialogTest {

	@BeforeClass
	public static void start() throws Exception {
		DialogFixture.install("http://127.0.0.1:9/cs.ob");
		PlayerFixture.start();
	}

	@AfterClass
	public static void stop() {
		PlayerFixture.stop();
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

	/** The settings centre from the options menu: it shows the config's values and writes a change back at once. */
	@Test
	public void settingsCentreOpensAndWritesTheConfig() throws Exception {
		EventQueue.invokeAndWait(() -> {
			JMenu options = button(ConfigMenu.getMenu().getPopupMenu(), JMenu.class, "选项");
			button(options.getPopupMenu(), JMenuItem.class, "设置中心...").doClick();
			assertTrue(ConfigDialog.frame.isShowing());
			assertEquals("设置中心", ConfigDialog.frame.getTitle());
			boolean save = Player.config.saveRecord;
			button(ConfigDialog.frame, JCheckBox.class, "保存播放记录").doClick();
			assertEquals(!save, Player.config.saveRecord);
			button(ConfigDialog.frame, JRadioButton.class, "随机播放").doClick();
			assertEquals(Config.playMode_suiji, Player.config.playMode);

			ConfigDialog.setVisible(false);
			Player.config.osd_FileName = false;
			ConfigDialog.setVisible(true);
			assertEquals(false, button(ConfigDialog.frame, JCheckBox.class, "显示文件名").isSelected());
			assertTrue(button(ConfigDialog.frame, JRadioButton.class, "随机播放").isSelected());
			ConfigDialog.setVisible(false);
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
