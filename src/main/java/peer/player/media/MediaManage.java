/*
 * Caches MediaInfo records keyed by file path in a table shared with Player.config: init takes the
 * table from config and exit hands it back. getMediaInfo fills an entry the first time a path is
 * asked for and returns the cached entry after that, so later changes to the file are not picked
 * up.
 */
package peer.player.media;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import peer.player.Player;
import peer.player.tools.Tools;

import sun.awt.shell.ShellFolder;

public class MediaManage
{
    static HashMap mediaInfoTable;
    static Thread mainThread;

    public static void exit()
    {
        Player.config.mediaInfoTable = mediaInfoTable;
    }

    public static void init() {
        mediaInfoTable = Player.config.mediaInfoTable;
        // The thread only sleeps in a loop; an interrupt is printed and the loop resumes.
        mainThread = new Thread()
        {
            public void run() {
                while (true)
                    try {
                        while (true) {
                            sleep(1000L);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }
        };
        mainThread.start();
    }

    public static MediaInfo getMediaInfo(String filePath) {
        MediaInfo mf = null;

        // containsMediaInfo also creates the table when it is null, so lookups work even before
        // init.
        if (!containsMediaInfo(filePath))
        {
            mf = new MediaInfo();
            File f = new File(filePath);
            // A missing file still gets an entry, with every field left at its default, and that
            // entry is cached like any other.
            if (f.exists())
            {
                String fullName = f.getName();
                int index = fullName.lastIndexOf(".");

                String baseName = fullName;
                String extension = "";
                // "clip.mp4" gives base "clip" and type "mp4"; a name with no dot, or only a
                // leading one, leaves the type empty.
                if (index > 0)
                {
                    baseName = fullName.substring(0, index);
                    extension = fullName.substring(index + 1);
                }
                mf.fileName = fullName;
                mf.fileLength = f.length();
                mf.playLength = 0;
                mf.width = 0;
                mf.height = 0;
                mf.fileType = extension;
                mf.mediaPath = filePath;
                mf.isMedia = Tools.isMediaFile(filePath);
                try {
                    FileSystemView fv = FileSystemView.getFileSystemView();
                    mf.icon1 = fv.getSystemIcon(f);
                    ShellFolder sf = ShellFolder.getShellFolder(f);
                    // If the shell folder lookup fails, or it has no icon (Linux), icon2 stays null
                    // but the entry is still stored below.
                    if (sf.getIcon(true) != null)
                        mf.icon2 = new ImageIcon(sf.getIcon(true), sf.getFolderType());
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            mediaInfoTable.put(filePath, mf);
        }
        return (MediaInfo)mediaInfoTable.get(filePath);
    }

    static boolean containsMediaInfo(String filePath)
    {
        if (mediaInfoTable == null) {
            mediaInfoTable = new HashMap();
        }
        return mediaInfoTable.containsKey(filePath);
    }
}
