import java.awt.Color;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.BitSet;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {
    boolean permuted_pvals = true; // results files carry an extra permuted p-value column

	int gap_size = 500000; // number of base-pair positions in a gap
    Vector datasets = new Vector(); // stores dataset structs
	 Vector genome_sects = new Vector(); // stores GenomeBarSection structs
	 double functional_genome_bar_num_bases = 0;// starting point for gap-free genome scale

	 class GenomeBarSection {
		 public GenomeBarSection(double pst, double pen, double pcomp) {
			 st=pst;en=pen;compression_factor=pcomp;
			 rel_size = (en-st)/compression_factor;
		 }
		 double rel_size;
		 double st,en,compression_factor;
	 }


	Vector bed_tracks = new Vector(); // storage/input for bed files
	 public class bed_track {
		 String name = "";
		 Color c = Color.black;
		 Vector start_locations = new Vector();
		 Vector end_locations = new Vector();
		double bo_offset;

		bed_track() {}
	 }

	 double low_base, high_base; // the earliest and the latest base in the genome

    String[] snp_names; // sorted array of all snp names. used for finding which snps are tagged
	double[] snp_base_positions; // used to group bed tracks into genome-wide segments

    String ERROR = "";


    /**
     * Builds contiguous sections covering low_base to high_base. Any gap of at least gap_size +
     * 30000 between consecutive positions is shrunk by a factor of 20, with 15000 bases of
     * full-scale padding kept next to each position. Example: with gap_size 500000 and positions
     * at 1,000,000 and 2,000,000, the sections are ...–1,015,000 at factor 1 and
     * 1,015,000–1,985,000 at factor 20 (rel_size 48,500). The next section starts at 1,985,000. At
     * least one position must exist, since element 0 is read.
     */
    public boolean CreateGenomeSections() {

        //re-initialize the genome sections vector

        genome_sects = new Vector();

	  // create ordered list of all the snp positions and bed file entries
        Vector total_bed_positions = new Vector(); // a Vector because we don't know the length yet, and will have to insert new things in the middle
	 // The insertion logic below assumes this list is ascending and keeps it that way.
	 for (int i = 0; i < snp_base_positions.length; i++) {
		 String position = String.valueOf(snp_base_positions[i]);
		 total_bed_positions.addElement(position);
	 }

	 // start processing bed file entries
	 for (int q = 0; q < bed_tracks.size(); q++) { // go through bed tracks
		 bed_track current_bed = (bed_track) bed_tracks.elementAt(q);

		 for (int s=0; s< current_bed.start_locations.size(); s++){
			 int bed_start_location = Integer.parseInt((String)current_bed.start_locations.elementAt(s)); // select start of bed[s]
			 int bed_end_location = Integer.parseInt((String)current_bed.end_locations.elementAt(s)); // select end of bed[s]

			 if ((bed_end_location-bed_start_location) == 0){ // if the bed file entry start/end are the same (e.g. they have no size):
				 // Runs once, for the single base. An equal position already in the list is kept,
				 // so duplicates can appear.
				 for (int k=bed_start_location; k <= bed_end_location; k++) {
					 double k_base = k; // need k to be a double, not an int
					 boolean not_found_yet = true; // need flag for dealing with going off end of array
					 for (int l = 0; l < total_bed_positions.size(); l++){ // compare this to each value in the list
						 if (k_base < Double.valueOf((String)total_bed_positions.elementAt(l))) { // if bed base is smaller:

		 	 				total_bed_positions.insertElementAt(String.valueOf(k_base), l); // then insert it into the l position
		 	 				not_found_yet = false;
		 	 				break;
						}
					 }
					 if (not_found_yet) {
						 total_bed_positions.addElement(String.valueOf(k_base));
					 }
				 }
 		 } else { // if start != end (i.e. a line segment not a point)
					 int after_start_index = -1; // last position lying before the segment start, -1 if none
					 int before_end_index = -1; // first position lying after the segment end, -1 if none
					 double bed_start_base = bed_start_location; // need bed_start_location to be double, not int
					 double bed_end_base = bed_end_location;

					 for (int l = 0; l < total_bed_positions.size(); l++)  {
						 double base_position = Double.valueOf((String)total_bed_positions.elementAt(l));
						 // A 0.01 tolerance applies because positions are doubles parsed back from
						 // strings. A position within 0.01 of either end counts as inside the
						 // segment.
						 if (bed_start_base - base_position > 0.01){
							 after_start_index = l;
						 }
						 if (base_position - bed_end_base > 0.01){
							 before_end_index = l;
							 break;
						 }
					 }

					 // No position lies outside the segment. The list becomes one entry per base,
					 // so a segment of n bases adds n+1 entries.
					 if (after_start_index == -1 && before_end_index == -1) {
						 // the segment covers every position: replace the list with the segment
						 total_bed_positions = new Vector();
						 for (int l=bed_start_location; l <= bed_end_location; l++) {
							 total_bed_positions.addElement(String.valueOf((double) l));
						 }
					 } else {
						 if (after_start_index == -1) { // segment reaches the front of the list
							 // before_end_index equals the number of leading positions, all of
							 // which lie inside the segment.
							 int removals = before_end_index;
							 for (int a=0; a < removals; a++){ // remove positions before the segment end
								 total_bed_positions.removeElementAt(0);
							 }
							 for (int a=bed_end_location; a >= bed_start_location; a--){
								 total_bed_positions.insertElementAt(String.valueOf((double) a), 0);
							 }
							 // Moves on to the next entry of this bed track.
							 continue;
						 }
						 if (before_end_index == -1) { // segment reaches the back of the list
							 int removals = total_bed_positions.size() - (after_start_index + 1);
							 for (int a=0; a < removals; a++){ // remove positions after the segment start
								 total_bed_positions.removeElementAt(total_bed_positions.size() - 1);
							 }
							 for (int a=bed_start_location; a <= bed_end_location; a++){
								 total_bed_positions.addElement(String.valueOf((double) a));
							 }
							 continue;
						 }
						 // Number of positions lying strictly inside the segment bounds.
						 int SNP_changes = before_end_index - after_start_index - 1;
						 for (int z=0; z < SNP_changes; z++){ // remove positions within segment:
							total_bed_positions.removeElementAt(after_start_index+1);
						 }
						 // Inserting from end down to start at the same index leaves the bases in
						 // ascending order.
						 for (int z=bed_end_location; z >= bed_start_location; z--){
							 total_bed_positions.insertElementAt(String.valueOf((double) z), (after_start_index+1));
						 }
					 }
				} // else for !=

		 } // for s
	 } // for q


	 // create array of doubles from vector
        double[] total_base_positions = new double[total_bed_positions.size()];
	 for (int w = 0; w < total_bed_positions.size(); w++) {
		 total_base_positions[w] = Double.valueOf((String)total_bed_positions.elementAt(w));
	 }

	 int first_position_i = 0;
	 double previous_base = low_base;
	 double section_start = low_base;

	 // add first section - if first point is larger than low_base + gap + padding
	 if (total_base_positions[0] -  low_base >= gap_size + 30000.0) {
            genome_sects.addElement(new GenomeBarSection(low_base,total_base_positions[0]-15000,20));
		  section_start = total_base_positions[0] - 15000;
		  previous_base = total_base_positions[0];
		  first_position_i = 1;
        }


	 // compress gaps that are big enough between consecutive positions
	  for (int w = first_position_i; w < total_base_positions.length; w++){
		 double next_base = total_base_positions[w];
		 if (next_base - previous_base >= gap_size + 30000.0) {
			 genome_sects.addElement(new GenomeBarSection(section_start,previous_base + 15000,1));
			 genome_sects.addElement(new GenomeBarSection(previous_base + 15000,next_base - 15000,20));
			 section_start = next_base - 15000;
		 }
		 previous_base = next_base;
	 }

	 // The tail after the last position is either compressed or closes the last full-scale
	 // section.
	 if (high_base - previous_base >= gap_size + 30000.0) {
		 genome_sects.addElement(new GenomeBarSection(section_start,previous_base + 15000,1));
		 genome_sects.addElement(new GenomeBarSection(previous_base + 15000,high_base,20));
	 } else {
		 genome_sects.addElement(new GenomeBarSection(section_start,high_base,1));
	 }

	 functional_genome_bar_num_bases = 0; // must reset here or buffer keeps increasing each time we load something
	 // The sum is the length of the bar in scaled bases.
	 for (int x = 0; x < genome_sects.size(); x++){
		 GenomeBarSection current_section = (GenomeBarSection) genome_sects.elementAt(x);
		 functional_genome_bar_num_bases += current_section.rel_size;
	 }


     return true;
    }

    public boolean ReadAssociationResults() {
        //for all datasets
        for (int all = 0; all < datasets.size(); all++) {
            dataset cur = (dataset)datasets.elementAt(all);

            //if there's a data file
            if (!cur.tdtpermut_file.equals("")) {
	 			// This return exits the whole method, so any later datasets are not read.
	 			if (!cur.showhbassociations && !cur.showsmassociations && !cur.showhsbassociations) {
		 			return true;
	 			}

                Vector assocInfo;

                try {
                    assocInfo = ReadFile(cur.tdtpermut_file);

		 // determine whether we have a tdt or chi square file and act accordingly
					String temp = (String) assocInfo.elementAt(0);
		  			if (temp.indexOf("\tT\t") > -1) {
						cur.type = 'T';
		   			}

					if (temp.indexOf("\tC\t") > -1 || temp.indexOf("\tC (ind") > -1) {
						cur.type = 'C';
					}

					// Checked last, so a header naming both T and C columns overrides the two
					// single types.
					if (temp.indexOf("\tT\t") > -1  && (temp.indexOf("\tC\t") > -1 || temp.indexOf("\tC (ind") > -1 )) {
						cur.type = 'B';
						cur.assoc_result_height_mult = 2;
					}

                    //skip first line (header)
                    for (int af = 1; af < assocInfo.size(); af++) {

                        String line = (String)assocInfo.elementAt(af);

						if (line.startsWith("block")) {
							continue;
					  	}

                        StringTokenizer st = new StringTokenizer(line, "\t");
                        String assoc_details = st.nextToken();
						String blocks = st.nextToken();
                        BitSet assoc_block = new BitSet();

                        String assoc_seq = st.nextToken();
                        // Drops the first character and everything from the last underscore on. A
                        // value with no underscore throws, which aborts the whole file.
                        assoc_seq = assoc_seq.substring(1,assoc_seq.lastIndexOf("_"));

                        // A value of -1 marks a missing number, and -1000 marks a missing score.
                        double tc = -1, tu = -1, hc = -1, hu = -1, cc = -1, p = -1;
								double score = -1000;

                        if (cur.type == 'T'){
									tc = Double.valueOf(st.nextToken()).doubleValue();

									String tut = st.nextToken();
									if (!tut.equals("n/a")) {
										tu = Double.valueOf(tut).doubleValue();
									}

									hc = Double.valueOf(st.nextToken()).doubleValue();
                        	}

						if (cur.type == 'C') {
                        	String tut = st.nextToken();
									// A value with parentheses uses the number inside, times 100,
									// so "12 (0.35)" gives 35.
									if (tut.indexOf("(") != -1) {
										cc = 100 * Double.valueOf(tut.substring(tut.indexOf("(") + 1, tut.indexOf(")"))).doubleValue();
									} else {
    									cc = Double.valueOf(tut).doubleValue();
									}
                        	tut = st.nextToken();
							if (!tut.equals("n/a")) {
                                if (tut.indexOf("(") != -1) {
                                    tu = 100*Double.valueOf(tut.substring(tut.indexOf("(")+1,tut.indexOf(")"))).doubleValue();
                                } else {
									tu = Double.valueOf(tut).doubleValue();
								}
							}

							tut = st.nextToken();
							if (tut.indexOf("(") != -1) {
								hu = 100*Double.valueOf(tut.substring(tut.indexOf("(")+1,tut.indexOf(")"))).doubleValue();
							} else {
								hu = Double.valueOf(tut).doubleValue();
							}
                        }

                        if (cur.type == 'B'){
							tc = Double.valueOf(st.nextToken()).doubleValue();

							st.nextToken(); // don't use trans unaffected

							hc = Double.valueOf(st.nextToken()).doubleValue();

                            String tut = st.nextToken();
                            if (tut.indexOf("(") != -1) {
                                cc = 100*Double.valueOf(tut.substring(tut.indexOf("(")+1,tut.indexOf(")"))).doubleValue();
									} else {
										cc = Double.valueOf(tut).doubleValue();
									}

                            st.nextToken();

                            String ut3 = st.nextToken();
                            if (ut3.indexOf("(") != -1) {
                                hu = 100*Double.valueOf(ut3.substring(ut3.indexOf("(")+1,ut3.indexOf(")"))).doubleValue();
                            } else {
                                hu = Double.valueOf(ut3).doubleValue();
                            }
                        }

                        String tpt = st.nextToken();

                        if (!tpt.equals("n/a")) {
							score = Double.valueOf(tpt).doubleValue();
							// For 'B', tu is 0 when a score is present and -1 otherwise.
							if (cur.type == 'B'){
								tu = 0;
							}
						}

						// The permuted p-value column sits before the p-value used here.
						if (permuted_pvals) {
							st.nextToken(); // don't use these yet
						}

                        tpt = st.nextToken();
                        if (!tpt.equals("n/a")) {
                            p = Double.valueOf(tpt).doubleValue();
                        }

						String trimmei = blocks.trim();
						StringTokenizer st2 = new StringTokenizer(trimmei);

			 			while (st2.hasMoreTokens()) {
							// A non-numeric index throws and aborts the whole file.
							int marker_index=Integer.parseInt(st2.nextToken());
							assoc_block.set(marker_index);
			 			}

                        if (cur.showhbassociations && line.indexOf("BL") > -1
									&& line.indexOf("sub") == -1) {
                            String abt = assoc_details.substring(2);
                            cur.block_association_results.put(abt + "." + assoc_seq, new AssociationResult(tc, hc, cc, hu, tu, score, p, assoc_block, assoc_seq));
                        }

                        if ((cur.showsmassociations && line.indexOf("SINGLE") > -1) || (cur.showhsbassociations && line.indexOf("BL") > -1 && line.indexOf("sub") > -1)) {

                            boolean skip_marker=false;
                            AssociationResult r = new AssociationResult(tc, hc, cc, hu, tu, score, p, assoc_block, assoc_seq);

                            if (get_index(cur.snp_names[r.getLowestIndex()],snp_names) == -1 || get_index(cur.snp_names[r.getHighestIndex()],snp_names) == -1){
								skip_marker=true;
                            }

							// The marker counts as typed even when the p-value filter below then
							// drops its result.
							if (!skip_marker && r.getLowestIndex() == r.getHighestIndex()) {
								cur.marker_typed[r.getLowestIndex()] = true;
							}

							// A p still at -1 means the column read n/a. Windows are kept only
							// with p <= 0.05. Single markers also need p <= 0.05 unless
							// show_all_single_marker_results is set, in which case any p, n/a
							// included, is kept.
							if (skip_marker
									|| (p < -0.5 && (r.getLowestIndex() < r.getHighestIndex() || !cur.show_all_single_marker_results))
									|| (!(p <= 0.05) && (!cur.show_all_single_marker_results || r.getLowestIndex() != r.getHighestIndex()))) {
								continue;
							}

							if (r.getLowestIndex() < r.getHighestIndex()) { // a window covering several markers
								// Windows are numbered from 1 in the order they are added. Grow
								// uses this number to tell results apart.
								r.name = cur.window_association_results.size() + 1;
								cur.window_association_results.addElement(r);
								continue;
							}

							// display digits are set by the widest rounded value
							double[] percent_heights = {tc, hc, cc, hu};
							// Digits grow to fit the widest rounded count. For example, 99.6
							// rounds to 100, which needs 3 digits. The width never shrinks.
							for (int numbers = 0; numbers < percent_heights.length; numbers++) {
								if (percent_heights[numbers] > 0) {
									int temp_length = String.valueOf((int) (percent_heights[numbers] + 0.5)).length();
									if (temp_length > cur.single_marker_digits) {
										cur.single_marker_digits = temp_length;
									}
								}
							}

							int assoc_depth = 0;
							int assoc_check = 0;

							// keep only the strongest result per marker
							for (int assoc_search = 0; assoc_search < cur.single_marker_assoc.size(); assoc_search++) {
								AssociationResult r_i = (AssociationResult) cur.single_marker_assoc.elementAt(assoc_search);
								if (r_i.getLowestIndex() == r.getLowestIndex()) {assoc_check = 1;
									if (cur.type=='T' && r.tc > r_i.tc) {
										cur.single_marker_assoc.setElementAt(r, assoc_search);
										assoc_depth = 1;
										break;
									}
									if (cur.type=='C' && r.cc > r_i.cc) {
										cur.single_marker_assoc.setElementAt(r, assoc_search);
										assoc_depth = 1;
										break;
									}
									if (cur.type=='B' && r.score > r_i.score) {
										cur.single_marker_assoc.setElementAt(r, assoc_search);
										assoc_depth = 1;
										break;
									}
								}
							}
							if (assoc_depth == 0 && assoc_check == 0) {
								cur.single_marker_assoc.addElement(r);
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ERROR = e.getMessage()+"There was a problem reading/interpretting the association results file: " + cur.tdtpermut_file + " for dataset: "+cur.name;
					return false;
            }
        }
	  }
      return true;
    }

	/**
	 * Takes the last result of chain, which must not be empty. Returns the results in current that
	 * overlap it, extend past its right end, point the same way, and agree on alleles over the
	 * overlap. Only those starting closest to its start are kept, and ties are all returned. The
	 * result is empty when none qualify.
	 */
	public Vector Grow(Vector chain, Vector current, char type) {
 	Vector temp = new Vector(); //intermediate storage for all next possible pieces in this chain
 	Vector bestsize = new Vector(); //offset of each candidate in temp
 	Vector new_hi = new Vector(); //storage for which chains to return
 	int best_offset = -1;
 	AssociationResult initial = (AssociationResult)chain.lastElement();
 	// These hold the first and last covered marker, or -1 when no bit is set.
 	int first_initial = -1, last_initial = -1;
 	for (int i = 0; i < initial.indexes.size(); i++) {
    if (initial.indexes.get(i)) {
			last_initial = i;
			if (first_initial == -1) {
	  		first_initial = i;
			}
        }
 	}
 	for (int c = 0; c < current.size(); c++) {
    AssociationResult next = (AssociationResult)current.elementAt(c);

		// make sure names don't match
    if (initial.name!=next.name) {
			// neighbours must point in the same direction of association
			boolean good_neighbor = true;
			if (type == 'B') {
				// Opposite-signed scores are not neighbours. A zero score is compatible with
				// either sign.
				if (initial.score > 0 && next.score < 0) {good_neighbor = false;}
				if (next.score > 0 && initial.score < 0) {good_neighbor = false;}
			}
			if (type == 'T') {
				if (initial.tc > initial.tcexp && next.tc < next.tcexp) {good_neighbor = false;}
				if (next.tc > next.tcexp && initial.tc < initial.tcexp) {good_neighbor = false;}
			}
			if (type == 'C') {
				if (initial.cc > initial.tcexp && next.cc < next.tcexp) {good_neighbor = false;}
				if (next.cc > next.tcexp && initial.cc < initial.tcexp) {good_neighbor = false;}
			}

	 		if (good_neighbor) {
				int first_later = -1, last_later = -1;
				for (int j=0; j<next.indexes.size(); j++) {
					if (next.indexes.get(j)) {
						last_later = j;
						if (first_later==-1){
							first_later=j;
						}
					}
				}
				// next must start within initial's span and end beyond it.
				if (first_later >= first_initial && first_later <= last_initial && last_later > last_initial) { // overlapping and extending to the right
		           			boolean assoc_conflict = false;
		       				int index = -1;
		       				int index_later = -1;
		            		// index ends up as the 0-based position in initial.haplo of the marker
		            		// just before first_later, because it starts at -1 and counts
		            		// initial's covered markers to the left of the overlap. index_later
		            		// starts at -1 and becomes 0 at first_later, which next always covers.
		            		for (int i = 0; i < first_later; i++) {
								if (initial.indexes.get(i)) {
		                        		index++;
		                        	}
		                	}
		                    // overlapping markers and their alleles must agree
		                    for (int i = first_later; i <= last_initial; i++){
		                        if (initial.indexes.get(i)) {
                                        		index++;
                                    		}
                                    		if (next.indexes.get(i)) {
                                        		index_later++;
                                    		}
                                    		// Both results must cover exactly the same markers
                                    		// across the overlap. This check runs before the
                                    		// allele comparison, so both haplo positions are valid
                                    		// when they are compared.
                                    		if (initial.indexes.get(i)!=next.indexes.get(i)){
                                        		assoc_conflict=true;
                                        		break;
                                    		}

		                        	// haplo holds one character per covered marker, in marker
		                        	// order.
		                        	if (!(initial.haplo.substring(index,index+1).equals(next.haplo.substring(index_later,index_later+1)))) {
							assoc_conflict= true;
					    		break;
                                		}
		                    }
		                    if (!assoc_conflict) {
					temp.addElement(next);
					// Offsets are stored as strings and parsed back when filtering.
					bestsize.addElement(String.valueOf(first_later - first_initial));
					if (best_offset == -1 || first_later - first_initial < best_offset) {
						best_offset = first_later - first_initial;
					}
		                    }
		    	}
			}
		}
 	}
	// keep only the candidates with the smallest offset
	for (int i = 0; i < temp.size(); i++) {
	if (Integer.parseInt((String)bestsize.elementAt(i))==best_offset) {
	    new_hi.addElement((AssociationResult)temp.elementAt(i));
	}
 	}
 	return new_hi;

    }
}
