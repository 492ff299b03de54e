/*
 * Builds the seek bar of the control bar: a transparent button holding a progress bar scaled 0 to
 * 9000, with a time label drawn on top of it. The mouse handlers turn a pointer x into a bar value
 * and a playback second. A press seeks at once, while drags and hovers only store targets (dsDrag,
 * dsDragM) that background polling threads pick up and pass to the main player and the preview
 * player. Other threads keep the bar value and the label in step with MplayerControl state. Call
 * init before getBar, or getBar returns null.
 */
package peer.player.controlbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jvnet.lafwidget.utils.LafConstants;
import org.jvnet.substance.api.SubstanceConstants;

import peer.player.MainFrame;
import peer.player.Player;
import peer.player.miniplayer.MiniPlayer;
import peer.player.miniplayer.SimpleMplayer;
import peer.player.mplayer.MplayerControl;
import peer.player.tools.Tools;

public class ToolBar1 {
	static JButton toolBar_1;
	
	@SuppressWarnings("unused")
	static boolean isInit = false;
	public static JProgressBar progressBar;
	
	@SuppressWarnings("unused")
	static Thread setProgressDelay;
	public static JLabel time_label;
	/**
	 * progressMove is true while the pointer hovers over the bar, and progressDrag while it drags;
	 * press, release and exit clear them, and the seek and label threads key off them.
	 */
	static boolean progressMove = false;
	static boolean progressDrag = false;
	
	/**
	 * These hold the target second of the last drag (dsDrag) and of the last hover (dsDragM),
	 * which the two seek threads read.
	 */
	static int dsDrag = 0;
	public static int dsDragM = 0;
	
	@SuppressWarnings("unused")
	static int progressDragId = new Random().nextInt();
	
	/**
	 * Pointer position as a percent of bar width, for drag (pi) and hover (piM); the seek threads
	 * compare it with lastPi/lastPiM to tell whether the pointer moved.
	 */
	static float pi = 0;
	static float piM = 0;
	
	static Thread progressDragMonit;
	static Thread progressMoveMonit;
	static float lastPi = 0;
	static float lastPiM = 0;
	
	/**
	 * These hold the time of the last seek and the last second sent, per player, so a seek to the
	 * same second is not repeated.
	 */
	static long lastSeekTime = 0;
	static long lastSeekTimeM = 0;
	
	static int lastSeekTo = 0;
	static int lastSeekToM = 0;
	
	static int dragStart = 0;
	
	static MouseListener lightListener;
	static MyButtonModel bm;
	
	static TimeFrame timeFrame;
	static JButton timeLabel;
	public static JButton getBar() {
		return toolBar_1;
	}
	/**
	 * The order matters, because the threads iniCore starts read the progressBar and time_label
	 * that intBar1 creates.
	 */
	static void init() {
		intBar1();
		iniCore();
	}
	static void intBar1() {
		toolBar_1 = new JButton();
		toolBar_1.setContentAreaFilled(false);
		toolBar_1.setName("toolBar_1");
		toolBar_1.addMouseListener(ControlBarManage.opaListener);
		toolBar_1.setModel(new MyButtonModel());
		
		
		toolBar_1.setBorderPainted(false);
		toolBar_1.putClientProperty("substancelaf.focusKind", SubstanceConstants.FocusKind.NONE);
		toolBar_1.putClientProperty("lafwidgets.animationKind", LafConstants.AnimationKind.SLOW);
		// Insets are 0 top, 3 left, 0 bottom and 4 right; there are five gapless columns and one
		// vertically centred row.
		toolBar_1.setLayout(new MigLayout("insets 0 3 0 4",
                "[]0[]0[]0[]0[]",
                "[center]"));
		
		toolBar_1.addMouseWheelListener(ControlBarManage.mwListener);
		timeFrame = new TimeFrame(MainFrame.frame);
		timeFrame.setBounds(500, 500, 100,20);
		
		
		progressBar = new MyProgressBar();
		// In embedded mode the toolbar and bar are capped at 2043 px wide and the bar's border is
		// not painted.
		if(Player.embed){
			toolBar_1.setMaximumSize(new Dimension (2043,20));
			progressBar.setBorderPainted(false);
			progressBar.setMaximumSize(new Dimension (2043,15));
		}
		progressBar.setName("progressBar");
		progressBar.setString("");
		time_label = new JLabel("");
		time_label.setForeground(new Color(255, 0, 0));
		time_label.setFont(new Font("宋体", Font.PLAIN, 12));
		
		
		progressBar.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(51, 102, 153)));
		if (!Player.embed) {
			time_label.setVisible(true);
		}
		// Bar values run from 0 to 9000, and every handler maps pointer x to seconds by x / width
		// * 9000 / 9000 * length. Example: x=150 on a 600 px bar gives sel 2250, which is 900 s of
		// a 3600 s file.
		progressBar.setMaximum(9000);

		// MigLayout gives a preferred width of 2048 and a maximum height of 8.
		toolBar_1.add(progressBar, "width :2048:,height ::8");
		// The time tip is placed on the bar (setBounds in its coordinates); MyProgressBar paints it.
		progressBar.add(time_label);

		isInit = true;

		progressBar.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Each hover repositions the preview window and shows it only while playing.
				MiniPlayer.scm.updateBound();
				if (MplayerControl.isPlay)
					MiniPlayer.setVisible(true);
				
				progressMove = true;
				progressMove = true;
				double sel = (double) e.getX() / (double) progressBar.getWidth()
						* (double) progressBar.getMaximum();
				// Signed seconds from the bar's current value to the hovered point, positive when
				// ahead. Example: length 3600, value 4500, sel 2250 gives (2250-4500)/9000*3600 =
				// -900.
				int vs=(int) ((sel- progressBar.getValue())/progressBar.getMaximum()*MplayerControl.length);
				
				int ds = (int) (sel
						/ (double) progressBar.getMaximum() * MplayerControl.length);
				
				
				// At second 0 nothing is shown or stored, so the label keeps its old text.
				if (ds != 0) {
					// Hours, minutes within the hour and seconds. Example: ds=3725 gives 1,
					// |60-62|=2 and 5, shown as [01:02:05].
					int d0 = ds / 3600;
					int d1 = Math.abs(d0 * 60 - ds / 60);
					int d2 = (ds % 60);

					StringBuffer str2 = new StringBuffer();
					str2.append("[");
					if (d0 < 10){str2.append(0);}
					str2.append(d0);
					str2.append(":");
					if (d1 < 10){str2.append(0);}
					str2.append(d1);
					str2.append(":");
					if (d2 < 10){str2.append(0);}
					str2.append(d2);
					str2.append("]");
					
					// distance between the hovered position and the current position
					int vs2=Math.abs(vs);
					int t0 = vs2 / 3600;
					int t1 = Math.abs(t0 * 60 - vs2 / 60);
					int t2 = (vs2 % 60);
					
					StringBuffer str=new StringBuffer();
					StringBuffer str3=new StringBuffer();
					String s1="";
					if (vs>0) {
						s1="->";
					}else if (vs<0) {
						s1="<-";
					}
					str.append(s1);
					// Zero parts are left out, so 900 s reads 15分 with no hours or seconds.
					if (t0!=0) {
						str.append(t0);
						str.append("小时");
						str3.append(t0);
						str3.append("小时");
					}
					if (t1!=0) {
						str.append(t1);
						str.append("分");
						str3.append(t1);
						str3.append("分");
					}
					if (t2!=0) {
						str.append(t2);
						str.append("秒");
						str3.append(t2);
						str3.append("秒");
					}
					
					// str7 is only measured for width. The shown text is built from str3 with the
					// same characters in another order, so the measured width still fits.
					StringBuffer str7=new StringBuffer();
					str7.append(str);
					str7.append(str2);
					
					FontMetrics metrics = time_label.getFontMetrics(time_label.getFont());
					int textH = metrics.getHeight();
					int textW = metrics.stringWidth(str7.toString());
					int x=0;
					// Near the right edge the label sits left of the pointer and reads time first,
					// then offset and arrow. Otherwise it starts at the pointer with the arrow
					// first.
					if (e.getX()+textW>progressBar.getWidth()) {
						/*时间前*/
						StringBuffer str5=new StringBuffer();
						str5.append(str2);
						str3.append(s1);
						str5.append(str3);
						time_label.setText(str5.toString());
						x=e.getX()-textW;
					}else{
						/*时间后*/
						StringBuffer str6=new StringBuffer();
						str3.insert(0, s1);
						str6.append(str3);
						str6.append(str2);
						time_label.setText(str6.toString());
						x=e.getX();
					}
					
					// The y of -2 is in the bar's own coordinates, so the label overlaps the bar's
					// top.
					time_label.setBounds(x, -2, textW,textH);
					
					// This equals ds. It is the hover target that progressMoveMonit sends to
					// SimpleMplayer.
					dsDragM=(int) (sel
							/ (double) progressBar.getMaximum() * MplayerControl.length);
					
					float percent = (float) e.getPoint().x /(float) progressBar.getSize().width; // 进度条滑动百分比
					piM = percent * 100;
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// A drag moves the bar at once but does not seek here. It only stores dsDrag and
				// pi for progressDragMonit to send.
				progressDrag = true;
				double sel = (double) e.getX() / (double) progressBar.getWidth()
						* (double) progressBar.getMaximum();
				// a pointer past either end of the bar stands for that end
				sel = Math.max(0, Math.min(sel, progressBar.getMaximum()));
				progressBar.setValue((int) sel);
				dsDrag = (int) (sel
						/ (double) progressBar.getMaximum() * MplayerControl.length);

				
				
				
				if (dsDrag != 0) {
					// Locking first keeps the label thread showing the drag target rather than the
					// old offset when the jump is over 30 s.
					lockProgress(dsDrag);
					int d0 = dsDrag / 3600;
					int d1 = Math.abs(d0 * 60 - dsDrag / 60);
					int d2 = (dsDrag % 60);

					StringBuffer str2 = new StringBuffer();
					if (d0 < 10){str2.append(0);}
					str2.append(d0);
					str2.append(":");
					if (d1 < 10){str2.append(0);}
					str2.append(d1);
					str2.append(":");
					if (d2 < 10){str2.append(0);}
					str2.append(d2);
					

					// While dragging, the label shows only the plain hh:mm:ss target, without
					// brackets or offset.
					time_label.setText(str2.toString());
					FontMetrics metrics = time_label.getFontMetrics(time_label.getFont());
					int textH = metrics.getHeight();
					int textW = metrics.stringWidth(time_label.getText());
					int x=0;
					if (e.getX()+textW>progressBar.getWidth()) {
						x=e.getX()-textW;
					}else{
						x=e.getX();
					}
					
					time_label.setBounds(x, -2, textW,
							textH);
				}
								
				MplayerControl.isPause = false;

				float percent = (float) e.getPoint().x
						/ (float) progressBar.getSize().width; // 进度条滑动百分比
				pi = percent * 100;

				boolean isFullScr = MplayerControl.isFullScr;
			}
		});
		progressBar.addMouseListener(new MouseListener() {

			// isPress is kept per listener, so leaving the bar while the button is held does not
			// hide the preview.
			boolean isPress = false;

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
				// Only for local files outside embedded mode does entering show the label and,
				// while playing, the preview.
				if (!Player.embed & MplayerControl.isLocalFile) {
					time_label.setVisible(true);
					if(MplayerControl.isPlay)MiniPlayer.setVisible(true);
					}				
			}

			// Clearing both flags stops the seek threads from sending more targets once the
			// pointer leaves.
			public void mouseExited(MouseEvent e) {
				progressMove = false;
				progressDrag = false;
				time_label.setVisible(false);
				if (!isPress & MplayerControl.isLocalFile) {
					MiniPlayer.setVisible(false);
				}				
			}

			// Unlike a drag, a press seeks the main player directly and shows the time in words.
			// Example: 120 s has zero hours and seconds, so it reads 2分钟, while 125 s reads 2分5秒.
			public void mousePressed(MouseEvent e) {
				MiniPlayer.scm.toFront();
				isPress = true;
				
				dragStart=e.getPoint().x;
				double sel = (double) e.getX() / (double) progressBar.getWidth()
						* (double) progressBar.getMaximum();
				progressBar.setValue((int) sel);
				
				
				int ds = (int) (sel
						/ (double) progressBar.getMaximum() * MplayerControl.length);
				if (ds != 0) {
					int d0 = ds / 3600;
					int d1 = Math.abs(d0 * 60 - ds / 60);
					int d2 = (ds % 60);

					StringBuffer str2 = new StringBuffer();
					if (d0 != 0) {
						str2.append(d0);
						str2.append("小时");
					}
					if (d1 != 0) {
						str2.append(d1);
						if (d0==0&d2==0) {str2.append("分钟");
						}else str2.append("分");
					}
					if (d2 != 0) {
						str2.append(d2);
						str2.append("秒");
					}

					time_label.setText(str2.toString());
					FontMetrics metrics = time_label.getFontMetrics(time_label.getFont());
					int textH = metrics.getHeight();
					int textW = metrics.stringWidth(time_label.getText());
					
					int x=0;
					if (e.getX()+textW>progressBar.getWidth()) {
						x=e.getX()-textW;
					}else{
						x=e.getX();
					}
					
					time_label.setBounds(x, -2, textW,
							textH);
					
					MplayerControl.seekto(ds);
					lockProgress(ds);
				}
							
				MplayerControl.isPause = false;
				
				// With imSeek false, the next sync tick skips overwriting the value just set by
				// the press, and then sets imSeek back to true.
				MplayerControl.imSeek=false;
				progressDrag = false;
				progressDragId=(new Random()).nextInt();
			}

			public void mouseReleased(MouseEvent e) {
				isPress = false;
				progressMove = false;
				progressDrag = false;
				
				boolean isFullScr = MplayerControl.isFullScr;
				MiniPlayer.setVisible(false);
			}
		});

	}
	static void iniCore() {

		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
			}
		});
		
		// periodically syncs the progress bar with the playback position
		setProgressDelay = new Thread() {
			@Override
			public void run() {
				while(true){
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// This runs on the event thread and copies MplayerControl.sel into the
							// bar only while playing, with no paint lock and imSeek still true.
							if (progressBar != null&MplayerControl.isPlay) {
								if(MplayerControl.imSeek&!MplayerControl.lockPaint)progressBar.setValue((int) MplayerControl.sel);
								MplayerControl.imSeek=true;
							}
						}
					});
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		setProgressDelay.start();
		
		// seeks the main player while the progress bar is dragged
		progressDragMonit = new Thread(){
        	@Override
            public void run(){
                while(true){
                	// Because & binds tighter than |, this sends a seek while dragging when the
                	// target differs from the last one sent and either the pointer moved while the
                	// playback offset changed by more than 1, or over 100 ms passed since the last
                	// seek.
                	if(progressDrag & ((lastPi!=pi)&(Math.abs(MplayerControl.playOffset-MplayerControl.lastOffset)>1)|System.currentTimeMillis()-lastSeekTime>100)&lastSeekTo!=dsDrag){
                		// The preview window is hidden as soon as the main player seeks during a
                		// drag.
                		MplayerControl.seekto(dsDrag); if(MiniPlayer.isVisible())MiniPlayer.hideNow();
                		MplayerControl.lastOffset=MplayerControl.playOffset;lastSeekTime=System.currentTimeMillis();
                		lastSeekTo=dsDrag;
                		lastPi=pi;
                	}
                    try {
						// The drag monitor polls every millisecond.
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            }}
        };progressDragMonit.start();
        
        // seeks the preview player while the mouse hovers over the progress bar
        progressMoveMonit = new Thread(){
        	@Override
            public void run(){
                while(true){
                	// The null check comes first with &&, so isVideoFile never gets a null media.
                	// A preview seek also needs hovering, a new target, the main player playing
                	// past 2 s, a visible preview window, and the same move-or-100-ms throttle as
                	// drags, measured on SimpleMplayer offsets.
                	if(Player.config.lastPLayMedia!=null&&progressMove&Tools.isVideoFile(Player.config.lastPLayMedia)&&((lastPiM!=piM)&(Math.abs(SimpleMplayer.playOffset-SimpleMplayer.lastOffset)>1)|(System.currentTimeMillis()-lastSeekTimeM>100))&&lastSeekToM!=dsDragM&&MplayerControl.isPlay & MplayerControl.playTime>2&MiniPlayer.scm.isVisible()){
                		SimpleMplayer.seekto(dsDragM);
                		SimpleMplayer.lastOffset=SimpleMplayer.playOffset;lastSeekTimeM=System.currentTimeMillis();
                		lastSeekToM=dsDragM;
                		lastPiM=piM;
                	}
                    try {
						// The hover monitor polls every 50 ms, which is slower than the drag
						// monitor.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            }}
        };progressMoveMonit.start();
        
        
        Thread labelPaintThread = new Thread(){
        	@Override
        	public void run(){
        		while(true){
        			// Refreshes the time label every 10 ms, except while hovering, because
        			// hovering writes its own text. During a lock it shows the lock target instead
        			// of the offset.
        			// on the event thread, like the mouse handlers that write the same label
        			SwingUtilities.invokeLater(new Runnable() {
        				public void run() {
        					if(progressBar!=null&!progressMove){
        						int dsDrag2 = MplayerControl.playOffset;
        						if (MplayerControl.lockPaint)dsDrag2=(int) MplayerControl.lockPosition;
        				
        						// Offset 0 leaves the label text and position unchanged.
        						if (dsDrag2 != 0) {
        							int d0 = dsDrag2 / 3600;
        							int d1 = Math.abs(d0 * 60 - dsDrag2 / 60);
        							int d2 = (dsDrag2 % 60);
        
        							StringBuffer str2 = new StringBuffer();
        							if (d0 < 10){str2.append(0);}
        							str2.append(d0);
        							str2.append(":");
        							if (d1 < 10){str2.append(0);}
        							str2.append(d1);
        							str2.append(":");
        							if (d2 < 10){str2.append(0);}
        							str2.append(d2);
        					
        							time_label.setText(str2.toString());
        							// x2 is the pixel of the bar's current value. Example: value
        							// 4500 on a 600 px bar gives 300, and the label flips to the
        							// left of it near the right end.
        							int x2=(int) ((double)progressBar.getValue()/(double) progressBar.getMaximum()*progressBar.getSize().width);
        							int x=0;
        							FontMetrics metrics = time_label.getFontMetrics(time_label.getFont());
        							int textH = metrics.getHeight();
        							int textW = metrics.stringWidth(time_label.getText());
        							if (x2+textW>progressBar.getWidth()) {
        								x=x2-textW;
        							}else{
        								x=x2;
        							}
        					
        							time_label.setBounds(x, -2, textW,
        									textH);
        						}
        					}
        				}
        			});
    			
        			try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		}
        	}
        };
        
        labelPaintThread.start();
        
	}
	
	// holds the painted position at the seek target when it is far from the current offset
	public static void lockProgress(int lockPosition2) {
		// Only a target more than 30 s from the current offset locks, and a nearer one leaves
		// lockPaint as it was. Example: at offset 100, target 140 locks but target 120 does not.
		if (Math.abs(MplayerControl.playOffset-lockPosition2)>30) {
			MplayerControl.lockPaint=true;MplayerControl.lockPosition=lockPosition2;
		}
	}
	
}
