/*
 * Shows and hides a small dark canvas according to a requested flag, applied by two background
 * threads that each poll once a second. setVisible records the request and interrupts the matching
 * thread. The show thread acts only while MplayerControl.isPlay is true and Player.embed is false;
 * the hide thread acts whenever the request is off. getWid reads the canvas's native window handle
 * once and caches it. init or getCanvas must run before isVisible, hideNow or getWid, which use
 * canvas without a null check.
 */
package peer.player.media;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.peer.ComponentPeer;
import java.io.File;
import java.lang.reflect.Field;

import peer.player.Player;
import peer.player.mplayer.MplayerControl;
import sun.awt.AWTAccessor;

public class GetInfoPlayer
{
    public static Canvas canvas = null;
    /**
     * Native handle cache; -1 means not read yet, so getWid tries again on each call until a read
     * succeeds.
     */
    static long wid = -1L;
    static Thread showDelayThread;
    /**
     * Requested visibility, written by setVisible and hideNow and read by both polling threads.
     */
    static boolean visible = false;
    static Thread hideDelayThread;

    public static void init()
    {
        canvas = new Canvas();
        canvas.setName("miniWin");
        canvas.setBackground(new Color(16, 16, 16));

        showDelayThread = new Thread()
        {
            public void run()
            {
                while (true)
                {
                    while (true)
                    {
                        try
                        {
                            sleep(1000L);
                        } catch (InterruptedException e) {
                            // An interrupt from setVisible lands here, as it does in the hide
                            // thread, and only restarts the one-second sleep, so a request takes
                            // effect about a second after the last call.
                            continue;
                        }
                        if ((!GetInfoPlayer.visible) || (GetInfoPlayer.canvas.isVisible()) || (Player.embed))
                        {
                            continue;
                        }
                        if (!MplayerControl.isPlay)
                        {
                            continue;
                        }
                        GetInfoPlayer.canvas.setVisible(true);
                    }
                }
            }
        };
        showDelayThread.start();

        hideDelayThread = new Thread()
        {
            public void run()
            {
                while (true)
                {
                    while (true)
                    {
                        try
                        {
                            sleep(1000L);
                        } catch (InterruptedException e) {
                            continue;
                        }
                        if ((GetInfoPlayer.visible) || (!GetInfoPlayer.canvas.isVisible()))
                        {
                            continue;
                        }
                        GetInfoPlayer.canvas.setVisible(false);
                    }
                }
            }
        };
        hideDelayThread.start();
    }

    public static Canvas getCanvas()
    {
        if (canvas == null)
        {
            init();
        }
        return canvas;
    }

    public static void setVisible(boolean show)
    {
        visible = show;
        if (show)
        {
            if (showDelayThread != null)
                showDelayThread.interrupt();
        }
        else if (hideDelayThread != null)
            hideDelayThread.interrupt();
    }

    public static boolean isVisible()
    {
        return canvas.isVisible();
    }

    /**
     * Unlike setVisible, this hides at once on the calling thread, and clearing the flag stops the
     * show thread from showing the canvas again.
     */
    public static void hideNow()
    {
        visible = false;
        canvas.setVisible(false);
    }

    public static long getWid()
    {
        if (wid < 0L)
        {
            // The canvas is shown briefly so it can have a peer to read the handle from, and is
            // hidden again at the end whether or not the read worked.
            canvas.setVisible(true);
            if (canvas.isVisible())
            {
                try
                {
                    // Read the native window handle from the AWT peer (Windows: HWND, X11: window)
                    Class cl = Class.forName(File.separatorChar == '\\' ? "sun.awt.windows.WComponentPeer"
                            : "sun.awt.X11.XBaseWindow");
                    // Windows is detected from the backslash path separator; the private field is
                    // made readable by reflection and read from the canvas's peer, and on any
                    // exception wid stays -1.
                    Field f = cl.getDeclaredField(File.separatorChar == '\\' ? "hwnd" : "window");
                    f.setAccessible(true);
                    ComponentPeer compPeer = AWTAccessor.getComponentAccessor().getPeer(canvas);
                    wid = f.getLong(compPeer);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            canvas.setVisible(false);
        }
        return wid;
    }
}
