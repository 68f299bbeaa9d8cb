import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Jobs that start or end a whole program. */
public class ProcessTest
{
	static String java = new File(System.getProperty("java.home"), "bin/java").getPath();

	static String windows() throws Exception
	{
		Process x = new ProcessBuilder("xwininfo", "-root", "-tree").redirectErrorStream(true).start();
		return new String(x.getInputStream().readAllBytes());
	}

	@Test
	public void launcherStartsTheMainWindowInALargerChildJvm() throws Exception
	{
		lb f = Gui.start();
		String title = "\"" + f.getTitle() + "\"";
		Gui.edt(f::dispose);
		Gui.waitFor(() -> { try { return !windows().contains(title); } catch (Exception e) { return false; } });

		Process wrap = new ProcessBuilder(java, "-cp", "target/classes", "lbwrap").start();
		try {
			Gui.waitFor(() -> { try { return windows().contains(title); } catch (Exception e) { return false; } });
			assertTrue(wrap.descendants().anyMatch(p -> p.info().commandLine().orElse("").contains("-Xmx650m")));
		} finally {
			wrap.descendants().forEach(ProcessHandle::destroy);
			wrap.destroy();
		}
		assertTrue(wrap.waitFor(30, TimeUnit.SECONDS));
	}

	@Test
	public void closeEndsTheProgram() throws Exception
	{
		Process p = new ProcessBuilder(java, "-cp", "target/classes" + File.pathSeparator + "target/test-classes", "CloseMain")
			.inheritIO().start();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}
}
