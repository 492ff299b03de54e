/*
 * A composite button that stacks a plain text button above an image button using MigLayout. The
 * constructor flag caps the text row at a height of 10 or 0, and setImg loads a file and scales it
 * to the image button through MediaToolTip.scale.
 */
package peer.player.playlist;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import net.miginfocom.swing.MigLayout;

class ImgButton extends JButton{
	private static final long serialVersionUID = -2617390178320348362L;

	JButton bm;

	ImgButton(boolean showLabel) {
		setSelected(true);
		setLayout(new MigLayout("inset 0 0 0 0"));
		JButton b1 = new JButton("76% 01:12:25");
		b1.setBorder(null);
		b1.setContentAreaFilled(false);
		b1.setBorderPainted(false);
		b1.setSelected(true);
		bm = new JButton();
		bm.setBorderPainted(false);
		bm.setContentAreaFilled(false);
		if (showLabel) {
			add(b1, "width :500:,height ::10,wrap");
		} else {
			add(b1, "width :500:,height ::0,wrap");
		}
		add(bm, "width :500:,height :500:");
	}
	
	public void setIcon(ImageIcon im){
		bm.setIcon(im);
	}

	public void setImg(String path) {
		ImageIcon im = MediaToolTip.scale(new ImageIcon(path), bm);
		bm.setIcon(im);
	}

}
