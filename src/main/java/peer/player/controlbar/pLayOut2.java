/*
 * Places two children picked by name: miniPanel at the bottom-right, 5 pixels in from the right
 * edge, and centerPanel centred along the top edge at its preferred size. Both references are
 * collected before anything is positioned, so child order does not matter. Once a layout pass has
 * run, the preferred height follows centerPanel's preferred height; before that it is 30.
 */
package peer.player.controlbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

class pLayOut2 implements LayoutManager {

	Container cn;
	Component centerPanel;
	Component miniPanel;;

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
				if (m.getName().equals("centerPanel")) {
					centerPanel=m;
				}else if (m.getName().equals("miniPanel")) {
					miniPanel=m;
				}
			}
			
		}
		setMiniPanel();
		setCenterPanel();
	}

	public Dimension minimumLayoutSize(Container c) {
		Dimension dm=new Dimension(0,0);
		return dm;
	}

	public Dimension preferredLayoutSize(Container c) {
		int h=30;
		// centerPanel is set only by layoutContainer, so before the first layout the height
		// defaults to 30.
		if (centerPanel!=null) {
			h=centerPanel.getPreferredSize().height;
		}
		Dimension dm=new Dimension(10,h);
		return dm;
	}
	
	void setMiniPanel(){
		int w=miniPanel.getPreferredSize().width;
		int h=miniPanel.getPreferredSize().height;
		int x=cn.getWidth()-miniPanel.getPreferredSize().width-5;
		// Bottom-aligned: a container 40 high and a panel 24 high give y = 16.
		int y=cn.getHeight()-miniPanel.getPreferredSize().height;
		Rectangle rec=new Rectangle(x, y, w, h);
		miniPanel.setBounds(rec);
	}
	
	void setCenterPanel(){
		int w=centerPanel.getPreferredSize().width;
		int h=centerPanel.getPreferredSize().height;
		// Container width 500 and panel width 300 give x = 100. A container narrower than the
		// panel gives a negative x, so the panel is cut off equally on both sides.
		int x=(cn.getWidth()-centerPanel.getPreferredSize().width)/2;
		int y=0;
		Rectangle rec=new Rectangle(x, y, w, h);
		centerPanel.setBounds(rec);
	}
}
