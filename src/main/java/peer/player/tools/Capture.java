/*
 * Plays a video with mplayer in slave mode inside a small undecorated dialog, has mplayer save a
 * PNG screenshot whenever play time has moved at least interval seconds past the last shot while
 * it seeks forward 10 s at a time, then converts the shots to JPEG files named by play time.
 * captureScreen starts the process and several threads that share this object's fields. A stdout
 * reader parses ID_LENGTH and "V:" status lines into length and playTime, and starts the capture
 * thread once the length is known. The capture thread sends screenshot and seek commands and
 * records each shot's time in pList. A wait thread reacts to mplayer exiting. captureComplete
 * renames and converts the shots, then ends the JVM.
 */
package peer.player.tools;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

/**
 * 为视频文件截图
 * 
 * 每个文件的截图保存在单独的目录中
 */
public class Capture {
	// 路径 包括路径和文件名
	String mplayerPath = "D:\\mplayer\\mplayer.exe";
	/**
	 * captureScreen appends the media file name to this, so from then on it points at the per-file
	 * shot directory that captureComplete reads.
	 */
	static String imgTmpPath = "D:\\temp\\";
	String[] cmd;

	int length = 0;// 视频时长
	boolean isStartCapture = false;// 预开始截屏
	int playTime = 0;// 当前播放时长
	Process proc;
	int interval = 15;// 两次截图的间隔时间单位为秒
	boolean isConverting = false;
	/**
	 * Entries are added in the order screenshot commands are sent, so entry n-1 is read as the
	 * time of shot number n in captureComplete.
	 */
	ArrayList<Integer> pList = new ArrayList<Integer>();// 存放每一张截图画面的时刻

	/**
	 * 开始截屏
	 */
	void setStart()
	{
		isStartCapture = true;
	}
	/**
	 * 用 mplayer 播放视频 并按间隔截图
	 */
	void captureScreen(String mediaPath) throws IOException
	{
		// The dialog only supplies a native window for mplayer to draw into through -wid; its
		// background colour 1,1,1 is the same value passed to -colorkey.
		JDialog frame = new JDialog();

		frame.setBounds(0, 0, 2, 2);
		frame.setBounds(300, 300, 300, 300);
		frame.setUndecorated(true);
		frame.getContentPane().setBackground(new Color(1, 1, 1));

		frame.setVisible(true);

		long hwnd = 0l;

		try {
			// Reads the native window handle from the Windows AWT peer by reflection; this needs
			// the Windows JDK's internal peer classes, and on any failure hwnd stays 0.
			Class<?> cl = Class.forName("sun.awt.windows.WComponentPeer");
			Field f = cl.getDeclaredField("hwnd");
			f.setAccessible(true);
			hwnd = f.getLong(sun.awt.AWTAccessor.getComponentAccessor().getPeer(frame));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.out.println("hwnd DDDDDDDDDDD" + hwnd);

		// -identify makes mplayer print ID_ lines such as ID_LENGTH, -slave makes it read commands
		// from stdin, and -vf screenshot enables the screenshot command.
		cmd = new String[] {
				mplayerPath,
				"-identify",
				"-vf",
				"screenshot",
				"-slave",
				"-wid",
				String.valueOf(hwnd),
				"-colorkey",
				"0x010101",
				"-nosound",
				mediaPath,
				};

		String name = new File(mediaPath).getName();
		imgTmpPath = imgTmpPath + name + "\\";
		System.out.println("### " + imgTmpPath);

		File temp = new File(imgTmpPath);

		// Old images are removed so they are not converted with this run's shot times.
		if (temp.exists()) {

			// 将目录中已经存在的图片全部删除如果有
			File[] fs = temp.listFiles();
			for (int i = 0; i < fs.length; i++) {
				fs[i].delete();
			}

		} else {
			// 建立目录 如果不存在的话
			temp.mkdirs();
		}

		// 此路径 对于执行的命令 还有执行命令的程序有用 这个路径决定 执行命令的保存地点

		// 设置当前目录

		String[] env = new String[]{""};

		// The shot directory is the working directory, which is where mplayer writes its
		// screenshot files.
		proc = Runtime.getRuntime().exec(cmd, env, temp);

		final InputStream errorStream = proc.getErrorStream();
		final InputStream outputStream = proc.getInputStream();

		Runnable errorReader = new Runnable() {
			public void run() {
				try {
					BufferedReader lReader = new BufferedReader(new InputStreamReader(errorStream));
					String line = lReader.readLine();
					while (line != null) {
						System.out.println("ERROR " + line);
						line = lReader.readLine();
					}

				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		};

		// Runs at most 3000 rounds of roughly 200 ms plus mplayer's own time, unless
		// captureComplete exits the JVM first.
		final Thread captureThread = new Thread() {
			public void run() {
				PrintStream out = new PrintStream(proc.getOutputStream());
				int sTime = 0;// seek to time
				int lastPlayTime = 0;
				int prevPlayTime = 0;
				int prevCpTime = 0;
				int cpTime = 0;// 上次截图时刻

				try {
					// 等待两秒
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();

				}

				String initCommand = "screenshot  0\n";// 初始状态 时间 为零时的图片
														// 随后开始

				out.print(initCommand);
				out.flush();
				pList.add(playTime);
				System.out.println("截图  " + playTime);

				for (int i = 0; i < 3000; i++) {

					// Example with interval 15: cpTime 0 and playTime 20 give a difference of 20,
					// so a shot is taken and cpTime becomes 20; playTime 30 then gives 10 and no
					// shot.
					if (Math.abs(playTime - cpTime) >= interval) {
						String shotCommand = "screenshot  0\n";// 保存当时时刻的截图
						out.print(shotCommand);
						out.flush();

						int cpInterval = playTime - cpTime;
						System.out.println("截图 " + getNTime(playTime) + " " + length);
						cpTime = playTime;
						pList.add(playTime);
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

					}

					sTime = cpTime + interval - playTime;

					sTime = 3;

					System.out.println("前  " + sTime + " " + (playTime + sTime));
					String seekCommand = "seek 10 0\n";// 向后 seek 10 秒
					out.print(seekCommand);
					out.flush();

					lastPlayTime = playTime;
					// isStartCapture is already true here, because the reader sets it when it
					// starts this thread, so the test reduces to playTime at 0 or within 10 s of
					// length.
					if (isStartCapture & (playTime == 0 | Math.abs(length - playTime) < 10)) {

						System.out.println("captureComplete " + playTime + "  " + length);
						captureComplete();
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

					}

				}
			}
		};

		Runnable standReader = new Runnable() {
			public void run() {
				try {
					BufferedReader lReader = new BufferedReader(new InputStreamReader(outputStream));
					String line = lReader.readLine();
					while (line != null) {

						// Example: "ID_LENGTH=5400.00" gives substring(10, first '.') = "5400".
						// The first '.' in the line is used as the end.
						if (line.length() >= 10) {

							String key = line.substring(0, 9);
							if (key.equals("ID_LENGTH")) {

								int index = line.indexOf(".");// length
																// .属性开头
								String lengthText = line.substring(10, index);

								length = Integer.valueOf(lengthText);
								if (!isStartCapture) {
									// Capturing waits for the length so the end-of-video test can
									// work; the flag stops a second ID_LENGTH line from starting
									// the thread again.
									captureThread.start();
									isStartCapture = true;
								}
							}
						}

						// Takes the text between "V:" and the first '.' and keeps what follows its
						// last space: "V:  123.4 ..." gives "  123", then "123".
						if (line.length() > 70 && line.startsWith("V:")) {
							int index = line.indexOf(".");// 当前时刻 . 属性开头
							String timeText = line.substring(2, index);
							// 除去头部空格

							int searchFrom = 0;
							while (true) {
								int spaceIndex = timeText.indexOf(" ", searchFrom);
								if (spaceIndex == -1) {
									break;
								} else {
									searchFrom = spaceIndex + 1;
								}
							}

							timeText = timeText.substring(searchFrom);
							playTime = Integer.valueOf(timeText);
							System.out.println("out " + getNTime(playTime) + " " + line);
						}

						line = lReader.readLine();
					}

				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		};

		final Thread standThread = new Thread(standReader);
		final Thread errorThread = new Thread(errorReader);
		errorThread.start();
		standThread.start();

		// When mplayer ends before a conversion has started (a 10 s seek can jump from outside the
		// end window to past the end), the shots taken so far are converted and the JVM exits.
		Thread waitThread = new Thread() {
			public void run() {
				try {
					proc.waitFor();
					captureThread.interrupt();
					errorThread.interrupt();
					standThread.interrupt();
					System.out.println("进程结束 ");
					if (!isConverting) {
						System.out.println("MMMMMMMMMMM ");
						captureComplete();
						System.exit(0);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		waitThread.start();

	}

	/**
	 * 截图完成
	 */
	void captureComplete()
	{
		// Set first so the wait thread, which sees mplayer end after proc.destroy, does not start
		// a second conversion.
		isConverting = true;
		File tempDir = new File(imgTmpPath);
		File[] fs = tempDir.listFiles();

		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isFile() & fs[i].getName().endsWith(".png")) {

				try {
					int index = fs[i].getName().lastIndexOf(".");
					String fn = fs[i].getName().substring(0, index);

					StringBuffer sb = new StringBuffer(fn);

					// Example: "shot0007" loses "shot" to give "0007", the zero loop strips three
					// zeros and stops at '7', and num is 7.
					sb.delete(0, 4);

					for (int j = 0; j < 4; j++) {
						char c = sb.charAt(0);
						if (c != '0') {
							break;
						}
						sb.deleteCharAt(0);
					}

					int num = Integer.parseInt(sb.toString());
					// Shot 7 uses pList.get(6). Time 3725 gives h 1, m 62 - 60 = 2, s 5, so the
					// file is "01.02.05.jpg".
					int time = pList.get(num - 1);
					int h = time / 3600;
					int m = time / 60 - h * 60;
					int s = time % 60;

					String h1 = Integer.toString(h);
					String m1 = Integer.toString(m);
					String s1 = Integer.toString(s);

					if (h1.length() == 1) {
						h1 = "0" + h1;
					}
					if (m1.length() == 1) {
						m1 = "0" + m1;
					}
					if (s1.length() == 1) {
						s1 = "0" + s1;
					}
					String ds = h1 + "." + m1 + "." + s1;
					String dfn = imgTmpPath + ds + ".jpg";
					File dstf = new File(dfn);
					convert(fs[i], dstf);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		proc.destroy();
		System.exit(0);
	}

	/**
	 * png转jpg
	 * 
	 * 默认文件名为 shot0001.png
	 * 
	 * @param srcf
	 * @param dst
	 * @throws IOException
	 */
	static void convert(File srcf, File dst) throws IOException
	{
		// Draws the PNG into a TYPE_INT_RGB image so any alpha channel is dropped, encodes it with
		// the JDK's com.sun JPEG codec, and then deletes the PNG.
		Image src = ImageIO.read(srcf);
		// null while mplayer is still writing the file: left as PNG
		if (src == null) {
			// The exception leaves the PNG in place; captureComplete catches it and moves on to
			// the next file.
			throw new IOException("no image yet in " + srcf);
		}
		int width = src.getWidth(null);
		int height = src.getHeight(null);
		BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		output.getGraphics().drawImage(src, 0, 0, width, height, null);
		String s1 = srcf.getName();
		int index = s1.lastIndexOf(".");
		String type = s1.substring(0, index);
		FileOutputStream out = new FileOutputStream(dst);
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		encoder.encode(output);
		out.close();
		
		System.out.println("转换格式 "+dst);
		
		srcf.delete();// PNG

	}
	
	/**
	 * Formats seconds as hh.mm.ss with two-digit fields, such as 3725 becoming "01.02.05". Hours
	 * above 99 print with three or more digits.
	 */
	String getNTime(int time)
	{

		int h = time / 3600;
		int m = time / 60 - h * 60;
		int s = time % 60;

		String h1 = Integer.toString(h);
		String m1 = Integer.toString(m);
		String s1 = Integer.toString(s);

		if (h1.length() == 1) {
			h1 = "0" + h1;
		}
		if (m1.length() == 1) {
			m1 = "0" + m1;
		}
		if (s1.length() == 1) {
			s1 = "0" + s1;
		}
		return h1 + "." + m1 + "." + s1;
	}
 
 
 
}
