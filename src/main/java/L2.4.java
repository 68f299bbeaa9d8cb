import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.BitSet;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {
	double ypvalue = 0.050d;
	double opvalue = 0.010d;
	double rpvalue = 0.001d;
	Vector datasets = new Vector();
	double ASC_RED_FRA;

	double X_POINT = -1;
	double bs; //box size

	public class Block {
		BitSet bs;
		Vector haps;
		String name;

		Block(String n) {
			name = n;
			bs = new BitSet();
			haps = new Vector();
		}

		/**
		 * Returns -1 for an empty set. It scans the whole BitSet capacity, not just its length.
		 */
		public int getLowestIndex() {
			for(int i1 = 0; i1 < bs.size(); i1++)
				if(bs.get(i1)) return i1;
			return -1;
		}

		public int getHighestIndex() {
			int x = -1;
			for(int i1 = 0; i1 < bs.size(); i1++)
				if(bs.get(i1)) x = i1;
			return x;
		}
	}

	class Hap {
		String haplotype = "";
		double freq;
		double offset_in_bs_from_top_of_dataset_space;
		double height_in_bs;

		Hap(String h, double f) {
			haplotype = h;
			freq = f;
		}
	}

	String [] snp_names;
	double [] snp_projected_positions;
	Vector LabelNames = new Vector();
	Vector LabelPaths = new Vector();
	Vector BlockGPs = new Vector();
	Vector BlockText = new Vector();
	Vector CxnLines = new Vector();
	Font gfont;

	public void PrepareBlockObjects() {
		// reset the cached drawing objects
		BlockGPs = new Vector();
		BlockText = new Vector();
		CxnLines = new Vector();
		double top = -1, bottom = -1;
		for(int s23 = 0; s23 < datasets.size(); s23++) {
			dataset dt = (dataset)datasets.elementAt(s23);
			if(dt.showhaplotypeblocks) {
				for(int j = 0; j < dt.blocks.size(); j++) {
					Block b = (Block)dt.blocks.elementAt(j);
					double max_block_depth_in_bs = dt.max_block_depth_in_bs;
					double block_offset = dt.block_offset;
					int index_of_first = -1;
					int index_of_last = -1;
					// Both indexes stay -1 when the block has no set bits. The snp_names lookups
					// below rely on at least one set bit.
					for(int i1 = 0; i1 < b.bs.size(); i1++)
						if(b.bs.get(i1)) {
							index_of_last = i1;
							if(index_of_first == -1)
								index_of_first = i1;
						}
					double totalfreq = 0;
					boolean B_user_broke_fence = false;
					for(int i = 0; i < b.haps.size(); i++) {
						Hap h = (Hap)b.haps.elementAt(i);
						totalfreq += h.freq;
						double offset_in_boxes = block_offset + h.offset_in_bs_from_top_of_dataset_space;
						// Dataset SNPs are found by name in the panel-wide list, so all datasets
						// share one set of projected x positions.
						int x1 = get_index(((dataset)dt).snp_names[index_of_first], snp_names);
						int x2 = get_index(((dataset)dt).snp_names[index_of_last], snp_names);
						// The box reaches half a box past the centres of the outer SNPs.
						double [] tl = cvg2((snp_projected_positions[x1] - (bs / 2)), (offset_in_boxes * bs));
						double [] br = cvg2((snp_projected_positions[x2] + (bs / 2)),
														((offset_in_boxes * bs) + (h.height_in_bs * bs)));
						double cur_width_of_block_object_in_pixels = br[0] - tl[0];
						Box bx1 = new Box(tl, br);
						GeneralPath2Draw gp = new GeneralPath2Draw(bx1);
						gp.stroke = true;
						gp.fill = true;
						gp.thickness = 0.500d;
						gp.fill_color = new Color(0.900f, 0.900f, 0.900f);
						AssociationResult ar = null;
						String krrrr = b.name + "." + h.haplotype;
						if(dt.block_association_results.containsKey(krrrr)) {
							ar = (AssociationResult)dt.block_association_results.get(krrrr);
							// The three colour checks must stay in this order: each later,
							// stricter threshold overwrites the earlier colour, so the smallest
							// threshold met wins. With 0.05, 0.01 and 0.001, a ppval of 0.005 ends
							// orange. A ppval below -0.5 overrides all of them with white.
							if(ar.ppval <= ypvalue) gp.fill_color = new Color(1f, 0.9875f, 0f);
							if(ar.ppval <= opvalue) gp.fill_color = new Color(1f, 0.650f, 0.100f);
							if(ar.ppval <= rpvalue) gp.fill_color = new Color(1f, 0.250f, 0.250f);
							if(ar.ppval < -.5) gp.fill_color = new Color(1f, 1f, 1f);
						}
						BlockGPs.addElement(gp);
						// The red fence is drawn once per block, under the first hap at which the
						// running frequency reaches 0.95. For freqs 0.5, 0.46, 0.04 it goes under
						// the second hap. If the total never reaches 0.95, no fence is drawn.
						if(totalfreq >= .95 && !B_user_broke_fence) {
							B_user_broke_fence = true;
							double [] LL = cvg2((snp_projected_positions[x1] - (bs / 2)),
											((offset_in_boxes * bs) + (h.height_in_bs * bs)) + 0.165d * bs);
							double [] RR = cvg2((snp_projected_positions[x2] + (bs / 2)),
											((offset_in_boxes * bs) + (h.height_in_bs * bs)) + 0.165d * bs);
							GeneralPath2Draw gp1 = new GeneralPath2Draw(LL[0], LL[1], RR[0], RR[1]);
							gp1.stroke = true;
							gp1.stroke_color = Color.red;
							gp1.thickness = 1.000;
							BlockGPs.addElement(gp1);
						}			
						double [] LL = cvg2((snp_projected_positions[x1] - (bs / 2)) + 2,
											((offset_in_boxes * bs) + (2 * bs)));
						double [] RR = cvg2((snp_projected_positions[x2] + (bs / 2)) - 2,
											((offset_in_boxes * bs) + (2 * bs))); // this 2 value is the gray border truncation inset
						gp = new GeneralPath2Draw(LL[0], LL[1], RR[0], RR[1]);
						gp.stroke = true;
						gp.stroke_color = ((dataset)dt).dark;
						// The line width scales with frequency: bs 10 and freq 0.5 give 8.5.
						gp.thickness = 1.700d * bs * h.freq;
						BlockGPs.addElement(gp);
						// write the percentage inside the block thing
						Graphics2D g2 = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
						g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
						float size = 4;
						// Grows the size in 0.25 steps until "X" is wider than one box, then steps
						// back once. This gives the largest size that fits, or 3.75 if even 4 is
						// too wide.
						while(true) {
							Font f = gfont.deriveFont(size);
							g2.setFont(f);
							double m = f.getStringBounds("X", g2.getFontRenderContext()).getWidth();
							if(!(m <= 1d * bs)) break;
							size += .25;
						}
						size -= .25;
						String2Draw sd0;
						// Percent is rounded half up: freq 0.456 gives 46.1, which truncates to
						// 46.
						BlockText.addElement(sd0 = new String2Draw(String.valueOf((int)((h.freq * 100) + .5000)), "X",
														(LL[0] + RR[0]) / 2,
														LL[1], size - 2 ));
						sd0.cv_align = true;	sd0.ch_align = true;
						sd0.color = Color.gray.darker();
						int m = -1;
						// m counts set bits, so the m-th character of the haplotype belongs to the
						// m-th set SNP. The haplotype needs at least one character per set bit.
						// Reading index size() is allowed because BitSet.get returns false past
						// the end.
						for(int i4 = 0; i4 <= b.bs.size(); i4++) {
							if(b.bs.get(i4)) {
								m++;
								{ // paint text on block.
									int ii = get_index(((dataset)dt).snp_names[i4], snp_names);
									double [] xx = cvg2(snp_projected_positions[ii],
																	(offset_in_boxes + .75d) * bs);
									String sf = h.haplotype.substring(m, m + 1);
									// Digits 1 to 4 are shown as A, C, G, T. Any other character
									// is drawn as it is.
									if(sf.equals("1")) sf = "A";
									if(sf.equals("2")) sf = "C";
									if(sf.equals("3")) sf = "G";
									if(sf.equals("4")) sf = "T";
									String2Draw sd;
									BlockText.addElement(sd = new String2Draw(sf, "X", xx[0], xx[1], size));
									sd.cv_align = true;	sd.ch_align = true;
								}
							}
						}
						if(ar != null) {
							int tc, uc, cc, lc;
							// Counts are rounded half up and then floored at zero.
							tc = (int)(ar.tc + .5d);
							uc = (int)(ar.uc + .5d);
							cc = (int)(ar.cc + .5d);
							lc = (int)(ar.lc + .5d);
							if(tc < 0) tc = 0; if(uc < 0) uc = 0; if(cc < 0) cc = 0; if(lc < 0) lc = 0;
							// Types 'T' and 'B' show tc and uc, and 'C' shows cc and lc, all in
							// the same rows. 'B' also shows cc and lc 2.5 boxes lower.
							if(dt.type == 'T' || dt.type == 'B') {
								{ // paint text on block.
									double [] xx = cvg2((snp_projected_positions[x1] - (bs / 2)),
																	(offset_in_boxes + 3d + .625d) * bs);
									size = 4;
									while(true) {
										Font f = gfont.deriveFont(size);
										g2.setFont(f);
										double mm = f.getStringBounds("X", g2.getFontRenderContext()).getWidth();
										// The size stops growing when the scaled ascent exceeds
										// 1.1875 boxes (0.95 x 1.25) or the digits would be wider
										// than the block. Width is estimated as the width of "X"
										// times the number of digits.
										if(!(f.getLineMetrics("X", g2.getFontRenderContext()).getAscent() * ASC_RED_FRA <= 0.95d * bs * 1.25d) || !(mm * String.valueOf(tc).length() <= cur_width_of_block_object_in_pixels)) break;
										size += .25d;
									}
									size -= .25d;
									String2Draw sd;
									BlockText.addElement(sd = new String2Draw(String.valueOf(tc), "X", xx[0], xx[1], size));
									sd.cv_align = true; sd.lh_align = true;
								}
								{
									double [] xx = cvg2((snp_projected_positions[x2] + (bs / 2)),
																	(offset_in_boxes + 3d + 1.875d) * bs);
									size = 4;
									while(true) {
										Font f = gfont.deriveFont(size);
										g2.setFont(f);
										double mm = f.getStringBounds("X", g2.getFontRenderContext()).getWidth();
										if(!(f.getLineMetrics("X", g2.getFontRenderContext()).getAscent() * ASC_RED_FRA <= 0.95d * bs * 1.25d) || !(mm * String.valueOf(uc).length() <= cur_width_of_block_object_in_pixels)) break;
										size += .25d;
									}
									size -= .25d;
									String2Draw sd;
									BlockText.addElement(sd = new String2Draw(String.valueOf(uc), "X", xx[0], xx[1], size));
									sd.cv_align = true; sd.rh_align = true;
								}
							}
							if(dt.type == 'C') {
								{ // paint text on block.
									double [] xx = cvg2((snp_projected_positions[x1] - (bs / 2)),
																	(offset_in_boxes + 3d + .625d) * bs);
									size = 4;
									while(true) {
										Font f = gfont.deriveFont(size);
										g2.setFont(f);
										double mm = f.getStringBounds("X", g2.getFontRenderContext()).getWidth();
										if(!(f.getLineMetrics("X", g2.getFontRenderContext()).getAscent() * ASC_RED_FRA <= 0.95d * bs * 1.25d) || !(mm * String.valueOf(cc).length() <= cur_width_of_block_object_in_pixels)) break;
										size += .25d;
									}
									size -= .25d;
									String2Draw sd;
									BlockText.addElement(sd = new String2Draw(String.valueOf(cc), "X", xx[0], xx[1], size));
									sd.cv_align = true; sd.lh_align = true;
								}
								{
									double [] xx = cvg2((snp_projected_positions[x2] + (bs / 2)),
																	(offset_in_boxes + 3d + 1.875d) * bs);
									size = 4;
									while(true) {
										Font f = gfont.deriveFont(size);
										g2.setFont(f);
										double mm = f.getStringBounds("X", g2.getFontRenderContext()).getWidth();
										if(!(f.getLineMetrics("X", g2.getFontRenderContext()).getAscent() * ASC_RED_FRA <= 0.95d * bs * 1.25d) || !(mm * String.valueOf(lc).length() <= cur_width_of_block_object_in_pixels)) break;
										size += .25d;
									}
									size -= .25d;
									String2Draw sd;
									BlockText.addElement(sd = new String2Draw(String.valueOf(lc), "X", xx[0], xx[1], size));
									sd.cv_align = true; sd.rh_align = true;
								}
							}
							if(dt.type == 'B') {
								{ // paint text on block.
									double [] xx = cvg2((snp_projected_positions[x1] - (bs / 2)),
																	(offset_in_boxes + 3d + 3.125d) * bs);
									size = 4;
									while(true) {
										Font f = gfont.deriveFont(size);
										g2.setFont(f);
										double mm = f.getStringBounds("X", g2.getFontRenderContext()).getWidth();
										if(!(f.getLineMetrics("X", g2.getFontRenderContext()).getAscent() * ASC_RED_FRA <= 0.95d * bs * 1.25d) || !(mm * String.valueOf(cc).length() <= cur_width_of_block_object_in_pixels)) break;
										size += .25d;
									}
									size -= .25d;
									String2Draw sd;
									BlockText.addElement(sd = new String2Draw(String.valueOf(cc), "X", xx[0], xx[1], size));
									sd.cv_align = true; sd.lh_align = true;
								}
								{
									double [] xx = cvg2((snp_projected_positions[x2] + (bs / 2)),
																	(offset_in_boxes + 3d + 4.375d) * bs);
									size = 4;
									while(true) {
										Font f = gfont.deriveFont(size);
										g2.setFont(f);
										double mm = f.getStringBounds("X", g2.getFontRenderContext()).getWidth();
										if(!(f.getLineMetrics("X", g2.getFontRenderContext()).getAscent() * ASC_RED_FRA <= 0.95d * bs * 1.25d) || !(mm * String.valueOf(lc).length() <= cur_width_of_block_object_in_pixels)) break;
										size += .25d;
									}
									size -= .25d;
									String2Draw sd;
									BlockText.addElement(sd = new String2Draw(String.valueOf(lc), "X", xx[0], xx[1], size));
									sd.cv_align = true; sd.rh_align = true;
								}
							}
						}
					}
				}
				double [] NW = new double[2];
				double [] SW = new double[2];
				if(dt.blocks.size() > 0) {
					NW = cvg2(0, dt.block_offset * bs);
					SW = cvg2(0, (dt.block_offset * bs) + dt.max_block_depth_in_bs * bs);
					// top comes from the first dataset that has blocks and bottom from the last,
					// so the bracket spans all of them.
					if(top < 0) top = NW[1];
					bottom = SW[1];
				}
				// The coloured bar, 15 wide and ending 15 left of x 0, appears only when there is
				// more than one dataset.
				if(datasets.size() > 1 && dt.blocks.size() > 0)	{
					double rover_p0 = NW[0] - 15.000;
					GeneralPath gp2 = new GeneralPath();
					gp2.moveTo((float)rover_p0, (float)NW[1]);
					gp2.lineTo((float)(rover_p0 - 15), (float)NW[1]);
					gp2.lineTo((float)(rover_p0 - 15), (float)SW[1]);
					gp2.lineTo((float)rover_p0, (float)SW[1]);
					gp2.closePath();
					GeneralPath2Draw gp = new GeneralPath2Draw(gp2);
					gp.fill = true;
					gp.fill_color = ((dataset)dt).dark;
					LabelPaths.addElement(gp);
				}
			}
		}
		// With no blocks shown anywhere, top stays -1 and no bracket or label is added.
		if(top < 0) return;
		double ar1 = X_POINT - 35;
		double ar2 = X_POINT - 50;
		// A bracket open on the right, left unclosed so the right side is not stroked.
		GeneralPath gp2 = new GeneralPath();
		gp2.moveTo((float)ar1, (float)top);
		gp2.lineTo((float)ar2, (float)top);
		gp2.lineTo((float)ar2, (float)bottom);
		gp2.lineTo((float)ar1, (float)bottom);
		GeneralPath2Draw gp = new GeneralPath2Draw(gp2);
		gp.stroke = true;
		gp.thickness = 1d;
		LabelPaths.addElement(gp);
		Font g1 = gfont.deriveFont(18f);
		Graphics2D g2 = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setFont(g1);
		String2Draw s2d;
		LabelNames.addElement(s2d = new String2Draw("haplotype block structure", "", X_POINT - 55, (top + bottom) / 2d, 18f));
		// Rotated -90 degrees so the label reads bottom to top, centred between top and bottom.
		s2d.rotation = -1 * (Math.PI / 2d);
		s2d.bv_align = true;	s2d.ch_align = true;
	}
}
