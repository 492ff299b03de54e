package peer.player.applet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Folder tools of the applet: empties a folder and unpacks the install package into one.
 */
public class FileTools {

	/**
	 * Deletes everything below dir (the folder itself stays, and is made when missing).
	 */
	public static void cleanDir(String dir) {
		File d = new File(dir);
		d.mkdirs();
		File[] fs = d.listFiles();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isDirectory()) {
				cleanDir(fs[i].getPath());
			}
			fs[i].delete();
		}
	}

	/**
	 * Unpacks every entry of zipFile below destDir, making the sub folders.
	 */
	public static void unZip(String zipFile, String destDir) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> en = zf.entries();
			while (en.hasMoreElements()) {
				ZipEntry ze = en.nextElement();
				File f = new File(destDir, ze.getName().replace('\\', '/'));
				if (ze.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(ze);
				OutputStream out = new FileOutputStream(f);
				byte[] buffer = new byte[100 * 1024];
				int length = 0;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				in.close();
				out.close();
			}
		} finally {
			zf.close();
		}
	}
}
