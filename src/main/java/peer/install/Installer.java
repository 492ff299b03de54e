/*
 * A Swing installer that copies the program's files into a chosen directory and sets it up. The
 * constructor binds a UDP socket on installPort; if that fails, it exits, so a second installer
 * cannot run while one holds the port. The same socket later sends "close" messages. The source
 * directory is taken from the working directory, and the window is then built on the event thread.
 * The "下一步" button, once the licence box is checked, calls startInstall. startInstall waits until
 * the player and UI ports are free, then copies files, creates desktop shortcuts, launches the
 * installed executable and exits.
 */
package peer.install;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;

import peer.Config;
import peer.player.MyLAF;
import peer.player.Player;
import peer.player.tools.Tools;

public class Installer {
	JFrame frame;

	String dataDir = "E:\\mqlayer安装\\";
	/**
	 * Can be overridden with the system property of the same name. The text field starts from this
	 * value.
	 */
	String installDir=System.getProperty("peer.install.Installer.installDir", "C:\\Program Files\\hd2p");
	
	JLabel label;
	String appName="千影";
	String exeName="mqlayer.exe";
	int installPort=16397;
	DatagramSocket is;
	
	JTextField tf;
	
	boolean ActionListener=true;
	boolean autoAss=true;
	public static void main(String[] args) {
		new Installer();
	}

	Installer(){
		// Also used by startInstall to send the "close" datagrams.
		try {
			is = new DatagramSocket(installPort);
		} catch (SocketException e2) {
			e2.printStackTrace();
			System.exit(0);
			
		}
		
		
		// Resolving a relative file name and stripping that name leaves the working directory with
		// a trailing separator. For example, a working directory of D:\setup gives "D:\setup\aaa",
		// which becomes "D:\setup\".
		String fn="aaa";
		
		File d = new File(fn);
		String path = d.getAbsolutePath().replace(fn, "");
		
		path.lastIndexOf("\\");
		// When the path contains "workspace", the hard-coded dataDir is kept.
		if(!path.contains("workspace")){
			dataDir=path;
		}
		 
		
		
		
		System.out.println("MMM "+installDir);
		
		
		
		
		try {
			UIManager.setLookAndFeel(new MyLAF());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// These decoration defaults must be set before the frame is created in the Runnable below.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				frame = new JFrame(appName+Config.version+"安装程序");
				// The window's close button does nothing; only the "取消" button exits.
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				frame.setSize(400, 450);

				label = new JLabel();

				JPanel panel = new JPanel();

				frame.setContentPane(panel);

				panel.setLayout(new MigLayout("align right"));

//安装路径
				JPanel pi = new JPanel();
				pi.setLayout(new MigLayout(""));
				panel.add(pi, "width :900:,height :20:,wrap");
				JLabel lb=new JLabel("安装路径:");	
				pi.add(lb, "width ::,height :20:,growx");
				
				tf= new JTextField(installDir);
				pi.add(tf, "width 100:900:900,height :20:,growx");
				
				JButton b=new JButton("浏览");
				b.setFocusPainted(false);
				pi.add(b, "width ::50,height :20: ");
				
				b.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent arg0) {
				        // The chosen directory only fills the text field. installDir is read from
				        // the field when startInstall runs.
				        JFileChooser fileChooser = new JFileChooser("C:\\Program Files");
				       
				        fileChooser.setDialogTitle("选择安装目录...");
				        
				        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				        int status = fileChooser.showOpenDialog(null);
				        if (status == JFileChooser.APPROVE_OPTION) {
				            File dir=fileChooser.getSelectedFile();
				            tf.setText(dir.getAbsolutePath());
				            System.out.println("PPP "+dir.getAbsolutePath());
				        }			         
				     	} 
				});
				
		//自动关联
				final JCheckBox cb1=new JCheckBox("自动关联格式",true);
				cb1.setFocusPainted(false);
				cb1.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent arg0) {
						// autoAss decides whether " -ass" is added to the launch command at the
						// end of startInstall.
						autoAss=cb1.isSelected();
					}
				});
				pi.add(cb1, "width ::,height :20: , wrap");
				
		//软件介绍	
				final JTextArea pb1 = new JTextArea(
						"    "+appName+"是国内唯一P2P无缓冲万能播放器,支持所有主流格式的本地播放和网络播放,支持通过网络分享资源。\n"+
						"    相对其他的播放器,更具有大量的创新和人性化设计,使用快捷方便,给用户带来最佳观看体验!");
				pb1.setLineWrap(true);
				pb1.setEditable(false);
				pb1.setBorder(BorderFactory.createTitledBorder("软件介绍"));

				panel.add(pb1, "width 100:900:,height 100:200:300,wrap");

				final JTextArea pb2 = new JTextArea(
						"    用户许可协议： \n"+
						"    版权声明：本软件著作权归原作者所有，用户可以免费用于播放音乐、视频和分享资源，如需要修改、引用本软件必须注明原作者。\n"+
						"    免责声明 ： 用户自行承担软件使用的风险，和对使用软件的行为负责，作者对使用软件造成的任何危害和损失不承担任何责任。\n"+
						"    千影网站 http://www.app-home.example\n"+
						"    联系邮箱 contact@app-home.example,欢迎交流合作！ ");
				pb2.setLineWrap(true);
				pb2.setEditable(false);
				pb2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
				JScrollPane p5 = new JScrollPane(pb2);

				panel.add(p5, "width 100:900:,height 0:500:500,wrap");

			

	//按钮面板
				JPanel p4=new JPanel();
				p4.setLayout(new MigLayout("align center"));
				panel.add(p4, "width :500:,wrap");
				
				final JCheckBox cb=new JCheckBox("接受协议",true);
				p4.add(cb, "width ::"); 
				
				JButton b5=new JButton("千影论坛");
				
				b5.setBorderPainted(false);
				b5.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						Config.openUrl("http://app-home.example");
					}
				});
				b5.setFocusPainted(false);
				p4.add(b5, "width ::70,height :20: , wrap");
				
				JPanel p3=new JPanel();
				p3.setLayout(new MigLayout("align center"));
				panel.add(p3, "width :500:,wrap");


				
				JButton b1=new JButton("下一步");
				b1.setFocusPainted(false);
				b1.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent arg0) {		
						// The licence checkbox starts checked. Unchecking it blocks the install
						// with a reminder dialog.
						if(cb.isSelected()){
							startInstall();
						}else{
							JOptionPane.showConfirmDialog(frame, "你尚未选择接受协议!", "提醒", JOptionPane.DEFAULT_OPTION);
						}
					}					
				});
				p3.add(b1);
				
				
				JButton b3=new JButton("取消");
				b3.setFocusPainted(false);
				b3.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent arg0) {
						System.exit(0);			
					}					
				});
				p3.add(b3);

				// This centres the frame. For example, a 1920x1080 screen and a 400x450 frame give
				// x=760 and y=315.
				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				int w = frame.getSize().width;
				int h = frame.getSize().height;
				int x = (dim.width - w) / 2;
				int y = (dim.height - h) / 2;
				frame.setLocation(x, y);

				frame.setVisible(true);
				frame.toFront();
				showLicense();
			} // end run
		});
	}	
	
	void showLicense(){
		
	}
	
	void startInstall(){
		installDir=tf.getText();
		int rs = javax.swing.JOptionPane.showConfirmDialog(frame, "即将安装" + appName+Config.version
				+ "，点确定后开始", "提醒", javax.swing.JOptionPane.YES_NO_OPTION);
		// YES_OPTION and OK_OPTION share the same value in Swing, so only "yes" continues; "no" or
		// closing the dialog exits.
		if(rs!=JOptionPane.OK_OPTION)System.exit(0);
		
	
		// Binding both ports succeeds only when neither the player nor the UI holds them. The
		// finally block releases them again before the loop breaks, so the program launched later
		// can bind them. On failure, the user is asked, "close" is sent to both ports on the local
		// host, and the loop retries after one second. This runs on the event thread, so the
		// window does not respond during the wait.
		while(true){
			DatagramSocket ps = null;
			DatagramSocket us = null;
			try {
				ps = new DatagramSocket(Player.daePort);
				us = new DatagramSocket(Config.uiPort);
			} catch (SocketException e1) {
				int r8 = javax.swing.JOptionPane.showConfirmDialog(frame, "发现播放器/ui正在运行，将自动关闭，点确定后重试" , "警告！", javax.swing.JOptionPane.YES_NO_OPTION);
				if(r8!=JOptionPane.OK_OPTION){
					System.exit(0);
				}
				
				byte[] data="close".getBytes();   
		        DatagramPacket dp=new DatagramPacket(data,data.length);   
		        InetAddress ip=null;
		        
				try {
					ip=InetAddress.getLocalHost();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				
				if (rs == JOptionPane.OK_OPTION) {
					
					dp.setAddress(ip);
					dp.setPort(Player.daePort);
					try {
						is.send(dp);
					} catch (IOException e) {
						e.printStackTrace();
					}

					dp.setAddress(ip);
					dp.setPort(Config.uiPort);
					try {
						is.send(dp);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			

				
				// The finally block still runs here, closing whichever socket did bind.
				continue;				
			}finally{
				if(ps!=null)ps.close();
				if(us!=null)us.close();
			}
			
			break;
		}
		

		File dir=new File(dataDir);
		File dstDir=new File(installDir);
		try {
			// Any IOException from the recursive copy, such as a missing parent for the target
			// directory, ends up in the catch below.
			copyDirectory(dir, dstDir);
		} catch (IOException e) {
			e.printStackTrace();
			// No shortcuts or launch: the user is told and may choose another path.
			JOptionPane.showConfirmDialog(frame, "安装失败：" + e.getMessage(), "警告！", JOptionPane.DEFAULT_OPTION);
			return;
		}
		
		// The shortcuts are created only after a successful copy, because the copy failure path
		// returns above.
		crentLine();
		crentLine2();
		
		Tools.changeUserAgent("hd2p");
		
		int r2 = javax.swing.JOptionPane.showConfirmDialog(frame, appName+Config.version+ "已成功安装！", "提醒", JOptionPane.DEFAULT_OPTION);
		if (r2 == JOptionPane.OK_OPTION) {
			String exePath=installDir+"\\"+exeName;
			
			// rundll32 with ShellExec_RunDLL opens the executable through the Windows shell. The
			// command string is passed to exec as one string.
			String command="rundll32  SHELL32.DLL,ShellExec_RunDLL  "+exePath;
			if(autoAss)command+=" -ass";
			try {
				Runtime.getRuntime().exec(command);  
			} catch (IOException e) {
				e.printStackTrace();				
			}

		}
		
		Config.openUrl("http://app-home.example");
		
		// The installer always exits here, whether the launch succeeded or not.
		System.exit(0);
	}
	
	void setMessage(String m) {
		label.setText(m);
	}

	
	/**
	 * Creates two desktop shortcuts by running XXMKLINK.exe with the quoted link path first and
	 * the quoted target second. One shortcut points to ui.exe and the other to the main
	 * executable. Launch errors are only printed.
	 */
	void crentLine(){
		FileSystemView fsv = FileSystemView.getFileSystemView();

		String path3 = "\"" + installDir+"\\"+"ui.exe" + "\"";
		String path4 = "\"" + fsv.getHomeDirectory().getAbsolutePath()+ File.separator + "HD2P共享" + ".lnk"
				+ "\"";
		String command2 = "XXMKLINK.exe " + path4 + " " + path3;
		System.out.println(command2);
		try {
			Runtime.getRuntime().exec(command2);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		String path1 = "\"" + installDir+"\\"+exeName + "\"";
		String path2 = "\"" + fsv.getHomeDirectory().getAbsolutePath()
				+ File.separator + appName + ".lnk" + "\"";
		String command = "XXMKLINK.exe " + path2 + " " + path1;
		System.out.println(command);
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
	}
	
	/**
	 * Uses the same XXMKLINK.exe call, but the target is a web address instead of an installed
	 * file.
	 */
	void crentLine2(){
		FileSystemView fsv = FileSystemView.getFileSystemView();

		String path1 = "\"" + installDir+"\\"+exeName + "\"";
		String path2 = "\"" + fsv.getHomeDirectory().getAbsolutePath()
				+ File.separator + "千影论坛" + ".lnk" + "\"";
		String command = "XXMKLINK.exe " + path2 + " " + "http://www.app-home.example";
		System.out.println(command);
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Adds every file under f, at any depth, to the given list and returns that same list.
	 * Directories are walked but not added. An exception, such as listFiles returning null for an
	 * unreadable directory, ends the walk and returns what was collected so far.
	 */
	public ArrayList<File> getFileList(File f, ArrayList<File> fileList) {
		try {
			File[] fs = f.listFiles();
			for (int i = 0; i < fs.length; i++) {
				if (fs[i].isFile()) {
					fileList.add(fs[i]);
				} else {
					getFileList(fs[i], fileList);
				}
			}
		} catch (Exception e) {
			return fileList;
		}

		return fileList;
	}

    /**
     * Recursively copies srcPath to dstPath. mkdir creates only one level, so the parent of the
     * top target must already exist; otherwise the FileOutputStream call throws.
     */
    public void copyDirectory(File srcPath, File dstPath) throws IOException{
       if (srcPath.isDirectory()){


		   // Any directory whose name ends in "temp", such as "temp" or "mytemp", is skipped
		   // together with everything inside it.
		   if(srcPath.getName().endsWith("temp"))return;
    	   
           if (!dstPath.exists()){
               dstPath.mkdir();
           }

           String files[] = srcPath.list();
           for(int i = 0; i < files.length; i++){
               copyDirectory(new File(srcPath, files[i]), new File(dstPath, files[i]));
           }

       }else{
           if (srcPath.exists()){               

               // The non-short-circuit | evaluates all four tests. A file whose name ends with any
               // of these strings is not copied.
               if( srcPath.getName().endsWith("installer.exe") |
            		 srcPath.getName().endsWith("config.ob")|
            		 srcPath.getName().endsWith("server.exe")|
            		 srcPath.getName().endsWith("error.log")    		   
            		 ){
            	   return;
               }
               

        	   
              InputStream in = new FileInputStream(srcPath);
              // Existing files at the destination are overwritten.
              OutputStream out = new FileOutputStream(dstPath);

              byte[] buf = new byte[1024];
              int len;
              while ((len = in.read(buf)) > 0){
                  out.write(buf, 0, len);
              }
              in.close();
              out.close();
          }else{
              // A missing source ends the whole installer rather than throwing to the caller.
              System.out.println("File or directory does not exist.");
              System.exit(0);
          }
       }
    }
}
