/*
 * Transferable that collects MediaInfo items. It offers one flavor per item, all the same
 * JVM-local MediaInfo flavor, reports every flavor as supported and returns null as transfer data.
 */
package peer.player.dialog.folderPanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import peer.player.media.MediaInfo;

class MFS implements Transferable {
	ArrayList<MediaInfo> al = new ArrayList<MediaInfo>();
	DataFlavor[] dfs;
	public void add(MediaInfo m) {
		al.add(m);
	}
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		return null;
	}
	public DataFlavor[] getTransferDataFlavors() {
		// The array is rebuilt on each call. An empty list gives an empty array, and a failed
		// flavor build leaves that slot null.
		dfs = new DataFlavor[al.size()];
		for (int i = 0; i < al.size(); i++) {
			try {
				dfs[i] = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + MediaInfo.class.getName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return dfs;
	}
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return true;
	}
}
