/*
 * Starts whole programs with the running JVM's own java binary and checks them from outside
 * through xwininfo's X window tree. Launching lbwrap from target/classes, and from a copy under a
 * folder whose path has a space, must show a window with the main window's title from a child JVM
 * given -Xmx650m. CloseMain must exit with status 0.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs that start or end a whole program. */
public class ProcessTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		// The title comes from an in-process main window. That window is disposed, and the test
		// waits until it is gone, so it cannot satisfy the later search.
		Gui.waitFor(() -> { try { return !windows().contains(title); } catch (Exception e) { return false; } });

		// also from a folder whose path holds a space
		File spaced = new File(tmp.newFolder("lb dir"), "classes");
		Files.walk(Paths.get("target/classes")).forEach(p -> {
			try { Files.copy(p, spaced.toPath().resolve(Paths.get("target/classes").relativize(p))); }
			catch (Exception e) { throw new RuntimeException(e); }
		});
		for (String cp : new String[] {"target/classes", spaced.getPath()}) {
			Process wrap = new ProcessBuilder(java, "-cp", cp, "lbwrap").start();
			try {
				Gui.waitFor(() -> { try { return windows().contains(title); } catch (Exception e) { return false; } });
				assertTrue(wrap.descendants().anyMatch(p -> p.info().commandLine().orElse("").contains("-Xmx650m")));
			} finally {
				// Child JVMs are destroyed before the launcher, so no window is left over for the
				// next pass to find.
				wrap.descendants().forEach(ProcessHandle::destroy);
				wrap.destroy();
			}
			assertTrue(wrap.waitFor(30, TimeUnit.SECONDS));
			Gui.waitFor(() -> { try { return !windows().contains(title); } catch (Exception e) { return false; } });
		}
	}

	@Test
	public void closeEndsTheProgram() throws Exception
	{
		Process p = new ProcessBuilder(java, "-cp", "target/classes" + File.pathSeparator + "target/test-classes", "CloseMain")
			.inheritIO().start();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		// CloseMain calls exit with 3 if it is still alive after 30 seconds, so status 0 means the
		// Close item itself ended the program.
		assertEquals(0, p.exitValue());
	}
}
