package peer.player.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static peer.player.dialog.DialogFixture.button;

import java.awt.EventQueue;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import peer.player.PlayerFixture;
import peer.player.Config;
import peer.player.Player;
import peer.player.dialog.ConfigDialog;
import peer.player.dialog.DialogFixture;

/**
 * The settings centre (设置中心) in the running player: it opens with the options of the config,
 * writes a change back at once, and shows the current values when opened again.
 */
public class ConfigPanelTest {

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
	public void settingsCentreOpensAndWritesTheConfig() throws Exception {
		EventQueue.invokeAndWait(() -> {
			ConfigDialog.setVisible(true);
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
}
