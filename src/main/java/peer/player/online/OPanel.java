/*
 * Paints the background of a component tied to an OnlineFrame. Outside full screen, it fills a
 * rounded rectangle with a vertical gradient. getPaint chooses that gradient from the theme type
 * and transparency flag in Player.config. The rectangle then gets a dark outer edge and a light
 * inner edge. In full screen it fills plain black. Because repaint is overridden, explicit redraws
 * go through repaintNow.
 */
package peer.player.online;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import peer.player.Config;
import peer.player.MainFrame;
import peer.player.Player;

class OPanel extends JComponent{	
	private static final long serialVersionUID = 3208799263711857712L;
	// Ordinary repaint requests are ignored; repaintNow forces one
	@Override
	public void repaint() {
		
	}
	public void repaintNow(){
		super.repaint();
	}
	long lastt=-1;	
	OnlineFrame f;
	OPanel(OnlineFrame f){
		this.f=f;
	}
	@Override
	protected void paintComponent(Graphics g) {
		
		// With the no-border theme and no full screen, nothing is drawn. The & evaluates both
		// operands but gives the same result as &&.
		if(Player.config.themeType==Config.theme_noborder&!MainFrame.isFull)return;
		if(!MainFrame.isFull){
			// lastt holds the time of the last windowed paint; full-screen paints leave it
			// unchanged.
			lastt=System.currentTimeMillis();
			
		Graphics2D g2=(Graphics2D)g;
		// The original paint is restored and antialiasing switched off afterwards, so later
		// drawing on the same Graphics does not inherit the gradient.
		Paint oldPaint=g2.getPaint();	
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);				
		int alpha=100;
		int arc=12;
		g2.setPaint(getPaint());
		g2.fillRoundRect(0, 0, this.getWidth(), this.getHeight(),arc,arc);		
		g2.setColor(new Color(50,50,50,90));
		// The outer edge uses width-1 and height-1 so the stroke stays inside the bounds. The
		// highlight is inset one pixel on each side, hence the -3.
		g2.drawRoundRect(0, 0, this.getWidth()-1, this.getHeight()-1 ,arc,arc);
		g2.setColor(new Color(255,255,255,60));
		g2.drawRoundRect(1, 1, this.getWidth()-3, this.getHeight()-3 ,arc,arc);
		g2.setPaint(oldPaint);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				
		}else{			
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		
	}
	
	Paint getPaint(){
		float h2=.9f;
		
		// The third gradient stop sits 30 px above the bottom: a height of 300 gives 0.9. It must
		// lie above the second stop (at most .3), so a height of about 43 or less, including 0,
		// falls back to 0.9.
		h2=1-30f/getHeight();
		if(h2<=.3f)h2=.9f;
		Paint p=null;
		Config cf=Player.config;
		int alpha=255;
		// Transparency lowers alpha from 255 to 100 for every theme except theme_touming, whose
		// colours carry fixed alphas.
		if(Player.config.themeTransparent)alpha=100;
		else alpha=255;		
		// Each theme gives four stops, and only the third depends on height through h2. A
		// themeType matching none of these branches leaves p null.
		if(cf.themeType==cf.theme_touming){						
			p=new LinearGradientPaint(0, 0, 0, this.getHeight(),new float[]{0,.3f,h2,1f},new Color[]{new Color(255,255,255,90),new Color(255,255,255,43),new Color(255,255,255,43),new Color(70,70,70,50)});
		}else if(cf.themeType==cf.theme_yinhui){			
			p=new LinearGradientPaint(0, 0, 0, this.getHeight(),new float[]{0,.1f,h2,1f},new Color[]{new Color(220,220,220,alpha),new Color(255,255,255,alpha),new Color(240,240,240,alpha),new Color(180,180,180,alpha)});
		}else if(cf.themeType==cf.theme_danlv){			
			p=new LinearGradientPaint(0, 0, 0, this.getHeight(),new float[]{0,.1f,h2,1f},new Color[]{new Color(204,220,204,alpha),new Color(255,255,255,alpha),new Color(220,255,220,alpha),new Color(175,255,175,alpha)});
		}else if(cf.themeType==cf.theme_fenhonh){
			Color[] c=new Color[]{new Color(255,204,204,alpha),new Color(255,224,224,alpha),new Color(255,220,220,alpha),new Color(255,204,204,alpha)};
			p=new LinearGradientPaint(0, 0, 0, this.getHeight(),new float[]{0,.1f,h2,1f},c);
		}else if(cf.themeType==cf.theme_qianhuang){			
			p=new LinearGradientPaint(0, 0, 0, this.getHeight(),new float[]{0,.1f,h2,1f},new Color[]{new Color(255,250,173,alpha),new Color(255,255,200,alpha),new Color(255,255,180,alpha),new Color(255,250,140,alpha)});
		}else if(cf.themeType==cf.theme_zise){
			p=new LinearGradientPaint(0, 0, 0, this.getHeight(),new float[]{0,.15f,h2,1f},new Color[]{new Color(230,200,230,alpha),new Color(255,255,255,alpha),new Color(255,220,255,alpha),new Color(200,180,200,alpha)});
		}else if(cf.themeType==cf.theme_hailan){
			p=new LinearGradientPaint(0, 0, 0, this.getHeight(),new float[]{0,.1f,h2,1f},new Color[]{new Color(173,210,255,alpha),new Color(225,255,255,alpha),new Color(225,255,255,alpha),new Color(153,190,255,alpha)});
		}
		
		
		
		return p;
	}
	
	
	/**
	 * Lighter and darker return new arrays of Color.brighter or Color.darker results and leave the
	 * input array as it is.
	 */
	Color[] Lighter(Color[] c){
		Color[] cn2=new Color[c.length];
		for(int i=0;i<c.length;i++){
			Color cn=c[i].brighter();
			cn2[i]=cn;
		}
		return cn2;
	}
	
	Color[] darker(Color[] c){
		Color[] cn2=new Color[c.length];
		for(int i=0;i<c.length;i++){
			Color cn=c[i].darker();
			cn2[i]=cn;
		}
		return cn2;
	}
	@Override
	protected void paintBorder(Graphics g) {
		super.paintBorder(g);
	}
	
}
