/*
 * Runs a silent mplayer preview of one file inside the mini player's native window and tracks it
 * through static state. playMedia ends any earlier process and starts a new one in slave mode when
 * Player.config.huazhnghua is set. It then starts two reader threads: one drains stderr, and the
 * other parses stdout for the total length and the current second. seekto, pausePlay and
 * continuePlay write text commands to the process's stdin. A watcher thread clears isPlay when the
 * process exits.
 */
package peer.player.miniplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

import peer.player.Player;

public class SimpleMplayer
{
    static String mplayerPath;
    static String[] cmd;
    /**
     * Total length in whole seconds, from the ID_LENGTH line.
     */
    static int length;
    /**
     * Current position in whole seconds, from the V: status lines.
     */
    public static int playOffset;
    static Process proc;
    static Thread t1;
    static Thread t2;
    public static int lastOffset;
    public static boolean isPause;
    ArrayList<Integer> pList;
    static long wid;
    static String mediaPath;
    public static boolean isPlay;

    public SimpleMplayer()
    {
        this.pList = new ArrayList();
    }

    public static void startMplayer()
    {
        // -identify makes mplayer print the ID_ lines parsed below, -slave makes it read the
        // commands sent by seekto and pausePlay, and -wid draws into the handle from
        // MiniPlayer.getWid; playback starts at 0 with no sound.
        cmd = new String[] { mplayerPath, "-vo", "directx:noaccel", "-identify", "-slave", "-wid",
                String.valueOf(MiniPlayer.getWid()), "-colorkey", "0x202020", "-nokeepaspect", "-osdlevel",
                String.valueOf(0), "-ss", String.valueOf(0), "-nosound", mediaPath };
        try
        {
            proc = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void playMedia(String path)
    {
        // Ends the previous process; proc stays null unless a new one starts.
        stopPlay();
        proc = null;
        isPlay = true;
        isPause = false;
        MiniPlayer.getWid();
        mediaPath = path;
        wid = MiniPlayer.getWid();

        if (Player.config.huazhnghua) {
            startMplayer();
        }
        // No preview process (preview off, or it could not start): nothing to read.
        if (proc == null) {
            isPlay = false;
            return;
        }
        InputStream errStream = proc.getErrorStream();
        InputStream outStream = proc.getInputStream();

        Runnable errorReader = new Runnable()
        {
            public void run()
            {
                try
                {
                    // Only drains stderr, so the process is not stalled by a full pipe.
                    BufferedReader lReader = new BufferedReader(
                            new InputStreamReader(errStream));
                    for (String l = lReader.readLine(); l != null; l = lReader.readLine());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        Runnable standReader = new Runnable()
        {
            public void run()
            {
                try
                {
                    BufferedReader lReader = new BufferedReader(
                            new InputStreamReader(outStream));
                    for (String l = lReader.readLine(); l != null; l = lReader.readLine())
                    {
                        // ID_LENGTH lines look like "ID_LENGTH=95.40": the text from index 10 up
                        // to the first '.' is "95", so length becomes 95.
                        if (l.length() >= 10)
                        {
                            String key = l.substring(0, 9);
                            if (key.equals("ID_LENGTH"))
                            {
                                int index = l.indexOf(".");
                                String lengthStr = l.substring(10, index);
                                SimpleMplayer.length = Integer.valueOf(lengthStr).intValue();
                            }
                        }
                        // Status lines: take the last whole-second value before the first '.'
                        if ((l.length() <= 70) || (!l.startsWith("V:")))
                            continue;
                        // For a status line over 70 characters beginning "V:  12.3", valuePart is
                        // "  12", the loop steps past every space, and the last token "12" becomes
                        // playOffset.
                        int index = l.indexOf(".");
                        String valuePart = l.substring(2, index);
                        int index2 = 0;
                        int index3;
                        while ((index3 = valuePart.indexOf(" ", index2)) != -1)
                        {
                            index2 = index3 + 1;
                        }
                        String lastToken = valuePart.substring(index2);
                        SimpleMplayer.playOffset = Integer.valueOf(lastToken).intValue();
                    }
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        };
        t1 = new Thread(errorReader);
        t2 = new Thread(standReader);
        t1.start();
        t2.start();
        // Marks playback as stopped once the process exits and stops both reader threads, unless a
        // newer process has replaced it (that one has its own readers and state).
        final Process own = proc;
        Thread waitThread = new Thread()
        {
            public void run()
            {
                try
                {
                    own.waitFor();

                    if (own == SimpleMplayer.proc) {
                        SimpleMplayer.t1.interrupt();
                        SimpleMplayer.t2.interrupt();
                        SimpleMplayer.isPlay = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        waitThread.start();
    }

    public static void seekto(int value)
    {
        isPause = false;
        if (proc != null)
        {
            PrintStream s = new PrintStream(proc.getOutputStream());
            // The trailing 2 selects mplayer's absolute seek mode, so value is a position in
            // seconds.
            String command = "seek " + value + " 2\n";
            s.print(command);
            s.flush();
        }
        else if (!Player.embed)
        {
            // With no process and Player.embed false, the seek starts a new process instead, and
            // that process begins at 0 as the command array sets.
            startMplayer();
        }
    }

    public static void pausePlay()
    {
        if (proc != null)
        {
            PrintStream s = new PrintStream(proc.getOutputStream());
            // mplayer's pause command toggles, so isPause is flipped to track it.
            s.print("pause\n");
            s.flush();
            isPause = !isPause;
        }
    }

    public static void continuePlay()
    {
        // Sends the toggle only while playing and paused, so calling this during playback never
        // pauses it.
        if ((isPlay) &
                 (isPause) &&
                 (proc != null))
        {
            PrintStream s = new PrintStream(proc.getOutputStream());
            s.print("pause\n");
            s.flush();
            isPause = !isPause;
        }
    }

    public static void stopPlay()
    {
        if (proc != null)
            proc.destroy();
    }

    /**
     * Formats seconds as hh.mm.ss: 3725 gives h=1, m=62-60=2 and s=5, so "01.02.05"; hours of 100
     * or more keep all their digits.
     */
    static String getNTime(int time)
    {
        int h = time / 3600;
        int m = time / 60 - h * 60;
        int s = time % 60;

        String h1 = Integer.toString(h);
        String m1 = Integer.toString(m);
        String s1 = Integer.toString(s);

        if (h1.length() == 1)
            h1 = "0" + h1;
        if (m1.length() == 1)
            m1 = "0" + m1;
        if (s1.length() == 1) {
            s1 = "0" + s1;
        }
        return h1 + "." + m1 + "." + s1;
    }

    public static void exit()
    {
        // Does nothing when no process was started.
        if (proc != null)
        {
            proc.destroy();
            t1.interrupt();
            t2.interrupt();
        }
    }

    static
    {
        // In the install folder, like the main player's.
        mplayerPath = Player.dir + "mplayer/mplayer.exe";

        // Counters and flags start at zero or false before any preview runs.
        length = 0;

        playOffset = 0;

        lastOffset = 0;

        isPause = false;

        wid = 0L;
    }
}
