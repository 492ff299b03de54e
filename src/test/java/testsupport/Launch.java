package testsupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a main class of the project in its own JVM, in a working directory (an install folder),
 * with the test class path and the JDK flags the code needs; output goes to a log file there.
 */
public class Launch {

	public static final List<String> JDK_FLAGS = Arrays.asList(
			"--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
			"--add-exports", "java.base/sun.net.www.protocol.http=ALL-UNNAMED",
			"--add-exports", "java.desktop/java.awt.peer=ALL-UNNAMED",
			"--add-exports", "java.desktop/sun.awt=ALL-UNNAMED",
			"--add-opens", "java.desktop/sun.awt=ALL-UNNAMED",
			"--add-opens", "java.desktop/sun.awt.X11=ALL-UNNAMED");

	/** props: "-Dname=value" settings; args: the program's arguments. */
	public static Process start(File dir, File log, List<String> props, String mainClass, String... args)
			throws IOException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.addAll(JDK_FLAGS);
		cmd.addAll(props);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		pb.redirectOutput(log);
		return pb.start();
	}
}
