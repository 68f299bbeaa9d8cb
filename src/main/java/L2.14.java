import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.BitSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {	
	
    String chr =""; 
	Vector datasets = new Vector();
	double  ASC_RED_FRA; 
	
	//genome bar layout parameters
	boolean bottom_markers = false;
	double dprime_start_offset;
	double mn_size;
	
	Vector genome_sects = new Vector();
	double X_POINT = -1;
	double Y_POINT = -1;
	double bases_per_point;
	double bs;
	double box_hypotinuse;
	double genome_bar_length;
	Vector genetracks = new Vector();
	double low_base;
	
	double SPACE_ABOVE = 50;

	//dataset data fields
	String[] snp_names;
	double[] snp_base_positions;

	
	//genome bar section
	class GenomeBarSection {
		double st;
		double en;
		double compression_factor;
		double rel_size;
		public GenomeBarSection(double st, double en, double compression_factor) {
			this.st = st;
			this.en = en;
			this.compression_factor =compression_factor;
			this.rel_size = (en-st)/compression_factor;
		}
	}


	
	
	//converts a base position to a point on the genome bar
    public double base2gbpoint(double base)
   {
   	double cumbp=0;
	for (int i=0;i<genome_sects.size();i++) {
		GenomeBarSection g = (GenomeBarSection)genome_sects.elementAt(i);

		// Sections must be in ascending base order, since the first section whose end lies past
		// the base is used.
		if (base<g.en) {
		
			// The position is the compressed length of all earlier sections plus the offset inside
			// this one. Example: with one section st 0, en 1000 and compression 10, base 500 gives
			// (500-0+1)/10 = 50.1 before division by bases_per_point.
			return (cumbp+((base-g.st+1)/g.compression_factor))/this.bases_per_point;
		}
		cumbp+=g.rel_size;
	}
	// Bases at or past the last section end, and every base when there are no sections, map to the
	// far end of the bar.
	return this.genome_bar_length;
  }



    //other vars
	double[] snp_positions;
	double[] snp_projected_positions;


	public class Block {
		String name;
		BitSet bs;
		Vector haps;
		Block(String name) {
			this.name=name;
			bs = new BitSet();
			haps = new Vector();
		}		
		/**
		 * bs.size() is the bit capacity, so the scan covers every set bit; returns -1 when no bit
		 * is set.
		 */
		public int getLowestIndex() {
			for (int i=0;i<bs.size();i++) {
				if (bs.get(i)) {
					return i;
				}
			}
			return -1;
		}
		public int getHighestIndex() {
			int hs = -1;
			for (int i=0;i<bs.size();i++) {
				if (bs.get(i)) {
					hs=i;
				}
			}
			return hs;
		}
		
	}


	 public Vector ReadFile2(String FN) throws Exception {

        // The resource must be gzip-compressed. All lines are read into memory in order.
        GZIPInputStream in = new GZIPInputStream(getClass().getResourceAsStream(FN));

        BufferedReader dis = new BufferedReader(new InputStreamReader(in));
        Vector v = new Vector();

        String str = "";
        //Read File Line By Line
        while ((str = dis.readLine()) != null)   {

            v.addElement(str);  //add in list
        }
       //Close the input stream
        in.close(); 
        dis.close();
        return v;
	}

	
	/**
	 * Layout coordinates are shifted by X_POINT and Y_POINT, which are -1 until they are set.
	 */
	public double[] cvg2(double xp, double yp) {  //layout to drawing coordinates

	   double rxp = xp + X_POINT;
	   double ryp = ((Y_POINT) +yp);
	   double[] rv= {rxp,ryp};
	   return rv;
	}


	/**
	 * Needs at least one projected marker position. Returns the x and y shift that leaves a 50
	 * margin: left is never above 0, so rv[0] is at least 50, and rv[1] is 50 plus SPACE_ABOVE.
	 */
	public double[] make_it_fit() {
		double[] rv = new double[2];
		rv[0] = -1;
		rv[1] = -1;
		double first_pos = snp_projected_positions[0];
		double last_pos = snp_projected_positions[snp_projected_positions.length-1];
		int shown = 0;
		double names_size = 0;
		for (int i=0;i<datasets.size();i++) {
			dataset ds = (dataset)datasets.elementAt(i);
			if (ds.showdp) {
				shown++;
				names_size += ds.mn_size;
			}
		}
		double height = bs*dprime_start_offset + names_size*bs
				+ shown*(bs*.5 + bs*.5 + (last_pos-first_pos)/2.0 + box_hypotinuse/2.0) + (shown-1)*1.0;
		if (shown==0) {
			height += 1;
		}
		if (bottom_markers) {
			height += mn_size + .5;
		}
		double right = last_pos + box_hypotinuse/2.0;
		double left = first_pos - box_hypotinuse/2.0;
		double bottom = height;
		if (left>0) {
			left = 0;
		}
		if (right<this.genome_bar_length) {
			right = this.genome_bar_length;
		}
		double top = -SPACE_ABOVE;
		rv[0] = 50 - left;
		rv[1] = 50 - top;
		return rv;
	}


	//spreads out markers that are closer than a box width, keeping each group centred on its markers
	public double[] do_snp_layout() {
		double[] lp = new double[snp_positions.length];
		for (int i=0;i<lp.length;i++) {
			lp[i] = snp_positions[i];
		}
		BitSet[] groups = new BitSet[snp_positions.length];
		for (int i=0;i<groups.length;i++) {
			groups[i] = new BitSet();
			groups[i].set(i);
		}
		boolean moved;
		do {
			moved = false;
			for (int i=0;i<lp.length-1;i++) {
				// The small tolerance keeps boxes already spaced exactly one box width apart from
				// counting as too close through rounding, which would otherwise merge them again
				// on every pass.
				if (lp[i+1]-lp[i] < box_hypotinuse-0.0001) {
					moved = true;
					int next = i+1;
					groups[i].set(next);
					groups[next].set(i);
					BitSet merged = new BitSet();
					for (int k=0;k<groups[i].size();k++) {
						if (groups[i].get(k)) {
							merged.set(k);
						}
					}
					for (int k=0;k<groups[next].size();k++) {
						if (groups[next].get(k)) {
							merged.set(k);
						}
					}
					int first = -1;
					int last = -1;
					int count = 0;
					for (int k=0;k<merged.size();k++) {
						if (merged.get(k)) {
							// Every member gets its own copy of the union, so each index in a
							// group holds the same set and later merges see the whole group.
							groups[k] = (BitSet)merged.clone();
							if (first==-1) {
								first = k;
							}
							last = k;
							count++;
						}
					}
					double span = box_hypotinuse*(count-1);
					double first_base = snp_positions[first];
					// The group is centred on its markers' original positions, not on lp. Example:
					// box width 10 and markers at 100, 102 and 104 give span 20 and start
					// 100-(20-4)/2 = 92, so they are laid out at 92, 102 and 112.
					double start = first_base - (span-(snp_positions[last]-first_base))/2.0;
					if (start<0) {
						start = 0;
					}
					// If the span is longer than the bar, this clamp wins over the one above and
					// start goes negative.
					if (start+span>genome_bar_length) {
						start = genome_bar_length-span;
					}
					for (int k=first;k<=last;k++) {
						lp[k] = start + box_hypotinuse*(k-first);
					}
					// Only one adjacent pair is merged per pass; the scan then restarts from the
					// first marker, because the new positions can bring a group up against its
					// neighbour.
					break;
				}
			}
		} while (moved);
		return lp;
	}


	public class dataset {
		Vector shaunresults = new Vector();
		Vector shaunnames = new Vector();
		boolean show_all_single_marker_results = false;
		int single_marker_digits = 1;
		double mn_size;
		String longest_name = "";
		Color dark = Color.black;
		Color light = Color.lightGray;
		boolean show_in_legend = false;
		double assoc_assemblies_height_in_bs = 0;
		Vector Boxes = new Vector();
		Vector SNPNames = new Vector();
		Vector SNPCircles = new Vector();
		boolean showdp = false;
		boolean showqc = false;
		boolean showhaplotypeblocks = false;
		boolean showhbassociations = false;
		boolean showhsbassociations = false;
		boolean showsmassociations = false;
		boolean showwhapresults = false;
		char type = '0';
		String name = "";
		String check_file = "";
		double[] pct_gtd;
		double[] minor_freq;
		String tdtpermut_file = "";
		String marker_file = "";
		String dprime_score_file = "";
		Vector window_association_results = new Vector();
		String[] snp_names;
		boolean[] marker_typed;
		double[] snp_base_positions;
		double[][] ds;
		double[][] ls;
		double marker_name_offset;
		double marker_point_offset;
		double dpheight_wo_names;
		Vector association_assemblies = new Vector();
		double window_association_offset;
		double marker_point;
		int assoc_result_height_mult = 1;
		Vector single_marker_assoc = new Vector();
		double max_block_depth_in_bs;
		double block_offset;
		String block_haplotype_file = "";
		Vector blocks = new Vector();
		Vector HaploConnections = new Vector();
		double single_marker_offset = 0;
		Vector SingleLayouts = new Vector();
		double max_single_depth_in_bs = 0;
		Hashtable block_association_results = new Hashtable();

		public boolean HaveBlock(String s) {
			for (int i=0;i<blocks.size();i++) {
				if (((Block)blocks.elementAt(i)).name.equals(s)) {
					return true;
				}
			}
			return false;
		}

		public Block getBlock(String s) {
			for (int i=0;i<blocks.size();i++) {
				Block b = (Block)blocks.elementAt(i);
				if (b.name.equals(s)) {
					return b;
				}
			}
			return null;
		}

		dataset() {}
	}


Vector LabelNames = new Vector();
Font gfont;
Graphics2D gg2d;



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





public class Gene {		
		double main_variant_base_offset_from_strand;
		String genename;
		String chr;
		String strand;
		double ts;
		double te;
		double cdss;
		double cdse;
		double nameheight;
		boolean ens = false;
		double[] starts;
		double[] ends;
		Box box=null;
		boolean ssn=true;
		Color cdscolor = Color.black;
		Color color = Color.black;
		double yoffset = -1;
		Vector variants = new Vector();
		Vector GPs = new Vector();
		Vector Text = new Vector();
		GeneralPath2Draw LayoutBoundingBox;
		
		Gene(String genename, String chr, String strand, double ts, double te, double cdss, double cdse, double[] starts, double[] ends) {		
			this.genename=genename;
			this.chr = chr;
			this.strand = strand;
			this.ts = ts;
			this.te = te;
			this.cdss = cdss;
			this.cdse = cdse;						
			this.starts = starts;
			this.ends = ends;			
		}		
}


public class GeneTrack {
	
	boolean shownames;
	Vector PosStrandObstacles = new Vector();
	Vector MinusStrandObstacles = new Vector();
	Hashtable genes = new Hashtable();
	Vector refseqkeys = new Vector();
	Vector ensemblkeys = new Vector();
	Vector knownkeys = new Vector();
	double plus_genes_height;
	double minus_genes_height;
	String name="";
	double YP_PLUS_STRAND_OFFSET;
	double YP_MINUS_STRAND_OFFSET;

	GeneTrack() {}
	
}

public void LayoutGenes(GeneTrack gt) {
	
	gt.PosStrandObstacles = new Vector();
	gt.MinusStrandObstacles = new Vector();
	gt.minus_genes_height=0;
	gt.plus_genes_height = 0;

	double top_y = 0;
	double bottom_y =0;
	
	// Refseq keys are placed first, then known, then ensembl, so earlier sets claim the rows
	// nearest the strand. Each key must be present in gt.genes.
	for (int h=0;h<3;h++) {
		Vector hv = new Vector();
		if (h==0) {
			hv = gt.refseqkeys;
		} if (h==1) {
			hv = gt.knownkeys;
		} if (h==2) {
			hv = gt.ensemblkeys;
		} 
		for (int k=0;k<hv.size();k++) {
			Gene gn = (Gene)gt.genes.get((String)hv.elementAt(k));
			gn.GPs = new Vector();
			gn.Text = new Vector();
			gn.LayoutBoundingBox=null;
			
			//height of the main transcript
			double height = 14; 
	
			double cts = base2gbpoint(gn.ts);
			double cte = base2gbpoint(gn.te);
					
			//take in features for height AND width
				
				for (int p=0;p<gn.variants.size();p++) {
					//each variant adds a row
					Gene v = (Gene)gn.variants.elementAt(p);
				
					height+=16;
					
					//first update the min and max points
					double variant_cts = base2gbpoint(v.ts);
					double variant_cte = base2gbpoint(v.te);
					
					if (variant_cts<cts) {
						cts=variant_cts;
					}
					if (variant_cte>cte) {
						cte = variant_cte;	
					}
				}
				height+=3; //add in the size between 


			double gene_real_width = (cte-cts);
	
			Font f = gfont.deriveFont(14f);
			gg2d.setFont(f);
			FontRenderContext frc = gg2d.getFontRenderContext();	
			double sw = f.getStringBounds(gn.genename, frc).getWidth();
			double sh = f.getLineMetrics(gn.genename, frc).getAscent();
			sh*=this.ASC_RED_FRA;
			
			double height_with_name = height + sh+3; //add space for the gene name
			
			
			double genestring_width;
			double astart;
			
			if (sw >  gene_real_width) {
				//need to adjust the gene box accordingly
				genestring_width =sw;
					
					// A name wider than the gene is centred over it. Example: gene width 40 and
					// name width 60 start the box 10 before the gene.
					astart = cts - (((sw)-(gene_real_width))/2.0);
			
			} else {
				//the gene itself is wider than its name
				genestring_width =gene_real_width;
				astart =cts;
			}
			

			double[] rp=new double[2];
			double[] rp2 = new double[2];
			double offset =0;
			
			//while true the box also holds the gene name
			boolean first_time=true;	
			
			
			// Starting at the strand, the box is pushed 5 further away each time it overlaps a box
			// already placed on the same strand.
			while (true) {
					
					if (first_time) {
						rp[0] = astart;
						rp2[0] = rp[0] + (genestring_width);
					} else {
						rp[0] = cts;
						rp2[0] = rp[0] + (gene_real_width);
					} 
					
					Vector obstacle_v;
					// The plus strand grows upward through negative offsets and the minus strand
					// grows downward; any strand other than "+" is treated as minus here.
					if (gn.strand.equals("+")) {
						rp2[1] = offset;
						if (first_time) {
							rp[1] = rp2[1] - (height_with_name);
						} else {
							rp[1] = rp2[1] - (height);
						}
						
						obstacle_v = gt.PosStrandObstacles;
					} else {
						rp[1] = offset;
						if (first_time) {
							rp2[1] = rp[1] + (height_with_name);	
						} else {
							rp2[1] = rp[1] + (height);
						}
						
						obstacle_v = gt.MinusStrandObstacles;
					}
					
					
					Box box = new Box(rp,rp2);
					boolean md = false;
				
				
					for (int f2=0;f2<obstacle_v.size();f2++) {
							
							if (((Box)obstacle_v.elementAt(f2)).overlaps(box)) {
								md = true;
								break;
							}	
							
					}
				
				if (!md) {
					
					// Once a free spot is found away from the strand, the box is stepped back
					// toward the strand with growing shifts of 1, 2, 3 and so on, keeping the last
					// box that did not overlap.
					if (offset!=0) {
						//move the gene back towards the strand until it touches an obstacle
						double step = 0;
						for (;;) {
							double shift = step+1;
							if (gn.strand.equals("-")) {
								shift = -shift;
							}
							rp[1] += shift;
							rp2[1] += shift;
							
							Box c_box = new Box(rp,rp2);
							
							boolean Omd = false;
							for (int f2=0;f2<obstacle_v.size();f2++) {
								
								if (((Box)obstacle_v.elementAt(f2)).overlaps(c_box)) {
									Omd = true;
									break;
								}	
								
							}
							if (Omd) {
								if (gn.strand.equals("-")) {
									offset-=step;
								} else {
									offset+=step;
								}
								break;
							}
							step+=1;
							box = c_box;
							
						} 
					}
					// The placed box becomes an obstacle for every later gene on this strand in
					// this track.
					obstacle_v.addElement(box);
						
					if (gn.strand.equals("+")) {
						gn.box = new Box(box.llx,box.lly+3,box.ulx,box.uly,box.lrx,box.lry+3,box.urx,box.ury);
					}
					if (gn.strand.equals("-")) {
						gn.box = new Box(box.llx,box.lly,box.ulx,box.uly-3,box.lrx,box.lry,box.urx,box.ury-3);	
					}
					
					if (gn.strand.equals("+")) {
						gn.main_variant_base_offset_from_strand = offset;
					} else {
						// On the minus strand the offset marks the top of the box, so 14 is added
						// to reach the base line of the main transcript row.
						gn.main_variant_base_offset_from_strand = offset+14;
					}
					
					gn.nameheight = sh;
					// Records whether the name fitted, and so whether DrawGenes draws it.
					gn.ssn = first_time;
					
					//adjust max min
					
					if (gn.strand.equals("+") && rp[1] + 3 < top_y) {
						top_y = rp[1] + 3;
					}
					if (gn.strand.equals("-") && rp2[1] - 3 > bottom_y) {
						bottom_y = rp2[1] - 3;
					}
					
					break;	
				}
					
				if (gn.strand.equals("+")) {
					offset -= 5;
				} else {
					offset += 5;
				}
				// Past 250 from the strand the name is dropped and only the gene width and height
				// are fitted.
				if (first_time && Math.abs(offset)>250) {
					first_time=false;
				}
			}
	}
	}
	// top_y is never positive, so this gives a positive height above the strand.
	gt.plus_genes_height = -top_y;
	gt.minus_genes_height = bottom_y;
	
}



/**
 * Needs LayoutGenes to have run for each track, since gene boxes and offsets come from it.
 */
public void DrawGenes() {		
	
	
	for (int gtc=0;gtc<this.genetracks.size();gtc++) {
		
		GeneTrack gt = (GeneTrack)genetracks.elementAt(gtc);
		
		double tyo = (gt.YP_PLUS_STRAND_OFFSET + gt.YP_MINUS_STRAND_OFFSET)/2;
		
		// Track and strand labels sit at the left end of the bar, right-aligned just left of it.
		double[] tp = cvg2(base2gbpoint(this.low_base),tyo);
		String2Draw sd = new String2Draw(gt.name,"",tp[0]+-15,tp[1],15f);
		sd.cv_align =true;
		sd.rh_align=true;
		this.LabelNames.addElement(sd);
		tp = cvg2(base2gbpoint(this.low_base),gt.YP_PLUS_STRAND_OFFSET-11.2);
		sd = new String2Draw("+","",tp[0]+-10,tp[1],15f);
		sd.cv_align =true;
		sd.rh_align=true;
		this.LabelNames.addElement(sd);
		tp = cvg2(base2gbpoint(this.low_base),gt.YP_MINUS_STRAND_OFFSET+11.2);
		sd = new String2Draw("-","",tp[0]+-10,tp[1],15f);
		sd.cv_align =true;
		sd.rh_align=true;
		this.LabelNames.addElement(sd);
		
		Vector names = new Vector();
		Enumeration ek = gt.genes.keys();
		while(ek.hasMoreElements()) {
			names.addElement((String)ek.nextElement());
		}
		// Names are sorted so that genes are drawn in a fixed order.
		Collections.sort(names);
	
		for (int p =0;p<names.size();p++) {
			
			Gene g = (Gene)gt.genes.get((String)names.elementAt(p));

			
			if (g.strand.equals("+")) {
				
				g.LayoutBoundingBox = new GeneralPath2Draw(new Box(g.box.llx+X_POINT,g.box.lly+Y_POINT+gt.YP_PLUS_STRAND_OFFSET,g.box.ulx+X_POINT,g.box.uly+Y_POINT+gt.YP_PLUS_STRAND_OFFSET,g.box.lrx+X_POINT,g.box.lry+Y_POINT+gt.YP_PLUS_STRAND_OFFSET,g.box.urx+X_POINT,g.box.ury+Y_POINT+gt.YP_PLUS_STRAND_OFFSET));
			} else {
				
				g.LayoutBoundingBox = new GeneralPath2Draw(new Box(g.box.llx+X_POINT,g.box.lly+Y_POINT+gt.YP_MINUS_STRAND_OFFSET,g.box.ulx+X_POINT,g.box.uly+Y_POINT+gt.YP_MINUS_STRAND_OFFSET,g.box.lrx+X_POINT,g.box.lry+Y_POINT+gt.YP_MINUS_STRAND_OFFSET,g.box.urx+X_POINT,g.box.ury+Y_POINT+gt.YP_MINUS_STRAND_OFFSET));
			}
				
			double current_gene_y;
			double variant_height_step = 16;
			//height of the gene with all its variants
			double gene_height = 14 + variant_height_step*g.variants.size();
			
			for (int v=-1;v<g.variants.size();v++) {
				
				Gene vg;
				

				if (v==-1) {
					vg = g;
				} else {
					vg = (Gene)g.variants.elementAt(v);
				}
				
				
				if (vg.strand.equals("+")) {			
					current_gene_y = gt.YP_PLUS_STRAND_OFFSET + g.main_variant_base_offset_from_strand;
					if (v>-1) {
						// Plus-strand variant rows step upward 16 each, the first one 16 above the
						// main row; minus-strand rows step downward.
						current_gene_y -= (variant_height_step + (variant_height_step*v));
					}
				
				} else {
					current_gene_y = gt.YP_MINUS_STRAND_OFFSET + g.main_variant_base_offset_from_strand;
					if (v>-1) {
						current_gene_y += ((v+1) * variant_height_step);
					}
				
				}
				
				
				double mspace =1;
				if (v!=-1) {
					mspace =1;	
				}
				//the intron line, centred in the exon height
				double[] a = cvg2(base2gbpoint(vg.ts),current_gene_y- (9.1*mspace));
				double[] b = cvg2(base2gbpoint(vg.te),current_gene_y-(4.8999999999999995*mspace));
				Box box = new Box(a,b);
				
				
				GeneralPath2Draw p2d =new GeneralPath2Draw(box.ggp());
				
					p2d.fill_color=vg.color;
					p2d.fill =true;
					g.GPs.addElement(p2d);
										
					// now do some exons
					
					for (int k=0;k<vg.starts.length;k++) {
						double[] aexon = cvg2(base2gbpoint(vg.starts[k]),(current_gene_y -(14*mspace)));
						double[] bexon = cvg2(base2gbpoint(vg.ends[k]),current_gene_y);
						Box eb = new Box(aexon,bexon);
						
						p2d =new GeneralPath2Draw(eb.ggp());
					
						p2d.fill_color=vg.color;
						p2d.fill =true;
						g.GPs.addElement(p2d);
				
					}
						
				//the coding region line
				double[] aexon = cvg2(base2gbpoint(vg.cdss),(current_gene_y -(7.5249999999999995*mspace)));
				double[] bexon = cvg2(base2gbpoint(vg.cdse),(current_gene_y -(6.4750000000000005*mspace)));
				Box eb = new Box(aexon,bexon);
				p2d =new GeneralPath2Draw(eb.ggp());
			
				p2d.fill_color=vg.cdscolor;
				p2d.fill =true;
				g.GPs.addElement(p2d);
								
					if (v==-1) {
						if (g.ssn) {
							double[] gna = cvg2(0,current_gene_y);
							// A plus-strand name goes 3 above the full gene height; a minus-strand
							// name goes below it, with room for its own ascent.
							double gn_yp = gna[1] - gene_height - 3;
					
							if (g.strand.equals("-")) {
								gn_yp = gna[1] + gene_height - 14 + 3 + g.nameheight;
							} 
							
							// The name is centred horizontally on the box's lower corners.
							String2Draw sd2d = new String2Draw(g.genename,"",X_POINT+(g.box.llx + g.box.lrx)/2.0,gn_yp,14f);
							sd2d.bv_align=true;
							sd2d.ch_align=true;
							g.Text.addElement(sd2d); 	
					
						}		
					}
				}
				
			}
		}
	
	}

}
