import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener,
MouseListener,MouseMotionListener {
	class GenomeBarSection {
		double st;
		double en;
		double compression_factor;
		double rel_size;

		public GenomeBarSection(double st1, double en1, double compFactor) {
			st = st1;
			en = en1;
			compression_factor = compFactor;
			// Width of the section after compression. For example, st 1,000, en 21,000 and factor
			// 4 give 5,000. A factor of 0 yields Infinity or NaN.
			rel_size = (en-st)/compression_factor;
		}
	}
	
	
	//user options
	
	boolean permuted_pvals = true;
	double ypvalue = .05;
	double opvalue = .01;
	double rpvalue = .001;

	boolean show_block_associations_any = false;
	boolean show_window_associations_any = false;
	boolean show_single_marker_associations_any = false;
	Vector datasets = new Vector();
	boolean show_refseq = false;
	boolean show_ensembl = false;
	boolean show_known = false;
	boolean show_haplo1 = false;
	boolean show_haplo2 = false;
	boolean show_haplo3 = false;
	boolean any_dp_to_show = true;

	Vector genome_sects = new Vector();

	double bs;
	double LEGEND_HEIGHT;
	double LEGEND_OFFSET;
	double high_base;
	Dimension CANVASSIZE;
	
	
	Vector LegendText = new Vector();
	Vector LegendGPs = new Vector();



	/**
	 * Rebuilds LegendGPs and LegendText from scratch on every call. cy starts LEGEND_HEIGHT above
	 * LEGEND_OFFSET, and each shown entry pushes it down by its own height. Entries therefore
	 * stack in the order of the blocks below, and a hidden entry leaves no gap.
	 */
	public void MakeLegendObjects() {
		LegendGPs = new Vector();
		LegendText = new Vector();

		double cy = LEGEND_OFFSET - LEGEND_HEIGHT;

		boolean legend_done = false;
		boolean ruler_done = false;
		for (int i = 0; i < genome_sects.size(); i++) {
			GenomeBarSection gs = (GenomeBarSection)genome_sects.elementAt(i);
			// Factors within .001 of 1.0 count as uncompressed. Only the first uncompressed
			// section and the first compressed section get a scale bar; the two flags skip all
			// later ones.
			if (Math.abs(gs.compression_factor-1.0) < .001) {
				// scale bar for the first uncompressed section
				if (!legend_done) {
					legend_done = true;
					double[] st1 = cvg2(base2gbpoint(gs.st),0.0);
					double[] en1 = cvg2(base2gbpoint(gs.en),0.0);
					// Bases covered by the section, divided by the on-screen length of its mapped
					// span. Example: 50,000 bases drawn over 500 px give 100 bases per pixel, so a
					// 10 kb bar is 100 px. A zero-length span gives Infinity here; every test
					// below then fails and the 1.0 Mb bar ends up 0 px wide.
					double bases_per_pixel = (gs.en-gs.st)/Math.sqrt((en1[0]-st1[0])*(en1[0]-st1[0])+(en1[1]-st1[1])*(en1[1]-st1[1]));
					double bspx;
					String bstr = "";
					// Picks the smallest of 10 kb, 100 kb and 250 kb whose bar is at least 4*bs
					// pixels long. With bs = 20, the 100 px bar above passes the 80 px limit. 1.0
					// Mb is taken without any width check, so it can be shorter than that limit.
					if (10000.0/bases_per_pixel >= 4*bs) {
						bspx = 10000.0/bases_per_pixel;
						bstr = "10 kb";
					} else if (100000.0/bases_per_pixel >= 4*bs) {
						bspx = 100000.0/bases_per_pixel;
						bstr = "100 kb";
					} else if (250000.0/bases_per_pixel >= 4*bs) {
						bspx = 250000.0/bases_per_pixel;
						bstr = "250 kb";
					} else {
						bspx = 1000000.0/bases_per_pixel;
						bstr = "1.0 Mb";
					}
					// Only the y of the cvg2 result is used. x is pinned 50 px from the right edge
					// of the canvas, so the bar grows leftward from there.
					double[] p1 = cvg2(base2gbpoint(high_base),cy+15.0);
					double[] p2 = new double[] {CANVASSIZE.width-50.0,p1[1]};

					String2Draw s2d;
					GeneralPath2Draw gpd;
					gpd = new GeneralPath2Draw(p2[0],p2[1],p2[0]-bspx,p2[1]);
					gpd.thickness = 7.0;
					gpd.stroke = true;
					LegendGPs.addElement(gpd);
					gpd = new GeneralPath2Draw(p2[0],p2[1]-10.0,p2[0],p2[1]+10.0);
					gpd.thickness = 1.0;
					gpd.stroke = true;
					LegendGPs.addElement(gpd);
					gpd = new GeneralPath2Draw(p2[0]-bspx,p2[1]-10.0,p2[0]-bspx,p2[1]+10.0);
					gpd.thickness = 1.;
					gpd.stroke = true;
					LegendGPs.addElement(gpd);
					s2d = new String2Draw(bstr,"",p2[0]-20.0-bspx,p2[1]+5.0,15.0F);
					s2d.bv_align = true;
					s2d.rh_align = true;
					LegendText.addElement(s2d);

					cy += 30.0;
				}
			} else {
				// crumpled scale bar for the first compressed section
				if (!ruler_done) {
					ruler_done = true;
					double[] st1 = cvg2(base2gbpoint(gs.st),0.0);
					double[] en1 = cvg2(base2gbpoint(gs.en),0.0);
					double bases_per_pixel = (gs.en-gs.st)/Math.sqrt((en1[0]-st1[0])*(en1[0]-st1[0])+(en1[1]-st1[1])*(en1[1]-st1[1]));
					double bspx;
					String bstr = "";
					if (10000.0/bases_per_pixel >= 4*bs) {
						bspx = 10000.0/bases_per_pixel;
						bstr = "10 kb";
					} else if (100000.0/bases_per_pixel >= 4*bs) {
						bspx = 100000.0/bases_per_pixel;
						bstr = "100 kb";
					} else if (250000.0/bases_per_pixel >= 4*bs) {
						bspx = 250000.0/bases_per_pixel;
						bstr = "250 kb";
					} else {
						bspx = 1000000.0/bases_per_pixel;
						bstr = "1.0 Mb";
					}
					double[] p1 = cvg2(base2gbpoint(high_base),cy+15.0);
					double[] p2 = new double[] {CANVASSIZE.width-50.0,p1[1]};

					GeneralPath2Draw gpd;
					String2Draw s2d;


					// The crumpled path runs from the bar's left end to its right end at the same
					// y.
					gpd = MakeCrumple(new double[]{CANVASSIZE.width-50.0-bspx,p1[1]},p2);
					gpd.thickness = .75;
					gpd.stroke = true;
					LegendGPs.addElement(gpd);
					gpd = new GeneralPath2Draw(p2[0],p2[1]-10.0,p2[0],p2[1]+10.0);
					gpd.thickness = 1.0;
					gpd.stroke = true;
					LegendGPs.addElement(gpd);
					gpd = new GeneralPath2Draw(p2[0]-bspx,p2[1]-10.0,p2[0]-bspx,p2[1]+10.);
					gpd.thickness = 1.0;
					gpd.stroke = true;
					LegendGPs.addElement(gpd);
					s2d = new String2Draw(bstr,"",p2[0]-20.0-bspx,p2[1]+5.0,15.0F);
					s2d.bv_align = true;
					s2d.rh_align = true;
					LegendText.addElement(s2d);

					cy += 30.0;
				}
			}
		}

		for (int i = 0; i < 3; i++) {
			// Order is Ensembl, RefSeq, Known. A switched-off source is skipped before cy moves.
			if (((i == 0)&&(!show_ensembl))||
					((i == 1)&&(!show_refseq))||
					((i == 2)&&(!show_known))) {
				continue;
			}
			Color col = new Color(0.0F,0.8F,0.0F);
			Color b4x_col = new Color(0.78F,0.31F,1.0F);
			String text = "Ensembl genes";
			if (i == 1) {
				text = "RefSeq genes";
				// RefSeq swaps the two colours used for Ensembl.
				col = new Color(0.78F,0.31F,1.0F);
				b4x_col = new Color(0.0F,0.8F,0.0F);
			}
			if (i == 2) {
				text = "Known genes";
				col = new Color(0.0F,0.0F,1.0F);
				b4x_col = new Color(0.0F,0.8F,0.0F);
			}
			double[] p1 = cvg2(base2gbpoint(high_base),cy+5.0);
			double[] p2 = new double[] {CANVASSIZE.width-50.0-30.0,p1[1]};
			double[] p3 = new double[] {CANVASSIZE.width-50.0,p1[1]+20.0};

			double[] rect_st = new double[2];
			double[] rect_en = new double[2];
			GeneralPath2Draw gpd;
			String2Draw s2d;


			// Builds a 30 by 20 px gene icon. It has a 6 px high bar starting 7 px down, three
			// vertical ticks, and a thin stripe in b4x_col covering 46.25% to 53.75% of the height
			// (9.25 to 10.75 px).
			rect_st[0] = p2[0];
			rect_en[0] = p3[0];
			rect_st[1] = p2[1]+7.0;
			rect_en[1] = rect_st[1]+6.0;
			gpd = new GeneralPath2Draw(new Box(rect_st,rect_en));
			gpd.fill = true;
			gpd.fill_color = col;
			LegendGPs.addElement(gpd);
			rect_st[0] = p2[0];
			rect_en[0] = rect_st[0]+3.0;
			rect_st[1] = p2[1];
			rect_en[1] = p3[1];
			gpd = new GeneralPath2Draw(new Box(rect_st,rect_en));
			gpd.fill = true;
			gpd.fill_color = col;
			LegendGPs.addElement(gpd);
			rect_st[0] = p3[0]-6.2;
			rect_en[0] = p3[0]-3.0;
			rect_st[1] = p2[1];
			rect_en[1] = p3[1];
			gpd = new GeneralPath2Draw(new Box(rect_st,rect_en));
			gpd.fill = true;
			gpd.fill_color = col;
			LegendGPs.addElement(gpd);
			rect_st[0] = p2[0]+7.0;
			rect_en[0] = rect_st[0]+4.0;
			rect_st[1] = p2[1];
			rect_en[1] = p3[1];
			gpd = new GeneralPath2Draw(new Box(rect_st,rect_en));
			gpd.fill = true;
			gpd.fill_color = col;
			LegendGPs.addElement(gpd);
			rect_st[0] = p2[0]+2.0;
			rect_en[0] = p3[0]-5.0;
			rect_st[1] = p2[1]+.4625*(p3[1]-p2[1]);
			rect_en[1] = rect_st[1]+.075*(p3[1]-p2[1]);
			gpd = new GeneralPath2Draw(new Box(rect_st,rect_en));
			gpd.fill = true;
			gpd.fill_color = b4x_col;
			LegendGPs.addElement(gpd);


			s2d = new String2Draw(text,"",p2[0]-20.0,p3[1]-5.0,15.0F);
			s2d.bv_align = true;
			s2d.rh_align = true;
			LegendText.addElement(s2d);

			cy += 30.0;
		}

		// The four p-value swatches appear if any association kind is switched on. Each row takes
		// 30 px.
		if (show_window_associations_any ||
				show_block_associations_any ||
				show_single_marker_associations_any) {
			for (int i = 0; i < 4; i++) {
				double[] p1 = cvg2(base2gbpoint(high_base),cy+5.0);
				double[] p2 = new double[] {CANVASSIZE.width-50.0-30.0,p1[1]};
				double[] p3 = new double[] {CANVASSIZE.width-50.0,p1[1]+20.0};

				String2Draw s2d;

				GeneralPath2Draw gpd = new GeneralPath2Draw(new Box(p2,p3));
				gpd.stroke = true;
				gpd.fill = true;
				gpd.thickness = .25;
				if (i == 0) {
					gpd.fill_color = Color.white;
				}
				if (i == 1) {
					gpd.fill_color = new Color(1.0F,0.9875F,0.0F);
				}
				if (i == 2) {
					gpd.fill_color = new Color(1.0F,0.65F,0.1F);
				}
				if (i == 3) {
					gpd.fill_color = new Color(1.0F,.25F,.25F);
				}
				LegendGPs.addElement(gpd);

				s2d = new String2Draw("T/C","",p2[0],p1[1]+9.0,11F);
				s2d.bv_align = true;
				s2d.lh_align = true;
				LegendText.addElement(s2d);
				s2d = new String2Draw("U/L","",p3[0],p1[1]+19.0,11.F);
				s2d.bv_align = true;
				s2d.rh_align = true;
				LegendText.addElement(s2d);
				// permuted_pvals only changes the wording. The thresholds are appended in Java's
				// default text form for a double, e.g. "0.05".
				if (permuted_pvals) {
					if (i == 0) {
						s2d = new String2Draw("test not performed","",
								p2[0]-20.0,p1[1]+15.0,15.0F);
					}
					if (i == 1) {
						s2d = new String2Draw("2-tailed permutation-based pval <= "+ypvalue,"",
								p2[0]-20.0,p1[1]+15.0,15.0F);
					}
					if (i == 2) {
						s2d = new String2Draw("2-tailed permutation-based pval <= "+opvalue,"",
								p2[0]-20.0,p1[1]+15.0,15.0F);
					}
					if (i == 3) {
						s2d = new String2Draw("2-tailed permutation-based pval <= "+rpvalue,"",
								p2[0]-20.0,p1[1]+15.0,15.0F);
					}
				} else {
					if (i == 0) {
						s2d = new String2Draw("test not performed","",
								p2[0]-20.0,p1[1]+15.0,15.0F);
					}
					if (i == 1) {
						s2d = new String2Draw("2-tailed asymptotic pval <= "+ypvalue,"",
								p2[0]-20.0,p1[1]+15.0,15.0F);
					}
					if (i == 2) {
						s2d = new String2Draw("2-tailed asymptotic pval <= "+opvalue,"",
								p2[0]-20.0,p1[1]+15.0,15.0F);
					}
					if (i == 3) {
						s2d = new String2Draw("2-tailed asymptotic pval <= "+rpvalue,"",
								p2[0]-20.0,p1[1]+15.0,15.0F);
					}
				}
				s2d.bv_align = true;
				s2d.rh_align = true;
				LegendText.addElement(s2d);

				cy += 30.0;

				// After the fourth swatch, a key line is placed one row further down, taking an
				// extra 30 px.
				if (i == 3) {
					s2d = new String2Draw("T= transmitted (trios), U = untransmitted (trios), C = case, L = control",
							"",p3[0],p1[1]+15.0+30.0,13.0F);
					s2d.bv_align = true;
					s2d.rh_align = true;
					LegendText.addElement(s2d);
					cy += 30.0;
				}
			}
		}

		if (show_haplo1) {
			double[] p1 = cvg2(base2gbpoint(high_base),cy+5.0);
			double[] p2 = new double[] {CANVASSIZE.width-50.0-30.0,p1[1]};
			double[] p3 = new double[] {CANVASSIZE.width-50.0,p1[1]+24.0};

			String2Draw s2d;
			GeneralPath2Draw gpd;

			gpd = new GeneralPath2Draw(new Box(p2,p3));
			gpd.stroke = true;
			gpd.fill = true;
			gpd.thickness = .25;
			gpd.fill_color = new Color(.9F,.9F,.9F);
			LegendGPs.addElement(gpd);

			// The frequency bar is inset bs/2-2 px from each side of the box.
			double[] middle_p = new double[] {p2[0]+bs/2.0-2.0,p1[1]+16.0};
			double[] middle_p2 = new double[] {p3[0]-bs/2.0+2.0,middle_p[1]};
			gpd = new GeneralPath2Draw(middle_p[0],middle_p[1],middle_p2[0],middle_p2[1]);
			gpd.stroke = true;
			gpd.thickness = 8.0;
			gpd.stroke_color = new Color(.32F,.32F,1.0F);
			LegendGPs.addElement(gpd);
			s2d = new String2Draw("bar proportional to haplotype frequency","",
					p2[0]-10.0,middle_p2[1]+3.0,15.0F);
			s2d.bv_align = true;
			s2d.rh_align = true;
			LegendText.addElement(s2d);

			gpd = new GeneralPath2Draw(p2[0],p3[1]+4.0,p3[0],p3[1]+4.0);
			gpd.stroke = true;
			gpd.thickness = 1.0;
			gpd.stroke_color = Color.red;
			LegendGPs.addElement(gpd);

			s2d = new String2Draw(">=95% cumulative haplotype frequency","",
					p2[0]-10.0,p3[1]+6.0,15.0F);
			s2d.bv_align = true;
			s2d.rh_align = true;
			LegendText.addElement(s2d);

			// This entry takes 42 px: the 24 px box plus the red line and its label.
			cy += 2*(20.0+1.0);
		}
		
		if (show_haplo2) {
			double[] p1 = cvg2(base2gbpoint(high_base),cy+5.0);
			double[] p2 = new double[] {CANVASSIZE.width-50.0-30.0,p1[1]};
			double[] p3 = new double[] {CANVASSIZE.width-50.0,p1[1]+40.0};

			String2Draw s2d;
			GeneralPath2Draw gpd;

			gpd = new GeneralPath2Draw(new Box(p2,p3));
			gpd.stroke = true;
			gpd.fill = true;
			gpd.thickness = .25;
			gpd.fill_color = new Color(.9F,.9F,.9F);
			LegendGPs.addElement(gpd);

			double[] middle_p = new double[] {p2[0]+bs/2.0-2.0,p1[1]+16.0};
			double[] middle_p2 = new double[] {p3[0]-bs/2.0+2.0,middle_p[1]};
			gpd = new GeneralPath2Draw(middle_p[0],middle_p[1],middle_p2[0],middle_p2[1]);
			gpd.stroke = true;
			gpd.thickness = 8.0;
			gpd.stroke_color = new Color(.32F,.32F,1.0F);
			LegendGPs.addElement(gpd);
			
			s2d = new String2Draw("bar proportional to haplotype frequency","",
					p2[0]-10.0,middle_p2[1]+3.0,12.0F);
			s2d.bv_align = true;
			s2d.rh_align = true;
			LegendText.addElement(s2d);
			
			s2d = new String2Draw("T/C","",
					p2[0],p1[1]+28.0,10.5F);
			s2d.cv_align = true;
			s2d.lh_align = true;
			LegendText.addElement(s2d);
			s2d = new String2Draw("U/L","",
					p3[0],p1[1]+36.0,10.5F);
			s2d.cv_align = true;
			s2d.rh_align = true;
			LegendText.addElement(s2d);

			gpd = new GeneralPath2Draw(p2[0],p3[1]+4.0,p3[0],p3[1]+4.0);
			gpd.stroke = true;
			gpd.thickness = 1.0;
			gpd.stroke_color = Color.red;
			LegendGPs.addElement(gpd);

			s2d = new String2Draw(">=95% cumulative haplotype frequency","",
					p2[0]-10.0,p3[1]+6.0,12.0F);
			s2d.bv_align = true;
			s2d.rh_align = true;
			LegendText.addElement(s2d);

			cy += 2*(28.0+1.0);
		}
		
		if (show_haplo3) {
			double[] p1 = cvg2(base2gbpoint(high_base),cy+5.0);
			double[] p2 = new double[] {CANVASSIZE.width-50.0-30.0,p1[1]};
			double[] p3 = new double[] {CANVASSIZE.width-50.0,p1[1]+56.0};

			String2Draw s2d;
			GeneralPath2Draw gpd;

			gpd = new GeneralPath2Draw(new Box(p2,p3));
			gpd.stroke = true;
			gpd.fill = true;
			gpd.thickness = .25;
			gpd.fill_color = new Color(.9F,.9F,.9F);
			LegendGPs.addElement(gpd);

			double[] middle_p = new double[] {p2[0]+bs/2.0-2.0,p1[1]+16.0};
			double[] middle_p2 = new double[] {p3[0]-bs/2.0+2.0,middle_p[1]};
			gpd = new GeneralPath2Draw(middle_p[0],middle_p[1],middle_p2[0],middle_p2[1]);
			gpd.stroke = true;
			gpd.thickness = 8.0;
			gpd.stroke_color = new Color(.32F,.32F,1.0F);
			LegendGPs.addElement(gpd);
			
			s2d = new String2Draw("bar proportional to haplotype frequency","",
					p2[0]-10.0,middle_p2[1]+3.0,12.0F);
			s2d.cv_align = true;
			s2d.rh_align = true;
			LegendText.addElement(s2d);
			
			s2d = new String2Draw("C","",
					p2[0],p1[1]+44.0,10.5F);
			s2d.cv_align = true;
			s2d.lh_align = true;
			LegendText.addElement(s2d);
			s2d = new String2Draw("L","",
					p3[0],p1[1]+52.0,10.5F);
			s2d.cv_align = true;
			s2d.rh_align = true;
			LegendText.addElement(s2d);
			
			s2d = new String2Draw("T","",
					p2[0],p1[1]+28.0,10.5F);
			s2d.cv_align = true;
			s2d.lh_align = true;
			LegendText.addElement(s2d);
			s2d = new String2Draw("U","",
					p3[0],p1[1]+36.0,10.5F);
			s2d.cv_align = true;
			s2d.rh_align = true;
			LegendText.addElement(s2d);

			// When haplo2 is also shown, its red 95% line is not repeated here, and the entry
			// takes 66 px instead of 74.
			if (!show_haplo2) {
				gpd = new GeneralPath2Draw(p2[0],p3[1]+4.0,p3[0],p3[1]+4.0);
				gpd.stroke = true;
				gpd.thickness = 1.0;
				gpd.stroke_color = Color.red;
				LegendGPs.addElement(gpd);

				s2d = new String2Draw(">=95% cumulative haplotype frequency","",
						p2[0]-10.0,p3[1]+6.0,12.0F);
				s2d.bv_align = true;
				s2d.rh_align = true;
				LegendText.addElement(s2d);

				cy += 74.0;
			} else {
				cy += 66.0;
			}
		}


		if (any_dp_to_show) {
			for (int i = 0; i < 7; i++) {
				double xleft = 0.0;
				if (i > 0) {
					// Boxes run right to left. i = 0 sits at the right edge, i = 1 starts 30 px
					// further left, and each later box 20 px more, so i = 6 is 130 px left. This
					// leaves a 10 px gap between the first box and the rest.
					xleft = -30-20*(i-1);
				}
				double[] p1 = cvg2(base2gbpoint(high_base),cy+5.0);
				double[] p2 = new double[] {CANVASSIZE.width-50.0-20.0+xleft,p1[1]};
				double[] p3 = new double[] {CANVASSIZE.width-50.0+xleft,p1[1]+20.0};

				String2Draw s2d;

				GeneralPath2Draw gpd = new GeneralPath2Draw(new Box(p2,p3));
				gpd.fill = true;
				if (i == 0) {
					gpd.fill_color = new Color(0.753F,0.753F,0.941F);
				}
				if (i == 1) {
					gpd.fill_color = Color.red;
				}
				if (i == 2) {
					gpd.fill_color = new Color(1.0F,0.175F,0.175F);
				}
				if (i == 3) {
					gpd.fill_color = new Color(1.0F,0.35F,0.35F);
				}
				if (i == 4) {
					gpd.fill_color = new Color(1.0F,0.525F,0.525F);
				}
				if (i == 5) {
					gpd.fill_color = new Color(1.0F,0.7F,0.7F);
				}
				if (i == 6) {
					gpd.fill_color = new Color(1.0F,0.878F,0.878F);
				}
				LegendGPs.addElement(gpd);

				String t = "";
				if (i == 0) {
					t = "1";
				}
				if (i == 1) {
					t = "1";
				}
				if (i == 2) {
					t = ".9";
				}
				if (i == 3) {
					t = ".8";
				}
				if (i == 4) {
					t = ".7";
				}
				if (i == 5) {
					t = ".6";
				}
				if (i == 6) {
					t = "<.5";
				}
				s2d = new String2Draw(t,"",p2[0]+10.0,p2[1]+10.0,14.0F);
				s2d.cv_align = true;
				s2d.ch_align = true;
				LegendText.addElement(s2d);

				// Runs only on the last box, so p2 is the leftmost box, at width-200. "<=2" at
				// +140 and the short line from +130 to +150 fall under the i = 0 box. ">2" and the
				// long line from +0 to +120 span the i = 1..6 boxes. Moving the boxes means moving
				// these offsets too.
				if (i == 6) {

					s2d = new String2Draw(">2","",p2[0]+60.0,p2[1]+45.0,15.0F);
					s2d.bv_align = true;
					s2d.ch_align = true;
					LegendText.addElement(s2d);

					s2d = new String2Draw("<=2","",p2[0]+140.0,p2[1]+45.0,15.0F);
					s2d.bv_align = true;
					s2d.ch_align = true;
					LegendText.addElement(s2d);

					s2d = new String2Draw("D' box shading  D'=","",p2[0]-5.0,p2[1]+10.0,15.0F);
					s2d.cv_align = true;
					s2d.rh_align = true;
					LegendText.addElement(s2d);
					s2d = new String2Draw("LOD=","",p2[0]-5.0,p2[1]+45.0,15.0F);
					s2d.bv_align = true;
					s2d.rh_align = true;
					LegendText.addElement(s2d);

					double[] p_a = new double[] {p2[0]+130.0,p2[1]+30.0};
					double[] p_a_end = new double[] {p2[0]+150.0,p2[1]+30.0};
					GeneralPath gp = new GeneralPath();
					gp.moveTo((float)p_a[0],(float)p_a[1]);
					gp.lineTo((float)p_a_end[0],(float)p_a_end[1]);
					gpd = new GeneralPath2Draw(gp);
					gpd.stroke = true;
					gpd.thickness = 1.0;
					LegendGPs.addElement(gpd);

					p_a[0] = p2[0]+120.0;
					p_a[1] = p2[1]+30.0;
					p_a_end[0] = p2[0];
					p_a_end[1] = p2[1]+30.0;
					gp = new GeneralPath();
					gp.moveTo((float)p_a[0],(float)p_a[1]);
					gp.lineTo((float)p_a_end[0],(float)p_a_end[1]);
					gpd = new GeneralPath2Draw(gp);
					gpd.stroke = true;
					gpd.thickness = 1.0;
					LegendGPs.addElement(gpd);
				}
			}
			// The D' block takes 55 px: the box row plus the LOD labels and lines beneath it.
			cy += 35.0+20.0;
		}
		
		for (int i = 0; i < datasets.size(); i++) {
			dataset d = (dataset)datasets.elementAt(i);
			// Only datasets flagged for the legend get a swatch, filled with their dark colour.
			if (d.show_in_legend) {
				double[] p1 = cvg2(base2gbpoint(high_base),cy+5.0);
				double[] p2 = new double[] {CANVASSIZE.width-50.0-20.0,p1[1]};
				double[] p3 = new double[] {CANVASSIZE.width-50.0,p1[1]+20.0};

				String2Draw s2d;
				GeneralPath2Draw gpd;
				
				gpd = new GeneralPath2Draw(new Box(p2,p3));
				gpd.fill = true;
				gpd.fill_color = d.dark;
				LegendGPs.addElement(gpd);

				s2d = new String2Draw(d.name,"",p2[0]-20.0,p1[1]+15.0,15.0F);
				s2d.bv_align = true;
				s2d.rh_align = true;
				LegendText.addElement(s2d);

				cy += 30.0;
			}
		}
		

	}
	
}
