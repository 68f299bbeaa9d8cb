/*
 * Smoke tests of the main window started through Gui: its menu bar, the list of problems shown
 * when LocusView is run with nothing set, the modal About box and the help window. Every window is
 * disposed after each test.
 */
import static org.junit.Assert.*;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

public class LbTest
{
	@After
	public void tearDown()
	{
		Gui.closeAll();
	}

	@Test
	public void mainWindowShowsItsMenus() throws Exception
	{
		lb f = Gui.start();
		assertTrue(f.isShowing());
		for (String m : new String[] {"LV", "Datasets", "Chromosome", "Genome assembly", "Genes", "Display range",
					      "Compress gaps", "LD display", "Haplotype threshold", "Pvalues", "Help"})
			assertNotNull(Gui.menu(f.getJMenuBar(), m));
	}

	@Test
	public void runWithNothingSetListsEveryProblem() throws Exception
	{
		lb f = Gui.start();
		// Run is clicked later because the problem dialog is modal and would block the test
		// thread. Gui.ok closes that dialog and returns the text it showed.
		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Run LocusView"));
		JDialog d = Gui.waitDialog("Please resolve the following problems");
		String t = Gui.ok(d);
		assertTrue(t.contains("No chromosome selected."));
		assertTrue(t.contains("No assembly selected."));
		assertTrue(t.contains("There must be at least one dataset."));
	}

	@Test
	public void aboutShowsTheTitleAndOkClosesIt() throws Exception
	{
		lb f = Gui.start();
		Gui.clickLater(Gui.item(f.getJMenuBar(), "Help", "About"));
		JDialog d = Gui.waitWindow(JDialog.class, w -> w instanceof locusbuilder_AboutBox);
		assertTrue(d.isModal());
		assertTrue(Gui.ok(d).contains(f.getTitle()));
		// The About box disposes itself on OK, so the test waits until it is no longer showing.
		Gui.waitFor(() -> !d.isShowing());
	}

	@Test
	public void helpOpensTheHelpTextInItsOwnWindow() throws Exception
	{
		lb f = Gui.start();
		Gui.clickLater(Gui.item(f.getJMenuBar(), "Help", "LocusView help"));
		HelpFrame h = Gui.waitWindow(HelpFrame.class, w -> true);
		String text = h.edhtml.getDocument().getText(0, h.edhtml.getDocument().getLength());
		assertTrue(text.contains("Marker positions (required)"));
		assertTrue(text.contains("shift-click inside it to zoom to it"));
	}
}
