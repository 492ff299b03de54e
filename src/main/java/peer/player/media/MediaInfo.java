/*
 * Serializable record of one file's name, size and media details, which getText turns into an HTML
 * table with one labelled row per detail.
 */
package peer.player.media;

import java.io.Serializable;

import javax.swing.Icon;

import peer.player.tools.Tools;

public class MediaInfo
    implements Serializable
{
    public String fileName;
    public long fileLength = 0L;
    int width;
    int height;
    String fileType;
    String lengthStr;
    public Icon icon1;
    public Icon icon2;
    public boolean isMedia = false;
    public String mediaPath;
    public String subTitle = null;
    public int lastPlayOffset = 0;
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int fps = 0;
    public int playLength = 0;
    public String decoder = "";
    public String format = "";
    String text = "";

    /**
     * Joins width, height, fps, decoder, play length and format with single spaces, in that order.
     */
    public String toString() {
        return this.videoWidth + " " + this.videoHeight + " " + this.fps + " " + this.decoder + " " + this.playLength + " " + this.format;
    }

    public String getText() {
        // text is reset first because the add methods only append, so each call rebuilds the table
        // instead of growing it.
        this.text = "";
        addStart();
        addLine("文件名", this.fileName);
        // Size and play time go through Tools formatters; the resolution row is built here, e.g.
        // videoWidth 1280 and videoHeight 720 give 1280x720.
        addLine("大小", Tools.getSizeString(this.fileLength));
        addLine("播放时间", Tools.getTimeString(this.playLength));
        addLine("分辨率", this.videoWidth + "x" + this.videoHeight);
        addLine("格式", this.format);
        addLine("帧率", String.valueOf(this.fps));
        addLine("分离器", this.decoder);
        addComplete();
        return this.text;
    }
    void addStart() {
        this.text = "<html><body>";

        this.text += "<table border=\"0\">";
    }
    /**
     * Single-cell row form; both addLine forms append to text and need addStart to have run first.
     */
    void addLine(String l1) {
        this.text += "<tr><td>" + l1 + "</td>" + "</tr>";
    }
    void addLine(String l1, String l2) {
        this.text += "<tr> <td>" + l1 + "</td width:14px >" + "<td>" + l2 + "</td>" + "</tr>";
    }
    void addComplete() {
        this.text += "</table>";
        this.text += "<body></html>";
    }
}
