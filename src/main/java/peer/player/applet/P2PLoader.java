/*
 * Applet that links Player directly instead of loading it through a class loader. init gives the
 * content pane a black background and MigLayout, then constructs Player with the applet itself.
 * destroy calls the static Player.exit. reSize sets the size and revalidates the layout.
 */
package peer.player.applet;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JApplet;

import net.miginfocom.swing.MigLayout;

import peer.player.Player;

public class P2PLoader extends JApplet{
	private static final long serialVersionUID = -6354452343377081266L;

	public void init()   {
		
		Container cn = getContentPane();
		cn.setBackground(Color.BLACK);
		
		cn.setLayout(new MigLayout());
		
		JarLoader jl = new JarLoader();
		String paths = "";
		jl.addPath(paths);
		jl.addPath("ttest.jar");
		new Player(this);
	}
	
	public void reSize(int width,int height){
		super.setSize(width, height);
		validate();
		System.out.println("resize "+width+" "+height);
	}
	
	public void paint(){
		
	}
	
	public void start(){
		
	}
	
	public void stop(){
		
	}
	
	public void destroy(){
		
		Player.exit();
	}
	
	
	
	
	
	void exsistPackage(){
		
	}
	
	void downloadPackage(){
		
	}
	
	void extraPacge(){
		
	}
	
	void isUiRunning(){
		
	}
	
	void startUi(){
		
	}
	
	void iniPlayerApplet(){
		
	}
	
}
