/*
 * Turns key presses in the player's windows into playback commands. init installs a global key
 * dispatcher that ignores events from other windows and from text components. It hands each press
 * to keyPressed and consumes every key it handles. seekKey is 0 when no seek is running. seek sets
 * it on the first press of a seek key, and the release of that same key clears it and stops the
 * seeker thread.
 */
package peer.player;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import peer.player.controlbar.ControlBarManage;
import peer.player.mplayer.AutoSeekKeyThread;
import peer.player.mplayer.MplayerControl;

/**
 * The shortcut keys that ShortcutDialog lists, for key events in the player's own windows (not in
 * text fields or dialogs). Holding an arrow or page key keeps seeking (AutoSeekKeyThread) until
 * it is released; a short press seeks one step.
 */
public class ShortcutsManage {
	static int seekKey = 0;
	static AutoSeekKeyThread seeker;

	public static void init() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
				new KeyEventDispatcher() {
					public boolean dispatchKeyEvent(KeyEvent e) {
						if (!isPlayerWindow(e.getComponent())) {
							// Returning false lets the event reach its component as usual.
							return false;
						}
						if (e.getID() == KeyEvent.KEY_PRESSED) {
							return keyPressed(e.getKeyCode());
						}
						// Only the release of the key that started the seek stops it. seeker is
						// set whenever seekKey is not 0.
						if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == seekKey) {
							seekKey = 0;
							seeker.stopSeek();
							return true;
						}
						return false;
					}
				});
	}

	static boolean isPlayerWindow(Component c) {
		// Text components are left out, so typing in a field never controls playback.
		if (c == null || c instanceof JTextComponent) {
			return false;
		}
		Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		return w != null
				&& (w == MainFrame.f || w == MainFrame.frame || w == MainFrame.osd
						|| w == MainFrame.lFrame || w == ControlBarManage.floatFrame);
	}

	static boolean keyPressed(int key) {
		switch (key) {
		case KeyEvent.VK_9:
			MplayerControl.decressVolume();
			break;
		case KeyEvent.VK_0:
			MplayerControl.incressVolume();
			break;
		case KeyEvent.VK_M:
			MplayerControl.changeMute();
			break;
		case KeyEvent.VK_S:
			MplayerControl.capture();
			break;
		case KeyEvent.VK_SPACE:
			// Space pauses while playing and otherwise tries to start playback.
			if (MplayerControl.isPlay) {
				MplayerControl.pausePlay();
			} else {
				MplayerControl.tryPlay();
			}
			break;
		case KeyEvent.VK_RIGHT:
			// Right and left seek 5 seconds, up and down 60, and page up and page down 600.
			seek(key, true, 5);
			break;
		case KeyEvent.VK_LEFT:
			seek(key, false, 5);
			break;
		case KeyEvent.VK_UP:
			seek(key, true, 60);
			break;
		case KeyEvent.VK_DOWN:
			seek(key, false, 60);
			break;
		case KeyEvent.VK_PAGE_UP:
			seek(key, true, 600);
			break;
		case KeyEvent.VK_PAGE_DOWN:
			seek(key, false, 600);
			break;
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_F11:
			MainFrame.fullScreenSwitch();
			break;
		case KeyEvent.VK_ESCAPE:
			if (MainFrame.isFull) {
				MainFrame.fullScreenSwitch();
			}
			break;
		default:
			// Unhandled keys return false and reach the focused component.
			return false;
		}
		return true;
	}

	/**
	 * Starts the seek on the first press only; the key's auto-repeat presses are ignored.
	 */
	static void seek(int key, boolean forward, int seconds) {
		// Holding Up starts a 60-second forward seek once. While seekKey is set, the auto-repeat
		// presses change nothing, but they are still consumed. If nothing is playing, the key is
		// consumed and has no effect.
		if (seekKey == 0 && MplayerControl.isPlay && MplayerControl.autoSeekThread != null) {
			seekKey = key;
			seeker = MplayerControl.autoSeekThread;
			seeker.startSeek(forward, seconds);
		}
	}
}
