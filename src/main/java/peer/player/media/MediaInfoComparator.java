/*
 * Orders MediaInfo entries by one of four keys chosen at construction. File name and extension are
 * compared with a Collator for Locale.CHINA, and file length and play length are compared
 * numerically.
 */
package peer.player.media;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class MediaInfoComparator
    implements Comparator
{
    /**
     * Sort-type codes passed to the constructor; any other value makes compare return 0 for every
     * pair.
     */
    public static int stype_FileName = 123;

    public static int stype_FileLength = 124;

    public static int stype_PlayTime = 125;

    public static int stype_FileType = 126;

    int sortType = stype_FileName;
    Comparator cmp;

    public MediaInfoComparator(int type)
    {
        this.cmp = Collator.getInstance(Locale.CHINA);

        this.sortType = type;
    }

    public int compare(Object o1, Object o2) {
        MediaInfo m1 = (MediaInfo)o1;
        MediaInfo m2 = (MediaInfo)o2;
        int n = 0;
        if (this.sortType == stype_FileName) {
            n = this.cmp.compare(m1.fileName, m2.fileName);
        } else if (this.sortType == stype_FileLength) {
            // Explicit comparisons give -1, 0 or 1 without casting a long difference to int.
            if (m1.fileLength > m2.fileLength)
                n = 1;
            else if (m1.fileLength < m2.fileLength)
                n = -1;
        } else if (this.sortType == stype_PlayTime) {
            if (m1.playLength > m2.playLength)
                n = 1;
            else if (m1.playLength < m2.playLength)
                n = -1;
        } else if (this.sortType == stype_FileType) {
            n = this.cmp.compare(getExentName(m1.fileName), getExentName(m2.fileName));
        }

        return n;
    }

    String getExentName(String fn)
    {
        String en = "";
        int index = fn.lastIndexOf(".");
        // index > 0 means a name that only starts with a dot, like ".cfg", has no extension;
        // "a.b.mkv" yields "mkv".
        if (index > 0)
        {
            en = fn.substring(index + 1);
        }
        return en;
    }
}
