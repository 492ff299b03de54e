/*
 * Converts a three-level folder tree into a ChannelS and stores it with Java serialization, and
 * reads such data back from a file or an HTTP URL. export walks path/channel, taking each
 * subfolder as a channel, each of its subfolders as a category and each folder below that as a
 * program, sorts every level, and writes the result to savePath plus "cs.ob". import2 and
 * importUrl both read through openChannelStream, which resolves only classes under
 * peer.player.online, java.lang and java.util. main runs export on exportDirPath, and both paths
 * can be overridden with system properties.
 */
package peer.player.online;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import sun.net.www.protocol.http.HttpURLConnection;

public class PubTools {

	static String name = "cs.ob";
	static String channelDirName = "channel";
	static String savePath = System.getProperty("peer.player.online.PubTools.savePath", "E:\\workspace8\\p2pstorm\\file\\videopub\\");
	static String exportDirPath = System.getProperty("peer.player.online.PubTools.exportDirPath", "D:\\videopub\\");
	static String importFilePath = "D:\\videopub\\" + name;

	static void export(String path) throws Exception {
		String imgPatn = "";
		FileReader fr1 = new FileReader(path + channelDirName
				+ "/config.txt");
		BufferedReader br1 = new BufferedReader(fr1);
		String l = "";

		// Only lines starting with "imgpath" are used, and a later one overrides an earlier one.
		while ((l = br1.readLine()) != null) {
			if (l.startsWith("imgpath")) {
				imgPatn = getValue(l);
			}
		}
		br1.close();
		File dir = new File(path + channelDirName);
		System.out.println(dir.exists());

		ChannelS cs = new ChannelS();
		ArrayList<Channel> channelNameList = new ArrayList<Channel>();
		for (File channelDir : dir.listFiles()) {// 获取一级目录 频道

			if (channelDir.isDirectory()) {
				Channel cn = new Channel(channelDir.getName());
				cs.addChannel(cn);
				channelNameList.add(cn);
				for (File categoryDir : channelDir.listFiles()) {// 获取二级目录
																	// 分类

					// plain files beside the category folders are skipped
					if (!categoryDir.isDirectory()) {
						continue;
					}
					Category ct = new Category(categoryDir.getName());
					cn.addCategory(ct);

					for (File programDir : categoryDir.listFiles()) {// 获取三级目录
																		// 节目
						if (!programDir.isDirectory()) {
							continue;
						}
						String name = programDir.getName();

						String intro = "";

						// Each program folder must contain intro.txt; its lines are joined with no
						// separator.
						FileReader fr = new FileReader(programDir
								.getAbsolutePath()
								+ "/intro.txt");
						BufferedReader br = new BufferedReader(fr);
						String s = "";
						while ((s = br.readLine()) != null) {
							intro += s;

						}
						br.close();
						// Drops everything up to the first "-"; with no "-" indexOf gives -1, so
						// the start is 0 and the whole name is kept, e.g. "03-News" gives "News".
						int nameStart = name.indexOf("-") + 1;
						String n = name.substring(nameStart,
								name.length());
						String n2 = null;

						n2 = URLEncoder.encode(n, "utf-8");

						// The trimmed name is URL-encoded as UTF-8, so "My Show" becomes "My+Show"
						// and the image URL ends "My+Show.jpg".
						String imgUrl = imgPatn + n2 + ".jpg";

						Program p = new Program(name, intro, imgUrl);
						File pf = new File(programDir.getAbsolutePath()
								+ "/playlist.txt");
						if (pf.exists()) {
							FileReader fr2 = new FileReader(pf);
							BufferedReader br2 = new BufferedReader(fr2);
							String s2 = "";
							while ((s2 = br2.readLine()) != null) {
								// Splits at the first comma only, so "Ep 1,a,b" gives the name "Ep
								// 1" and the URL "a,b".
								int index = s2.indexOf(",");
								// a line without "name,url" (a blank one) holds no item
								if (index < 0) {
									continue;
								}
								String iname = s2.substring(0,
										index);

								String iUrl = s2.substring(index + 1,
										s2.length());

								Item it = new Item(iname, iUrl);
								p.addPlayItem(it);

							}
							br2.close();
						}
						ct.addProgram(p);

					}
					ct.sort();
				}
				cn.sort();
			}

		}
		cs.sort();
		ArrayList<Channel> al = cs.getChannelList();

		FileOutputStream os = new FileOutputStream(savePath + name);
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(cs);
		oos.close();

	}

	/**
	 * Returns what follows the first "="; with no "=" the index becomes 0 and the whole line is
	 * returned, e.g. "imgpath=/img/" gives "/img/".
	 */
	static String getValue(String line) {

		String v = "";
		int i = line.indexOf("=") + 1;
		v = line.substring(i);
		return v;
	}

	static ChannelS import2(String path) throws Exception {
		FileInputStream is = new FileInputStream(path);
		ObjectInputStream ois = openChannelStream(is);
		ChannelS cs = (ChannelS) ois.readObject();

		ArrayList<Channel> a = cs.getChannelList();
		return cs;
	}
	static ChannelS import2() throws Exception {

		return import2(exportDirPath + name);
	}
	/**
	 * Opens the URL with no proxy and deserializes one ChannelS from the response; any network or
	 * class failure is thrown to the caller.
	 */
	static ChannelS importUrl(String url)throws Exception{
		HttpURLConnection uc = new HttpURLConnection(new URL(url),null);
	
		uc.connect();
		InputStream is = uc.getInputStream();
		ObjectInputStream ois = openChannelStream(is);
		ChannelS cs = (ChannelS) ois.readObject();

		cs.getChannelList();
		return cs;
	}

	private static ObjectInputStream openChannelStream(InputStream is) throws IOException {
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String n = desc.getName();
				int i = 0;
				// Array class names start with one "[" per dimension, e.g.
				// "[[Lpeer.player.online.Item;" has two.
				while (i < n.length() && n.charAt(i) == '[') {
					i++;
				}
				if (i > 0) {
					// Primitive arrays such as "[I" have no element class to check and are
					// resolved directly.
					if (i >= n.length() || n.charAt(i) != 'L') {
						return super.resolveClass(desc);
					}
					// Strips the "[" run, the "L" and the trailing ";", turning the example above
					// into "peer.player.online.Item".
					n = n.substring(i + 1, n.length() - 1);
				}
				if (n.startsWith("peer.player.online.")
						|| n.startsWith("java.lang.")
						|| n.startsWith("java.util.")) {
					return super.resolveClass(desc);
				}
				// Any other class makes readObject fail with this exception instead of loading the
				// class.
				throw new InvalidClassException(desc.getName(),
						"unexpected class in channel data");
			}
		};
	}

	public static void main(String args[]) {
		try {
			export(exportDirPath);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
