/*
 * Drives the main window through Gui as a user would: adding and removing datasets, picking each
 * input file, ticking display boxes and checking which menus they enable, swapping the range
 * panel, the marker track and multipoint pickers, and restoring defaults. The field f holds the
 * current test's window. Gui.start sets it directly or through withFiles, and menuOn reads it, so
 * it must be set first.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The main window's jobs, driven as a user drives them. */
public class MainWindowTest
{
	lb f;

	@After
	public void tearDown()
	{
		Gui.closeAll();
	}

	/**
	 * Gives one dataset, alpha, with LD, haplotype block and association files but no marker file;
	 * that is enough to enable the boxes the display tests tick.
	 */
	lb.dataset withFiles() throws Exception
	{
		f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		Gui.pickFile(a.pairwise_button, Gui.data("a_ld.txt"));
		Gui.pickFile(a.haplotype_button, Gui.data("a_blocks.txt"));
		Gui.pickFile(a.association_button, Gui.data("a_assoc.txt"));
		return a;
	}

	boolean menuOn(String name)
	{
		return Gui.menu(f.getJMenuBar(), name).isEnabled();
	}

	@Test
	public void addDatasetTakesANameAndRefusesAnEmptyOne() throws Exception
	{
		f = Gui.start();
		Gui.addDataset(f, "alpha");
		assertEquals("alpha", f.DatasetsPane.getTitleAt(0));
		assertTrue(SwingUtilities.isDescendingFrom(f.DatasetsPane, f.DPanel));
		assertTrue(f.TextArea.getText().contains("Added dataset: alpha\n"));

		// A second Add answered with an empty name. OK is clicked later because the refusal is a
		// modal dialog, and the name dialog must still be open after that dialog is closed.
		Gui.clickLater(Gui.item(f.getJMenuBar(), "Datasets", "Add a dataset"));
		InputDialog d = Gui.waitWindow(InputDialog.class, w -> true);
		Gui.clickLater(Gui.button(d, "OK"));
		Gui.ok(Gui.waitDialog("The dataset name must not be empty."));
		assertTrue(d.isShowing());
		Gui.edt(() -> { d.ip.InputField.setText("beta"); Gui.button(d, "Cancel").doClick(); });
		Gui.waitFor(() -> !d.isShowing());
		// An empty event-thread call returns only after the events queued by Cancel have run, so
		// the tab count read next reflects them.
		Gui.edt(() -> {});
		assertEquals(1, f.DatasetsPane.getTabCount());
	}

	@Test
	public void fileButtonsSetLabelsLogAndBoxes() throws Exception
	{
		f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		// Each row holds the file button, the file to pick, the label that shows it, the log
		// prefix expected and the check boxes the pick must enable.
		Object[][] picks = {
			{a.marker_button, "a_markers.txt", a.marker_label, "Added marker file: ", new JCheckBox[0]},
			{a.qc_button, "a_qc.txt", a.qc_label, "Added marker QC file: ", new JCheckBox[] {a.showqcinfo}},
			{a.pairwise_button, "a_ld.txt", a.pairwise_label, "Added pairwise marker LD file: ", new JCheckBox[] {a.showldmatrix}},
			{a.haplotype_button, "a_blocks.txt", a.haplotype_label, "Added haplotype block file: ",
			 new JCheckBox[] {a.showhaplotypeblocks}},
			{a.association_button, "a_assoc.txt", a.association_label, "Added association test results file: ",
			 new JCheckBox[] {a.showhbassociations, a.showhsbassociations, a.showsmassociations, a.showallsmassociations}},
		};
		for (Object[] p : picks) {
			for (JCheckBox b : (JCheckBox[])p[4]) assertFalse(b.isEnabled());
			File file = Gui.data((String)p[1]);
			Gui.pickFile((javax.swing.JButton)p[0], file);
			// Flushes the event queue so the label and log updates made when the chooser approves
			// are visible.
			Gui.edt(() -> {});
			// The label may shorten the path, so only its last 20 characters are compared.
			assertTrue(((JLabel)p[2]).getText().endsWith(file.getPath().substring(file.getPath().length() - 20)));
			assertTrue(f.TextArea.getText().endsWith("Dataset: alpha\n" + p[3] + file + "\n"));
			for (JCheckBox b : (JCheckBox[])p[4]) assertTrue(b.isEnabled());
		}
		assertEquals(Gui.data("a_markers.txt").getPath(), a.marker_file);

		assertFalse(a.showwhapresults.isEnabled());
		// A whap file is named first. Only after the file is picked do whapnames, the combo box
		// and the whap box change.
		Gui.pickWhap(a, "whap one", Gui.data("a_whap1.txt"));
		Gui.edt(() -> {});
		assertEquals(Arrays.asList("whap one"), a.whapnames);
		assertEquals(1, a.whapcb.getItemCount());
		assertTrue(((String)a.whapcb.getItemAt(0)).endsWith("a_whap1.txt"));
		assertTrue(f.TextArea.getText().endsWith("Added whap file: " + Gui.data("a_whap1.txt") + "\n"));
		assertTrue(a.showwhapresults.isEnabled());
	}

	@Test
	public void displayBoxesEnableTheirMenus() throws Exception
	{
		lb.dataset a = withFiles();
		assertFalse(menuOn("LD display") || menuOn("Haplotype threshold") || menuOn("Pvalues"));
		Gui.tick(a.showldmatrix);
		assertTrue(menuOn("LD display"));
		Gui.tick(a.showldmatrix);
		assertFalse(menuOn("LD display"));

		Gui.tick(a.showhaplotypeblocks);
		assertTrue(menuOn("Haplotype threshold"));
		Gui.tick(a.showhaplotypeblocks);
		// Either haplotype-block association box on its own enables both the threshold and the
		// p-value menus, and unticking it disables both again.
		for (JCheckBox b : new JCheckBox[] {a.showhbassociations, a.showhsbassociations}) {
			Gui.tick(b);
			assertTrue(menuOn("Haplotype threshold") && menuOn("Pvalues"));
			Gui.tick(b);
			assertFalse(menuOn("Haplotype threshold") || menuOn("Pvalues"));
		}

		// Ticking all-marker associations also ticks single-marker associations, which enables
		// Pvalues but not the haplotype threshold.
		Gui.tick(a.showallsmassociations);
		assertTrue(a.showsmassociations.isSelected());
		assertTrue(menuOn("Pvalues"));
		assertFalse(menuOn("Haplotype threshold"));
	}

	@Test
	public void removeDatasetBringsBackThePlaceholderAfterTheLast() throws Exception
	{
		lb.dataset a = withFiles();
		lb.dataset b = Gui.addDataset(f, "beta");
		// Alpha's LD box is ticked, so removing alpha must also disable the LD display menu.
		Gui.tick(a.showldmatrix);
		Gui.edt(a.remove_button::doClick);
		assertEquals(1, f.DatasetsPane.getTabCount());
		assertFalse(menuOn("LD display"));
		assertTrue(f.TextArea.getText().endsWith("Removed dataset: alpha\n"));
		Gui.edt(b.remove_button::doClick);
		assertEquals(0, f.DatasetsPane.getTabCount());
		assertTrue(SwingUtilities.isDescendingFrom(f.EmptyDatasetsPane, f.DPanel));
	}

	@Test
	public void displayRangeSwapsThePanel() throws Exception
	{
		f = Gui.start();
		String[][] ranges = {{"base range", "B"}, {"marker range", "M"}, {"entire range", "E"}};
		for (String[] r : ranges) {
			Gui.edt(() -> Gui.item(f.getJMenuBar(), "Display range", r[0]).doClick());
			// Exactly one of the three range panels sits inside LimitRangePanel: the one matching
			// the item just picked.
			assertEquals(r[1].equals("B"), SwingUtilities.isDescendingFrom(f.BaseRangePanel, f.LimitRangePanel));
			assertEquals(r[1].equals("M"), SwingUtilities.isDescendingFrom(f.MarkerRangePanel, f.LimitRangePanel));
			assertEquals(r[1].equals("E"), SwingUtilities.isDescendingFrom(f.EntireRangePanel, f.LimitRangePanel));
		}
	}

	@Test
	public void markerTrackAndMultipointPickersAndShowBoxes() throws Exception
	{
		f = Gui.start();
		Object[][] pickers = {
			{f.MarkerTrackButton, f.ShowMarkerTrackCheckBox, f.MarkerTrackFileLabel, "track.bed", "Marker Track File:  ",
			 "Added Marker Track File: "},
			{f.MultipointButton, f.ShowMultipointCheckBox, f.MultipointFileLabel, "multipoint.txt", "Multipoint File:  ",
			 "Added Multipoint File: "},
		};
		for (Object[] p : pickers) {
			File file = Gui.data((String)p[3]);
			JLabel label = (JLabel)p[2];
			Gui.pickFile((javax.swing.JButton)p[0], file);
			Gui.edt(() -> {});
			// The label shows the prefix, three dots and the last 20 characters of the path. It is
			// wrapped in parentheses while the show box is off.
			String shown = p[4] + "..." + file.getPath().substring(file.getPath().length() - 20);
			assertEquals("(" + shown + ")", label.getText());
			assertTrue(f.TextArea.getText().endsWith(p[5] + file.getPath() + "\n"));
			Gui.tick((JCheckBox)p[1]);
			assertEquals(shown, label.getText());
			Gui.tick((JCheckBox)p[1]);
			assertEquals("(" + shown + ")", label.getText());
		}
	}

	@Test
	public void restoreDefaultsAsksFirst() throws Exception
	{
		lb.dataset a = withFiles();
		Gui.chromosomeAndAssembly(f, "X", "hg15");
		Gui.pickFile(f.MarkerTrackButton, Gui.data("track.bed"));
		Gui.tick(f.ShowMarkerTrackCheckBox);

		// Answering No must leave the dataset and the chromosome choice as they were.
		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Restore default settings"));
		JDialog ask = Gui.waitDialog("Really reset all values?");
		Gui.edt(() -> Gui.button(ask, "No").doClick());
		Gui.edt(() -> {});
		assertEquals(1, f.DatasetsPane.getTabCount());
		assertTrue(Gui.item(f.getJMenuBar(), "Chromosome", "X").isSelected());

		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Restore default settings"));
		JDialog ask2 = Gui.waitDialog("Really reset all values?");
		Gui.edt(() -> Gui.button(ask2, "Yes").doClick());
		// Yes resets everything: no dataset tabs, the placeholder back in DPanel, chromosome X
		// cleared, the marker track box off with its label back to n/s, the log empty and Pvalues
		// disabled.
		Gui.waitFor(() -> f.DatasetsPane.getTabCount() == 0);
		Gui.edt(() -> {});
		assertTrue(SwingUtilities.isDescendingFrom(f.EmptyDatasetsPane, f.DPanel));
		assertFalse(Gui.item(f.getJMenuBar(), "Chromosome", "X").isSelected());
		assertFalse(f.ShowMarkerTrackCheckBox.isSelected());
		assertEquals("(Marker Track File:  n/s)", f.MarkerTrackFileLabel.getText());
		assertEquals("", f.TextArea.getText());
		assertFalse(menuOn("Pvalues"));
	}
}
