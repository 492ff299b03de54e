/*
 * Builds the control bar's top strip in static state. A transparent, borderless JButton serves as
 * the container: it is registered with MyDrag, takes ControlBarManage's wheel listener and holds a
 * mini panel of icon buttons followed by a JMenuBar. The menus come from FileMenu, DriveMenu,
 * RecentMenu and ConfigMenu, plus one added with no items. init must run before getPanel returns
 * anything but null, and it creates panel before calling iniMiniPanel, which adds to it.
 */
package peer.player.controlbar;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.jvnet.lafwidget.utils.LafConstants;
import org.jvnet.substance.api.SubstanceConstants;

import peer.player.Player;
import peer.player.controlbar.menu.ConfigMenu;
import peer.player.controlbar.menu.DriveMenu;
import peer.player.controlbar.menu.FileMenu;
import peer.player.controlbar.menu.RecentMenu;
import peer.player.videopanel.MyDrag;

public class MenuBar {
	static JButton panel;
	public static JLabel label_3;
	static JButton button_10;
	static JButton button_autohide;
	static JButton button_osd;
	static JButton button_config;
	static JButton button_list;
	public static JMenuBar bar;

	public static void init() {
		panel = new JButton();
		panel.setContentAreaFilled(false);
		panel.setName("menuBar");
		MyDrag.addComponent(panel);
		panel.setModel(new MyButtonModel());
		panel.setBorderPainted(false);

		// These are Substance look-and-feel client properties: no focus indication and slow widget
		// animations.
		panel.putClientProperty("substancelaf.focusKind", SubstanceConstants.FocusKind.NONE);
		panel.putClientProperty("lafwidgets.animationKind", LafConstants.AnimationKind.SLOW);
		panel.setLayout(new pLayOut2());
		panel.addMouseWheelListener(ControlBarManage.mwListener);
		// The mini panel is added before the menu bar, so it comes first among panel's children.
		iniMiniPanel();

		bar = new JMenuBar();
		bar.setOpaque(false);
		bar.setName("centerPanel");
		// Shares ControlBarManage's opaListener with the icon buttons made by creatButton.
		bar.addMouseListener(ControlBarManage.opaListener);

		bar.add(FileMenu.getMenu());

		bar.add(DriveMenu.getMenu(false));
		
		bar.add(RecentMenu.getMenu(false));
		

		JMenu menu12 = new JMenu("表");
		menu12.setBackground(ControlBarManage.backGroundColor);

		bar.add(menu12);

		JMenu menu2 = new JMenu("收藏");
		menu2 = ConfigMenu.getMenu();
		bar.add(menu2);

		JMenu menu3 = new JMenu("声音");
		menu3 = new JMenu("显示");

		JMenu menu4 = new JMenu("工具");
		


		JMenuItem exit = new JMenuItem("Exit");
		exit.setMnemonic('x');
		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("Exit performed");
			}
		});// 添加监听器demo

		// The menu bar is added last, with the same constraint string as the mini panel.
		panel.add(bar, "height ::15,right");

	}

	static void iniMiniPanel() {
		JButton miniPanel = new JButton("");
		miniPanel.setContentAreaFilled(false);
		miniPanel.setName("miniPanel");
		miniPanel.setModel(new MyButtonModel());
		miniPanel.setBorderPainted(false);
		miniPanel.setMargin(new Insets(0, 0, 0, 0));
		// No insets, five columns with zero gaps and one vertically centered row; the two buttons
		// added below take the first two columns.
		miniPanel.setLayout(new MigLayout("insets 0 0 0 0", "[]0[]0[]0[]0[]", "[center]"));
		panel.add(miniPanel, "height ::15,right");

		// Created with a placeholder time text but not added to miniPanel here; it is public
		// static so other code can place and update it.
		label_3 = new JLabel();
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setText(" 00:00:00 / 00:00:00");

		button_10 = creatButton(Player.dir + "./application/skin/b5.png");
		button_10.setMargin(new Insets(0, 0, 0, 0));
		button_10.setBorderPainted(false);
		miniPanel.add(button_10, "height ::15");

		button_config = creatButton(Player.dir + "./application/skin/b9.png");
		button_config.setMargin(new Insets(0, 0, 0, 0));
		button_config.setBorderPainted(false);
		button_config.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		miniPanel.add(button_config, "height ::15");
	}

	/**
	 * Shared factory for the icon buttons: transparent, borderless, zero margin and hooked to
	 * opaListener. The icon is loaded from the given file path.
	 */
	static JButton creatButton(String img) {
		JButton button = new JButton();
		button.setContentAreaFilled(false);
		button.addMouseListener(ControlBarManage.opaListener);
		button.setIcon(new ImageIcon(img));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		return button;
	}

	/**
	 * Returns null until init has run.
	 */
	public static Component getPanel() {
		return panel;
	}

}
