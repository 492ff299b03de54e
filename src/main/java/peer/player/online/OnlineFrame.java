/*
 * Builds an undecorated window that browses the channel data fetched from Config.importUrl. The
 * window's content is a split pane whose left side is an outlook bar with one tab per channel,
 * each tab holding toggle buttons for that channel's categories, and whose right side shows the
 * chosen category's programs as collapsible groups. The constructor starts load on a background
 * thread, which hands the parsed ChannelS to loadComplete, which then builds the left side on the
 * Swing event thread. The split pane jsp is static, so every instance shares it.
 */
package peer.player.online;

import com.l2fprod.common.swing.JOutlookBar;
import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;
import com.l2fprod.common.swing.LookAndFeelTweaks;
import com.l2fprod.common.swing.PercentLayout;
import com.l2fprod.common.swing.plaf.LookAndFeelAddons;
import com.l2fprod.common.swing.plaf.aqua.AquaLookAndFeelAddons;
import com.sun.awt.AWTUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import peer.Config;

public class OnlineFrame extends JWindow {
	private static final long serialVersionUID = -165633935441121469L;
	public OPanel panel = null;
	public JComponent getPanel() {
		return panel;
	}
	/**
	 * Lays out an empty, fixed split pane at once and leaves both sides to be filled in after the
	 * channel data arrives, so the window can be shown before loading finishes.
	 */
	public OnlineFrame() {
		panel = new OPanel(this);
		setContentPane(panel);
		panel.setLayout(new MigLayout("insets 0 0 0 0"));
		JPanel title = new JPanel();
		title.setLayout(new MigLayout("insets 0 0 0 0"));
		jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jsp.setEnabled(false);

		// The "0:2048:2048" min:preferred:max sizes with grow let the split pane stretch to fill
		// the whole window.
		panel.add(jsp, "width 0:2048:2048,height 0:2048:2048,growx ,growy");
		jsp.setDividerSize(3);
		jsp.setDividerLocation(130);
		load();
	}
	static JSplitPane jsp;
	/**
	 * Set once by addTab, so p1 holds the panel of the first category of the first channel that
	 * has one.
	 */
	boolean haveSetLeft1 = false;
	JPanel p1 = null;
	ChannelS cs = null;
	/**
	 * Runs after load has set cs; the work is queued on the event thread because it builds and
	 * attaches Swing components.
	 */
	void loadComplete(){
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JOutlookBar outlook = new JOutlookBar();
				outlook.setTabPlacement(JTabbedPane.LEFT);
				ArrayList<Channel> al2 = cs.getChannelList();
				for (final Channel n : al2) {
					// Each channel gets its own group, so exactly one category button per channel
					// stays selected.
					final ButtonGroup group = new ButtonGroup();
					addTab(outlook, n, group);
				}
				JPanel p2 = new JPanel();
				p2.setLayout(new MigLayout("insets 0 0 0 0 "));
				JLabel l2 = new JLabel("频道", JLabel.CENTER);
				l2.setOpaque(true);
			    p2.add(l2,"width ::,growx ,wrap");
				p2.add(outlook, "cell 0 1,span ,width 0:2048:2048,height 0:2048:2048,growx ,growy");
				jsp.setLeftComponent(p2);
				// Each creatLeftPanel call has already put its own panel on the right, so without
				// this the last category built would be shown instead of the first.
				setLeft(p1);	
			}
			
		});
	}
	/**
	 * If importUrl throws, the error is only printed: cs stays null, loadComplete is never called
	 * and the left side stays empty.
	 */
	void load(){
		new Thread() {
			public void run() {
				cs = null;
				try {
					cs = PubTools.importUrl(Config.importUrl);
					loadComplete();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds one category's program list (a label above a scrolled task pane with one group per
	 * program) and also places it on the right of jsp as a side effect.
	 */
	JPanel creatLeftPanel(Category c){
		ArrayList<Program> list = c.getList();
		// Shared by every group of this category, so a click on one group can collapse the others.
		HashSet<JTaskPaneGroup> set = new HashSet<JTaskPaneGroup>();

		try {
			// Installed before the JTaskPane is created, so the pane and its groups take the Aqua
			// addon's look.
			LookAndFeelAddons.setAddon(AquaLookAndFeelAddons.class);
		} catch (InstantiationException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e2) {
			e2.printStackTrace();
		}
		JTaskPane taskPane = new JTaskPane();

		taskPane.setLayout(new PercentLayout(PercentLayout.VERTICAL, 1));
		taskPane.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
		for(Program p: list){

			taskPane.add(creatPaneGroup(p, set));
		}

		JPanel p1 = new JPanel();
		p1.setLayout(new MigLayout("insets 0 0 0 0 "));
		JLabel l1 = new JLabel("点播节目", JLabel.CENTER);
		l1.setOpaque(false);
	    p1.add(l1,"growx ,wrap");
		JScrollPane scroll = new JScrollPane(taskPane);
		scroll.getVerticalScrollBar().setUI(new ThinScrollBarUI2(taskPane));
		p1.add(scroll,"cell 0 1,span ,width 0:2048:2048,height 0:2048:2048,growx ,growy");

		jsp.setRightComponent(p1);
		
		return p1;
	}

	void addTab(JOutlookBar tabs, Channel cn, final ButtonGroup group){
		JPanel panel = new JPanel();
		panel.setLayout(new PercentLayout(PercentLayout.VERTICAL, 0));
		panel.setOpaque(false);
		ArrayList<Category> list = cn.getCategoryListList();
		for(final Category c:list){

			final JPanel p = creatLeftPanel(c);
			JToggleButton button = new JToggleButton(c.getDisplayName());
			// Selected before being added to the group: ButtonGroup keeps the first selected
			// button and clears the later ones, so the channel's first category starts out
			// selected.
			button.setSelected(true);
			if (!haveSetLeft1) {
				p1 = p;
				haveSetLeft1 = true;
			}
			button.setPreferredSize(new Dimension(100, 25));
			button.setBorderPainted(false);
			group.add(button);
			button.setFocusPainted(false);
			// The panel is kept on the button so componentShown can find it from the group's
			// selected button.
			button.putClientProperty("panel", p);
			button.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {				
					setLeft(p);
				}
			});
			panel.add(button);
		}

		final JScrollPane scroll = tabs.makeScrollPane(panel);
		scroll.addComponentListener(new ComponentListener() {

			// Whether the tab's scroll pane was visible at the last event, so a hidden-to-visible
			// change is noticed only once.
			boolean lastState = false;

			public void componentHidden(ComponentEvent e) {

				lastState = scroll.isVisible();
			}

			public void componentMoved(ComponentEvent e) {

			}

			public void componentResized(ComponentEvent e) {

			}

			public void componentShown(ComponentEvent e) {
				// on becoming visible again, show the panel of the selected category
				if ((!lastState) & scroll.isVisible()) {
					for (Enumeration<AbstractButton> em = group
							.getElements(); em.hasMoreElements();) {
						JToggleButton b = (JToggleButton) em
								.nextElement();
						if (b.isSelected()) {
							JPanel p = (JPanel) b
									.getClientProperty("panel");
							setLeft(p);
						}
					}
				}
				lastState = scroll.isVisible();
			}

		});
		// The tab is added with an empty title, then its index is looked up so the channel name
		// can be set as the title.
		tabs.addTab("", scroll);
		int index = tabs.indexOfComponent(scroll);
		tabs.setTitleAt(index, cn.getDisplayName());
	
	}
	/**
	 * Shows the panel on the right of jsp and puts the divider back at 130 pixels, the width used
	 * in the constructor.
	 */
	void setLeft(JPanel p){
		jsp.setRightComponent(p);
		jsp.setDividerLocation(130);
	}
	/**
	 * Builds a collapsed group titled with the program's name, holding its intro as HTML and a
	 * ButtonPanel made from its items.
	 */
	JTaskPaneGroup creatPaneGroup(final Program p ,final HashSet set){
		final JTaskPaneGroup systemGroup = new MyJTaskPaneGroup();
		systemGroup.setFont(new Font("宋体", Font.PLAIN, 12));
		systemGroup.setFocusable(false);
		set.add(systemGroup);
		systemGroup.setExpanded(false);
		systemGroup.addMouseListener(new MouseListener(){

			@Override
			public void mouseClicked(MouseEvent e) {
				// collapse every other group
				for(Iterator it = set.iterator();it.hasNext();){
					MyJTaskPaneGroup g = (MyJTaskPaneGroup)it.next();
					g.getText();
					if(!g.equals(systemGroup)){
						if(g.isExpanded()){
							g.setExpanded(false);
						}
					}
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}});
		systemGroup.setScrollOnExpand(true);
		systemGroup.setTitle(p.getDisplayName());
		JEditorPane detailsText = new JEditorPane("text/html", "<html>");
		detailsText.setBorder(null);
		LookAndFeelTweaks.makeMultilineLabel(detailsText);
		LookAndFeelTweaks.htmlize(detailsText);
		detailsText
				.setText("<html>简介: </b>"+p.getIntro()+"</html>");
		systemGroup.add(detailsText);
		ButtonPanel bp = new ButtonPanel(p.getItemList());	
		JPanel p1 =new JPanel();
		p1.setBorder(null);
		p1.setLayout(new MigLayout("inset 0 0 0 0"));
		int w= 110;
		int h = (int)(((float)(bp.getPreferredSize().height*bp.getPreferredSize().width)/w))+20;
			
		// The items panel may grow to at most 500 pixels wide.
		p1.add(bp,"width :500:,height :: ");
		systemGroup.add(p1);

		return systemGroup;
	}


	JToggleButton creatButton(String name ){
		JToggleButton b = new JToggleButton(name);
		b.setIcon(new ImageIcon("img\\screen.png"));
		return b;
	}
	/**
	 * Clips the window to a rounded rectangle with 12-pixel corner arcs each time the bounds
	 * change; super.setBounds runs first so getSize returns the new size, e.g. a 400x300 bound
	 * gives a shape from (0,0) to (400,300).
	 */
	public void setBounds(Rectangle r) {

		super.setBounds(r);
		int sp = 12;
		// rounded window corners
		RoundRectangle2D s = new RoundRectangle2D.Double(0, 0, 0, 0, sp, sp);
		Point p1 = new Point(0, 0);
		Point p2 = new Point(getSize().width, getSize().height);
		s.setFrameFromDiagonal(p1, p2);

		AWTUtilities.setWindowShape(this, s);
	}

	public void repaintNow(){
		panel.repaintNow();
	}
}
