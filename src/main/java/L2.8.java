import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.BitSet;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {

    Vector datasets = new Vector();

    public class Block {
        BitSet bs;
        Vector haps;
        String name;

        Block(String nam) {
            name = nam;
            bs = new BitSet();
            haps = new Vector();

        }

        /**
         * bs.size() is the BitSet's capacity in bits, and every bit past the last set one reads
         * false. Returns -1 for an empty set.
         */
        public int getLowestIndex() {
            for (int j = 0; j < bs.size(); j++) {
                if (bs.get(j)) {
                    return j;
                }
            }
            return -1;
        }

        /**
         * Returns -1 when no bit is set.
         */
        public int getHighestIndex() {
            int highest = -1;
            for (int j = 0; j < bs.size(); j++) {
                if (bs.get(j)) {
                    highest = j;
                }
            }
            return highest;
        }
    }

    public class AssociationAssembly {
        int lowest_index, highest_index;

        Vector all_assoc_names = new Vector();
        double depth;
        Vector depths = new Vector(); /* for each assoc name */
        double abs_pos;

        AssociationAssembly() {}
    }


    public void DoAssociationWindowLayout() {

        for (int x = 0; x < datasets.size(); x++) {
            dataset d = (dataset) datasets.elementAt(x);
            if (!d.showhsbassociations) {
                continue;
            }

            /* first clear out small contained haplotypes */
            boolean removed = true;
            // Removing an element shifts later indexes, so each removal restarts the whole scan
            // from k = 0. The loop ends after a full pass removes nothing.
            while (removed) {
                removed = false;
                outer:
                for (int k = 0; k < d.window_association_results.size(); k++) {
                    AssociationResult ar1 = (AssociationResult) d.window_association_results.elementAt(k);
                    for (int l = 0; l < d.window_association_results.size(); l++) {
                        if (k == l) {
                            continue;
                        }
                        AssociationResult ar2 = (AssociationResult) d.window_association_results.elementAt(l);
                        // Equal lengths are allowed, so of two identical results only the one met
                        // first as ar1 survives.
                        if (ar2.haplo.length() > ar1.haplo.length()) {
                            continue;
                        }
                        boolean ok1 = true;
                        int lo = -1, hi = -1;
                        for (int m = 0; m < ar2.indexes.size(); m++) {
                            if (ar2.indexes.get(m)) {
                                if (lo == -1) {
                                    lo = m;
                                }
                                hi = m;
                            }
                            if (ar2.indexes.get(m) && !ar1.indexes.get(m)) {
                                ok1 = false;
                                break;
                            }
                        }
                        // Together with the loop above, this accepts ar2 only if its markers are a
                        // subset of ar1's markers with none of ar1's in between, so they form one
                        // unbroken run of ar1's markers. An ar2 with no set index leaves lo at -1,
                        // and BitSet.get(-1) throws.
                        for (int m = lo; m <= hi; m++) {
                            if (ar1.indexes.get(m) && !ar2.indexes.get(m)) {
                                ok1 = false;
                                break;
                            }
                        }
                        if (!ok1) {
                            continue;
                        }
                        // A contained result is dropped only if all four counts match the
                        // container's, so a sub-haplotype with different counts is kept.
                        if (ar1.tc != ar2.tc) {
                            continue;
                        }
                        if (ar1.uc != ar2.uc) {
                            continue;
                        }
                        if (ar1.cc != ar2.cc) {
                            continue;
                        }
                        if (ar1.lc != ar2.lc) {
                            continue;
                        }
                        boolean ok = true;
                        int pc = -1, fore = -1, aft = -1;
                        for (int kk = 0; kk < ar1.indexes.size(); kk++) {
                            if (ar1.indexes.get(kk)) {
                                pc++;
                                if (ar2.indexes.get(kk)) {
                                    if (fore == -1) {
                                        fore = pc;
                                    }
                                    aft = pc;
                                }

                            }

                        }
                        // fore and aft are positions among ar1's set bits, so the substring is
                        // ar1's alleles at ar2's markers. For example, ar1 indexes {2,3,5,6} with
                        // haplo "ABCD" and ar2 indexes {3,5} give fore 1 and aft 2, so
                        // substring(1,3) is "BC".
                        if (ar2.haplo.equals(ar1.haplo.substring(fore, aft + 1))) {
                            removed = true;
                            d.window_association_results.removeElementAt(l);
                            break outer;
                        }

                    }
                }

            }

            /* rename 1->n */

            for (int k = 0; k < d.window_association_results.size(); k++) {
                AssociationResult ar1 = (AssociationResult) d.window_association_results.elementAt(k);
                // Names are 1-based positions in window_association_results. graph, included and
                // all_assoc_names all rely on this, so the list must not change after this point.
                ar1.name = k + 1;
            }

            /* compute graph */

            Vector[] graph = new Vector[d.window_association_results.size()];
            for (int k = 0; k < graph.length; k++) {
                graph[k] = new Vector();
            }
            BitSet included = new BitSet();

            for (int k = 0; k < d.window_association_results.size(); k++) {
                AssociationResult ar1 = (AssociationResult) d.window_association_results.elementAt(k);
                for (int l = 0; l < d.window_association_results.size(); l++) {
                    if (k == l) {
                        continue;
                    }
                    AssociationResult ar2 = (AssociationResult) d.window_association_results.elementAt(l);
                    if (ar2.haplo.length() > ar1.haplo.length()) {
                        continue;
                    }
                    boolean ok1 = true;
                    int lo = -1, hi = -1;
                    for (int m = 0; m < ar2.indexes.size(); m++) {
                        if (ar2.indexes.get(m)) {
                            if (lo == -1) {
                                lo = m;
                            }
                            hi = m;
                        }
                        if (ar2.indexes.get(m) && !ar1.indexes.get(m)) {
                            ok1 = false;
                            break;
                        }
                    }
                    for (int m = lo; m <= hi; m++) {
                        if (ar1.indexes.get(m) && !ar2.indexes.get(m)) {
                            ok1 = false;
                            break;
                        }
                    }
                    if (!ok1) {
                        continue;
                    }

                    boolean really = true;

                    // A containment edge is kept only if both results point the same way. A value
                    // exactly equal to zero or to its expected count breaks neither rule.
                    if (d.type == 'B') {
                        if (ar1.score > 0 && ar2.score < 0) {
                            really = false;
                        }
                        if (ar2.score > 0 && ar1.score < 0) {
                            really = false;
                        }
                    }

                    if (d.type == 'T') {
                        if (ar1.tc > ar1.tcexp && ar2.tc < ar2.tcexp) {
                            really = false;
                        }
                        if (ar2.tc > ar2.tcexp && ar1.tc < ar1.tcexp) {
                            really = false;
                        }
                    }

                    if (d.type == 'C') {
                        // Type 'C' compares cc against tcexp, the same expected field that type
                        // 'T' uses.
                        if (ar1.cc > ar1.tcexp && ar2.cc < ar2.tcexp) {
                            really = false;
                        }
                        if (ar2.cc > ar2.tcexp && ar1.cc < ar1.tcexp) {
                            really = false;
                        }
                    }

                    if (really) {

                        boolean ok = true;
                        int pc = -1, fore = -1, aft = -1;
                        for (int kk = 0; kk < ar1.indexes.size(); kk++) {
                            if (ar1.indexes.get(kk)) {
                                pc++;
                                if (ar2.indexes.get(kk)) {
                                    if (fore == -1) {
                                        fore = pc;
                                    }
                                    aft = pc;
                                }

                            }

                        }

                        if (ar2.haplo.equals(ar1.haplo.substring(fore, aft + 1))) {
                            // An edge runs from the containing result to the contained one.
                            // included marks the contained one so it never seeds a clique. Bit 0
                            // is unused because names start at 1.
                            graph[ar1.name - 1].addElement(String.valueOf(ar2.name));
                            included.set(ar2.name);
                        }
                    }

                }
            }

            /* make free kernals */

            Vector free = new Vector();
            // Free kernels are results that no same-direction result contains.
            for (int k = 1; k <= d.window_association_results.size(); k++) {
                if (!included.get(k)) {
                    AssociationResult ar1 = (AssociationResult) d.window_association_results.elementAt(k - 1);
                    free.addElement(ar1);
                }
            }

            /* find cliques */

            Vector cliques = new Vector();
            // Each free result seeds at most one search, at the marker of its lowest index. A
            // result whose lowest index is -1 or not below snp_names.length seeds none.
            for (int k = 0; k < d.snp_names.length; k++) {
                for (int l = 0; l < free.size(); l++) {
                    AssociationResult ar1 = (AssociationResult) free.elementAt(l);
                    if (ar1.getLowestIndex() == k) {
                        Vector clique = new Vector();
                        Vector cliquelets = new Vector();
                        clique.addElement(ar1);
                        cliquelets.addElement(clique);

                        // Each round extends every cliquelet by every result Grow returns. The
                        // loop ends only once Grow returns an empty Vector for every cliquelet in
                        // one round.
                        while (true) {
                            Vector appended = new Vector();
                            for (int m = 0; m < cliquelets.size(); m++) {
                                Vector guy = (Vector) cliquelets.elementAt(m);
                                Vector isitin = Grow(guy, free, d.type);
                                if (isitin.size() == 0) {
                                    // keep it unless all of its members are already in a clique
                                    int fl = 0;
                                    Vector oneV = new Vector();
                                    for (int rr = 0; rr < guy.size(); rr++) {
                                        oneV.addElement(String.valueOf(((AssociationResult) guy.elementAt(rr)).name));
                                    }
                                    for (int n = 0; n < cliques.size(); n++) {
                                        Vector two = (Vector) cliques.elementAt(n);
                                        Vector twoV = new Vector();
                                        for (int rr = 0; rr < two.size(); rr++) {
                                            twoV.addElement(String.valueOf(((AssociationResult) two.elementAt(rr)).name));
                                        }
                                        int alli = 0;
                                        for (int q = 0; q < oneV.size(); q++) {
                                            if (!twoV.contains((String) oneV.elementAt(q))) {
                                                alli = 1;
                                                break;
                                            }
                                        }
                                        // Every name of guy appears in this clique, so guy adds
                                        // nothing new.
                                        if (alli == 0) { // all of one Vs are in a clique
                                            fl = 1;
                                            break;
                                        }

                                    }
                                    if (fl == 0) {
                                        cliques.addElement(guy);
                                    }
                                    continue;
                                }

                                for (int mm = 0; mm < isitin.size(); mm++) {
                                    // The Vector clone is shallow: each branch gets its own list
                                    // but shares the AssociationResult objects.
                                    Vector ha = (Vector) guy.clone();
                                    ha.addElement((AssociationResult) isitin.elementAt(mm));
                                    appended.addElement(ha);
                                }

                            }

                            // finally, if appended is empty, we are done
                            if (appended.size() == 0) {
                                break;
                            }

                            // otherwise, we try again with appended
                            cliquelets = appended;

                        }

                    }
                }
            }

            // make assemblies
            for (int k = 0; k < cliques.size(); k++) {
                Vector all_assoc_names = new Vector();
                Vector clique = (Vector) cliques.elementAt(k);
                int lowest = -1, highest = -1;
                for (int m = 0; m < clique.size(); m++) {
                    AssociationResult ar = (AssociationResult) clique.elementAt(m);
                    if (lowest == -1 || ar.getLowestIndex() < lowest) {
                        lowest = ar.getLowestIndex();
                    }
                    if (highest == -1 || ar.getHighestIndex() > highest) {
                        highest = ar.getHighestIndex();
                    }
                    all_assoc_names.addElement(String.valueOf(ar.name));
                }
                // Only the direct children of clique members in graph are added, with duplicates
                // skipped, so they are drawn inside this assembly.
                for (int m = 0; m < clique.size(); m++) {
                    AssociationResult ar = (AssociationResult) clique.elementAt(m);
                    for (int n = 0; n < graph[ar.name - 1].size(); n++) {
                        String osop = (String) graph[ar.name - 1].elementAt(n);
                        if (!all_assoc_names.contains(osop)) {
                            all_assoc_names.addElement(osop);
                        }
                    }
                }

                Vector depths = new Vector();
                Vector rows = new Vector();
                AssociationAssembly aa = new AssociationAssembly();
                // First-fit packing: each result goes into the first row whose bits are all clear
                // over [ld, rd]. Its depth is row * 2.5 * assoc_result_height_mult, kept as a
                // string in the same order as all_assoc_names. For example, row 2 with a
                // multiplier of 1 gives "5.0".
                for (int m = 0; m < all_assoc_names.size(); m++) {
                    AssociationResult ar = (AssociationResult) d.window_association_results.elementAt(Integer.parseInt((String) all_assoc_names.elementAt(m)) - 1);
                    int ld = -1, rd = -1;
                    ld = ar.getLowestIndex();
                    rd = ar.getHighestIndex();
                    boolean laid = false;
                    for (int n = 0; n < rows.size(); n++) {
                        BitSet b = (BitSet) rows.elementAt(n);
                        boolean collides = false;
                        for (int nn = ld; nn <= rd; nn++) {
                            if (b.get(nn)) {
                                collides = true;
                                break;
                            }
                        }
                        if (collides) {
                            continue;
                        }
                        for (int nn = ld; nn <= rd; nn++) {
                            b.set(nn);
                        }
                        laid = true;
                        depths.addElement(String.valueOf((d.assoc_result_height_mult * 2.5 * n)));
                        break;
                    }
                    if (!laid) {
                        BitSet b = new BitSet();
                        for (int nn = ld; nn <= rd; nn++) {
                            b.set(nn);
                        }
                        depths.addElement(String.valueOf((d.assoc_result_height_mult * 2.5 * rows.size())));
                        rows.addElement(b);
                    }
                }
                // For example, 3 rows with a multiplier of 1 give 3 * 2.5 + 1.25 = 8.75.
                aa.depth = 2.5 * rows.size() * d.assoc_result_height_mult + 1.25;
                aa.lowest_index = lowest;
                aa.highest_index = highest;
                aa.depths = depths;
                aa.all_assoc_names = all_assoc_names;
                // Assemblies are appended; this method never clears association_assemblies.
                d.association_assemblies.addElement(aa);
            }

            // now have to resolve overlaps
            Vector depths = new Vector();
            double max_depth = 0.0d;
            for (int k = 0; k < d.association_assemblies.size(); k++) {
                AssociationAssembly aa = (AssociationAssembly) d.association_assemblies.elementAt(k);
                int extends_in_but = 0;
                // Each side is padded by 0.25, so lowest 4 and highest 7 span 3.75 to 7.25.
                double lower_bound = ((double) aa.lowest_index) - .25, upper_bound = ((double) aa.highest_index + .25);
                double[] bottom_left = new double[2];
                double[] top_right = new double[2];
                bottom_left[0] = lower_bound;
                bottom_left[1] = 0.0d;

                top_right[0] = upper_bound;
                // The box is one unit taller than the assembly, and max_depth subtracts that unit
                // again.
                top_right[1] = aa.depth + 1d;

                Box b = new Box(bottom_left, top_right);
                // Every earlier box that overlaps moves b down to sit on that box's ury. For
                // example, depth 8.75 placed on a box with ury 9.75 spans 9.75 to 19.5, and
                // max_depth becomes at least 18.5.
                for (int x1 = 0; x1 < depths.size(); x1++) {
                    Box c = (Box) depths.elementAt(x1);
                    if (!(c.overlaps(b))) {
                        continue;
                    }
                    bottom_left[1] = c.ury;
                    top_right[1] = (aa.depth + 1d) + c.ury;
                    b = new Box(bottom_left, top_right);
                }
                depths.addElement(new Box(bottom_left, top_right));
                aa.abs_pos = b.lly;
                if (b.ury - 1.0d > max_depth) {
                    max_depth = b.ury - 1.0d;
                }
            }
            // Stays 0.0 when the dataset has no assemblies.
            d.assoc_assemblies_height_in_bs = max_depth;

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

    public void DoBlockLayout() {

        for (int x = 0; x < datasets.size(); x++) {
            dataset d = (dataset) datasets.elementAt(x);
            if (!d.showhaplotypeblocks) {
                continue;
            }
            double unitheight = 3d;
            // Row height is 3, or 5.5 with hb associations and a permutation file, or 8.0 when the
            // type is also 'B'. tdtpermut_file must not be null.
            if (d.showhbassociations && !d.tdtpermut_file.equals("")) {
                unitheight = 5.5d;
            }

            if (d.showhbassociations && !d.tdtpermut_file.equals("") && d.type == 'B') {
                unitheight = 8.0d;
            }

            double max_depth = -1.0d;
            Vector rows = new Vector();

            for (int k = 0; k < d.blocks.size(); k++) {
                Block bb = (Block) d.blocks.elementAt(k);
                int ld = -1, rd = -1;
                // A block that has haplotypes needs at least one set bit. Otherwise ld and rd stay
                // -1, and the row test or b.set(-1) throws.
                for (int m = 0; m < bb.bs.size(); m++) {
                    if (bb.bs.get(m)) {
                        rd = m;
                        if (ld == -1) {
                            ld = m;
                        }
                    }
                }
                int left_derameter = ld;
                int right_derameter = rd;
                for (int mm = 0; mm < bb.haps.size(); mm++) {
                    boolean laid = false;
                    Hap h = (Hap) bb.haps.elementAt(mm);

                    // Haplotypes of one block share [ld, rd], so each lands in a different row.
                    // Blocks that do not overlap can reuse a row.
                    rowloop:
                    for (int m = 0; m < rows.size(); m++) {
                        BitSet bs = (BitSet) rows.elementAt(m);
                        for (int n = left_derameter; n <= right_derameter; n++) {
                            if (bs.get(n)) {
                                continue rowloop;
                            }
                        }
                        for (int n = left_derameter; n <= right_derameter; n++) {
                            bs.set(n);
                        }
                        laid = true;
                        // Rows are separated by a 0.5 gap. For example, a unit height of 5.5 puts
                        // row 2 at 2 * 5.5 + 2 * 0.5 = 12.0.
                        h.offset_in_bs_from_top_of_dataset_space = ((double) m) * unitheight + ((double) m) * 0.5d;
                        h.height_in_bs = unitheight;
                        if (h.height_in_bs + h.offset_in_bs_from_top_of_dataset_space > max_depth) {
                            max_depth = h.height_in_bs + h.offset_in_bs_from_top_of_dataset_space;
                        }
                        break rowloop;
                    }
                    if (!laid) {
                        BitSet b = new BitSet();
                        for (int n = left_derameter; n <= right_derameter; n++) {
                            b.set(n);
                        }
                        int nn = rows.size();
                        h.offset_in_bs_from_top_of_dataset_space = ((double) nn) * unitheight + ((double) nn) * 0.5d;
                        h.height_in_bs = unitheight;
                        if (h.height_in_bs + h.offset_in_bs_from_top_of_dataset_space > max_depth) {
                            max_depth = h.height_in_bs + h.offset_in_bs_from_top_of_dataset_space;
                        }
                        rows.addElement(b);
                    }
                }

                // Set after every block, so it ends as the running maximum bottom over all
                // haplotypes. It stays -1.0 if no block has haplotypes.
                d.max_block_depth_in_bs = max_depth;
            }

        }

    }

    class PlacedSingle {
        AssociationResult ar = null;
        boolean circle = false;
        double offset_in_bs_from_top_of_dataset_space;
        double height_in_bs;
        int index;

        /**
         * A null argument leaves ar null, which marks a circle placeholder.
         */
        public PlacedSingle(AssociationResult ar1) {
            if (ar1 != null) {
                ar = ar1;
            }

        }
    }

    public void DoSingleMarkerLayout() {

        double collate_dist_bs = 1.0d;

        for (int x = 0; x < datasets.size(); x++) {
            dataset d = (dataset) datasets.elementAt(x);
            if (!d.showsmassociations) {
                continue;
            }
            // For example, 3 digits give (1 + 2 * 3) * 1.25 = 8.75, or (1 + 4 * 3) * 1.25 = 16.25
            // for type 'B'.
            double unitheight = 1 + 2 * d.single_marker_digits;

            if (d.type == 'B') {
                unitheight = 1 + 4 * d.single_marker_digits;
            }

            unitheight *= 1.25d;

            double max_depth = -1.0d;
            Vector rows = new Vector();

            // marker_typed must have at least snp_names.length entries. Untyped markers get no
            // layout at all.
            for (int k = 0; k < d.snp_names.length; k++) {
                if (!d.marker_typed[k]) {
                    continue;
                }
                boolean hit = false;
                for (int m = 0; m < d.single_marker_assoc.size(); m++) {
                    AssociationResult ar = (AssociationResult) d.single_marker_assoc.elementAt(m);
                    if (ar.getLowestIndex() == k) {
                        hit = true;
                        // Rows are keyed only on this single marker bit. Results at different
                        // markers can share row 0, while several results at one marker stack in
                        // successive rows.
                        int drop = ar.getLowestIndex();
                        boolean laid = false;
                        rowloop:
                        for (int n = 0; n < rows.size(); n++) {
                            BitSet b = (BitSet) rows.elementAt(n);
                            if (b.get(drop)) {
                                continue rowloop;
                            }
                            b.set(drop);
                            laid = true;
                            PlacedSingle ps = new PlacedSingle(ar);
                            // Rows are spaced collate_dist_bs apart. For example, row 2 at a unit
                            // height of 8.75 starts at 2 * 8.75 + 2 * 1.0 = 19.5.
                            ps.offset_in_bs_from_top_of_dataset_space = ((double) n) * unitheight + ((double) n) * collate_dist_bs;
                            ps.height_in_bs = unitheight;
                            ps.index = k;
                            // Layouts are appended; this method never clears SingleLayouts.
                            d.SingleLayouts.addElement(ps);
                            if (ps.height_in_bs + ps.offset_in_bs_from_top_of_dataset_space > max_depth) {
                                max_depth = ps.height_in_bs + ps.offset_in_bs_from_top_of_dataset_space;
                            }
                            break rowloop;

                        }
                        if (!laid) {
                            BitSet b = new BitSet();
                            b.set(drop);
                            PlacedSingle ps = new PlacedSingle(ar);
                            ps.offset_in_bs_from_top_of_dataset_space = ((double) rows.size()) * unitheight + ((double) rows.size()) * collate_dist_bs;
                            ps.height_in_bs = unitheight;
                            ps.index = k;
                            d.SingleLayouts.addElement(ps);
                            if (ps.height_in_bs + ps.offset_in_bs_from_top_of_dataset_space > max_depth) {
                                max_depth = ps.height_in_bs + ps.offset_in_bs_from_top_of_dataset_space;
                            }
                            rows.addElement(b);
                        }
                    }
                }
                // A typed marker with no result gets a circle of height 1.12 at the top. Its ar
                // stays null.
                if (!hit) {
                    PlacedSingle ps = new PlacedSingle(null);
                    ps.circle = true;
                    ps.index = k;
                    ps.offset_in_bs_from_top_of_dataset_space = 0d;
                    ps.height_in_bs = 1.12d;
                    if (ps.height_in_bs + ps.offset_in_bs_from_top_of_dataset_space > max_depth) {
                        max_depth = ps.height_in_bs + ps.offset_in_bs_from_top_of_dataset_space;
                    }
                    d.SingleLayouts.addElement(ps);
                }
            }

            // Stays -1.0 when no marker is typed.
            d.max_single_depth_in_bs = max_depth;
        }

    }
}
