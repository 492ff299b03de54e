/*
 * List model over the regular files of one directory. Each file is wrapped in a MediaInfo from
 * MediaManage and shown by its fileName, and subdirectories are skipped.
 */
package peer.player.dialog.folderPanel;

import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractListModel;

import peer.player.media.MediaInfo;
import peer.player.media.MediaManage;

public class FolderListModel extends AbstractListModel{
	private static final long serialVersionUID = 1615108590397948111L;
	File dir;
	int fileSum = 0;
	ArrayList<MediaInfo> fileList;
	/**
	 * Leaves fileList null, so getSize and getElementAt fail on a model built this way.
	 */
	public FolderListModel(){
		
	}
	public FolderListModel(File dir){
		this.dir = dir;
		fileList = new ArrayList<MediaInfo>();
		// listFiles returns null when dir is not a readable directory, and the loop then throws.
		File[] f = dir.listFiles();
		for (int i = 0; i < f.length; i++) {
			if(f[i].isFile()){
				MediaInfo mf = MediaManage.getMediaInfo(f[i].getAbsolutePath());
				fileList.add(mf);
			}
		}
	}
	@Override
	public int getSize() {
		return fileList.size();
	}
	@Override
	public Object getElementAt(int index) {
		MediaInfo mf = fileList.get(index);
		return mf.fileName;
	}
}
