/*
 * Builds a left-aligned row: a label, one toggle button per Item, then a button that opens a fixed
 * forum address through Config.openUrl. The toggle buttons share one ButtonGroup, so selecting one
 * deselects the others. Clicking one passes that item's line to MplayerControl.playMedia.
 */
package peer.player.online;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import peer.Config;
import peer.player.mplayer.MplayerControl;

public class ButtonPanel extends JPanel{	
	ButtonGroup group=new ButtonGroup();
	
	public ButtonPanel(ArrayList<Item> list){
		this.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
		JLabel label=new JLabel("播放：");
		label.setFont(new Font("宋体",Font.BOLD,12));
		label.setBorder(null);
		label.setPreferredSize(new Dimension(40,20));
		add(label);
		String spaces="";
		for(Item it : list){
			JToggleButton b=new JToggleButton(it.getName());
			// The listener captures the loop variable it, which is legal because an enhanced-for
			// variable is effectively final, so each button plays its own item.
			b.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					MplayerControl.playMedia(it.getLine());
					System.out.println("MMMMMMMMMM "+it.getLine());
				}				
			});
			b.setPreferredSize(new Dimension(20,20));
			b.setBorder(null);
			b.setFocusPainted(false);
			group.add(b);			
			add(b);
			spaces+=" ";
		}
		JButton b=new JButton("千影论坛");
		b.setBorderPainted(false);
		b.setFocusPainted(false);
		b.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				Config.openUrl("http://www.forum.example");
				
			}
			
		});
		add(b,"");	
		
			
		
		
	}
}
