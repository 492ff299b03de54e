/*
 * Places two children picked by name. The child named rightPanel is right-aligned 5 pixels in from
 * the container's right edge at y=7, and centerPanel is centred at y=3 with a height of 30.
 * setCenterPanel reads rightPanel's current x, so rightPanel has to come earlier in child order
 * for the overlap check to see this pass's bounds. Any other child is left where it is, and the
 * preferred size is fixed at 10 by 27.
 */
package peer.player.controlbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

class pLayOut implements LayoutManager {

	Container cn;
	Component centerPanel;
	Component rightPanel;;

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component c) {
	}

	public void layoutContainer(Container c) {
		cn=c;
		int count=c.getComponentCount();
		for (int i = 0; i < count; i++) {
			Component m=c.getComponent(i);
			if (m!=null) {
				if (m.getName().equals("rightPanel")) {
					rightPanel=m;
					setRightPanel();
				}else if (m.getName().equals("centerPanel")) {
					centerPanel=m;
					setCenterPanel();
				}
				
			}
		}
	}

	public Dimension minimumLayoutSize(Container c) {
		Dimension dm=new Dimension(0,0);
		return dm;
	}

	public Dimension preferredLayoutSize(Container c) {
		Dimension dm=new Dimension(10,27);
		return dm;
	}
	
	
	void setRightPanel(){
		int w=rightPanel.getPreferredSize().width;
		int h=rightPanel.getPreferredSize().height;
		// With a 400-wide container and a panel 120 wide, x = 400-120-5 = 275.
		int x=cn.getWidth()-rightPanel.getPreferredSize().width-5;
		int y=cn.getHeight()-rightPanel.getPreferredSize().height;
		
		y=7;
		
		
		Rectangle rec=new Rectangle(x, y, w, h);
		rightPanel.setBounds(rec);
	}
	
	void setCenterPanel(){
		int w=centerPanel.getPreferredSize().width;
		int h=30;
		int x=(cn.getWidth()-centerPanel.getPreferredSize().width)/2;
		int y=3;
		
		// If the centred panel would overlap the right panel, it is shifted left to end at the
		// right panel's x, but never past 0. Example: container 400, w 200 gives x=100; right
		// panel at x 250 means 300>250, so x becomes 50.
		if ((x+w)>rightPanel.getX()) {
			x=rightPanel.getX()-w;
			if (x<0) {
				x=0;
			}
		}
		
		Rectangle rec=new Rectangle(x, y, w, h);
		centerPanel.setBounds(rec);
	}
}
