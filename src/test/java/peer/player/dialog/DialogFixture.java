package peer.player.dialog;

import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;

import peer.player.PlayerFixture;

/**
 * The player in this JVM (Player.main) with a temp install folder as Player.dir (mplayer/ linked to
 * the MPlayer.exe stand-in), Config.importUrl pointed at this machine, and short WAV tones as media.
 */
public class DialogFixture {

	/** A temp install folder; importUrl is where the online list is read from. */
	public static File install(String importUrl) throws Exception {
		File dir = PlayerFixture.install();
		System.setProperty("peer.Config.importUrl", importUrl);
		return dir;
	}

	/** A one-second tone. */
	public static File tone(File folder, String name) throws Exception {
		File f = new File(folder, name);
		AudioFormat af = new AudioFormat(8000, 16, 1, true, false);
		byte[] b = new byte[16000];
		for (int i = 0; i < 8000; i++) {
			b[2 * i + 1] = (byte) (Math.sin(i / 4.0) * 60);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), af, 8000), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/** The first button with that text under c. */
	public static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
		return PlayerFixture.find(c, type, b -> text.equals(b.getText()));
	}
}
