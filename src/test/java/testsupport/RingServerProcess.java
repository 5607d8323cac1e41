package testsupport;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.Socket;

/**
 * Starts stubs/ringserver/RingServer.java as its README says, on the port the app's strings.xml
 * names, with a fresh state from its data file, and stops it; as a rule, around a test or a class.
 */
public class RingServerProcess extends ExternalResource {
	/**
	 * Null until start runs, so calling stop before any start throws a NullPointerException.
	 */
	static Process process;

	@Override
	protected void before() throws Exception {
		start();
	}

	@Override
	protected void after() {
		try {
			stop();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void start(String... dataFile) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = dataFile.length == 0
				? new ProcessBuilder(java, "stubs/ringserver/RingServer.java", "18080")
				: new ProcessBuilder(java, "stubs/ringserver/RingServer.java", "18080", dataFile[0]);
		// The script path is relative, so tests must run from the project root.
		process = pb.inheritIO().start();
		// Polls up to 300 times, 100 ms apart (about 30 s). The first accepted connection means
		// the server listens.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", 18080)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("ring server did not start");
	}

	public static void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
