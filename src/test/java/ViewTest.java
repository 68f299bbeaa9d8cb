/*
 * Tests the view window opened by a run with one dataset's markers, LD and haplotype blocks, and
 * RefSeq genes shown. Menu items are clicked on the event thread, and the test then waits for
 * please_wait to clear. Mouse and key events are dispatched straight to the L2 panel, and some
 * commands run through L2Thread on the test thread. The checks treat the visible area as 800 by
 * 600.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The view window's jobs, driven through L2Frame's menus, the mouse and AThread commands. */
public class ViewTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	L2Frame v;
	L2 l2;

	@Before
	public void open() throws Exception
	{
		lb f = Gui.start();
		lb.dataset a = Gui.addDataset(f, "alpha");
		Gui.pickFile(a.marker_button, Gui.data("a_markers.txt"));
		Gui.pickFile(a.pairwise_button, Gui.data("a_ld.txt"));
		Gui.pickFile(a.haplotype_button, Gui.data("a_blocks.txt"));
		Gui.tick(a.showldmatrix, a.showhaplotypeblocks);
		Gui.edt(() -> Gui.item(f.getJMenuBar(), "Genes", "RefSeq genes").doClick());
		Gui.chromosomeAndAssembly(f, "1", "hg17");
		v = Gui.run(f);
		l2 = v.l2;
	}

	@After
	public void tearDown()
	{
		Gui.closeAll();
	}

	/**
	 * Waits for please_wait to be false after the click, so the reads that follow see the finished
	 * command.
	 */
	void menu(String menu, String item) throws Exception
	{
		Gui.edt(() -> Gui.item(v.getJMenuBar(), menu, item).doClick());
		Gui.waitFor(() -> !l2.please_wait);
	}

	void offsetsInBounds()
	{
		// HO must lie between 800 minus the scaled width and 0. When the figure is narrower than
		// 800, both bounds are 0; VO follows the same rule with 600.
		assertTrue(l2.HO <= 0 && l2.HO >= Math.min(0, 800 - l2.scaled_width));
		assertTrue(l2.VO <= 0 && l2.VO >= Math.min(0, 600 - l2.scaled_height));
	}

	void mouse(int id, int x, int y, int modifiers) throws Exception
	{
		Gui.edt(() -> l2.dispatchEvent(new MouseEvent(l2, id, System.currentTimeMillis(), modifiers, x, y, 1, false)));
	}

	@Test
	public void zoomInOutAndFit() throws Exception
	{
		// At open the scale fits the whole canvas in 800 by 600. For a canvas of 1600 by 900, say,
		// the ratios are 2 and 1.5, so the scale is 1/2.
		double fit = l2.display_image_scale;
		assertEquals(1.0 / Math.max(l2.CANVASSIZE.width / 800.0, l2.CANVASSIZE.height / 600.0), fit, 1e-9);
		menu("Zoom", "Zoom in 25%");
		menu("Zoom", "Zoom in 25%");
		assertEquals(fit * 1.25 * 1.25, l2.display_image_scale, 1e-9);
		// Two 25% steps multiply the scale by 1.5625, and the scaled width is the canvas width
		// times the scale, rounded half up.
		assertEquals((int)(fit * 1.5625 * l2.CANVASSIZE.width + 0.5), l2.scaled_width);
		offsetsInBounds();
		menu("Zoom", "Zoom out 25%");
		assertEquals(fit * 1.5625 * 0.75, l2.display_image_scale, 1e-9);
		offsetsInBounds();
		// 'z' re-lays the figure at a scale set by the caller
		l2.display_image_scale = fit * 3;
		// An HO far to the left must be clamped back to the new bound when the figure is laid out
		// again.
		l2.HO = -100000;
		new L2Thread(l2, 'z').run();
		assertEquals((int)(fit * 3 * l2.CANVASSIZE.width + 0.5), l2.scaled_width);
		assertEquals(Math.min(0, 800 - l2.scaled_width), l2.HO);
		menu("Zoom", "Fit to screen");
		assertEquals(fit, l2.display_image_scale, 1e-9);
		assertEquals(0, l2.HO);
		assertEquals(0, l2.VO);
	}

	@Test
	public void markerSpacingSwitchRelaysTheFigure() throws Exception
	{
		double[] proportional = l2.snp_projected_positions.clone();
		// Close spacing must set MAX_ANGLED_SNPS to 1 and move the marker positions. Proportional
		// must restore SET_MAX_ANGLED and the original positions.
		Gui.clickLater(Gui.item(v.getJMenuBar(), "Marker spacing", "close"));
		Gui.waitFor(() -> l2.MAX_ANGLED_SNPS == 1.0);
		Gui.waitFor(() -> !l2.please_wait);
		assertFalse(java.util.Arrays.equals(proportional, l2.snp_projected_positions));
		Gui.clickLater(Gui.item(v.getJMenuBar(), "Marker spacing", "proportional"));
		Gui.waitFor(() -> l2.MAX_ANGLED_SNPS == l2.SET_MAX_ANGLED);
		Gui.waitFor(() -> !l2.please_wait);
		assertArrayEquals(proportional, l2.snp_projected_positions, 1e-9);
	}

	/**
	 * Picks a File export, answers the chooser with a name in the temporary folder and waits for
	 * the one file written there. The name given may lack the extension, and the export must add
	 * it.
	 */
	File export(String item, String name) throws Exception
	{
		Gui.clickLater(Gui.item(v.getJMenuBar(), "File", item));
		Gui.chooseFile(new File(tmp.getRoot(), name));
		Gui.waitFor(() -> !l2.please_wait && tmp.getRoot().listFiles().length > 0);
		File[] out = tmp.getRoot().listFiles();
		assertEquals(1, out.length);
		File f = out[0];
		Gui.waitFor(() -> !l2.please_wait);
		return f;
	}

	@Test
	public void exportsWriteEpsAndPngFiles() throws Exception
	{
		int cw = l2.CANVASSIZE.width, ch = l2.CANVASSIZE.height;
		File full = export("Export 144 dpi png of full figure", "full");
		assertEquals("full.png", full.getName());
		BufferedImage img = ImageIO.read(full);
		// A 144 dpi export of the full figure is twice the canvas size, rounded half up.
		assertEquals((int)(2.0 * cw + 0.5), img.getWidth());
		assertEquals((int)(2.0 * ch + 0.5), img.getHeight());
		full.delete();

		menu("Zoom", "Zoom in 25%");
		menu("Zoom", "Zoom in 25%");
		File region = export("Export 144 dpi png of displayed region", "region.png");
		assertEquals("region.png", region.getName());
		img = ImageIO.read(region);
		double s2 = 2 * l2.display_image_scale;
		// The displayed-region export covers the visible part at double the display scale, capped
		// at 1600 by 1200.
		assertEquals(Math.min(1600, (int)(s2 * cw + 0.5) + 2 * l2.HO), img.getWidth());
		assertEquals(Math.min(1200, (int)(s2 * ch + 0.5) + 2 * l2.VO), img.getHeight());
		region.delete();

		for (String item : new String[] {"Export EPS file of full figure", "Export EPS file of displayed region"}) {
			File eps = export(item, "fig");
			assertEquals("fig.eps", eps.getName());
			String text = new String(Files.readAllBytes(eps.toPath()));
			assertTrue(text.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: "));
			assertTrue(text.trim().endsWith("showpage"));
			eps.delete();
		}
	}

	@Test
	public void genesTurnOffAndOn() throws Exception
	{
		assertEquals(1, l2.genetracks.size());
		// Running command 'g' directly toggles the genes. Off empties the track list, and on
		// builds one track with four RefSeq keys again.
		new L2Thread(l2, 'g').run();
		assertFalse(l2.viewgenes);
		assertEquals(0, l2.genetracks.size());
		new L2Thread(l2, 'g').run();
		assertTrue(l2.viewgenes);
		assertEquals(4, ((L2.GeneTrack)l2.genetracks.elementAt(0)).refseqkeys.size());
	}

	@Test
	public void dragPansAndShiftSelectionZooms() throws Exception
	{
		menu("Zoom", "Zoom in 25%");
		menu("Zoom", "Zoom in 25%");
		int ho = l2.HO, vo = l2.VO;
		// A drag 70 left and 50 up pans the view by the same amounts, clamped to the bounds.
		mouse(MouseEvent.MOUSE_PRESSED, 400, 300, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 330, 250, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 330, 250, InputEvent.BUTTON1_MASK);
		assertEquals(Math.min(0, Math.max(ho - 70, 800 - l2.scaled_width)), l2.HO);
		assertEquals(Math.min(0, Math.max(vo - 50, 600 - l2.scaled_height)), l2.VO);
		assertTrue(l2.VO < vo);
		offsetsInBounds();

		// shift held only while dragging, with no selection started, moves nothing
		int shift = InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK;
		ho = l2.HO;
		mouse(MouseEvent.MOUSE_PRESSED, 400, 300, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 380, 290, shift);
		assertFalse(l2.zoomdragging);
		assertEquals(ho, l2.HO);

		// a key without shift cancels a selection
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, shift);
		assertTrue(l2.zoomdragging);
		Gui.edt(() -> l2.dispatchEvent(new KeyEvent(l2, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a')));
		assertFalse(l2.zoomdragging);

		double s = l2.display_image_scale;
		int hoBefore = l2.HO;
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, shift);
		mouse(MouseEvent.MOUSE_DRAGGED, 300, 260, shift);
		// The second corner keeps the view's 4:3 shape. A box 200 across from x 100 gets a height
		// of 150 from y 100, so y becomes 250 instead of 260.
		assertEquals(new Point(300, 250), l2.zoompoint2mod);
		// A third shift press ends the selection and zooms. A box 200 wide in an 800-wide view
		// multiplies the scale by 4, and the box's left edge, at image x (-HO+100)/s, moves to the
		// window's left edge.
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150, shift);
		Gui.waitFor(() -> !l2.please_wait);
		assertFalse(l2.zoomdragging);
		assertEquals(s * 4, l2.display_image_scale, 1e-9);
		assertEquals((int)(-((-hoBefore + 100) / s) * 4 * s - .5), l2.HO);
	}

	@Test
	public void geneNameShowsWhenTheMouseRestsOnAGene() throws Exception
	{
		L2.Gene g = (L2.Gene)((L2.GeneTrack)l2.genetracks.elementAt(0)).genes.get("RFX4");
		// The gene's layout box centre is mapped to panel pixels with the current scale and
		// offsets. The real mouse is then moved there in two steps, so the panel sees motion
		// arriving onto the gene.
		Rectangle b = g.LayoutBoundingBox.gp.getBounds();
		Point p = l2.getLocationOnScreen();
		int x = (int)(b.getCenterX() * l2.display_image_scale) + l2.HO;
		int y = (int)(b.getCenterY() * l2.display_image_scale) + l2.VO;
		Robot r = new Robot();
		r.mouseMove(p.x + x - 20, p.y + y - 20);
		r.mouseMove(p.x + x, p.y + y);
		Gui.waitFor(() -> l2.PaintGeneBox);
		assertEquals("RFX4", l2.GeneBoxName);

		Gui.edt(() -> Gui.item(v.getJMenuBar(), "File", "Close window").doClick());
		Gui.waitFor(() -> !l2.GeneBoxTimer.isRunning());
	}

	@Test
	public void linksBetweenAdjacentBlocksAreDrawn() throws Exception
	{
		L2.dataset d = (L2.dataset)l2.datasets.elementAt(0);
		assertEquals(4, d.HaploConnections.size());
		assertEquals(4, l2.CxnLines.size());
		// the 0.5 link joins the right edge of block 1's first haplotype to block 2's first
		L2.GeneralPath2Draw link = (L2.GeneralPath2Draw)l2.CxnLines.elementAt(0);
		// The link width is 1.7 times bs times the link's weight of 0.5.
		assertEquals(1.7 * l2.bs * 0.5, link.thickness, 1e-9);
		assertEquals(d.dark, link.stroke_color);
		java.awt.geom.Rectangle2D lb = link.gp.getBounds2D();
		// The flat link's width equals the gap between projected positions 2 and 3 less one bs.
		double blockGap = l2.snp_projected_positions[3] - l2.snp_projected_positions[2] - l2.bs;
		assertEquals(blockGap, lb.getWidth(), 1e-3);
		assertEquals(0, lb.getHeight(), 1e-3);
	}
}
