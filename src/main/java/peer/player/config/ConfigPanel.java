/*
 * Builds the settings panel as a two-column MigLayout grid of titled groups. Each control writes
 * straight into Player.config when it changes. Nothing is saved here: the values persist only when
 * Player.exit writes config.ob. Most check boxes are bound by field name through creatCheckBox,
 * which reads and writes the named public boolean field by reflection.
 */
package peer.player.config;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import peer.player.Config;
import peer.player.Player;
import peer.player.tools.Tools;

/**
 * Content of the settings centre: the player options of Player.config, each written back as soon
 * as it is changed. Built anew on each call, so it shows the current values.
 */
public class ConfigPanel {

	public static Container getPanel() {
		JPanel p = new JPanel(new MigLayout("wrap 2", "[grow,fill][grow,fill]"));

		JPanel general = creatGroup("常规");
		// Auto-run goes through Player.setAutoRun, because that call also registers the setting
		// with the system, not just the config field.
		final JCheckBox autoRun = new JCheckBox("自动运行，加速启动", Player.config.autoRun);
		autoRun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Player.setAutoRun(autoRun.isSelected());
			}
		});
		general.add(autoRun);
		// Each string must name a public boolean field of peer.player.Config exactly. A wrong name
		// gives a box that is unchecked and bound to nothing.
		general.add(creatCheckBox("跟随启动P2P控制台", "autoRunUi"));
		general.add(creatCheckBox("启用画中画", "huazhnghua"));
		general.add(creatCheckBox("自动记忆播放", "autoPlayLast"));
		general.add(creatCheckBox("保存播放记录", "saveRecord"));
		p.add(general, "growy");

		JPanel osd = creatGroup("屏显");
		osd.add(creatCheckBox("显示全部时间", "osd_AllTime"));
		osd.add(creatCheckBox("显示剩余时间", "osd_EscapeTime"));
		osd.add(creatCheckBox("显示系统时间", "osd_SystemTime"));
		osd.add(creatCheckBox("显示文件名", "osd_FileName"));
		p.add(osd, "growy");

		JPanel mode = creatGroup("播放模式");
		String[] names = { "顺序播放", "单个循环", "列表循环", "随机播放" };
		// names and modes pair up by index. The radio button whose mode equals playMode starts
		// selected, and if no mode matches, none is selected.
		final int[] modes = { Config.playMode_shunxu, Config.playMode_dange, Config.playMode_liebiao,
				Config.playMode_suiji };
		ButtonGroup bg = new ButtonGroup();
		for (int i = 0; i < modes.length; i++) {
			final int m = modes[i];
			JRadioButton rb = new JRadioButton(names[i], Player.config.playMode == m);
			rb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Player.config.playMode = m;
				}
			});
			bg.add(rb);
			mode.add(rb);
		}
		p.add(mode, "growy");

		JPanel ass = creatGroup("文件关联");
		JButton video = new JButton("关联视频格式");
		video.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Tools.assVideoFomat();
			}
		});
		ass.add(video);
		JButton audio = new JButton("关联音频格式");
		audio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Tools.assAudioFomat();
			}
		});
		ass.add(audio);
		// The split 2 and flowy settings make this cell shared, so the capture group added next is
		// stacked below the file-association group in the same column.
		p.add(ass, "split 2,flowy");

		JPanel capture = creatGroup("截图目录");
		final JTextField dir = new JTextField(Player.config.captureDir);
		// The field is read-only, so only the browse button can change the capture folder.
		dir.setEditable(false);
		capture.add(dir, "split 2,growx");
		JButton choose = new JButton("浏览...");
		choose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser(Player.config.captureDir);
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// Cancelling the chooser leaves captureDir unchanged.
				if (fileChooser.showOpenDialog(dir) == JFileChooser.APPROVE_OPTION) {
					File f = fileChooser.getSelectedFile();
					Player.config.captureDir = f.getAbsolutePath();
					dir.setText(Player.config.captureDir);
				}
			}
		});
		capture.add(choose);
		p.add(capture);
		return p;
	}

	static JPanel creatGroup(String title) {
		JPanel g = new JPanel(new MigLayout("wrap 1,insets 2", "[grow,fill]"));
		g.setBorder(BorderFactory.createTitledBorder(title));
		return g;
	}

	/**
	 * A check box bound to the boolean field of peer.player.Config with that name.
	 */
	static JCheckBox creatCheckBox(String text, String field) {
		final JCheckBox cb = new JCheckBox(text);
		try {
			// getField finds only public fields. A missing field, or getBoolean on a field that is
			// not boolean, throws here and is caught below, and no listener is added.
			final Field f = Config.class.getField(field);
			cb.setSelected(f.getBoolean(Player.config));
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Each click writes the new state into the config at once.
						f.setBoolean(Player.config, cb.isSelected());
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cb;
	}
}
