/*
 * Launches a Windows command shell that force-ends the processes named ui.exe and player.exe.
 */
package peer.tools;

import java.io.IOException;

public class KillProcee {
	public static void main(String[] args) throws InterruptedException {
		String comman = "TASKKILL /F  /IM ui.exe /IM player.exe";
		try {
			// start runs TASKKILL in a new window, so exec returns without waiting for it to
			// finish.
			Runtime.getRuntime().exec("cmd /c start   " + comman);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
