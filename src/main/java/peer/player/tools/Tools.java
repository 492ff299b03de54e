/*
 * Static helpers for the player: formatting of sizes and times, classifying files by extension,
 * recursively collecting media files, sorting files by Chinese collation, Windows file association
 * and user-agent settings, and the recent-play lists. Extension lookups use hash maps filled by
 * init, so init must run before isMediaFile, isAudioFile, isVideoFile or isSubFile. Registry
 * changes are made by writing import.reg to the working directory, running "regedit /s" on it,
 * waiting, and then deleting the file.
 */
package peer.player.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import peer.Config;
import peer.player.Player;
import peer.player.controlbar.menu.DriveMenu;
import peer.player.controlbar.menu.RecentMenu;

/**
 * Have some functions collect
 */
public class Tools {
	
	/**
	 * Repeated entries such as "dat" and "mpeg" collapse into one key in init. "wma" also appears
	 * in the audio list, so isAudioFile and isVideoFile are both true for it.
	 */
	static String[] mediaFomatVideo={
	"mpeg",
	"wav",
	"mp4",
	"avi",
	"dat",
	"wmv",
	"wma",
	"asf",
	"rmvb",
	"rm",
	"mkv",
	"dat",
	"3gp",
	"3gp2",

	"divx",
	"evo",
	"flv" ,
	"m1v" ,
	"m2v" ,
	"m4b" ,
	"m4v" ,
	"mov" ,
	"mpeg",
	"pmp" ,
	"tp"  ,
	"ts"  ,
	"vob" ,
	"vp6" ,
	"td"  ,
	};
	
	/**
	 * 音频文件格式
	 */
	static String[] mediaFomatAudio={
	"mp3",
	"wma",
	"aac",
	"ac3",
	
	"amr",
	"dts",
	

	"swf"   
	};
	
	static String[] fomatSub={
		"srt",
		"sub",
	};
	
	/**
	 * 媒体文的扩展索引
	 */
	static HashMap fomatVideoTable;
	/**
	 * Only the keys are used; every value is null.
	 */
	static HashMap fomatAudioTable;
	static HashMap fomatSubTable;
 
	/**
	 * Prints whole GB, MB and KB joined by commas, with MB and KB zero-padded to three digits once
	 * a GB part exists. Example: 1 GB + 5 MB + 42 KB gives "1,005,042KB". Sizes from 1 to 1023
	 * bytes give an empty string, and only 0 gives "0KB".
	 */
	public static String getSizeString(long size)
	  {
	    int gb = (int)(size / 1073741824L);
	    int gbl = (int)(size % 1073741824L);
	    int mb = gbl / 1048576;
	    int mbl = gbl % 1048576;
	    int kb = mbl / 1024;

	    String ls = "";
	    if (gb > 0)
	    {
	      ls = ls + gb + ",";
	    }

	    if (mb > 0)
	    {
	      String mbs = "";
	      if (gb > 0)
	      {
	        if (mb < 10)
	          mbs = mbs + "00";
	        else if (mb < 100)
	        {
	          mbs = mbs + "0";
	        }

	      }

	      mbs = mbs + mb;
	      ls = ls + mbs + ",";
	    }

	    if (kb > 0)
	    {
	      String kbs = "";
	      if (gb > 0)
	      {
	        if (kb < 10)
	          kbs = kbs + "00";
	        else if (kb < 100)
	        {
	          kbs = kbs + "0";
	        }

	      }

	      kbs = kbs + kb;

	      ls = ls + kbs + "KB";
	    }

	    if (size == 0L) {
	      ls = ls + "0KB";
	    }

	    return ls;
	  }
	/**
	 * Example: 3725 gives hours 1, minutes |60 - 62| = 2 and seconds 5, so the result is
	 * "01:02:05".
	 */
	public static String getTimeString(int playOffset)
	{
		int total = playOffset;

		int hours = total / 3600;
		int minutes = Math.abs(hours * 60 - total / 60);
		int seconds = total % 60;

		StringBuffer str2 = new StringBuffer();
		if (hours < 10) {
			str2.append(0);
		}

		str2.append(hours);
		str2.append(":");

		if (minutes < 10) {
			str2.append(0);
		}
		str2.append(minutes);
		str2.append(":");

		if (seconds < 10) {
			str2.append(0);
		}
		str2.append(seconds);

		return str2.toString();
	}
	/**
	 * Registration runs on a new thread, so this method returns before any format is associated.
	 */
	public static void assVideoFomat()
	{
		new Thread()
		{
			public void run()
			{
				for (int i = 0; i < mediaFomatVideo.length; i++)
				{
					String fm = mediaFomatVideo[i];
					Config.assFormat(fm);
				}

			}
		}.start();
	}
	
	/**
	 * 将音频文件用我的播放器播放 注册到注册表 以播放 
	 */
	public static void assAudioFomat()
	{
		new Thread()
		{
			public void run()
			{
				for (int i = 0; i < mediaFomatAudio.length; i++)
				{
					String fm = mediaFomatAudio[i];
					Config.assFormat(fm);
				}

			}
		}.start();
	}

	/**
	 * Sorts by absolute path using Chinese-locale collation and returns new File objects built
	 * from the sorted paths.
	 */
	public static ArrayList sortFile(List list)
	{
		ArrayList paths = new ArrayList();
		for (int i = 0; i < list.size(); i++)
		{
			File f = (File)list.get(i);
			paths.add(f.getAbsolutePath());
		}

		Object[] sorted = paths.toArray();
		Comparator collator = Collator.getInstance(Locale.CHINA);

		Arrays.sort(sorted, collator);
		ArrayList result = new ArrayList();

		for (int i = 0; i < sorted.length; i++)
		{
			String path = (String)sorted[i];
			File f = new File(path);
			result.add(f);
		}

		return result;
	}

	/*  
	 * 用注册表方法关联格式  
	 */

	public static void assFormat(){
		// Calls this class's assFormat(String) for each video extension on one background thread.
		new Thread(){
			public void run()
			{
				for(int i=0;i<mediaFomatVideo.length;i++)
				{
					String fm=mediaFomatVideo[i];
					assFormat(fm);
				}
				
			}
		}.start();
	}
	
	public static void changeUserAgent(String userAgent)
	{

		// Example: "C:\app\." loses its trailing '.', and each path part is followed by a doubled
		// backslash, giving "C:\\app\\" as .reg string escaping requires.
		String dir = new File(".").getAbsolutePath();
		String currentPaht = dir.substring(0, dir.length() - 1);
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(currentPaht, "\\");
		while (st.hasMoreTokens()) {
			sb.append(st.nextToken());
			sb.append("\\\\");
		}
		// 配置usergent 注册表\\

		ArrayList<String> list = new ArrayList<String>();

		list.add("Windows Registry Editor Version 5.00");
		list.add("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\User Agent\\Post Platform]");

		// Adds a value named by userAgent, with empty data, under the Post Platform key.
		list.add("\"" + userAgent + "\"=\"\"");

		System.out.println("KKK "+userAgent);
		
		File file = null;
		try {
			// 写入关联文件注册表信息
			file = new File("import.reg");
			FileWriter fw = new FileWriter(file);
			PrintWriter pw = new PrintWriter(fw);

			for (int i = 0; i < list.size(); i++) {
				String line = list.get(i);
				if (!line.equals(""))
					pw.println(line);
			}

			pw.flush();
			pw.close();

			// 用可执行文件来导入注册表文件
			Process p = Runtime.getRuntime().exec("regedit /s import.reg");
			// Waiting keeps the finally block from deleting import.reg before regedit has read it.
			p.waitFor();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (file != null) {

				file.delete();
			}
		}
		
	}
	
	public static void assFormat(String format)
	{

		String dir = new File(".").getAbsolutePath();
		String currentPaht = dir.substring(0, dir.length() - 1);
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(currentPaht, "\\");
		while (st.hasMoreTokens()) {
			sb.append(st.nextToken());
			sb.append("\\\\");
		}
		// 配置注册表\\

		ArrayList<String> list = new ArrayList<String>();

		list.add("Windows Registry Editor Version 5.00");
		// Maps ".fmt" to the type "fmt.file", whose open command runs player.exe from the working
		// directory with the file as a quoted argument, and whose icon is application\real.ico.
		list.add("[HKEY_CLASSES_ROOT\\." + format + "]");
		list.add("@=\"" + format + ".file\"");
		list.add("[HKEY_CLASSES_ROOT\\" + format + ".file\\shell\\open\\command]");

		String openLine = "@=\"\\\"" + sb.toString() + "player.exe" + "\\\" \\\"%1\\\"\"";

		list.add(openLine);
		list.add("[HKEY_CLASSES_ROOT\\" + format + ".file\\DefaultIcon]");

		String iconLine = "@=\"" + sb.toString() + "application\\\\real.ico" + "\"";
		list.add(iconLine);

		File file = null;
		try {
			// 写入关联文件注册表信息
			file = new File("import.reg");
			FileWriter fw = new FileWriter(file);
			PrintWriter pw = new PrintWriter(fw);

			for (int i = 0; i < list.size(); i++) {
				String line = list.get(i);
				if (!line.equals(""))
					pw.println(line);
			}

			pw.flush();
			pw.close();

			// 用可执行文件来导入注册表文件
			Process p = Runtime.getRuntime().exec("regedit /s import.reg");
			p.waitFor();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (file != null) {

				file.delete();
			}
		}
		
	}
	/**
	 * Adds every regular file below a directory, at any depth, to set. A file argument adds
	 * nothing, and directories that cannot be listed are skipped.
	 */
	public static void scanDir(File file,Set set)
	{
		if(file.isFile())
		{
			return;
		}

		File[] fs=file.listFiles();
		// 无法读取的目录
		if(fs==null)
		{
			return;
		}
		for(int i=0;i<fs.length;i++)
		{
			if(fs[i].isFile()){
				set.add(fs[i]);
			}else{
				scanDir(fs[i],set);
			}
		}
	}
	
	
	public static List scanFileList(List fileList)
	{
		// The set removes files reached more than once through overlapping inputs; the result
		// follows HashSet order and is not sorted.
		Set table=new HashSet();
		for(int i=0;i<fileList.size();i++){
			
			File f=(File)fileList.get(i);
			if(f.isFile())
			{
				table.add(f);
			}else{
				scanDir(f,table);
			}
		}
		
		List list=new ArrayList();
		
		Iterator it=table.iterator();
		while(it.hasNext())
		{
			File f=(File)it.next();
			if(isMediaFile(f.getAbsolutePath()))
			{
				list.add(f);
			}
		}
		
		return list;
	}
 
	public static void init() {
       fomatVideoTable=new HashMap();
       int i=0;
		for(i=0;i<mediaFomatVideo.length;i++)
		{
			fomatVideoTable.put(mediaFomatVideo[i],null);
		}
		
		fomatAudioTable=new HashMap();
		for(i=0;i<mediaFomatAudio.length;i++) {
			fomatAudioTable.put(mediaFomatAudio[i],null);
		}
		
		fomatSubTable=new  HashMap();
		for(i=0;i<fomatSub.length;i++)
		{
			fomatSubTable.put(fomatSub[i],null);
		}
	}
	
	public static boolean isMediaFile(String fPath)
	{    
		return isAudioFile(fPath)|isVideoFile(fPath);
	}
	public static boolean isAudioFile(String fPath)
	{
		String en=getExtensionName(fPath).toLowerCase();
		if(fomatAudioTable.containsKey(en))
		{
			return true;
		}
		return false;
	}
	public static boolean isVideoFile(String fPath)
	{
		String en=getExtensionName(fPath).toLowerCase();
		if(fomatVideoTable.containsKey(en))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 获取扩展名
	 * @param fPath
	 */
	static String getExtensionName(String fPath)
	{
		// Uses the last '.' anywhere in the path, so "C:\a.b\file" gives "b\file", which matches
		// no format. A dot at index 0 or no dot gives "".
		int index=fPath.lastIndexOf(".");
		String en="";
		if(index>0)
		{
			en=fPath.substring(index+1);
		}
		return en;
	}
	

	public static void addLastPlay(final File file)
	{
		// This runs on the Swing event thread. Each path is removed and re-appended at the end, so
		// the most recent entry comes last (the menus read the lists from the end).
		SwingUtilities.invokeLater(new Runnable() {
			public void run(){
				if (file != null) {

					String dirPath = file.getParent();
					ArrayList dList = Player.config.lastPlayDir;
					for (int i = 0; i < dList.size(); i++) {
						String s = (String)dList.get(i);
						if ((s != null))
							if (s.equals(dirPath)) {
								dList.remove(i);
							}
					}
					dList.add(dirPath);

					String filePath = file.getAbsolutePath();
					ArrayList fList = Player.config.lastPlayFile;
					for (int i = 0; i < fList.size(); i++) {

						String s = (String)fList.get(i);
						if (s.equals(filePath)) {
							fList.remove(i);
						}
					}
					fList.add(filePath);
				}
				
				DriveMenu.updateUseMenu();
				RecentMenu.updateUseMenu();
			}
		});
	}
	/**
	 * Needs init to have filled fomatSubTable; matches "srt" and "sub" in any letter case.
	 */
	public static boolean isSubFile(String fPath) {
		String en=getExtensionName(fPath).toLowerCase();
		if(fomatSubTable.containsKey(en))
		{
			return true;
		}
		return false;
	}
	public static void clean() {
		
	}
}
