import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class L2
    extends JPanel implements KeyListener, MouseListener,
    MouseMotionListener {

    boolean show_block_cxns = true;
    double BLOCK_CXN_DPRIME_THRESHOLD = 0.7;
    int DPRIME_MARKER_DIST_THRESHOLD = 500000;


    Vector datasets = new Vector();
    double BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD = 0.02;

    JFrame pbf = null;
    JProgressBar pb = null;
    JTextArea pbo = null;

    double MAX_ANGLED_SNPS;
    boolean bottom_markers = false;
    double dprime_start_offset;

    double functional_genome_bar_num_bases = 0; //genome bar num of bases
    double X_POINT = -1;        //many things are relative to this
    double Y_POINT = -1;        //many things are relative to this

    //now become calculated
    double bases_per_point; //functional_genome_bar_num_bases / genome_bar_length
    double bs;
    double box_hypotinuse;
    double genome_bar_length;

    //gene stuff
    Vector genetracks = new Vector();
    double GS_RESULT_OFFSET;
    double GSRESULT_HEIGHT = 0; //amt of vertical space the gsresults currently take up

    double LEGEND_HEIGHT;
    double LEGEND_OFFSET;

    double BED_HEIGHT = 0; //amount of vertical space the bed files take up
    double BED_OFFSET;
    double bottom_markers_offset;

    double SPACE_ABOVE = 50;

    //stuff read in
    String[] snp_names;
    double[] snp_base_positions; //base position of the snps on this chromosome

    //stuff we compute
    double[] snp_positions; //base2gbpoint(snp_base_positions[i])
    double[] snp_projected_positions;
    double[] centerx;

    Dimension CANVASSIZE;

    Vector ShaunResults = new Vector();
    Vector LabelNames = new Vector();

    String ERROR = "";

    double min_gene_area_y;
    double max_gene_area_y;


    public class HaploConnection {
	String lowblockname = "";
	String highblockname = "";
	String lowhap = "";
	String highhap = "";
	double unscaled_cxn_freq;

	HaploConnection() {
	}
    }

    public class Block {
	BitSet bs;
	Vector haps;
	String name;

	Block(String name) {
	    this.name = name;
	    bs = new BitSet();
	    haps = new Vector();
	}

	/**
	 * Scans the allocated bit count, not just the set range; returns -1 when no bit is set.
	 */
	public int getLowestIndex() {
	    for (int i = 0; i < bs.size(); i++) {
		if (bs.get(i) == true)
		    return i;
	    }
	    return -1;
	}

	public int getHighestIndex() {
	    int ret = -1;
	    for (int i = 0; i < bs.size(); i++) {
		if (bs.get(i) == true)
		    ret = i;
	    }
	    return ret;
	}
    }

    class Hap {
	String haplotype = "";
	double freq;
	double offset_in_bs_from_top_of_dataset_space;
	double height_in_bs;

	Hap(String haplotype, double freq) {
	    this.haplotype = haplotype;
	    this.freq = freq;
	}
    }

    /*
      dddddddddddddddddddddddddddddd

      genes stuff

      dddddddddddddddddddddddddddddd
    */

    public class GeneTrack {
	String name = "";
	boolean shownames;

	double plus_genes_height;
	double minus_genes_height;

	double YP_PLUS_STRAND_OFFSET;
	double YP_MINUS_STRAND_OFFSET;

	Vector PosStrandObstacles = new Vector();
	Vector MinusStrandObstacles = new Vector();
	
	Hashtable genes = new Hashtable();

	Vector refseqkeys = new Vector(); 
	Vector ensemblkeys = new Vector();
	Vector knownkeys = new Vector();

	GeneTrack() {
	}
    }

    /*
      ssssssssssssssssssssssssssssssss

      shaun Results stuff

      ssssssssssssssssssssssssssssssss
    */

    class ShaunResult {
	double[] pvals;
	String[] markers;
	int min;
	int max;
	double baseline_offset;
	int dataset_index;
	String title = "";
    };

    /*
      **************************************************************************

      Get the blocks

      **************************************************************************
    */

    //when done, blocks from each dataset have been put into datasets[z].blocks
    //haploconnects (if any) have been put in datasets[i].HaploConnections
    /*
      block file format:
      a line starting with "BLOCK" holding the block name and the marker numbers,
      followed by one line per haplotype, up to a blank line or a "Multiallelic" line
    */

    public boolean ReadHaploviewBlocks() {

	for (int z = 0; z < datasets.size(); z++) {
	    dataset cur = (dataset) datasets.elementAt(z);
	    if (!cur.block_haplotype_file.equals("") && cur.showhaplotypeblocks) {

		try {
		    Vector data = ReadFile(cur.block_haplotype_file);

		    for (int i = 0; i < data.size(); i++) {
			String the_line = (String) data.elementAt(i);
			if (the_line.startsWith("BLOCK")) {
			    boolean should_skip = false;
			    // The name is the text between the first space and the first "."; a header without
			    // a "." after its first space throws.
			    Block the_block = new Block(the_line.substring(the_line.indexOf(" ") + 1, the_line.indexOf(".")));
			    String line = the_line.trim();
			    StringTokenizer st = new StringTokenizer(line);
			    //skip the first three tokens
			    st.nextToken();
			    st.nextToken();
			    st.nextToken();
			    //the rest are marker numbers
			    while (st.hasMoreTokens()) {
				String marker = (String) st.nextToken();
				if (marker.indexOf("!") > -1) {
				    marker = marker.substring(0, marker.indexOf("!"));
				}

				//marker numbers in the file are 1-based
				int j_up = Integer.parseInt(marker);
				// A number of 0 or beyond cur.snp_names throws here and is caught below.
				j_up--;

				int index_of_mrk = get_index(cur.snp_names[j_up], snp_names);
				if (index_of_mrk == -1) { //mrk not in the master haplotype file
				    // One marker missing from the master list drops the whole block, though later
				    // markers are still parsed.
				    should_skip = true;
				} else {
				    // Bits hold the dataset's own 0-based marker indices, not indices into the
				    // master snp_names.
				    the_block.bs.set(j_up);
				}
			    } //marker number

			    //grab the haplotype lines with their frequencies
			    Vector good_haplotypes = new Vector();
			    if (!should_skip) {
				for (int k = i + 1; k < data.size(); k++) {
				    String line1 = ((String) data.elementAt(k)).trim();
				    if (line1.equals("") || line1.startsWith("Multiallelic"))
					break;
				    String line2 = line1.replace('|', ' ').trim();

				    StringTokenizer st1 = new StringTokenizer(line2);
				    String haplotype = st1.nextToken();
				    String frequency = st1.nextToken();
				    // The frequency token carries one wrapping character on each side, so
				    // "(0.250)" is read as 0.250; a missing or unparsable token throws and fails
				    // the whole read.
				    double f = Double.valueOf(frequency.substring(1, frequency.length() - 1)).doubleValue();
				    if (f >= L2.this.BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD || BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD < 0) {
					good_haplotypes.addElement(new Hap(haplotype, f));
				    }

				} //haplotype data
				//good_haplotypes -> Vector<hap> where only >= BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD or all if < 0
				//put the good_haplotypes in order of freq, highest first
				Vector sorted_haps = new Vector();
				for (int j = 0; j < good_haplotypes.size(); j++) {
				    Hap h = (Hap) good_haplotypes.elementAt(j);

				    boolean inserted = false;
				    for (int k = 0; k < sorted_haps.size(); k++) {
					Hap h2 = (Hap) sorted_haps.elementAt(k);
					// The strict < puts a new haplotype after existing ones of equal frequency, so
					// ties keep file order; e.g. 0.3, 0.5, 0.3 becomes 0.5, 0.3, 0.3 in read
					// order.
					if (h2.freq < h.freq) {
					    sorted_haps.insertElementAt(h, k);
					    inserted = true;
					    break;
					}
				    }
				    if (!inserted)
					sorted_haps.addElement(h);
				} //j

				the_block.haps = sorted_haps;
				cur.blocks.addElement(the_block);
			    } //if should skip
			}

		    } //i block counter through entire file

		    //********************************** Haplotype connections
		 

		    if (show_block_cxns) {
			for (int i = 0; i < data.size(); i++) {
			    String the_line = (String) data.elementAt(i);
			    if (the_line.startsWith("BLOCK")) {

				String lowblock_name = the_line.substring(the_line.indexOf(" ") + 1, the_line.indexOf("."));
				if (!cur.HaveBlock(lowblock_name)) {
				    i++;
				    continue;
				}
				// Block names must be integers, because a block links only to the block named one
				// higher, e.g. "3" to "4".
				String next_block = String.valueOf(Integer.parseInt(lowblock_name) + 1);
				if (!cur.HaveBlock(next_block)) {
				    continue;
				}
				Block lowblock = cur.getBlock(lowblock_name);
				Block highblock = cur.getBlock(next_block);

				//each line: lowhap, (freq), then one connection value per haplotype of the next block
				for (int k = i + 1; k < data.size(); k++) {
				    String line1 = ((String) data.elementAt(k)).trim();
				    if (line1.equals("") || line1.startsWith("Multiallelic"))
					break;
				    String line2 = line1.replace('|', ' ').trim();

				    StringTokenizer st1 = new StringTokenizer(line2);
				    String lowhap = st1.nextToken();
				    String freq = st1.nextToken();
				    double f = Double.valueOf(freq.substring(1, freq.length() - 1)).doubleValue();
				    if (f >= L2.this.BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD || BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD < 0) {
					int column_count = -1;
					while (st1.hasMoreTokens()) {
					    column_count++;
					    String s = st1.nextToken();
					    double unscaled_cxn_freq = Double.valueOf(s).doubleValue();
					    HaploConnection new_hc = new HaploConnection();
					    new_hc.lowblockname = lowblock_name;
					    new_hc.highblockname = next_block;
					    new_hc.unscaled_cxn_freq = unscaled_cxn_freq;
					    new_hc.lowhap = lowhap;

					    //now use column_count to tell what highhap this was!!
					    if (column_count < highblock.haps.size()) {
						// Connection columns map by position to the high block's haplotypes as
						// kept and sorted above, so the sort order and the frequency filter must
						// match the ones used when the high block was read.
						new_hc.highhap = ((Hap) highblock.haps.elementAt(column_count)).haplotype;
					    } else {
						continue;
					    }

					    //if the last lowblock marker and the first highblock marker are strong LD
					    if (cur.ds[lowblock.getHighestIndex()][highblock.getLowestIndex()] >= L2.this.BLOCK_CXN_DPRIME_THRESHOLD) {
						// Without a dprime file no connections are stored, even when they pass the
						// D' test.
						if (!cur.dprime_score_file.equals("")) { //check to see if we have any dprime info
						    cur.HaploConnections.addElement(new_hc);
						}
					    }

					} //column_count
				    }
				} //connections

			    }
			} //cxn
		    }
		    //**************************************************************************


		} catch (Exception exc) {
		    ERROR = "There was a problem reading/interpretting the haplotype block file: " + cur.block_haplotype_file + " for dataset: " + cur.name;
		    return false;
		}

	    } //if there is a block_haplotype_file
	} //datasets[z]
	// Also returned when no dataset has a block file to read.
	return true;

    }

    public void LayOutBelowBar() {
	DoAssociationWindowLayout();
	DoSingleMarkerLayout();
	DoBlockLayout();
    }

    //layout that does not depend on the genome bar length
    public void DoSpacingIndependentLayout() {
	if (pbf != null) {
	    pb.setValue(2);
	    pbo.append("Doing scaling and layout...\n");
	}

	LayOutBelowBar();
	// One snp gives a zero bar length here.
	genome_bar_length = (snp_names.length - 1) * box_hypotinuse;
	find_longest_marker_name();
	calc_marker_name_size();
	calc_offsets();
    }

    //grows genome_bar_length until the snp bar has few enough angled snps
    //and everything fits, then lays out the tracks and computes the canvas size
    public void DoSpacingDependentLayout() {

	genome_bar_length = (snp_names.length - 1) * box_hypotinuse;

	// The only exit is the return at the end; each failed attempt widens the bar by 20 points and
	// redoes the snp positions.
	for (;;) {
	    //build the snp_positions[]
	    bases_per_point = functional_genome_bar_num_bases / genome_bar_length;

	    //calculate all the snp_positions using bases_per_point
	    snp_positions = new double[snp_base_positions.length];
	    for (int i = 0; i < snp_positions.length; i++) {
		snp_positions[i] = base2gbpoint(snp_base_positions[i]);
	    }

	    double[] result = do_snp_layout();
	    // do_snp_layout signals failure with a single negative element.
	    if (result.length == 1 && result[0] < 0) {
		genome_bar_length += 20; //keep going
		continue;
	    }
	    snp_projected_positions = result;
	    int num_rotated_snps = 0;
	    for (int i = 0; i < snp_positions.length; i++) {
		// A snp counts as angled when its projected position moves more than .001 points.
		if (Math.abs(snp_positions[i] - snp_projected_positions[i]) > .001) {
		    num_rotated_snps++;
		}
	    }
	    // MAX_ANGLED_SNPS is a fraction, e.g. 3 angled of 60 snps is 0.05.
	    if (!((double) num_rotated_snps / snp_projected_positions.length <= MAX_ANGLED_SNPS)) {
		genome_bar_length += 20; //keep going
		continue;
	    }

	    //figure out BED_OFFSET/GENES_OFFSET/GSRESULT_OFFSET
	    double yoff = -43.5 - BED_HEIGHT;
	    BED_OFFSET = -43.5;
	    if (BED_HEIGHT > 0) {
		yoff -= 12;
	    }

	    //shaun
	    for (int i = 0; i < ShaunResults.size(); i++) {
		// Walked in reverse so the last added result sits nearest the bar; e.g. two results with
		// no BED get baselines -43.5 and -213.5, leaving yoff at -375.5.
		ShaunResult temp = (ShaunResult) ShaunResults.elementAt(ShaunResults.size() - 1 - i);
		if (i > 0) {
		    yoff -= 20;
		}
		temp.baseline_offset = yoff;
		yoff -= 150;
	    }
	    if (ShaunResults.size() > 0)
		yoff -= 12;


	    //gens
	    max_gene_area_y = -1;
	    min_gene_area_y = -1;
	    for (int i = 0; i < genetracks.size(); i++) {
		GeneTrack current = (GeneTrack) genetracks.elementAt(i);

		// Must run before the strand heights below are read.
		LayoutGenes(current);
		if (i > 0)
		    yoff -= 6; //space between a gene track's bottom and its new top
		if (max_gene_area_y < 0) { //we havent set it yet
		    max_gene_area_y = yoff;
		}
		// The minus strand sits nearer the bar, the plus strand 6 points beyond it.
		current.YP_MINUS_STRAND_OFFSET = yoff - current.minus_genes_height;
		current.YP_PLUS_STRAND_OFFSET = current.YP_MINUS_STRAND_OFFSET - 6;

		yoff = current.YP_PLUS_STRAND_OFFSET - current.plus_genes_height;
		min_gene_area_y = yoff;
	    }
	    if (genetracks.size() > 0)
		yoff -= 12;


	    //gsresult
	    do_gs_layout();
	    calc_legend_height();
	    if (GSRESULT_HEIGHT > 0) {
		GS_RESULT_OFFSET = yoff;
		yoff -= GSRESULT_HEIGHT;
		yoff -= 12;
	    }

	    LEGEND_OFFSET = yoff;

	    // E.g. yoff -375.5 and a 30 point legend give 455.5.
	    SPACE_ABOVE = -yoff + 50 + LEGEND_HEIGHT;

	    double[] res = make_it_fit();
	    // make_it_fit reports failure with a negative x or y.
	    if (!(res[0] > -1 && res[1] > -1)) { //didn't work
		genome_bar_length += 20;
		continue; //try again
	    }

	    X_POINT = res[0];
	    Y_POINT = res[1];
	    if (Y_POINT > SPACE_ABOVE) {
		Y_POINT = SPACE_ABOVE;
	    }
	    if (X_POINT > 50) {
		X_POINT = 50;
	    }

	    //*****************************Calculate centerx -> idx is same as on snp

	    //centerxes don't know about the X_POINT
	    centerx = new double[snp_names.length];
	    for (int i = 0; i < snp_names.length; i++) {
		double[] point = cvg2(snp_projected_positions[i], 0);
		centerx[i] = point[0];
	    }

	    //*****************************ld stuff: lay out each shown dprime dataset below the previous one
	    double dprime_offset = this.dprime_start_offset;
	    double max_y = dprime_offset * bs + Y_POINT;
	    if (bottom_markers) {
		max_y = bottom_markers_offset * bs + Y_POINT;
	    }
	    for (int z = 0; z < datasets.size(); z++) {
		dataset cur = (dataset) datasets.elementAt(z);
		if (cur.showdp) {
		    cur.marker_name_offset = dprime_offset + cur.mn_size + 0.5;
		    cur.marker_point_offset = cur.marker_name_offset + 0.5;
		    cur.marker_point = cvg2(0, cur.marker_point_offset * bs)[1];
		    if (max_y < 0 || cur.marker_point > max_y) {
			max_y = cur.marker_point;
		    }
		    double dataset_max_y = 0;
		    for (int i = 0; i < cur.snp_names.length - 1; i++) {
			int low_index = get_index(cur.snp_names[i], snp_names);
			if (low_index != -1) {
			    for (int j = i + 1; j < cur.snp_names.length; j++) {
				int high_index = get_index(cur.snp_names[j], snp_names);
				// A negative threshold disables the distance limit; a pair exactly at the limit is
				// still drawn.
				if (high_index != -1 && (DPRIME_MARKER_DIST_THRESHOLD < 0
					|| !(snp_base_positions[high_index] - snp_base_positions[low_index]
					     > DPRIME_MARKER_DIST_THRESHOLD))) {
				    // Each pair's box sits midway between its markers and drops by half their
				    // spacing; e.g. centers 100 and 140 give box_x 120 and box_y marker_point + 20
				    // + box_hypotinuse/2.
				    double box_x = centerx[low_index] + (centerx[high_index] - centerx[low_index]) / 2;
				    double box_y = cur.marker_point
					+ (centerx[high_index] - centerx[low_index]) / 2
					+ box_hypotinuse / 2;
				    if (max_y < 0 || box_y > max_y) {
					max_y = box_y;
				    }
				    if (box_y > dataset_max_y) {
					dataset_max_y = box_y;
				    }
				}
			    }
			}
		    }
		    // Height is kept in bs units so the next dataset can be offset past it, its names and
		    // 2 units of spacing.
		    cur.dpheight_wo_names = (dataset_max_y - cur.marker_point) / bs;
		    dprime_offset += cur.dpheight_wo_names + cur.mn_size + 0.5 + 0.5 + 1;
		}
	    }

	    /*
	      ----------------------------------------------------------

	      calculate the canvas size

	      ---------------------------------------------------------
	    */

	    double canvas_height = max_y + 50;
	    double canvas_width = X_POINT + genome_bar_length + 50;
	    double label_height = canvas_height;
	    for (int i = 0; i < LabelNames.size(); i++) {
		double[] minmax = ((String2Draw) LabelNames.elementAt(i)).getminmaxY();
		// Labels may reach below the D' plots and so can enlarge the height.
		if (minmax[1] + 50 > label_height) {
		    label_height = minmax[1] + 50;
		}
	    }

	    // Adding 0.5 before the cast rounds the non-negative sizes to the nearest pixel.
	    CANVASSIZE = new Dimension((int) (canvas_width + 0.5), (int) (label_height + 0.5));

	    return;
	}
    }

} //main class
