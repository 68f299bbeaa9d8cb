/*
 * Runs LocusView end to end from the main window. Each test builds datasets through Gui, picks
 * chromosome 1 of hg17, clicks Run and reads the resulting L2 figure. The tests cover a run with
 * every input, a marker file that fails to read while a second run is refused, checks on ranges
 * and p-value order, how the Compress gaps, LD display, Haplotype threshold and Pvalues menus
 * change the figure, and whap markers outside a marker range. Gui.run waits for one more "done."
 * in the log and returns the new view window.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

public class RunTest
{
	@After
	public void tearDown()
	{
		Gui.closeAll();
	}

	@Test
	public void runWithEveryInputDrawsTheWholeFigure() throws Exception
	{
		lb f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		Gui.pickFile(a.marker_button, Gui.data("a_markers.txt"));
		Gui.pickFile(a.qc_button, Gui.data("a_qc.txt"));
		Gui.pickFile(a.pairwise_button, Gui.data("a_ld.txt"));
		Gui.pickFile(a.haplotype_button, Gui.data("a_blocks.txt"));
		Gui.pickFile(a.association_button, Gui.data("a_assoc.txt"));
		Gui.pickWhap(a, "whap one", Gui.data("a_whap1.txt"));
		Gui.pickWhap(a, "whap two", Gui.data("a_whap2.txt"));
		Gui.tick(a.showldmatrix, a.showqcinfo, a.showhaplotypeblocks, a.showhbassociations, a.showhsbassociations,
		     a.showsmassociations, a.showwhapresults);
		// Beta's colour is set to index 2 of its combo box; the last assertion checks that the
		// figure's second dataset uses the dark colour of panels[2].
		lb.dataset b = Gui.addDataset(f, "beta");
		Gui.pickFile(b.marker_button, Gui.data("b_markers.txt"));
		Gui.edt(() -> b.color_cbox.setSelectedIndex(2));
		Gui.pickFile(f.MarkerTrackButton, Gui.data("track.bed"));
		Gui.pickFile(f.MultipointButton, Gui.data("multipoint.txt"));
		Gui.tick(f.ShowMarkerTrackCheckBox, f.ShowMultipointCheckBox);
		Gui.chromosomeAndAssembly(f, "1", "hg17");

		L2Frame v = Gui.run(f);
		// Gui.run has already seen the new "done.", so the log must end with one complete running
		// line.
		assertTrue(f.TextArea.getText().endsWith("Running....done.\n"));
		L2 l2 = v.l2;
		// the progress window was shown and closed
		assertNotNull(l2.pbf);
		assertFalse(l2.pbf.isDisplayable());
		assertTrue(v.isShowing());
		assertEquals(9, l2.snp_names.length);
		assertEquals(17, l2.SNPNames.size());
		// the gap between rs9 and rs7 is compressed at the default >500kb setting
		assertEquals(3, l2.genome_sects.size());
		// Three sections mean one compressed stretch between two plain ones. The middle section is
		// shrunk by a factor of 20.
		assertEquals(20.0, ((L2.GenomeBarSection)l2.genome_sects.elementAt(1)).compression_factor, 0);
		L2.dataset da = (L2.dataset)l2.datasets.elementAt(0);
		assertFalse(da.Boxes.isEmpty());
		assertEquals(2, da.blocks.size());
		assertFalse(l2.BlockGPs.isEmpty());
		assertEquals(4, da.block_association_results.size());
		assertEquals(4, da.HaploConnections.size());
		assertFalse(l2.WindowGPs.isEmpty());
		// results of one assembly that share a marker draw its allele letter once
		java.util.Set<String> at = new java.util.HashSet<>();
		// Each allele letter's position must be new to the set; a repeated x and y pair would mean
		// a letter was drawn twice.
		for (Object o : l2.WindowText)
			assertTrue(at.add(((L2.String2Draw)o).x + " " + ((L2.String2Draw)o).y));
		assertFalse(l2.SingleGPs.isEmpty());
		assertEquals(2, l2.ShaunResults.size());
		assertEquals(7, l2.ShaunCircles.size());
		assertFalse(l2.MarkerInfoGPs.isEmpty());
		assertEquals(1, l2.bed_tracks.size());
		assertFalse(l2.BEDLines.isEmpty());
		assertEquals(4, l2.gs_results.size());
		assertFalse(l2.GenomeScanGPs.isEmpty());
		assertFalse(l2.LegendText.isEmpty());
		assertEquals(f.panels[2].dark, ((L2.dataset)l2.datasets.elementAt(1)).dark);
	}

	@Test
	public void readerErrorIsShownAndASecondRunMeanwhileIsRefused() throws Exception
	{
		lb f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		Gui.pickFile(a.marker_button, Gui.data("bad_markers.txt"));
		Gui.chromosomeAndAssembly(f, "1", "hg17");
		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Run LocusView"));
		// The reader error appears in its own dialog while the run is still going, so a second Run
		// can be tried before that dialog is closed.
		JDialog errors = Gui.waitDialog("Please resolve the following errors");
		assertTrue(Gui.text(errors).contains("There was a problem reading/interpretting the marker file: "
						     + Gui.data("bad_markers.txt") + " for dataset: alpha"));
		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Run LocusView"));
		// The refusal is modal and is closed first. Closing the error list then lets the first run
		// finish with done.
		Gui.ok(Gui.waitDialog("LocusView is currently running."));
		Gui.ok(errors);
		Gui.waitFor(() -> f.TextArea.getText().endsWith("Running....done.\n"));

		// A good marker file replaces the bad one, and the next run must open a view.
		Gui.pickFile(a.marker_button, Gui.data("a_markers.txt"));
		assertTrue(Gui.run(f).isShowing());

		// a base range holding no marker
		Gui.edt(() -> {
			Gui.item(f.getJMenuBar(), "Display range", "base range").doClick();
			// Low is below high, so the order check passes, but no marker lies in the range, and
			// the run itself reports that error.
			f.BaseRangeLowBaseField.setText("1800000");
			f.BaseRangeHighBaseField.setText("1900000");
		});
		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Run LocusView"));
		assertTrue(Gui.ok(Gui.waitDialog("Please resolve the following errors")).contains("No snps/markers found."));
	}

	@Test
	public void aDatasetWithNoAssociationBoxTickedDoesNotStopTheNextOnesResults() throws Exception
	{
		lb f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		Gui.pickFile(a.marker_button, Gui.data("a_markers.txt"));
		Gui.pickFile(a.association_button, Gui.data("a_assoc.txt"));
		lb.dataset b = Gui.addDataset(f, "beta");
		Gui.pickFile(b.marker_button, Gui.data("b_markers.txt"));
		Gui.pickFile(b.association_button, Gui.data("b_assoc.txt"));
		// Only beta ticks single-marker associations. Alpha's association file is loaded but not
		// shown, and beta must still get its one result drawn.
		Gui.tick(b.showsmassociations);
		Gui.chromosomeAndAssembly(f, "1", "hg17");
		L2 l2 = Gui.run(f).l2;
		assertEquals(1, ((L2.dataset)l2.datasets.elementAt(1)).single_marker_assoc.size());
		assertFalse(l2.SingleGPs.isEmpty());
	}

	@Test
	public void whapMarkersOutsideTheMarkerRangeAreSkipped() throws Exception
	{
		lb f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		Gui.pickFile(a.marker_button, Gui.data("a_markers.txt"));
		Gui.pickWhap(a, "whap one", Gui.data("a_whap1.txt"));
		Gui.tick(a.showwhapresults);
		Gui.edt(() -> {
			Gui.item(f.getJMenuBar(), "Display range", "marker range").doClick();
			f.MarkerRangeLowMarkerField.setText("rs2");
			f.MarkerRangeHighMarkerField.setText("rs6");
		});
		Gui.chromosomeAndAssembly(f, "1", "hg17");
		L2 l2 = Gui.run(f).l2;
		// Only the five markers from rs2 to rs6 are kept.
		assertEquals(5, l2.snp_names.length);
		// rs1 and rs8 lie outside rs2..rs6; rs3 and rs4 are drawn
		assertEquals(2, ((L2.ShaunResult)l2.ShaunResults.elementAt(0)).markers.length);
		assertEquals(2, l2.ShaunCircles.size());
	}

	@Test
	public void runChecksRangesAndPvalueOrder() throws Exception
	{
		lb f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		Gui.pickFile(a.marker_button, Gui.data("a_markers.txt"));
		Gui.pickFile(a.association_button, Gui.data("a_assoc.txt"));
		Gui.tick(a.showsmassociations);
		Gui.chromosomeAndAssembly(f, "1", "hg17");
		Gui.edt(() -> {
			Gui.item(f.getJMenuBar(), "Display range", "base range").doClick();
			// Low 1020000 above high 1000000 breaks the order rule. A yellow threshold of p<=0.001
			// must fail both comparisons, against orange and against red, while no orange check
			// may fail.
			f.BaseRangeLowBaseField.setText("1020000");
			f.BaseRangeHighBaseField.setText("1000000");
			Gui.find(Gui.find(Gui.menu(f.getJMenuBar(), "Pvalues").getPopupMenu(), javax.swing.JMenu.class,
					  m -> m.getText().equals("yellow highlighting")).getPopupMenu(),
				 javax.swing.JMenuItem.class, m -> m.getText().equals("p<=0.001")).doClick();
		});
		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Run LocusView"));
		String t = Gui.ok(Gui.waitDialog("Please resolve the following problems"));
		assertTrue(t.contains("To view a base range, a low and high base position must be provided in the correct order."));
		assertTrue(t.contains("Yellow signficance p-value must be higher than the orange significance p-value."));
		assertTrue(t.contains("Yellow signficance p-value must be higher than the red significance p-value."));
		assertFalse(t.contains("Orange signficance"));

		// Switching to marker range, with no marker names set in this test, replaces the
		// base-range problem with a marker-range one.
		Gui.edt(() -> Gui.item(f.getJMenuBar(), "Display range", "marker range").doClick());
		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Run LocusView"));
		t = Gui.ok(Gui.waitDialog("Please resolve the following problems"));
		assertTrue(t.contains("To view a marker range, a low and high marker name must be provided"));
		assertFalse(t.contains("base range"));

		File missing = new File(Gui.data("a_qc.txt").getParentFile(), "missing.txt");
		Gui.pickFile(a.qc_button, missing);
		Gui.addDataset(f, "beta");
		// An empty extra-bases field, a QC path that cannot be read and a second dataset without a
		// marker file must all be listed together in one dialog.
		Gui.edt(() -> {
			Gui.item(f.getJMenuBar(), "Display range", "entire range").doClick();
			f.EntireRangeNumberField.setText("");
		});
		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Run LocusView"));
		t = Gui.ok(Gui.waitDialog("Please resolve the following problems"));
		assertTrue(t.contains("Extra bases to add at the end must be a number >= 0."));
		assertTrue(t.contains("Unable to find/read QC file: " + missing + " for dataset: alpha."));
		assertTrue(t.contains("Must provide a marker file for dataset: beta."));
		assertFalse(t.contains("marker range"));
	}

	@Test
	public void menusSetTheRun() throws Exception
	{
		lb f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		Gui.pickFile(a.marker_button, Gui.data("a_markers.txt"));
		Gui.pickFile(a.pairwise_button, Gui.data("a_ld.txt"));
		Gui.pickFile(a.haplotype_button, Gui.data("a_blocks.txt"));
		Gui.pickFile(a.association_button, Gui.data("a_assoc.txt"));
		Gui.tick(a.showldmatrix, a.showhaplotypeblocks, a.showhbassociations);
		Gui.chromosomeAndAssembly(f, "1", "hg17");
		L2 before = Gui.run(f).l2;
		// The number of LD boxes drawn with every pair shown, kept as the baseline for the
		// nearby-pairs check.
		int allPairs = ((L2.dataset)before.datasets.elementAt(0)).Boxes.size();
		assertEquals(3, ((L2.Block)((L2.dataset)before.datasets.elementAt(0)).blocks.elementAt(1)).haps.size());

		Gui.edt(() -> {
			// Each pick is checked after the second run. With >1Mb every section stays at factor
			// 1. Nearby pairs within 10kb set the distance threshold to 10000 and draw fewer
			// boxes. The 5% threshold cuts block 2 from three haplotypes to two. Asymptotic
			// p-values give result 1.112 a p of 0.0005.
			Gui.item(f.getJMenuBar(), "Compress gaps", ">1Mb").doClick();
			Gui.item(f.getJMenuBar(), "LD display", "nearby pairs").doClick();
			Gui.item(f.getJMenuBar(), "LD display", "d<=10kb").doClick();
			Gui.item(f.getJMenuBar(), "Haplotype threshold", "5%").doClick();
			Gui.item(f.getJMenuBar(), "Pvalues", "asymptotic").doClick();
		});
		L2 l2 = Gui.run(f).l2;
		L2.dataset d = (L2.dataset)l2.datasets.elementAt(0);
		for (Object s : l2.genome_sects)
			assertEquals(1.0, ((L2.GenomeBarSection)s).compression_factor, 0);
		assertEquals(10000, l2.DPRIME_MARKER_DIST_THRESHOLD);
		assertTrue(d.Boxes.size() < allPairs);
		assertEquals(2, ((L2.Block)d.blocks.elementAt(1)).haps.size());
		assertEquals(0.0005, ((L2.AssociationResult)d.block_association_results.get("1.112")).ppval, 0);
	}
}
