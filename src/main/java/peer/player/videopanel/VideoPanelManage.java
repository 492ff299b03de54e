/*
 * Sets up the main frame's content pane as the video area the first time getPanel is called, and
 * returns that same pane on every later call. The setup installs the shared MyLayout, registers
 * the pane with MyDrag and MyPopupMenu, adds the canvas from CanvasManage and attaches a mouse
 * listener. Menu and tooltip popups are forced to be heavyweight, which Swing needs for popups to
 * show above heavyweight components.
 */
package peer.player.videopanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

import peer.player.MainFrame;
import peer.player.Player;
import peer.player.controlbar.menu.MyPopupMenu;

import test2.PaintCanvas;

public class VideoPanelManage {
	static Container contentPanel;
	static boolean isInit = false;
	public static PaintCanvas pc;
	public static MyLayout myLayout = new MyLayout();
	public static JButton osdPanel;

	public static Container getPanel() {
		if (!isInit) {
			initPanel();
		}
		return contentPanel;
	}

	static void initPanel() {

		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

		// The flag is set before the pane is built, so a nested getPanel call during setup returns
		// the pane as it is at that moment.
		isInit = true;
		contentPanel = MainFrame.frame.getContentPane();
		contentPanel.setName("contentPanel");
		contentPanel.setLayout(myLayout);
		contentPanel.setBackground(Color.BLACK);
		MyDrag.addComponent(contentPanel);
		MyPopupMenu.addComponent(contentPanel);
		// This second call overrides the black set just above, so the pane ends up yellow.
		contentPanel.setBackground(Color.YELLOW);
		boolean embed = Player.embed;
		contentPanel.add(CanvasManage.getCanvas());

		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		MyPopupMenu.init();

		contentPanel.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// The two checks are independent, so a double right-click both switches full
				// screen and opens the menu at the click point.
				if (e.getClickCount() == 2) {
					MainFrame.fullScreenSwitch();
				}
				if (e.getButton() == MouseEvent.BUTTON3) {

					CanvasMenu.getMenu().getPopupMenu()
							.show(contentPanel, e.getX(), e.getY());
				}
			}
		});
	}

	static Dimension getExceed() {
		Dimension d = new Dimension();
		return null;

	}
}
