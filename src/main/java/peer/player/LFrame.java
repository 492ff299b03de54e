/*
 * A transparent child window that shows one large button over the middle of the main frame. The
 * button is either an open button, whose click shows MainFrame.openDialog anchored to it, or a
 * pause button, whose click calls MplayerControl.pausePlay. Both buttons are built once in
 * initComponents. showPause and showOpen swap which button sits in the content panel and make the
 * window visible, while updateLocation sizes and centres it.
 */
package peer.player;

import com.sun.awt.AWTUtilities;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;

import net.miginfocom.swing.MigLayout;

import peer.player.mplayer.MplayerControl;

public class LFrame extends JWindow {
	LFrame f;
	private static final long serialVersionUID = 3605572605736000020L;

	/**
	 * Size used by updateLocation; the constructor's 2×2 bounds stay in place until that method is
	 * first called.
	 */
	int width = 170, height = 70;
	JButton lButtton, lButttonPause;
	JComponent panel;

	public LFrame(JWindow owner) {
		super(owner);
		AWTUtilities.setWindowOpaque(this, false);
		setBounds(-10, -10, 2, 2);

		initComponents();

	}

	private void initComponents() {
		panel = new JPanel() {
			private static final long serialVersionUID = 3208799263711857712L;

			// The empty paint overrides leave the panel undrawn, so on the non-opaque window only
			// the button shows.
			@Override
			protected void paintComponent(Graphics g) {

			}

			@Override
			protected void paintBorder(Graphics g) {
			}
		};
		panel.setLayout(new MigLayout());
		setContentPane(panel);
		lButtton = (JButton) creatLightButton();
		panel.add(lButtton, "width :300: ,height :300:");

		lButttonPause = (JButton) creatLightButtonPause();
	}

	public void showPause() {
		panel.remove(lButtton);
		panel.add(lButttonPause, "width :200: ,height :300:");
		// laid out and drawn anew also when the window is already showing
		panel.revalidate();
		panel.repaint();
		setVisible(true);
	}

	public void showOpen() {
		panel.remove(lButttonPause);
		panel.add(lButtton, "width :300: ,height :300:");
		panel.revalidate();
		panel.repaint();
		setVisible(true);
	}

	/**
	 * Centres this window over the main frame.
	 */
	public void updateLocation() {
		Rectangle rec = MainFrame.frame.getBounds();

		// Example: a frame at x 100 with width 800 gives 100 + 400 − 85 = 415 for the left edge.
		int x = rec.x + rec.width / 2 - width / 2;
		int y = rec.y + rec.height / 2 - height / 2;
		setBounds(x, y, width, height);
	}

	JComponent creatLightButton() {
		final JButton button = new LButtton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.openDialog.show(button, 0);
			}
		});
		button.setIcon(new ImageIcon("img/open.png"));

		button.setFocusPainted(false);

		return button;

	}

	JComponent creatLightButtonPause() {
		final JButton button = new LButttonPause();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("AAAAAAAAAADD "+e);
				MplayerControl.pausePlay();
			}
		});
		button.setIcon(new ImageIcon("img/pause2.png"));

		button.setFocusPainted(false);

		return button;

	}

}
