import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {

    /**
     * These must stay in descending order for the colour checks to pick the strictest one.
     */
    double ypvalue = 0.05;
    double opvalue = 0.01;
    double rpvalue = 0.001;
    String bed_file = "";
    Vector datasets = new Vector();
    double X_POINT = -1.0;
    double bs;
    double box_hypotinuse;
    double GSRESULT_HEIGHT = 0;
    Vector gs_results = new Vector();
    Vector bed_tracks = new Vector();
    double BED_OFFSET;
    double low_base;
    String snp_names[];
    double snp_projected_positions[];
    Vector BEDLines = new Vector();
    Vector BEDText = new Vector();
    Vector LabelNames = new Vector();
    Vector LabelPaths = new Vector();
    Vector SingleGPs = new Vector();
    Vector SingleText = new Vector();
    Vector SingleCircles = new Vector();
    Font gfont;

    /**
     * Rebuilds the single-marker boxes, texts and circles from scratch. LabelPaths and LabelNames
     * are only appended to here, never reset.
     */
    public void PrepareSingleObjects() {
        SingleGPs = new Vector();
        SingleText = new Vector();
        SingleCircles = new Vector();
        double singletop = -1;
        double singlebottom = -1;

        BufferedImage bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D sizemeg = (Graphics2D) bi.getGraphics();
        sizemeg.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        Font nf = null;
        float fs = 4; // start with minimum
        // grow the font until an "X" no longer fits into the box, then step back once
        while (true) {
            nf = gfont.deriveFont(fs);
            sizemeg.setFont(nf);
            double wid = nf.getStringBounds("X", sizemeg.getFontRenderContext()).getWidth();
            if (wid <= box_hypotinuse * 0.75) {
                fs = (float) (fs + 0.25);
            } else {
                break;
            }
        }
        // The loop exits one step past the last size that fitted, so step back once. If size 4 is
        // already too wide, this leaves 3.75, below the starting minimum. If box_hypotinuse is
        // infinite, the loop never ends. Example: an "X" about 0.6 of the size wide and
        // box_hypotinuse 10 give a limit of 7.5, an exit at 12.75 and a final size of 12.5.
        fs = (float) (fs - 0.25);
        for (int i = 0; i < datasets.size(); i++) {
            dataset ds = (dataset) datasets.elementAt(i);
            if (ds.showsmassociations) {
                for (int j = 0; j < ds.SingleLayouts.size(); j++) {
                    PlacedSingle ps = (PlacedSingle) ds.SingleLayouts.elementAt(j);
                    double h2s = ds.single_marker_offset + ps.offset_in_bs_from_top_of_dataset_space;
                    double h2h = ps.height_in_bs;
                    double sz = 0.80 * box_hypotinuse;
                    int mindex = get_index(ds.snp_names[ps.index], snp_names);
                    // The box is sz wide and centred on the marker's projected position. With
                    // box_hypotinuse 10, sz is 8, or 4 on each side. It spans from h2s rows down
                    // to h2s + h2h rows, scaled by bs.
                    double pts[] = cvg2(snp_projected_positions[mindex] - (sz / 2.0), h2s * bs);
                    double ptsm[] = cvg2(snp_projected_positions[mindex] + (sz / 2.0), (h2s * bs) + (h2h * bs));
                    Color bc = ds.light;
                    if (ps.circle == false) {
                        GeneralPath2Draw b2 = new GeneralPath2Draw(new Box(pts, ptsm));
                        b2.fill = true;
                        b2.fill_color = bc;
                        SingleGPs.addElement(b2);
                        // The p-value colour fills only the part below the first 1.25 rows. The
                        // allele row keeps the dataset's light colour painted just above.
                        double pts4[] = cvg2(snp_projected_positions[mindex] - (sz / 2.0), ((h2s) + 1.25) * bs);
                        b2 = new GeneralPath2Draw(new Box(pts4, ptsm));
                        b2.fill = true;
                        b2.fill_color = bc;
                        // The three thresholds are tested from loosest to strictest, so the
                        // strictest one passed sets the colour: with the defaults, a ppval of
                        // 0.0005 turns yellow, then orange, then red. This only works while
                        // ypvalue >= opvalue >= rpvalue.
                        if (ps.ar.ppval <= ypvalue) {
                            b2.fill_color = new Color(1.0f, 0.9875f, 0.0f);
                        }
                        if (ps.ar.ppval <= opvalue) {
                            b2.fill_color = new Color(1.0f, 0.65f, 0.10f);
                        }
                        if (ps.ar.ppval <= rpvalue) {
                            b2.fill_color = new Color(1.0f, 0.25f, 0.25f);
                        }
                        // A ppval below -0.5 also passes every threshold above, so this test must
                        // stay last for white to take precedence.
                        if (ps.ar.ppval < -0.5) {
                            b2.fill_color = new Color(1.0f, 1.0f, 1.0f);
                        }
                        SingleGPs.addElement(b2);
                        // The outline is added after both fills, which keeps it later in
                        // SingleGPs.
                        b2 = new GeneralPath2Draw(new Box(pts, ptsm));
                        b2.stroke = true;
                        b2.thickness = 0.25;
                        SingleGPs.addElement(b2);
                        GeneralPath l1 = new GeneralPath();
                        l1.moveTo((float) pts[0], (float) (pts[1] + (bs * 1.25)));
                        l1.lineTo((float) (pts[0] + (sz)), (float) (pts[1] + (bs * 1.25)));
                        GeneralPath b1 = l1;
                        b2 = new GeneralPath2Draw(b1);
                        b2.stroke = true;
                        b2.thickness = 0.25;
                        SingleGPs.addElement(b2);
                        l1 = new GeneralPath();
                        // Short ticks at the left and right thirds close each block of
                        // single_marker_digits rows. With digits 3 and bs 10, they sit (1 + 3) *
                        // 10 * 1.25 = 50 below the box top.
                        l1.moveTo((float) pts[0], (float) (pts[1] + ((1 + ds.single_marker_digits) * bs) * 1.25));
                        l1.lineTo((float) (pts[0] + ((sz) / 3.0)), (float) (pts[1] + ((1 + ds.single_marker_digits) * bs) * 1.25));
                        b1 = l1;
                        b2 = new GeneralPath2Draw(b1);
                        b2.stroke = true;
                        b2.thickness = 0.25;
                        SingleGPs.addElement(b2);
                        l1 = new GeneralPath();
                        l1.moveTo((float) (pts[0] + (sz)), (float) (pts[1] + ((1 + ds.single_marker_digits) * bs) * 1.25));
                        l1.lineTo((float) (pts[0] + ((2 * (sz)) / 3.0)), (float) (pts[1] + ((1 + ds.single_marker_digits) * bs) * 1.25));
                        b1 = l1;
                        b2 = new GeneralPath2Draw(b1);
                        b2.stroke = true;
                        b2.thickness = 0.25;
                        SingleGPs.addElement(b2);
                        // Type 'B' carries four staggered counts, so it needs two more pairs of
                        // ticks, at 2x and 3x the digit block.
                        if (ds.type == 'B') {
                            b1 = new GeneralPath();
                            l1 = (GeneralPath) b1;
                            l1.moveTo((float) pts[0], (float) (pts[1] + ((1 + (2 * ds.single_marker_digits)) * bs) * 1.25));
                            l1.lineTo((float) (pts[0] + ((sz) / 3.0)), (float) (pts[1] + ((1 + (2 * ds.single_marker_digits)) * bs) * 1.25));
                            b2 = new GeneralPath2Draw(b1);
                            b2.stroke = true;
                            b2.thickness = 0.25;
                            SingleGPs.addElement(b2);
                            b1 = new GeneralPath();
                            l1 = (GeneralPath) b1;
                            l1.moveTo((float) (pts[0] + (sz)), (float) (pts[1] + ((1 + (2 * ds.single_marker_digits)) * bs) * 1.25));
                            l1.lineTo((float) (pts[0] + ((2 * (sz)) / 3.0)), (float) (pts[1] + ((1 + (2 * ds.single_marker_digits)) * bs) * 1.25));
                            b2 = new GeneralPath2Draw(b1);
                            b2.stroke = true;
                            b2.thickness = 0.25;
                            SingleGPs.addElement(b2);
                            b1 = new GeneralPath();
                            l1 = (GeneralPath) b1;
                            l1.moveTo((float) pts[0], (float) (pts[1] + ((1 + (3 * ds.single_marker_digits)) * bs) * 1.25));
                            l1.lineTo((float) (pts[0] + ((sz) / 3.0)), (float) (pts[1] + ((1 + (3 * ds.single_marker_digits)) * bs) * 1.25));
                            b2 = new GeneralPath2Draw(b1);
                            b2.stroke = true;
                            b2.thickness = 0.25;
                            SingleGPs.addElement(b2);
                            b1 = new GeneralPath();
                            l1 = (GeneralPath) b1;
                            l1.moveTo((float) (pts[0] + (sz)), (float) (pts[1] + ((1 + (3 * ds.single_marker_digits)) * bs) * 1.25));
                            l1.lineTo((float) (pts[0] + ((2 * (sz)) / 3.0)), (float) (pts[1] + ((1 + (3 * ds.single_marker_digits)) * bs) * 1.25));
                            b2 = new GeneralPath2Draw(b1);
                            b2.stroke = true;
                            b2.thickness = 0.25;
                            SingleGPs.addElement(b2);
                        }
                        // Adding 0.5 before the int cast rounds half up (2.5 gives 3, 2.49 gives
                        // 2). The cast truncates toward zero, so only values at or below -0.5
                        // reach the clamps below. NaN casts to 0, and anything above
                        // Integer.MAX_VALUE saturates at that value.
                        int asx = (int) (ps.ar.tc + 0.5);
                        int asy = (int) (ps.ar.uc + 0.5);
                        int bsx = (int) (ps.ar.cc + 0.5);
                        int bsy = (int) (ps.ar.lc + 0.5);
                        if (asx < 0) {
                            asx = 0;
                        }
                        if (asy < 0) {
                            asy = 0;
                        }
                        if (bsx < 0) {
                            bsx = 0;
                        }
                        if (bsy < 0) {
                            bsy = 0;
                        }
                        // Codes "1" to "4" become letters; any other haplo string is drawn
                        // unchanged.
                        String allele_real_row1 = ps.ar.haplo;
                        if (ps.ar.haplo.equals("1")) {
                            allele_real_row1 = "A";
                        }
                        if (ps.ar.haplo.equals("2")) {
                            allele_real_row1 = "C";
                        }
                        if (ps.ar.haplo.equals("3")) {
                            allele_real_row1 = "G";
                        }
                        if (ps.ar.haplo.equals("4")) {
                            allele_real_row1 = "T";
                        }
                        String2Draw sx3 = new String2Draw(allele_real_row1, "", pts[0] + (sz / 2.0), pts[1] + (0.5 * bs) * 1.25, fs);
                        sx3.cv_align = true;
                        sx3.ch_align = true;
                        SingleText.addElement(sx3);
                        if (ds.type == 'T') {
                            char ca[] = String.valueOf(asx).toCharArray();
                            for (int k = 0; k < ca.length; k++) {
                                // Digits are stacked one per row, and each row is 1.25 * bs tall.
                                // Row k is centred at (k + 1.5) rows, which puts digit 0 just
                                // under the allele row. single_marker_digits rows are reserved per
                                // count.
                                String2Draw sy = new String2Draw(String.valueOf(ca[k]), "", pts[0] + ((sz / 3.0)), pts[1] + ((k + 1.5) * 1.25) * bs, fs);
                                sy.cv_align = true;
                                sy.ch_align = true;
                                SingleText.addElement(sy);
                            }
                            ca = String.valueOf(asy).toCharArray();
                            for (int k = 0; k < ca.length; k++) {
                                // The right-hand count starts single_marker_digits rows lower than
                                // the left one, so the two columns are staggered rather than side
                                // by side.
                                String2Draw sy = new String2Draw(String.valueOf(ca[k]), "", pts[0] + (((2.0 * sz) / 3.0)), pts[1] + ((k + 1.5 + (ds.single_marker_digits)) * 1.25) * bs, fs);
                                sy.cv_align = true;
                                sy.ch_align = true;
                                SingleText.addElement(sy);
                            }
                        }
                        if (ds.type == 'C') {
                            char ca[] = String.valueOf(bsx).toCharArray();
                            for (int k = 0; k < ca.length; k++) {
                                String2Draw sy = new String2Draw(String.valueOf(ca[k]), "", pts[0] + ((sz / 3.0)), pts[1] + ((k + 1.5) * 1.25) * bs, fs);
                                sy.cv_align = true;
                                sy.ch_align = true;
                                SingleText.addElement(sy);
                            }
                            ca = String.valueOf(bsy).toCharArray();
                            for (int k = 0; k < ca.length; k++) {
                                String2Draw sy = new String2Draw(String.valueOf(ca[k]), "", pts[0] + (((2.0 * sz) / 3.0)), pts[1] + ((k + 1.5 + (ds.single_marker_digits)) * 1.25) * bs, fs);
                                sy.cv_align = true;
                                sy.ch_align = true;
                                SingleText.addElement(sy);
                            }
                        }
                        if (ds.type == 'B') {
                            char ca[] = String.valueOf(asx).toCharArray();
                            for (int k = 0; k < ca.length; k++) {
                                String2Draw sy = new String2Draw(String.valueOf(ca[k]), "", pts[0] + ((sz / 3.0)), pts[1] + ((k + 1.5) * 1.25) * bs, fs);
                                sy.cv_align = true;
                                sy.ch_align = true;
                                SingleText.addElement(sy);
                            }
                            ca = String.valueOf(asy).toCharArray();
                            for (int k = 0; k < ca.length; k++) {
                                String2Draw sy = new String2Draw(String.valueOf(ca[k]), "", pts[0] + (((2.0 * sz) / 3.0)), pts[1] + ((k + 1.5 + (ds.single_marker_digits)) * 1.25) * bs, fs);
                                sy.cv_align = true;
                                sy.ch_align = true;
                                SingleText.addElement(sy);
                            }
                            ca = String.valueOf(bsx).toCharArray();
                            for (int k = 0; k < ca.length; k++) {
                                String2Draw sy = new String2Draw(String.valueOf(ca[k]), "", pts[0] + ((sz / 3.0)), pts[1] + ((k + 1.5 + (2 * ds.single_marker_digits)) * 1.25) * bs, fs);
                                sy.cv_align = true;
                                sy.ch_align = true;
                                SingleText.addElement(sy);
                            }
                            ca = String.valueOf(bsy).toCharArray();
                            for (int k = 0; k < ca.length; k++) {
                                String2Draw sy = new String2Draw(String.valueOf(ca[k]), "", pts[0] + (((2.0 * sz) / 3.0)), pts[1] + ((k + 1.5 + (3 * ds.single_marker_digits)) * 1.25) * bs, fs);
                                sy.cv_align = true;
                                sy.ch_align = true;
                                SingleText.addElement(sy);
                            }
                        }
                    } else {
                        Circle2Draw c2d = new Circle2Draw(pts[0] + (sz / 2.0), pts[1] + (sz / 2.0), sz);
                        c2d.fill = true;
                        c2d.stroke = true;
                        c2d.thickness = 0.25;
                        c2d.fill_color = bc;
                        SingleCircles.addElement(c2d);
                    } // end if
                } // for j
                // These stay at zero when there are no layouts. They are only read under the
                // size() > 0 checks below.
                double pts[] = new double[2];
                double ptsm[] = new double[2];
                if (ds.SingleLayouts.size() > 0) {
                    pts = cvg2(0, ds.single_marker_offset * bs);
                    ptsm = cvg2(0, (ds.single_marker_offset * bs) + (ds.max_single_depth_in_bs * bs));
                    // singletop comes from the first dataset with layouts. singlebottom is
                    // overwritten each time, so the bracket spans from that top to the last such
                    // dataset's bottom.
                    if (singletop < 0) {
                        singletop = pts[1];
                    }
                    singlebottom = ptsm[1];
                }
                // A colour tab per dataset is drawn only when there is more than one dataset. It
                // lies 15 to 30 units left of the projected x of 0.
                if (datasets.size() > 1 && ds.SingleLayouts.size() > 0) {
                    double tw = 15;
                    double sx = pts[0] - tw;
                    GeneralPath l1 = new GeneralPath();
                    l1.moveTo((float) sx, (float) pts[1]);
                    l1.lineTo((float) (sx - tw), (float) pts[1]);
                    l1.lineTo((float) (sx - tw), (float) ptsm[1]);
                    l1.lineTo((float) sx, (float) ptsm[1]);
                    l1.closePath();
                    GeneralPath b1 = l1;
                    GeneralPath2Draw b2 = new GeneralPath2Draw(b1);
                    b2.fill = true;
                    b2.fill_color = ds.dark;
                    LabelPaths.addElement(b2);
                }
            } // if showsmassociations
        }
        // If no shown dataset had any layouts, there is no bracket and no side labels.
        if (singletop < 0) {
            return;
        }
        // The bracket is left open on its right side. It runs from 35 to 50 units left of X_POINT,
        // and the rotated labels sit further out.
        double corner1l = X_POINT - 35.0;
        double corner2l = X_POINT - 50.0;
        GeneralPath l1 = new GeneralPath();
        l1.moveTo((float) corner1l, (float) singletop);
        l1.lineTo((float) corner2l, (float) singletop);
        l1.lineTo((float) corner2l, (float) singlebottom);
        l1.lineTo((float) corner1l, (float) singlebottom);
        GeneralPath b1 = l1;
        GeneralPath2Draw b2 = new GeneralPath2Draw(b1);
        b2.stroke = true;
        b2.thickness = 1.0;
        LabelPaths.addElement(b2);
        // Rotating by -pi/2 makes both labels read from bottom to top beside the bracket.
        String2Draw s1 = new String2Draw("association tests", "", X_POINT - 55.0, (singletop + singlebottom) / 2.0, 18.0f);
        s1.rotation = -Math.PI / 2.0;
        s1.bv_align = true;
        s1.ch_align = true;
        LabelNames.addElement(s1);
        String2Draw s2 = new String2Draw("single-marker", "", X_POINT - 80.0, (singletop + singlebottom) / 2.0, 18.0f);
        s2.rotation = -Math.PI / 2.0;
        s2.bv_align = true;
        s2.ch_align = true;
        LabelNames.addElement(s2);
        s1.coupled = s2;
    }

    /**
     * The box branch reads ar without a null check. A PlacedSingle built from null must therefore
     * be a circle, because only the circle branch leaves ar unread.
     */
    class PlacedSingle {

        AssociationResult ar = null;
        boolean circle = false;
        double offset_in_bs_from_top_of_dataset_space, height_in_bs;
        int index;

        public PlacedSingle(AssociationResult s) {
            if (s != null) {
                this.ar = s;
            }
        }
    }

    /**
     * Both lists are reset even when bed_file is empty, so earlier BED objects do not survive a
     * clear.
     */
    public void PrepareBEDObjects() {
        BEDLines = new Vector();
        BEDText = new Vector();
        if (bed_file.equals("")) {
            return;
        }
        for (int i = 0; i < bed_tracks.size(); i++) {
            bed_track bt = (bed_track) bed_tracks.elementAt(i);
            double pts[] = cvg2(base2gbpoint(low_base), BED_OFFSET + bt.bo_offset);
            // The track name is right-aligned 5 units left of low_base, so it ends just before the
            // bars.
            double pts2[] = new double[]{pts[0] - 5.0, pts[1] - 2.0};
            String2Draw s2d = new String2Draw(bt.name, "", pts2[0], pts2[1], 12.0f);
            s2d.bv_align = true;
            s2d.rh_align = true;
            s2d.color = bt.c;
            BEDText.addElement(s2d);
            for (int j = 0; j < bt.start_locations.size(); j++) {
                // Each call parses the positions from strings, and a non-integer throws
                // NumberFormatException. end_locations is read at the same index, so it must be at
                // least as long as start_locations.
                int a = Integer.parseInt((String) bt.start_locations.elementAt(j));
                int b = Integer.parseInt((String) bt.end_locations.elementAt(j));
                double l1[] = cvg2(base2gbpoint(a), BED_OFFSET + bt.bo_offset);
                double l2[] = cvg2(base2gbpoint(b), BED_OFFSET + bt.bo_offset);
                // Each bar spans from 12 to 2 units above the track baseline, 10 units tall, with
                // a 3-unit outline.
                l1[1] = l1[1] - 12.0;
                l2[1] = l2[1] - 2.0;
                GeneralPath2Draw gp2d = new GeneralPath2Draw(new Box(l1, l2));
                gp2d.stroke = true;
                gp2d.fill = true;
                gp2d.thickness = 3.0;
                gp2d.stroke_color = bt.c;
                gp2d.fill_color = bt.c;
                BEDLines.addElement(gp2d);
            }
        }
    }

    public class bed_track {

        String name = "";
        Color c = Color.black;
        double bo_offset;
        Vector start_locations = new Vector();
        Vector end_locations = new Vector();

        bed_track() {
        }
    }

    /**
     * The layout runs only for two or more results. With zero or one result, GSRESULT_HEIGHT stays
     * 0 and no name offset is set.
     */
    public void do_gs_layout() {
        GSRESULT_HEIGHT = 0;
        if (gs_results.size() > 1) {
            Vector chunks = new Vector();
            double lowest = 0;
            for (int i = 0; i < gs_results.size(); i++) {
                GenomeScanResult gs = (GenomeScanResult) gs_results.elementAt(i);
                double xpos = base2gbpoint(gs.base_pos);
                double ychase = 0;
                Font af = gfont.deriveFont(18.0f);
                BufferedImage bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
                Graphics2D sizemeg = (Graphics2D) bi.getGraphics();
                sizemeg.setFont(af);
                sizemeg.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                        RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                double wid = af.getStringBounds(gs.mn, sizemeg.getFontRenderContext()).getWidth();
                double hgt = af.getStringBounds(gs.mn, sizemeg.getFontRenderContext()).getHeight();
                double startpt[] = new double[2];
                double endpt[] = new double[2];
                // Each name moves down 1 unit at a time until its box clears every box placed so
                // far. Earlier results keep their spot, and later ones are pushed below. The loop
                // ends because the boxes already placed are finite.
                while (true) {
                    startpt[0] = xpos - wid / 2.0;
                    endpt[0] = xpos + wid / 2.0;
                    startpt[1] = ychase;
                    endpt[1] = ychase + hgt;
                    Box bx = new Box(startpt, endpt);
                    // if this overlaps with any other chunk then try again
                    boolean overlaps_other = false;
                    for (int j = 0; j < chunks.size(); j++) {
                        Box cbx = (Box) chunks.elementAt(j);
                        boolean overlaps = cbx.overlaps(bx);
                        if (overlaps) {
                            overlaps_other = true;
                            break;
                        }
                    }
                    if (overlaps_other == false) {
                        chunks.addElement(bx);
                        gs.name_top_rel_offset = ychase;
                        if (endpt[1] > lowest) {
                            lowest = endpt[1];
                        }
                        break;
                    }
                    ychase = ychase + 1;
                }
            }
            // Example: if the deepest name box ends at 40, the height is 10 + 40 + 700 = 750.
            GSRESULT_HEIGHT = 10 + lowest + 700;
        }
    }

    /**
     * name_top_rel_offset stays 0 unless do_gs_layout places this result.
     */
    public class GenomeScanResult {

        String mn = "";
        double score;
        double base_pos;
        double name_top_rel_offset = 0;

        GenomeScanResult(String mn, double score, double base_pos) {
            this.mn = mn;
            this.score = score;
            this.base_pos = base_pos;
        }
    }
}
