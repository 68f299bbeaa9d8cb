import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class lbwrap
{
	lbwrap()
	{
	}

	public static void main(String[] argv)
	{
		// If the look and feel fails to load, the default one is kept.
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch(Exception e) {}

		JFrame jf = new JFrame();

		String mem = "650m";

		String output = "";

		Process pr = null;

		String cp = System.getProperty("java.class.path");

		try {
			// relaunch lb in a separate JVM with a larger heap
			if (cp.indexOf(" ") > -1) {
				// The arguments are passed as a list when the classpath contains a space so it stays a
				// single argument.
				pr = Runtime.getRuntime().exec(new String[] {"java", "-Xmx" + mem, "-classpath", cp, "lb"});
			} else {
				pr = Runtime.getRuntime().exec("java -Xmx" + mem + " -classpath " + cp + " lb");
			}
		
			final InputStream istr = pr.getInputStream();
			// Stdout is drained and discarded on its own thread while stderr is collected, so a
			// full stdout pipe cannot block the child.
			Thread drain = new Thread() {
				public void run() {
					try {
						while(istr.read() != -1) {
						}
						istr.close();
					} catch (Exception e) {}
				}
			};
			drain.start();

			InputStream stderr = pr.getErrorStream();
			int read;
			// All of the child's stderr is collected.
			while((read = stderr.read()) != -1) {
				output += (char)read;
			}
			stderr.close();
			drain.join();

			// Any stderr text at all counts as an error.
			if (output.length() > 0) {
				pr.destroy();
				JOptionPane.showMessageDialog(
					jf,
					"Following error:  " + output,
					null, 
					JOptionPane.ERROR_MESSAGE);
			}

			int rval = pr.waitFor();
			// A nonzero exit code is reported as a crash.
			if (rval != 0) { 
				pr.destroy();
				JOptionPane.showMessageDialog(
					jf,
					"LV crashed .. probably memory.",
					null,
					JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(
				jf,
				"Unable to launch LV.  Error: " + e.getMessage(),
				null,
				JOptionPane.ERROR_MESSAGE);
		}
		// The frame created above keeps the UI running, so an explicit exit is needed.
		System.exit(0);
	}
}
