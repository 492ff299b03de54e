/*
 * Serializable record of one named playlist and its last-played media; PlayListManage.init and
 * exit copy these fields to and from PlayListModel.
 */
package peer.player.playlist;

import java.io.Serializable;
import java.util.Vector;

import peer.player.media.MediaInfo;

public class PlayList implements Serializable{
	private static final long serialVersionUID = -7606581722280065074L;
	String name;
	public Vector<MediaInfo> fileList;
	public MediaInfo lastPlayMediaPath = null;
	
	PlayList(String name){
		this.name = name;
		fileList = new Vector<MediaInfo>();
	}
	
	
}
