/*
 * Builds the play-control menu, whose items drive MplayerControl and Player. Each getMenu call
 * makes a fresh PlayMenu, so every menu or popup gets its own items, and each instance is kept in
 * a shared static list. Each item pairs an action that dispatches on an integer command code with
 * a button model whose enabled state is recomputed from MplayerControl.isPlay and isPause whenever
 * Swing asks, so items gray out without any refresh call.
 */
package peer.player.controlbar.menu;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import peer.player.Player;
import peer.player.controlbar.ControlBarManage;
import peer.player.mplayer.MplayerControl;

public class PlayMenu {
	JMenu menu;
	/**
	 * Created on the first getMenu call; holds every menu built since then.
	 */
	static Vector<PlayMenu> menuList;
	boolean isPopUp;
	void init() {
		menu = new JMenu("P", isPopUp);
		menu.add(creatJMenuItem("播放", action_tryPlay));
		menu.add(creatJMenuItem("继续播放", action_tryPlayC));
		menu.add(creatJMenuItem("暂停/继续", action_pause));
		menu.add(creatJMenuItem("停止", action_stop));
		menu.addSeparator();
		menu.add(creatJMenuItem("上一个", action_previous));
		menu.add(creatJMenuItem("下一个", action_next));
	}
	public static JMenu getMenu(boolean isPopUp) {
		if (menuList == null) menuList = new Vector<PlayMenu>();
		PlayMenu pm = new PlayMenu();
		pm.isPopUp = isPopUp;
		pm.init();
		menuList.add(pm);
		return pm.menu;
	}
	/**
	 * Distinct command codes. The action and the model built for an item both compare against
	 * these to choose their behavior.
	 */
	int action_tryPlay = 101;
	int action_tryPlayC = 105;
	int action_pause = 102;
	int action_stop = 103;
	int action_next = 104;
	int action_previous = 106;
	JMenuItem creatJMenuItem(String actionName, int actionCommand) {
		JMenuItem jmi = new JMenuItem();
		// setAction copies the action's name into the item text, and this action has no name, so
		// the text is set afterwards.
		jmi.setAction(getAction(actionCommand));
		// Replacing the model keeps the action listener, which is registered on the item itself,
		// while the enabled state now comes from the overridden isEnabled below.
		jmi.setModel(getModel(actionCommand));
		jmi.setText(actionName);
		jmi.addMouseListener(ControlBarManage.opaListener);
		return jmi;
	}
	Action getAction(final int command) {
		AbstractAction ac = new AbstractAction() {
			private final long serialVersionUID = 1L;
			int actionCommand = command;// 引用外部变量
			@Override
			public void actionPerformed(ActionEvent e) {
				if (actionCommand == action_tryPlay) MplayerControl.tryPlay();
				else if (actionCommand == action_pause) MplayerControl.pausePlay();
				else if (actionCommand == action_stop) MplayerControl.stopPlay(false);
				else if (actionCommand == action_tryPlayC) MplayerControl.tryPlayC();
				else if (actionCommand == action_next) Player.playNext();
				else if (actionCommand == action_previous) Player.playPrevious();
			}
		};
		return ac;
	}
	ButtonModel getModel(final int command) {
		DefaultButtonModel bm = new DefaultButtonModel() {
			private static final long serialVersionUID = 5380918223519074964L;
			int actionCommand = command;// 引用外部变量
			@Override
			public boolean isEnabled() {
				// Items are enabled by default. Play and resume play are disabled while playing.
				// Pause is disabled only when the player is neither playing nor paused. Stop is
				// disabled when not playing. Next and previous stay enabled.
				boolean b = true;
				if (actionCommand == action_tryPlay) {
					if (MplayerControl.isPlay == true) b = false;
				}
				if (actionCommand == action_tryPlayC) {
					if (MplayerControl.isPlay == true) b = false;
				} else if (actionCommand == action_pause) {
					if (MplayerControl.isPlay == false & MplayerControl.isPause == false) b = false;
				} else if (actionCommand == action_stop) {
					if (MplayerControl.isPlay == false) b = false;
				}
				return b;
			}
		};
		return bm;
	}
}
