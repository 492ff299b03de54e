/*
 * Bootstraps a player inside an applet. init reads page parameters, shows a status label and
 * starts a worker thread that compares the version in a downloaded update file with the one in the
 * install folder. When the server's version is higher, the worker keeps asking a running client to
 * exit until UDP port 41251 can be bound, then downloads the package and unpacks it into the
 * install folder through a staging folder. After that it copies two native libraries, loads the
 * installed jars and builds the player reflectively. playerClass and player are set by loadPlayer
 * and read by loadComplete and destroy.
 */
package peer.player.applet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipFile;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AppletPlayer extends JApplet {
	
	Class playerClass;
	Object player;
	JarFileLoader loader;
	
	/**
	 * Each default here can be replaced by a system property of the same dotted name; the default
	 * installPath ends with a separator because the fields below and getLocalVersion append file
	 * names directly.
	 */
	String packageUrl = System.getProperty("peer.player.applet.AppletPlayer.packageUrl", "http://203.0.113.27/lightvodtest/vodinstall.zip");

	String updateUrl = System.getProperty("peer.player.applet.AppletPlayer.updateUrl", "http://203.0.113.27/lightvodtest/update.txt");

	String installPath = System.getProperty("peer.player.applet.AppletPlayer.installPath", "C:\\Program Files\\lightvod\\");

	/**
	 * Computed once at construction from installPath, so a later change to installPath does not
	 * reach uiPath or the two DLL paths.
	 */
	String uiPath = installPath + "ui.exe";
	
	String jdicPath = installPath+"jdic.dll";
	String jintPath = installPath+"JIntellitype.dll";
	
	
	private static final long serialVersionUID = 1392352773082450739L;
	/**
	 * Set in init and used by loadPlayer to reach the content pane from the worker thread.
	 */
	public static JApplet ap ;
	JLabel label ;
	
	
	/**
	 * Empty means loadComplete plays nothing, even with autoPlay on.
	 */
	public static String mediaPath = "";
	boolean autoPlay = true;
	
	 
	String baseURl = "";
	public void init() {
		ap = this;
		String installPackage = super.getParameter("installPackage");
		String mediaParam = super.getParameter("mediaPath");
		String autoPlayParam = super.getParameter("autoPlay");
		
		// getPath starts with a slash, so dropping it turns "/C:/site/" into the Windows path
		// "C:/site/".
		baseURl = super.getCodeBase().getPath().substring(1);
		super.getCodeBase();
		
		
		if (installPackage != null) {
			packageUrl = installPackage;
		}
		if (mediaParam != null) {
			// a link (http://, https://, hd2p://) plays as given; a path is taken beside the page
			if (!mediaParam.contains("://")) {
				if (super.getCodeBase().getProtocol().equals("file")) {
					// For a file code base, "a b.mp4" beside "/C:/my%20site/" becomes "C:/my
					// site/a b.mp4", since the path keeps %20 escapes.
					mediaParam = baseURl + mediaParam;
					mediaParam = mediaParam.replaceAll("%20", " ");
				} else {
					// Otherwise the media path is resolved against the full code base URL.
					mediaParam = super.getCodeBase() + mediaParam;
				}
			}
			mediaPath = mediaParam;
		}
		// Only the exact strings "true" and "false" change the setting; any other value keeps the
		// default true.
		if(autoPlayParam!=null){
			if(autoPlayParam.equals("true")) 	
				autoPlay = true;
			if(autoPlayParam.equals("false"))
				autoPlay = false;
		}
		
				
		JPanel np = new JPanel();
		new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		np.setLayout(new FlowLayout(FlowLayout.CENTER));
		label = new JLabel("正在加载播放器...");
		label.setForeground(Color.RED);
		np.add(label);
		ap.setContentPane(np);

		// Update, library copy and loading run off the init thread, so the label can show progress
		// meanwhile.
		new Thread() {
			public void run() {

				int serverVersion = getServerVersion();
				int localVersion = getLocalVersion();
				
				
				
				// A failed download gives 0 and a missing local file gives -1, so with both, 0 >
				// -1 still triggers an update.
				if (serverVersion > localVersion) {
					// the port stays bound while the client runs; ask it to exit until the port is free
					while(true){
						DatagramSocket ds = null;
						try {
							// Binding succeeds only when no other process holds the port; the
							// socket is closed at once, so this is only a probe.
							ds = new DatagramSocket(41251);
							
						} catch (SocketException e) {
							label.setText("发现新版本，准备更新，正在退出客户端！");
							sendExit();
							continue;
						} finally {
							if (ds != null) {
								ds.close();

							}
						}
						label.setText("正在更新播放器...");
						try {
							// A failed update is printed and the loop still ends, so loading goes
							// on with whatever is installed.
							downloadPackage();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					
				}

				label.setText("正在加载播放器...");
				System.out.println("AAAAAAAAAAA");
				
				try {
					// An IOException from the first copy also skips the second; neither failure
					// stops loading.
					tryCopyJdicDll();
					tryCopyJIntDll();
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				try {
					
					// loadPlayer must come first because it sets playerClass and player, which
					// loadComplete reads.
					loadPlayer();
					loadComplete();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Polls the player's boolean field init every 10 ms through reflection; once it is true, plays
	 * mediaPath if autoPlay is on and the path is set, hands this applet over through setApplet
	 * and returns. It never returns while init stays false.
	 */
	public void loadComplete() throws Exception{
		boolean first = true;
		
		while(true){
				Field f = playerClass.getDeclaredField("init");
				boolean init = f.getBoolean(player);
				if(init){
					
					if(autoPlay){
						Method m2 = playerClass.getDeclaredMethod("playMedia", String.class);
						Method[] ms = playerClass.getDeclaredMethods();
						for(int i = 0;i<ms.length;i++){
						}
						System.out.println("aaaaasssssssss "+mediaPath);
						
						if(!mediaPath.equals("")){
							m2.invoke(player, mediaPath);
							System.out.println("KKKKKKKKKKsssssssssss "+mediaPath);
						}
					
					
					}
					if(first){
						try{
							Method m2 = playerClass.getDeclaredMethod("setApplet", JApplet.class);
							Method[] ms = playerClass.getDeclaredMethods();
							m2.invoke(player, this);
							first = false;
						}catch(Exception e){
							e.printStackTrace();
						}
					
					}
					
					
					return;
				}else{
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			
			}
			
	}
	
	
	/**
	 * Copies only when the system copy is absent and the installed copy exists; the
	 * non-short-circuit & still yields that same result.
	 */
	void tryCopyJdicDll() throws IOException{
		
		File file = new File(jdicPath);
		File file2 = new File("C:\\WINDOWS\\system32\\jdic.dll");
		if(!file2.exists()&file.exists()){
			System.out.println(file+"  "+file2);
			copyFile(file, file2);
		}
		
	}
	
	void tryCopyJIntDll() throws IOException{
		
		File file = new File(jintPath);
		File file2 = new File("C:\\WINDOWS\\system32\\JIntellitype.dll");
		if(!file2.exists()&file.exists()){
			System.out.println(file+"  "+file2);
			copyFile(file, file2);
		}
		
	}
	/**
	 * Overwrites any existing dest in 100 KB chunks; both streams are closed before an IOException
	 * is rethrown.
	 */
	void copyFile(File src,File dest) throws IOException{
		
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			dest.createNewFile();
			fos = new FileOutputStream(dest);
			fis = new FileInputStream(src);
			byte[] buffer = new byte[100*1024];
			int length = 0;
			while ((length = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
		} catch (IOException e) {

			throw e;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		
		
	}
	
	/**
	 * Removes old temp files, saves the update file under C:\temp with a random name and parses
	 * it. Any failure before parsing returns 0. nextInt can be negative, giving names such as
	 * "update-42.txt", which is why cleanTemp's pattern allows a minus sign. The saved file stays
	 * until the next cleanTemp.
	 */
	int getServerVersion() {
		int ver = 0;
		cleanTemp();
		URL url = null;
		try {
			
			url = new URL(updateUrl);

			InputStream in = url.openStream();

			String fn = "C:\\temp\\update"+(new Random().nextInt())+".txt";
			
			File file = new File(fn);

			FileOutputStream out;
			
			out = new FileOutputStream(file);
			
			byte[] bytes = new byte[1024];
			int c = -1;
			while ((c = in.read(bytes)) != -1) {
				out.write(bytes, 0, c);
			}
			in.close();
			out.close();

			
			ver = getVersionFromFile(file);

			return ver;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ver;
	}

	int getLocalVersion() {

		File f = new File(installPath + "update.txt");

		return getVersionFromFile(f);

	}

	/**
	 * Spaces are stripped, and each line starting with "version" takes the text after its first
	 * "=". "version = 12" becomes "version=12" and gives 12, and a later such line overrides an
	 * earlier one. A non-numeric value throws, which stops reading and keeps the last good value,
	 * or -1.
	 */
	int getVersionFromFile(File f) {
		int ver = -1;
		try {

			if (f.exists()) {
				FileReader fr = new FileReader(f);

				BufferedReader br = new BufferedReader(fr);
				String l = "";
				while ((l = br.readLine()) != null) {
					String l2 = l.replaceAll(" ", "");
					if (l2.startsWith("version")) {
						int index = l2.indexOf("=");
						String s2 = l2.substring(index + 1);
						ver = Integer.valueOf(s2);
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	void cleanTemp() {

		File d = new File("C:\\temp\\");
		d.mkdirs();
		File[] fs = d.listFiles();
		for (int i = 0; i < fs.length; i++) {
			// only the applet's own files (getServerVersion, downloadPackage): the folder is shared
			if (fs[i].getName().matches("update-?\\d+\\.txt|synfolder-?\\d+\\.zip"))
				fs[i].delete();
		}

	}

	/**
	 * Bytes downloaded so far; written by downloadPackage and read by its progress thread.
	 */
	int loadLength = 0;
	boolean stop = false;

	void downloadPackage() throws Exception {
		URL url = null;
		url = new URL(packageUrl);
		HttpURLConnection cn = (HttpURLConnection)url.openConnection();
		final int length = cn.getContentLength();

			new Thread() {
				public void run() {
					while (true) {
						// 512000 of 1024000 bytes shows 50%; the thread stops only when the ratio
						// reaches exactly 1.0.
						float p = ((float) loadLength) / ((float) length);
						int p1 = (int) (p * 100);
						label.setText("正在更新播放器..." + (p1) + "%");

						if(p==1.0f)break;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				}.start();
			InputStream in = url.openStream();

			String fn = "C:\\temp\\synfolder" + (new Random().nextInt()) + ".zip";

			File file = new File(fn);

			// Runs before the stream below creates the new file, so it removes only earlier
			// leftovers.
			cleanTemp();
			FileOutputStream out;
			
			out = new FileOutputStream(file);
			byte[] bytes = new byte[1024];
			int c = -1;
			while ((c = in.read(bytes)) != -1) {
				loadLength = loadLength + c;
				out.write(bytes, 0, c);
			}
			in.close();

			out.close();

			// a package that does not open as a zip (cut short, or no zip) leaves the installation as it is
			new ZipFile(fn).close();
			// so does one that fails while it unpacks: it is unpacked beside the installation, which is emptied only then
			File staged = new File(new File(installPath).getPath() + ".new");
			// Clears leftovers of an earlier run that stopped partway.
			FileTools.cleanDir(staged.getPath());
			try {
				FileTools.unZip(fn, staged.getPath());
				FileTools.cleanDir(installPath);
				File[] fs = staged.listFiles();
				// Moves each top-level entry into the emptied install folder.
				for (int i = 0; i < fs.length; i++) {
					Files.move(fs[i].toPath(), new File(installPath, fs[i].getName()).toPath());
				}
			} finally {
				// Runs on failure too, so no staging folder survives.
				FileTools.cleanDir(staged.getPath());
				staged.delete();
			}
			// Reached only on success; after an exception the zip stays until a later cleanTemp
			// removes it.
			file.delete();
	
	}

	/**
	 * Starts the loader with no URLs, adds each jar from installPath's lib folder, loads
	 * peer.player.Player, calls its Container constructor with the content pane and removes the
	 * status label. It needs ap, which init sets.
	 */
	void loadPlayer() throws Exception {

			System.out.println("BBBBBBBB");
			URL urls[] = new URL[] {};

			loader = new JarFileLoader(urls);

			String baseDir = installPath + "lib/";

			String playerJar = "player.jar";
			loader.addFile(baseDir + playerJar);
			
			String miglayoutJar = "miglayout-swing.jar";
			loader.addFile(baseDir + miglayoutJar);
			
			String substanceJar = "substance51.jar";
			loader.addFile(baseDir + substanceJar);
			
			String swingxJar = "swingx.jar";
			loader.addFile(baseDir + swingxJar);
			
			String grouplayoutJar = "grouplayout.jar";
			loader.addFile(baseDir + grouplayoutJar);
			
			String nimrodJar = "nimrodlf-1.0g.jar";
			loader.addFile(baseDir + nimrodJar);
			
			String antJar = "ant-2004-07-16.jar";
			loader.addFile(baseDir + antJar);
			
			String jintJar = "jintellitype-1.3.1.jar";
			loader.addFile(baseDir + jintJar);
			
			String commonsJar = "commons-logging.jar";
			loader.addFile(baseDir + commonsJar);
			
			String jdicJar = "jdic.jar";
			loader.addFile(baseDir + jdicJar);
			
			playerClass = loader
					.loadClass("peer.player.Player");
			Class[] paramTypes = new Class[] {Class.forName("java.awt.Container")};
			Constructor ctor = playerClass.getConstructor(paramTypes);
			player = ctor.newInstance(ap.getContentPane());
			
			ap.getContentPane().remove(label);
			
			ap.validate();
			
			

	}

	public void reSize(int width, int height) {
		super.setSize(width, height);
		validate();
		System.out.println("resize " + width + " " + height);
	}

	public void paint() {

	}

	/**
	 * start and stop only toggle the stop flag.
	 */
	public void start() {
		stop = false;
		
		

	}

	public void stop() {
		stop = true;

	}

	/**
	 * new Class[]{} is passed as the whole argument array, so exit is called with no arguments. If
	 * loading never happened, playerClass is null, and the resulting exception is printed.
	 */
	public void destroy() {
		try{
			Method m = playerClass.getDeclaredMethod("exit");
			m.invoke(player, new Class[]{});
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Connects to TCP port 5866 on the local host address, writes one serialized ExitMessage and
	 * keeps the connection open for three seconds before closing it.
	 */
	public static void sendExit(){
		Socket s = null;
		try {
			s = new Socket(InetAddress.getLocalHost(),5866);
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			ExitMessage em = new ExitMessage();
			oos.writeObject(em);
			oos.flush();
			Thread.sleep(3000);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(s!=null){
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	

}
