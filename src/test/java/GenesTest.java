/*
 * Checks which gene names the view draws for chromosome 1 of the hg16 assembly. Each test starts
 * from one dataset that has only a marker file and picks the RefSeq and Known gene sources from
 * the Genes menu. runWithGenes drives the main window through Gui and returns the drawn figure,
 * and drawnNames reads the text of every gene track. Every window is disposed after each test.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class GenesTest
{
	@After
	public void tearDown()
	{
		Gui.closeAll();
	}

	/**
	 * The Genes items are clicked on the event thread in the order given, so passing both names
	 * turns on both sources before the run.
	 */
	static L2 runWithGenes(String... genesItems) throws Exception
	{
		lb f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		Gui.pickFile(a.marker_button, Gui.data("a_markers.txt"));
		Gui.edt(() -> { for (String item : genesItems) Gui.item(f.getJMenuBar(), "Genes", item).doClick(); });
		Gui.chromosomeAndAssembly(f, "1", "hg16");
		return Gui.run(f).l2;
	}

	/** The gene names drawn in the figure. */
	static Set<String> drawnNames(L2 l2)
	{
		Set<String> names = new HashSet<>();
		// Walks each track, then each gene, then each text item. The set keeps each name once
		// however many labels carry it.
		for (Object t : l2.genetracks)
			for (Object g : ((L2.GeneTrack)t).genes.values())
				for (Object s : ((L2.Gene)g).Text)
					names.add(((L2.String2Draw)s).str);
		return names;
	}

	@Test
	public void refSeqGenesInTheRangeAreDrawn() throws Exception
	{
		L2 l2 = runWithGenes("RefSeq genes");
		Set<String> names = drawnNames(l2);
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("RFX1", "RFX2", "RFX3", "RFX4")));
		assertFalse(names.contains("RFX5"));
		assertEquals(1, ((L2.Gene)((L2.GeneTrack)l2.genetracks.elementAt(0)).genes.get("RFX2")).variants.size());
	}

	@Test
	public void knownGenesInTheRangeAreDrawn() throws Exception
	{
		Set<String> names = drawnNames(runWithGenes("Known genes"));
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("KGA1", "KGA2", "KGA3")));
		assertFalse(names.contains("KGA4"));
	}

	@Test
	public void aGeneSteppedBackTowardTheStrandKeepsItsRowsInItsBox() throws Exception
	{
		L2.GeneTrack t = (L2.GeneTrack)runWithGenes("RefSeq genes", "Known genes").genetracks.elementAt(0);
		// KGA2 overlaps RFX2 on the minus strand and is placed below it
		L2.Gene g = (L2.Gene)t.genes.get("KGA2");
		// KGA2 must have been moved off the strand (box lower y above 0), and its main variant's
		// offset from the strand must equal that lower y plus 14.
		assertTrue(g.box.lly > 0);
		assertEquals(g.box.lly + 14, g.main_variant_base_offset_from_strand, 1e-9);
	}
}
