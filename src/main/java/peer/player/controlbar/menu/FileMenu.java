/*
 * Builds the compact "F" menu with an open entry and an exit entry, each wired by creatJMenuItem
 * to an action and a button model for its command. The model's isEnabled reads playback state on
 * every query. A mouse listener records the screen point of the latest press, click or entry over
 * the menu.
 */
package peer.player.controlbar.menu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import peer.player.Player;
import peer.player.controlbar.ControlBarManage;
import peer.player.mplayer.MplayerControl;

public class FileMenu {
	JMenu menu;
	HashMap menuTable;

	int action_openDialog = 100;
	int action_tryPlay = 101;
	int action_exit = 102;
	AbstractAction ac;
	ButtonModel bm;
	boolean isInit = false;
	/**
	 * Screen location of the most recent press, click or mouse entry over the menu.
	 */
	Point clickPoint;

	public static JMenu getMenu() {
		FileMenu fm = new FileMenu();
		fm.init();
		return fm.menu;
	}

	public void init() {
		isInit = true;
		menuTable = new HashMap();
		menu = new JMenu("F");
		menu.setAlignmentX(Component.LEFT_ALIGNMENT);
		menu.setMaximumSize(new Dimension(30, 40));
		menu.setContentAreaFilled(false);
		menu.addMouseListener(ControlBarManage.opaListener);
		menu.add(creatJMenuItem("打开...", action_openDialog));
		menu.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent e) {
				clickPoint=e.getLocationOnScreen();
			}

			public void mouseEntered(MouseEvent e) {
				clickPoint=e.getLocationOnScreen();
			}

			public void mouseExited(MouseEvent e) {
				
			}

			public void mousePressed(MouseEvent e) {
				clickPoint=e.getLocationOnScreen();
			}

			public void mouseReleased(MouseEvent e) {
				
			}});
		menu.addSeparator();
		menu.add(creatJMenuItem("退出", action_exit));
	}

	JMenuItem creatJMenuItem(String actionName, int actionCommand) {
		JMenuItem jmi = new JMenuItem();

		// Text is set last because setAction copies the action's unset name into the text.
		jmi.setAction(getAction(actionCommand));
		jmi.setModel(getModel(actionCommand));
		jmi.setText(actionName);
		jmi.addMouseListener(ControlBarManage.opaListener);
		return jmi;
	}

	Action getAction(int command) {
		ac = new AbstractAction() {
			private static final long serialVersionUID = 4199992698219650166L;
			int actionCommand;

			{
				actionCommand = command;
			}

			// Dispatches on the captured command: tryPlay starts playback and exit shuts the
			// player down.
			public void actionPerformed(ActionEvent e) {
				if (actionCommand == action_tryPlay) {
					MplayerControl.tryPlay();
				} else if (actionCommand == action_openDialog) {

				} else if (actionCommand == action_exit) {
					Player.exit();
				}
			}
		};
		return ac;
	}

	ButtonModel getModel(int command) {
		bm = new DefaultButtonModel() {
			private static final long serialVersionUID = 20896113572064934L;
			int actionCommand;

			{
				actionCommand = command;
			}

			// Only the tryPlay command is disabled, and only while MplayerControl reports
			// playback.
			public boolean isEnabled() {
				boolean b = true;
				if (actionCommand == action_tryPlay) {
					if (MplayerControl.isPlay) {
						b = false;
					}
				}
				return b;
			}
		};
		return bm;
	}

}
