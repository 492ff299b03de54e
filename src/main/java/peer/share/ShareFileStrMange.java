/*
 * Keeps the persisted list of shared files, mapping each absolute path to its digest in hex, and
 * mirrors that list into Config.shareFileMange. The constructor loads the list, registers each
 * file that still exists and drops entries whose file is gone, so Config.shareFileMange must
 * already exist when this is created. addShareFile computes a new file's digest through Mdf, and
 * removeShareFile removes a file by path from both the list and the manager.
 */
package peer.share;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import peer.Config;
import peer.tools.Mdb;
import peer.tools.Mdf;
import peer.tools.Pmd52f;
import peer.tools.Setting;

public class ShareFileStrMange {

	// 用于保存 共享的文件信息
public	Setting shareSetting;
	HashMap<String, String> shareList;

	public ShareFileStrMange() {
		shareSetting = new Setting(Config.shareListFile);
		shareSetting.load();
		shareList = shareSetting.getHm();

		{
			Iterator<String> it = shareList.keySet().iterator();
			while (it.hasNext()) {
				String fileStr = it.next();
				File file = new File(fileStr);
				String mdStr = shareList.get(fileStr);
				if (file.exists()) {
					byte[] md = Pmd52f.hexStringToByteArray(mdStr);

					
					Config.shareFileMange.addShareFile(new Mdb(md), file);
				} else {
					// 文件不存在
					shareSetting.remove(fileStr);
				}
			}

			shareList = shareSetting.getHm();
		}
	}

	// 检测这个文件是否在共享列表里
	public boolean containsShareFile(File file) {
		return shareSetting.contains(file.getAbsolutePath());
	}

	public void addShareFile(File file) throws Exception {

		Mdf mdf = new Mdf(file, Config.mdfDir);
		byte[] md = mdf.creat();
		String mdStr = Pmd52f.byteArrayToHexString(md);
		Mdb mdb = new Mdb(md);

		// Two files with the same digest would share one key, so the second is rejected and
		// nothing is saved.
		if (Config.shareFileMange.containsShareFile(mdb)) {

			throw new Exception("共享文件MD5冲突! " + file.getAbsolutePath());

		} else {
			shareSetting.add(file.getAbsolutePath(), mdStr);
			Config.shareFileMange.addShareFile(mdb, file);

		}
		Config.println("添加共享 " + mdStr + file.getAbsolutePath());
	}

	
	public HashMap<String,String> getHm() {
		return shareSetting.getHm();
	}

	// 删除一个共享文件
	public void removeShareFile(String fileStr) {

		// fileStr must be the absolute path that addShareFile used as the key.
		String mdStr = shareSetting.getHm().get(fileStr);
		byte[] md = Pmd52f.hexStringToByteArray(mdStr);
		shareSetting.remove(fileStr);
		Config.shareFileMange.removeShareFile(new Mdb(md));
		Config.println("删除共享" + fileStr);
	}

	// 根据关键字获取一个共享文件
	public String getShareFile(String fileStr) {
		return shareSetting.get(fileStr);
	}



}
