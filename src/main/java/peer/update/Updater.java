/*
 * Self-updater entry point that binds a fixed UDP port to avoid running twice, builds the window
 * and fetches a properties file naming the server version, update site and installer URL. If the
 * server version is newer and the 12-hour snooze has passed or -now was given, it asks the user.
 * Accepting shows a progress window, downloads the installer into the temp folder and starts a
 * DownloadMonitorThread. downloadFail and downloadComplete share the complete flag, so only the
 * first report shows a dialog, and that dialog ends the process.
 */
package peer.update;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.URL;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import peer.Config;
import peer.player.MyLAF;

/**
 * 自动更新程序
 */
public class Updater {

	static String tempDir = "C:/WINDOWS/Temp/temp10/";;
	static String inslallFileName = "installerTemp.exe";
	static String updateUrl = System.getProperty("peer.update.Updater.updateUrl", "http://update-server.example/svn/file/config/update.txt");
	static String installFile = "";
	static JFrame frame;

	static String appName = "千影";
	static float serverVersion = 0;
	static String updateSite;
	/**
	 * Set by updateNow; the monitor thread does nothing until it is non-null.
	 */
	static HttpMultiThreadDownloader htd;
	static JLabel lb;
	/**
	 * Percent done, 0 to 100, written by the monitor thread and read on the Swing thread.
	 */
	static int p = 0;

	static boolean updateNow = false;
	static int daePort = 45235;
	
	public static void main(String[] args) {
		
		//绑定的原因是避免重复启动
		DatagramSocket ds = null;
		try{
		// Any bind failure, including a running copy holding the port, exits with status 0; the
		// socket then stays bound until the process ends.
		ds = new DatagramSocket(daePort);
		}catch(SocketException e){
			System.exit(0);
		}
		
		for (String s : args) {
			if (s.equals("-now")) {
				updateNow = true;
			}
		}

		// init and checkUpdate build Swing components, so they run on the event thread; an init
		// failure is only logged, and checkUpdate still runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					init();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				checkUpdate();

			}
		});

	}

	static void init() throws IOException {
		try {
			UIManager.setLookAndFeel(new MyLAF());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);

		frame = new JFrame(appName + "更新程序");
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setSize(500, 140);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		// 程序窗口居中
		int w = frame.getSize().width;
		int h = frame.getSize().height;
		// A 1920x1080 screen places the 500x140 window at (710, 470).
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;
		frame.setLocation(x, y);
		frame.toFront();
		
		
	}

	/**
	 * 检查是否有最新版本，比较服务器和本机的版本号
	 */
	public static boolean checkUpdate() {

		boolean b = false;
		try {
			URL url = new URL(updateUrl);
			InputStream in = url.openStream();
			Properties p = new Properties();
			p.load(in);
			String vs = p.getProperty("version");
			// A missing or non-numeric version throws, which is caught below, so b stays false and
			// no dialog appears.
			serverVersion = Float.valueOf(vs);
			updateSite = p.getProperty("updateSite");
			installFile = p.getProperty("installFile");

			// b reports only that a newer version exists, whether or not the prompt is shown.
			if (serverVersion > Config.version) {
				b = true;
				System.out.println("version " + serverVersion);
				System.out.println("updateSite " + updateSite);
				
				boolean update = false;
  			if(System.currentTimeMillis()>Config.getNextUpdateTime()){//12小时后再自动更新
  				update = true;
  			}
  			if(updateNow)update = true;
  			
  			if(update) showAskDialog();
  			
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;

	}

	/**
	 * 弹出对话框询问是否更新
	 */
	static void showAskDialog() {
		JFrame f = new JFrame(appName + "更新程序");
		f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		 f.setResizable(false);
		 // The 1x1 always-on-top frame gives the option dialog a parent at the screen centre.
		 f.setSize(1,1);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		// 程序窗口居中
		int w = f.getSize().width;
		int h = f.getSize().height;
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;
		f.setLocation(x, y);
		f.setAlwaysOnTop(true);
		f.setVisible(true);


		Object[] options = { "确定", "取消", "暂不提示更新" };
		int r = JOptionPane.showOptionDialog(
				f,
				"发现" + appName + "新版本" + serverVersion + "，是否立即更新？", "提醒",
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
				options, options[0]);

		
		// r indexes options: 0 starts the download and 2 snoozes.
		if(r==0){
			f.setVisible(false);
			updateNow();
		}else if(r==2){
			// Snooze for 43,200,000 ms (12 hours); only -now overrides it before then.
			Config.setNextUpdateTime(System.currentTimeMillis()+1000*60*60*12);
			System.exit(0);
		}else{// 取消，或关闭了对话框
			System.exit(0);
		}
		
	}

	/**
	 * 开始下载更新
	 */
	public static void updateNow() {

		JPanel panel = new JPanel();
		// Reuses the frame that init built, so init must have run first.
		frame.setContentPane(panel);
		panel.setLayout(new MigLayout());

		JPanel p1 = new JPanel();
		p1.setBorder(BorderFactory.createTitledBorder("下载进度"));
		p1.setLayout(new MigLayout());
		JProgressBar pb = new JProgressBar();
		pb.setMaximum(100);
		p1.add(pb, "width :900: ,height :200:");
		panel.add(p1, "width :900: ,height :20:,wrap");

		JPanel p3 = new JPanel();
		p3.setLayout(new MigLayout("align right"));
		panel.add(p3, "width :900: ,height :3000:");
		lb = new JLabel();
		lb.setHorizontalAlignment(SwingConstants.CENTER);
		lb.setText("完成82%,速度 564KB/S,剩余时间23分2秒");
		p3.add(lb, "width :999:");
		JButton b1 = new JButton("取消");
		b1.setFocusPainted(false);
		b1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				//取消下载
				int r = JOptionPane.showConfirmDialog(frame,
						"更新未完成,确定退出吗", "提醒",
						JOptionPane.YES_NO_OPTION);
				if (r == JOptionPane.YES_OPTION) {
					System.exit(0);
				}

			}
		});
		p3.add(b1);

		frame.setVisible(true);

		// installFile is the URL from the properties file, and the download always lands at the
		// same path that downloadComplete later launches.
		htd = new HttpMultiThreadDownloader(installFile, tempDir
				+ inslallFileName);
		htd.start();

		Thread monThread = new DownloadMonitorThread(pb);
		monThread.start();

	}
	
	/**
	 * 下载失败退出（各下载线程都会报告，只提示一次）
	 */
	static synchronized void downloadFail(){
		// Success and failure both set complete, so whichever report comes first wins and later
		// reports from other threads are ignored.
		if(complete)return;
		complete = true;
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				JOptionPane.showConfirmDialog(frame,
						"下载失败，取消更新", "警告",
						JOptionPane.DEFAULT_OPTION);
				System.exit(0);
			}
		});
	}
	
	static boolean complete = false;

	/**
	 * 下载完成，提示安装（下载监视线程和最后完成的下载线程都会报告，只提示一次）
	 */
	static synchronized void downloadComplete(){
		if(complete)return;
		complete = true;
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				int r = JOptionPane.showConfirmDialog(frame,
						"下载成功,立即安装吗", "提醒",
						JOptionPane.YES_NO_OPTION);
				if (r == 0) {
					String exePath = tempDir+inslallFileName;
					try {
						// Hands the installer to the Windows shell without waiting; the process
						// exits right after.
						Runtime.getRuntime().exec("rundll32  SHELL32.DLL,ShellExec_RunDLL  "+exePath);
						System.out.println("Run");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				System.exit(0);
			}
		});
		
	}
	
	/**
	 * 清空临时目录
	 */
	static void cleanTemp(){
		// mkdirs runs first so the folder exists; only direct entries are deleted, and non-empty
		// subfolders remain.
		File d = new File(tempDir);
		d.mkdirs();
		File[] fs =  d.listFiles();
		for(int i =0;i<fs.length;i++){
			fs[i].delete();
		}
		
		
	}

}
