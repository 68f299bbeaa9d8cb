import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.LineMetrics;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {
    double ypvalue = 0.05;
    double opvalue = 0.01;
    double rpvalue = 0.001;
    Vector datasets = new Vector();
    double ASC_RED_FRA;
    double X_POINT = -1.0;
    double bs;
    double box_hypotinuse;     /* the outer size of the box */
    String[] snp_names;
    double[] snp_projected_positions;
    Vector LabelNames = new Vector();
    Vector LabelPaths = new Vector();
    Vector WindowText = new Vector();              /* the vector of windows text */
    Vector WindowGPs = new Vector();

    Font gfont;                                /* the general font for text in L2 */

    public class AssociationAssembly {     /* class that summarizes a set of windows */
        int lowest_index;     /* the lowest coordinate extended by the window */
        int highest_index;    /* the highest coordinate extended by the window */
        Vector all_assoc_names = new Vector();  /* 1-based result numbers, as strings */
        double depth;               /* height of the assembly box, in units of bs */
        Vector depths = new Vector(); /* vector of depths, strings of doubles, one-to-one to all_assoc_names */
        double abs_pos;           /* the position of the assembly */

        AssociationAssembly() {
        }
    }

    public void PrepareAssocWindowObjects() {
        // Only the window lists are rebuilt on each call. LabelPaths and LabelNames are not
        // cleared here, so each call appends to them.
        WindowGPs = new Vector();
        WindowText = new Vector();
        double lowestassocY = -1.0;
        double highestassocY = -1.0;

        for (int di = 0; di < datasets.size(); ++di) {
            dataset d = (dataset) datasets.elementAt(di);

            if (d.showsmassociations) { /* only do d that has associations to show */

                for (int wai = 0; wai < d.association_assemblies.size(); ++wai) {
                    AssociationAssembly ta = (AssociationAssembly) d.association_assemblies.elementAt(wai);
                    double current_depth = ta.depth;  /* is the depth of this window marker group */
                    double assemblyabs_pos = ta.abs_pos;

                    int alosi = ta.lowest_index;
                    int ahisi = ta.highest_index;
                    // lowest_index and highest_index refer to the dataset's own SNP list. They are
                    // mapped to screen positions by SNP name.
                    int alosi_dsi = get_index(d.snp_names[alosi], snp_names);
                    int ahisi_dsi = get_index(d.snp_names[ahisi], snp_names);
                    double dswo = d.window_association_offset;

                    /* draw the large assembly windows */
                    double asc_x1 = snp_projected_positions[alosi_dsi] - box_hypotinuse / 2.0;
                    double asc_y1 = (dswo + assemblyabs_pos) * bs;
                    double[] a1 = cvg2(asc_x1, asc_y1);
                    double asc_x2 = snp_projected_positions[ahisi_dsi] + box_hypotinuse / 2.0;
                    double asc_y2 = ((dswo + assemblyabs_pos) * bs) + (ta.depth * bs);
                    double[] a2 = cvg2(asc_x2, asc_y2);
                    Box box = new Box(a1, a2);
                    GeneralPath2Draw gb = new GeneralPath2Draw(box);
                    gb.stroke = true;
                    gb.fill = true;
                    gb.thickness = 0.25;
                    gb.fill_color = d.light;
                    WindowGPs.addElement(gb);

                    /* for the assembly, put the allele letters above the results */
                    Graphics2D myGraphics = (Graphics2D) (new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)).getGraphics();
                    myGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                    /* get biggest font we can use for this group box */
                    float fsize = 4.0f;
                    Font f2 = gfont.deriveFont(fsize);
                    myGraphics.setFont(f2);

                    Rectangle2D r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                    // Grows the font in 0.25 steps until one "X" is wider than 1 bs, then the line
                    // after the loop backs off one step to the last size that fit. If the first
                    // size past the limit is 6.0, the result is 5.75. If 4.0 is already too wide,
                    // the loop never runs and the result is 3.75. Only fsize is kept; f2 is left
                    // at the oversized font.
                    while (r.getWidth() <= 1 * bs) {
                        fsize = fsize + 0.25f;
                        f2 = gfont.deriveFont(fsize);
                        myGraphics.setFont(f2);
                        r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                    }
                    fsize = fsize - 0.25f;
                    Vector used_haplotypes = new Vector();
                    /* for each test result in the assembly (might be more than one result) */
                    for (int ares = 0; ares < ta.all_assoc_names.size(); ++ares) {
                        // all_assoc_names holds 1-based numbers as strings, hence the -1. A string
                        // that is not an integer throws NumberFormatException.
                        AssociationResult r1 = (AssociationResult) d.window_association_results.elementAt(Integer.parseInt((String) ta.all_assoc_names.elementAt(ares)) - 1);
                        int hincr = -1;/* current position in the haplotype */
                        // hincr counts only the set entries of indexes, so it points at the
                        // character of haplo that belongs to the k-th included SNP, not at
                        // position i.
                        for (int i = 0; i <= r1.indexes.size(); ++i) {
                            if (r1.indexes.get(i) == true) {
                                ++hincr;
                                // Dataset index i is turned into the meta-screen index by SNP name
                                // before its projected position is looked up.
                                int g_index = L2.this.get_index(d.snp_names[i], snp_names); /* now I have the position of the current SNP in the meta-screen */
                                if (!used_haplotypes.contains(String.valueOf(g_index))) {
                                    // Letters are centred 0.625 bs below the top of the assembly.
                                    double[] p1 = cvg2(snp_projected_positions[g_index], (dswo + assemblyabs_pos + 0.5 + 0.125) * bs);
                                    /* show just the letter or number of the allele, not the whole test name */
                                    String str = (r1.haplo.substring(hincr, hincr + 1));
                                    // Digits 1 to 4 become A, C, G and T. Any other character is
                                    // shown unchanged.
                                    if (str.equals("1")) {
                                        str = "A";
                                    }
                                    if (str.equals("2")) {
                                        str = "C";
                                    }
                                    if (str.equals("3")) {
                                        str = "G";
                                    }
                                    if (str.equals("4")) {
                                        str = "T";
                                    }

                                    String2Draw stemp = new String2Draw(str, "X", p1[0], p1[1], fsize);
                                    stemp.cv_align = true;
                                    stemp.ch_align = true;
                                    WindowText.addElement(stemp);
                                }
                            }
                        }
                    }

                    /* for each assembly, do each association result in the assembly */
                    for (int ares = 0; ares < ta.all_assoc_names.size(); ++ares) {
                        AssociationResult r1 = (AssociationResult) d.window_association_results.elementAt(Integer.parseInt((String) ta.all_assoc_names.elementAt(ares)) - 1);
                        // depths runs parallel to all_assoc_names, so the same index ares picks
                        // this result's depth.
                        double arr = (double) Double.valueOf((String) ta.depths.elementAt(ares)).doubleValue();
                        /* place this assoc depth at assemblyabs_pos */
                        double assocabs_pos = (dswo + assemblyabs_pos + arr + 1.25 /* 1.25 bs between the group and the first depth */);

                        // The result's own outermost SNPs set its box, which may be narrower than
                        // the assembly's box.
                        int lowest_relative_index = r1.getLowestIndex();
                        int highest_relative_index = r1.getHighestIndex();
                        int global_lowest_relative_index = get_index(d.snp_names[lowest_relative_index], snp_names);
                        int global_highest_relative_index = get_index(d.snp_names[highest_relative_index], snp_names);
                        double tdt_x1 = snp_projected_positions[global_lowest_relative_index] - box_hypotinuse / 2.0;
                        double tdt_y1 = assocabs_pos * bs;
                        double[] t1 = cvg2(tdt_x1, tdt_y1);
                        double tdt_x2 = snp_projected_positions[global_highest_relative_index] + box_hypotinuse / 2.0;
                        // Height is 2.5 rows scaled by assoc_result_height_mult.
                        double tdt_y2 = (assocabs_pos * bs) + (2.5 * d.assoc_result_height_mult * bs);
                        double[] t2 = cvg2(tdt_x2, tdt_y2);
                        // Width in the same units as the text measurements, used to cap the width
                        // of the count labels.
                        double boxwidth = t2[0] - t1[0];
                        Box bt = new Box(t1, t2);
                        GeneralPath2Draw gbt = new GeneralPath2Draw(bt);
                        gbt.stroke = true;
                        gbt.fill = true;
                        gbt.thickness = 0.25;
                        gbt.fill_color = Color.white;
                        /* colour the result box by its p-value */
                        if (r1.ppval <= ypvalue) {
                            gbt.fill_color = new Color(1.0f, 0.9875f, 0.0f);
                        }
                        if (r1.ppval <= opvalue) {
                            gbt.fill_color = new Color(1.0f, 0.65f, 0.10f);
                        }
                        if (r1.ppval <= rpvalue) {
                            gbt.fill_color = new Color(1.0f, 0.25f, 0.25f);
                        }
                        if (r1.ppval < -0.5f) {
                            gbt.fill_color = Color.white;
                        }

                        WindowGPs.addElement(gbt);
                        // Adds 0.5 and truncates, which rounds half up for non-negative counts:
                        // 2.5 gives 3 and 2.49 gives 2. Truncation goes toward zero, so -0.7 gives
                        // 0 and -3.0 gives -2, which the clamps below then raise to 0.
                        int r1tc = (int) (r1.tc + 0.5);
                        int r1uc = (int) (r1.uc + 0.5);
                        int r1cc = (int) (r1.cc + 0.5);
                        int r1lc = (int) (r1.lc + 0.5);
                        if (r1tc < 0) {
                            r1tc = 0;
                        }
                        if (r1uc < 0) {
                            r1uc = 0;
                        }
                        if (r1cc < 0) {
                            r1cc = 0;
                        }
                        if (r1lc < 0) {
                            r1lc = 0;
                        }

                        // Every type except 'C' shows tc on row 0 and uc on row 1. 'C' shows cc
                        // and lc on those rows instead. 'B' also adds cc and lc on rows 2 and 3.
                        // Row n is centred at (n + 0.5) * 1.25 * bs below assocabs_pos.
                        if (d.type != 'C') {
                            /* tc on the left, uc on the right, each in the largest font that fits */

                            double[] p1 = cvg2(snp_projected_positions[global_lowest_relative_index] - box_hypotinuse / 2.0, assocabs_pos * bs + (0.5 * bs * 1.25));
                            fsize = 4.0f;
                            f2 = gfont.deriveFont(fsize);
                            myGraphics.setFont(f2);
                            r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                            LineMetrics lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            // Each count must pass two tests: its ascent, scaled by ASC_RED_FRA,
                            // fits in 0.95 of a 1.25 bs row, and one "X" width per digit fits
                            // inside boxwidth. For "123", three "X" widths must fit. After the
                            // loop the size backs off one step, as above.
                            while ((lm2.getAscent() * ASC_RED_FRA <= 0.95 * bs * 1.25) && r.getWidth() * String.valueOf(r1tc).length() <= boxwidth) {
                                fsize = fsize + 0.25f;
                                f2 = gfont.deriveFont(fsize);
                                myGraphics.setFont(f2);
                                r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                                lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            }
                            fsize = fsize - 0.25f;

                            // Left-aligned at the left edge of the box. The right-hand count uses
                            // the next row, so the two never overlap horizontally.
                            String2Draw stemp = new String2Draw(String.valueOf(r1tc), "X", p1[0], p1[1], fsize);
                            stemp.cv_align = true;
                            stemp.lh_align = true;
                            WindowText.addElement(stemp);

                            double[] p2 = cvg2(snp_projected_positions[global_highest_relative_index] + box_hypotinuse / 2.0, assocabs_pos * bs + (1.5 * bs * 1.25));
                            fsize = 4.0f;
                            f2 = gfont.deriveFont(fsize);
                            myGraphics.setFont(f2);
                            r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                            lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            while ((lm2.getAscent() * ASC_RED_FRA <= 0.95 * bs * 1.25) && r.getWidth() * String.valueOf(r1uc).length() <= boxwidth) {
                                fsize = fsize + 0.25f;
                                f2 = gfont.deriveFont(fsize);
                                myGraphics.setFont(f2);
                                r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                                lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            }
                            fsize = fsize - 0.25f;

                            stemp = new String2Draw(String.valueOf(r1uc), "X", p2[0], p2[1], fsize);
                            stemp.cv_align = true;
                            stemp.rh_align = true;
                            WindowText.addElement(stemp);
                        }
                        if (d.type == 'C') {
                            /* case text on the left, control text on the right */
                            double[] p1 = cvg2(snp_projected_positions[global_lowest_relative_index] - box_hypotinuse / 2.0, assocabs_pos * bs + (0.5 * bs * 1.25));
                            fsize = 4.0f;
                            f2 = gfont.deriveFont(fsize);
                            myGraphics.setFont(f2);
                            r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                            LineMetrics lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            while ((lm2.getAscent() * ASC_RED_FRA <= 0.95 * bs * 1.25) && r.getWidth() * String.valueOf(r1cc).length() <= boxwidth) {
                                fsize = fsize + 0.25f;
                                f2 = gfont.deriveFont(fsize);
                                myGraphics.setFont(f2);
                                r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                                lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            }
                            fsize = fsize - 0.25f;

                            String2Draw stemp = new String2Draw(String.valueOf(r1cc), "X", p1[0], p1[1], fsize);
                            stemp.cv_align = true;
                            stemp.lh_align = true;
                            WindowText.addElement(stemp);

                            double[] p2 = cvg2(snp_projected_positions[global_highest_relative_index] + box_hypotinuse / 2.0, assocabs_pos * bs + (1.5 * bs * 1.25));
                            fsize = 4.0f;
                            f2 = gfont.deriveFont(fsize);
                            myGraphics.setFont(f2);
                            r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                            lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            while ((lm2.getAscent() * ASC_RED_FRA <= 0.95 * bs * 1.25) && r.getWidth() * String.valueOf(r1lc).length() <= boxwidth) {
                                fsize = fsize + 0.25f;
                                f2 = gfont.deriveFont(fsize);
                                myGraphics.setFont(f2);
                                r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                                lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            }
                            fsize = fsize - 0.25f;

                            stemp = new String2Draw(String.valueOf(r1lc), "X", p2[0], p2[1], fsize);
                            stemp.cv_align = true;
                            stemp.rh_align = true;
                            WindowText.addElement(stemp);
                        }
                        // This is a separate if, not an else, so a 'B' dataset gets both the tc/uc
                        // rows and these two rows.
                        if (d.type == 'B') {
                            /* cc and lc on two further rows below the transmitted counts */

                            double[] p1 = cvg2(snp_projected_positions[global_lowest_relative_index] - box_hypotinuse / 2.0, assocabs_pos * bs + (2.5 * bs * 1.25));
                            fsize = 4.0f;
                            f2 = gfont.deriveFont(fsize);
                            myGraphics.setFont(f2);
                            r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                            LineMetrics lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            while ((lm2.getAscent() * ASC_RED_FRA <= 0.95 * bs * 1.25) && r.getWidth() * String.valueOf(r1cc).length() <= boxwidth) {
                                fsize = fsize + 0.25f;
                                f2 = gfont.deriveFont(fsize);
                                myGraphics.setFont(f2);
                                r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                                lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            }
                            fsize = fsize - 0.25f;

                            String2Draw stemp = new String2Draw(String.valueOf(r1cc), "X", p1[0], p1[1], fsize);
                            stemp.cv_align = true;
                            stemp.lh_align = true;
                            WindowText.addElement(stemp);

                            double[] p2 = cvg2(snp_projected_positions[global_highest_relative_index] + box_hypotinuse / 2.0, assocabs_pos * bs + (3.5 * bs * 1.25));
                            fsize = 4.0f;
                            f2 = gfont.deriveFont(fsize);
                            myGraphics.setFont(f2);
                            r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                            lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            while ((lm2.getAscent() * ASC_RED_FRA <= 0.95 * bs * 1.25) && r.getWidth() * String.valueOf(r1lc).length() <= boxwidth) {
                                fsize = fsize + 0.25f;
                                f2 = gfont.deriveFont(fsize);
                                myGraphics.setFont(f2);
                                r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                                lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            }
                            fsize = fsize - 0.25f;

                            stemp = new String2Draw(String.valueOf(r1lc), "X", p2[0], p2[1], fsize);
                            stemp.cv_align = true;
                            stemp.rh_align = true;
                            WindowText.addElement(stemp);
                        }

                    }
                }

                double[] top = new double[2];
                double[] bottom = new double[2];
                if (d.association_assemblies.size() > 0) {
                    double top_x = 0.0;
                    double top_y = (d.window_association_offset) * bs;
                    top = cvg2(top_x, top_y);
                    double bottom_x = 0.0;
                    double bottom_y = ((d.window_association_offset) * bs) + ((d.assoc_assemblies_height_in_bs) * bs);
                    bottom = cvg2(bottom_x, bottom_y);
                    // -1 means unset, so lowestassocY comes from the first dataset with
                    // assemblies. highestassocY is overwritten every time, so it ends at the last
                    // such dataset's bottom.
                    if (lowestassocY < 0) {
                        lowestassocY = top[1];
                    }
                    highestassocY = bottom[1];
                }

                /* a bar in the dataset's colour to the left of its association rows */
                if (datasets.size() > 1 && d.association_assemblies.size() > 0) {

                    // Sits 15 to 30 units left of the x that cvg2 returns for 0.0.
                    double rect_x = top[0] - 15.0;
                    double rect_y = top[1];
                    GeneralPath cbox = new GeneralPath();
                    cbox.moveTo((float) rect_x, (float) rect_y);
                    cbox.lineTo((float) (rect_x - 15), (float) rect_y);
                    cbox.lineTo((float) (rect_x - 15), (float) bottom[1]);
                    cbox.lineTo((float) rect_x, (float) bottom[1]);
                    cbox.closePath();
                    GeneralPath2Draw gb = new GeneralPath2Draw(cbox);
                    gb.fill = true;
                    gb.fill_color = d.dark;
                    LabelPaths.addElement(gb);
                }
            }  /* any association */
        }
        // No dataset had assemblies to show, so no bracket or labels are added.
        if (lowestassocY < 0) {
            return;
        }

        /* bracket and rotated labels spanning all association rows */
        double rect_x = X_POINT - 35;
        double rect_y = lowestassocY;
        GeneralPath cbox = new GeneralPath();
        cbox.moveTo((float) rect_x, (float) rect_y);
        cbox.lineTo((float) (rect_x - 15), (float) rect_y);
        cbox.lineTo((float) (rect_x - 15), (float) highestassocY);
        cbox.lineTo((float) rect_x, (float) highestassocY);
        GeneralPath2Draw gb2 = new GeneralPath2Draw(cbox);
        gb2.stroke = true;
        gb2.thickness = 1;
        LabelPaths.addElement(gb2);
        String2Draw stemp2;
        // stemp2 keeps the first label so it can be coupled to the second once that one exists.
        // Both are rotated a quarter turn and centred on the bracket's span.
        String2Draw stemp = stemp2 = new String2Draw("association tests", "", X_POINT - 55, (lowestassocY + highestassocY) / 2.0, 18.0f);
        stemp.rotation = -Math.PI / 2.0;
        stemp.bv_align = true;
        stemp.ch_align = true;
        LabelNames.addElement(stemp);
        stemp = new String2Draw("multi-marker", "", X_POINT - 80, (lowestassocY + highestassocY) / 2.0, 18.0f);
        stemp.rotation = -Math.PI / 2.0;
        stemp.bv_align = true;
        stemp.ch_align = true;
        LabelNames.addElement(stemp);
        stemp2.coupled = stemp;

    }
}
