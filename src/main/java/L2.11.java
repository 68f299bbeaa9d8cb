import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JPanel;

/**
 * Panel that holds precomputed drawing lists (paths, strings, circles) for every plot element, so
 * a redraw can replay them instead of laying the plot out again.
 */
public class L2 extends JPanel implements  KeyListener, MouseListener, MouseMotionListener {
	
	
	/*
	 * 
	 * general
	 * 
	 * */
	
	Dimension CANVASSIZE;
	/*
	 * 
	 * The following are aspects of the layout that are global
	 * 
	 * 
	 * */
	
	// plot area
	
	boolean show_block_haplos_any = false; //global
	boolean show_block_associations_any = false; //global
	Vector datasets = new Vector(); //of 'dataset' //global
	boolean show_refseq = false; //global
	boolean show_ensembl = false; //global
	boolean show_known = false; //global
	
	boolean show_haplo1 = false; //global
	boolean show_haplo2 = false; //global
	boolean show_haplo3 = false; //global
	
	boolean any_dp_to_show = true; //global
	
	
	// scale to fit
	double display_image_scale;
	
	// centre chromosome cartoon
	Vector genome_sects = new Vector(); //global
	double X_POINT = -1;   //global
	double genome_bar_length;  //global
	
	// centre coloured association boxes
	double centerx[];
	
	// legend 
	double LEGEND_HEIGHT;
	
	
	/*
	 * SNPs
	 * */
	String snp_names[]; //global
	double[] snp_projected_positions; // global - used to centre coloured association boxes
	
	/*
	 * Gene tracks
	 * */
	Vector genetracks = new Vector(); //of 'GeneTrack' //global
	
	public class GeneTrack {
		String name = ""; //global
		boolean shownames; //global
		
		// layout properties
		double plus_genes_height; //global, written, read
		double minus_genes_height;  //global, written, read
		double YP_PLUS_STRAND_OFFSET; //global, written, read
		double YP_MINUS_STRAND_OFFSET; //global, written, read
		Vector PosStrandObstacles = new Vector(); //global (Gene)
		Vector MinusStrandObstacles = new Vector(); //global (Gene)
		
		Hashtable genes = new Hashtable(); //global - key to gene
		Vector refseqkeys = new Vector(); //global
		Vector ensemblkeys = new Vector(); //global
		Vector knownkeys = new Vector(); //global
		
		GeneTrack() {}
	}
	
	public class Gene {
		
		String genename; //global - constructed, read
		String chr; //global - constructed, read
		String strand; //global - constructed, read
		double ts; //global - constructed, read
		double te; //global - constructed, read
		double cdss; //global - constructed, read
		double cdse; //global - constructed, read
		double starts[]; //global - constructed, read
		double ends[]; //global - constructed, read
		
		boolean ens=false; //global, read
		Box box = null; //global, read
		boolean ssn = true; //global, overwritten, read (strand subscripts to names)
		double yoffset=-1; //global, overwritten, read
		double nameheight; //global, overwritten, read
		
		Color color = Color.black;
		Color cdscolor = Color.black;
		Vector variants = new Vector(); //global - read
		double main_variant_base_offset_from_strand; //global - read
		
		// For redrawing speed
		Vector GPs = new Vector(); //global - overwritten, read (same design as ShaunGPs)
		Vector Text = new Vector(); //global - overwritten, read
		GeneralPath2Draw LayoutBoundingBox; //global - overwritten, read
		
		
		Gene (String genename, String chr, String strand, double ts, double te, double cdss, double cdse, double[] starts, double[] ends) {
			this.genename = genename;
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
	
	/*
	 * Vectors to draw
	 * */
	Vector SnpLines = new Vector(); //global GeneralPath2Draw
	Vector SNPNames = new Vector(); //global String2Draw
	
	Vector GBPaths = new Vector(); //global GeneralPath2Draw
	Vector GBText = new Vector(); //global String2Draw
	Vector LabelNames = new Vector(); //global String2Draw
	Vector LabelPaths = new Vector(); //global GeneralPath2Draw
	
	Vector ShaunGPs = new Vector(); //global GeneralPath2Draw
	Vector ShaunCircles = new Vector(); //global Circle2Draw
	
	Vector BEDLines = new Vector(); //global GeneralPath2Draw
	Vector BEDText = new Vector(); //global String2Draw
	
	Vector GenomeScanText = new Vector(); //global String2Draw
	Vector GenomeScanGPs = new Vector(); //global GeneralPath2Draw
	
	Vector MarkerInfoGPs = new Vector();
	Vector MarkerInfoText = new Vector();
	
  
	/*
	 * For redrawing speed
	 */
	GeneralPath2Draw Background;
	Vector CxnLines = new Vector(); //global GeneralPath2Draw
	Vector WindowText = new Vector(); //global String2Draw
	Vector WindowGPs = new Vector(); //global GeneralPath2Draw
	Vector BlockGPs = new Vector(); //global GeneralPath2Draw
	Vector BlockText = new Vector(); //global String2Draw
	Vector LegendText = new Vector();
	Vector LegendGPs = new Vector();
	Vector SingleGPs = new Vector();
	Vector SingleText = new Vector();
	Vector SingleCircles = new Vector();
	
	// size of the scaled image
	int scaled_height ;
	int scaled_width;


	/**
	 * Moves the whole plot horizontally so that its leftmost text starts where X_POINT was, then
	 * widens the canvas to just past the rightmost text.
	 */
	public void ShiftHorz()
	{
		
	int x;
	Vector texty;
	boolean none=true;
	int s;
	GeneralPath2Draw GP;
	Vector paths;
	Vector texts;
	Gene g;
	String2Draw text;
	double mM[];
	
	double old_X_POINT = -1, leftpx = 0, rightpx = 0, right_x_point, shift;
	
	// Finds the leftmost and rightmost x over these six text lists; 'none' makes the first string
	// seen set both bounds instead of comparing against the starting zeros.
	for (s=0;s<6;s++)
	{
		
		if (s==0) texty = BEDText;
		else if (s==1) texty = GenomeScanText;
		
		else if (s==2) texty = GBText; //snap all text to the left
		else if (s==3) texty = LabelNames; //snap all text to the left
		else if (s==4) texty = LegendText;
		else texty = MarkerInfoText;
		
		for (x=0;x<texty.size();x++)
		{
			text = (String2Draw)texty.elementAt(x);
			
			mM = text.getminmaxX();
			
			// If every list is empty, leftpx and rightpx stay 0, so the shift below equals
			// X_POINT.
			if (none) leftpx = mM[0];
			else if (mM[0] < leftpx) leftpx = mM[0];
			
			if (none) rightpx = mM[1];
			else if (mM[1] > rightpx) rightpx = mM[1];
				
			none = false;
						
		}
	}
	// Gene labels count toward the extents too. Every key in the three key lists must map to a
	// Gene in 'genes', or the lookup returns null and the loop fails.
	for (int tt=0;tt<genetracks.size();tt++)
	{
		GeneTrack track = (GeneTrack)genetracks.elementAt(tt);
		
		Vector refgenelst;
		
		for (int q=0;q<3;q++)
		{
			if (q==0) refgenelst = track.refseqkeys;
			else if (q==1) refgenelst = track.ensemblkeys;
			else refgenelst = track.knownkeys;
			
			for (int i=0;i<refgenelst.size();i++)
			{
				g = (Gene)track.genes.get((String)refgenelst.elementAt(i));
				
				for (int t=0;t<g.Text.size();t++)
				{
					text = (String2Draw)g.Text.elementAt(t);
					
					mM = text.getminmaxX();
					
					if (none) leftpx = mM[0];
					else if (mM[0] < leftpx) leftpx = mM[0];
					
					if (none) rightpx = mM[1];
					else if (mM[1] > rightpx) rightpx = mM[1];
						
					none = false;
			
				}  
			}
		}		
	}
	
	// Example: X_POINT 100 and leftmost text at 20 give shift 80, so X_POINT becomes 180 and
	// everything moves 80 to the right. Text left of X_POINT gives a positive shift; text right of
	// it gives a negative one.
	old_X_POINT = X_POINT;
	shift = old_X_POINT - leftpx;
	X_POINT += shift;
	
	// The bar-length terms cancel, so this is rightpx + shift + 50. With rightpx 900 and shift 80
	// the width is 1030.
	right_x_point = X_POINT + genome_bar_length + 50 + (rightpx - (old_X_POINT + genome_bar_length));
	
	// The +0.5 rounds to the nearest pixel, since the value is not negative here.
	CANVASSIZE.width = (int)(right_x_point + 0.5);
			
	// x co-ordinates at which the SNPs are plotted
	centerx = new double[snp_names.length];
	
	// These are worked out only after X_POINT has been updated.
	for (int t=0;t<snp_names.length;t++)
	{
		double dp[] = this.cvg2(snp_projected_positions[t], 0);
		centerx[t] = dp[0];
	}
	
	// The background and the legend are rebuilt at this point. LegendGPs, LegendText and
	// Background are left out of the shift loops below, so they are not moved a second time.
	MakeBackground();
	MakeLegendObjects();
	
	for (s=0;s<12;s++)
	{
		if (s==0) paths = SnpLines;
		else if (s==1) paths = GBPaths;
		else if (s==2) paths = BEDLines;
		else if (s==3) continue;
		else if (s==4) paths = LabelPaths;
		else if (s==5) paths = SingleGPs;
		else if (s==6) paths = BlockGPs;
		else if (s==7) paths = CxnLines;
		else if (s==8) 	paths = WindowGPs;
		else if (s==9) paths = GenomeScanGPs;
		else if (s==10) paths = MarkerInfoGPs;
		else paths = ShaunGPs;
		
		for (int q=0;q<paths.size();q++)
		{
			((GeneralPath2Draw)paths.elementAt(q)).shiftright(shift);
		}  
	}
	
	for (s=0;s<10;s++)
	{
		if (s==0) texts = SNPNames;
		else if (s==1) texts = GBText;
		else if (s==2) texts = BEDText;
		else if (s==3) continue;
		else if (s==4) texts = LabelNames;
		else if (s==5) texts = SingleText;
		else if (s==6) texts = BlockText;
		else if (s==7) texts = WindowText;
		else if (s==8)	texts = GenomeScanText;
		else texts = MarkerInfoText;
		
		for (int q=0;q<texts.size();q++)
		{
			((String2Draw)texts.elementAt(q)).shiftright(shift);
		}  
	}
	
	
	dataset dst;
	String2Draw stg;
	Circle2Draw crc;
	
	
	for (int tt=0;tt<genetracks.size();tt++)
	{
		GeneTrack track = (GeneTrack)genetracks.elementAt(tt);
		
		Vector refgenelst;
		
		for (int q=0;q<3;q++)
		{
			if (q==0) refgenelst = track.refseqkeys;
			else if (q==1) refgenelst = track.ensemblkeys;
			else refgenelst = track.knownkeys;
			
			for (int i=0;i<refgenelst.size();i++)
			{
				g = (Gene)track.genes.get((String)refgenelst.elementAt(i));
				
				for (int t=0;t<g.Text.size();t++)
				{
					text = (String2Draw)g.Text.elementAt(t);
					text.shiftright(shift);
					
				}
		
				for (int t=0;t<g.GPs.size();t++)
				{
					GP = (GeneralPath2Draw)g.GPs.elementAt(t);
					GP.shiftright(shift);
					
				}
			
				// Every listed gene needs a LayoutBoundingBox by this point.
				g.LayoutBoundingBox.shiftright(shift);
			}
		}		
	}			
		
	for (int i=0;i<datasets.size();i++)
	{		
		dst = (dataset)datasets.elementAt(i);
		
		for (int t=0;t<dst.Boxes.size();t++)
		{
			GP = (GeneralPath2Draw)dst.Boxes.elementAt(t);
			GP.shiftright(shift);
		}	
		
		for (int t=0;t<dst.SNPNames.size();t++)
		{
			stg = (String2Draw)dst.SNPNames.elementAt(t);
			stg.shiftright(shift);
		}
		
		for (int t=0;t<dst.SNPCircles.size();t++)
		{
			crc = (Circle2Draw)dst.SNPCircles.elementAt(t);
			crc.shiftright(shift);
		}			
	}
		
	for (s=0;s<SingleCircles.size();s++)
	{
		crc = (Circle2Draw)SingleCircles.elementAt(s);
		crc.shiftright(shift);
	}
		
	for (s=0;s<ShaunCircles.size();s++)
	{
		crc = (Circle2Draw)ShaunCircles.elementAt(s);
		crc.shiftright(shift);
	}	
	
	}
	
	/**
	 * Fits the canvas into 800x600 without changing its aspect ratio. The axis that overflows more
	 * sets a single factor for both axes.
	 */
	public void DoScaling() {
		
		// scale so the image fits the default size
		final int  default_width = 800;
		final int default_height = 600;
		
		// Example: a 1600x900 canvas gives 2.0 for width and 1.5 for height. The larger, 2.0, is
		// used, so the display scale is 0.5 and the image is 800x450. A canvas smaller than
		// 800x600 gives a display scale above 1 and is enlarged. A 0x0 canvas makes the factor 0
		// and the scale infinite.
		double scale_factor = (double)CANVASSIZE.width/(double)default_width;
		
		if ( (double)CANVASSIZE.height/ (double)default_height > scale_factor )
			scale_factor = (double)CANVASSIZE.height/ (double)default_height;
		
		display_image_scale = 1.0 / scale_factor;
			
		SetScaledSize();
		
		scale_objects(display_image_scale);
		
	} 
	
	 public void SetScaledSize() {
		
		
		 // The +0.5 rounds to the nearest pixel for non-negative sizes.
		 this.scaled_width 	= (int)(display_image_scale * this.CANVASSIZE.width + 0.5);
		 this.scaled_height = (int)(display_image_scale * this.CANVASSIZE.height + 0.5);
		
	 }
	
	
	/**
	 * Applies one factor to every drawing list. These are the lists ShiftHorz moves, plus the
	 * legend lists and Background.
	 */
	public void scale_objects(double factor) {
		
		
		// Background must already have been built, as MakeBackground does in ShiftHorz.
		Background.scale(factor);
		
		GeneralPath2Draw GP;
		String2Draw text;
		Vector paths;
		Vector texts;
		
		for (int s=0;s<13;s++)
		{
			if (s==0) paths = SnpLines;
			else if (s==1) paths = GBPaths;
			else if (s==2) paths = BEDLines;
			else if (s==3) continue;
			else if (s==4) paths = LabelPaths;
			else if (s==5) paths = SingleGPs;
			else if (s==6) paths = BlockGPs;
			else if (s==7) paths = CxnLines;
			else if (s==8) 	paths = WindowGPs;
			else if (s==9) paths = GenomeScanGPs;
			else if (s==10) paths = MarkerInfoGPs;
			else if (s==11) paths = LegendGPs;
			else paths = ShaunGPs;
			
			
			for (int q=0;q<paths.size();q++)
			{
				((GeneralPath2Draw)paths.elementAt(q)).scale(factor);
			}  
		}
		
		for (int s=0;s<11;s++)
		{
			if (s==0) texts = SNPNames;
			else if (s==1) texts = GBText;
			else if (s==2) texts = BEDText;
			else if (s==3) continue;
			else if (s==4) texts = LabelNames;
			else if (s==5) texts = SingleText;
			else if (s==6) texts = BlockText;
			else if (s==7) texts = WindowText;
			else if (s==8)	texts = GenomeScanText;
			else if (s==9) texts = MarkerInfoText;
			else texts = LegendText;
			
			for (int q=0;q<texts.size();q++)
			{
				((String2Draw)texts.elementAt(q)).scale(factor);
			}  
		}
		
		
		dataset dst;
		String2Draw stg;
		Circle2Draw crc;
		
		for (int i=0;i<datasets.size();i++)
		{
			
			dst = (dataset)datasets.elementAt(i);
			
			for (int t=0;t<dst.Boxes.size();t++)
			{
				GP = (GeneralPath2Draw)dst.Boxes.elementAt(t);
				GP.scale(factor);
			}
			
			for (int t=0;t<dst.SNPNames.size();t++)
			{
				stg = (String2Draw)dst.SNPNames.elementAt(t);
				stg.scale(factor);
			}
			
			for (int t=0;t<dst.SNPCircles.size();t++)
			{
				crc = (Circle2Draw)dst.SNPCircles.elementAt(t);
				crc.scale(factor);
			}		
						
		}
		for (int s=0;s<SingleCircles.size();s++)
		{
			crc = (Circle2Draw)SingleCircles.elementAt(s);
			crc.scale(factor);
		}
			
		for (int s=0;s<ShaunCircles.size();s++)
		{
			crc = (Circle2Draw)ShaunCircles.elementAt(s);
			crc.scale(factor);
		}
		
		
		
		
		Gene g;
		Vector refgenelst;
		
		for (int tt=0;tt<genetracks.size();tt++)
		{
			GeneTrack track = (GeneTrack)genetracks.elementAt(tt);
			
			for (int q=0;q<3;q++)
			{
				if (q==0) refgenelst = track.refseqkeys;
				else if (q==1) refgenelst = track.ensemblkeys;
				else refgenelst = track.knownkeys;
				
				for (int i=0;i<refgenelst.size();i++)
				{
					g = (Gene)track.genes.get((String)refgenelst.elementAt(i));
					
					for (int t=0;t<g.Text.size();t++)
					{
						text = (String2Draw)g.Text.elementAt(t);
						text.scale(factor);
						
					}
		
					for (int t=0;t<g.GPs.size();t++)
					{
						GP = (GeneralPath2Draw)g.GPs.elementAt(t);
						GP.scale(factor);
						
					}
			
					g.LayoutBoundingBox.scale(factor);
					
				}  
			}		
			
		}
	}
	
	
	  /**
	   * Adds up the legend height from fixed per-row amounts and sets which haplotype legend
	   * variant is shown.
	   */
	  public void calc_legend_height() {
		  
		  LEGEND_HEIGHT = 0;
		  
		  // Reset on every call, so only the branches below can turn a variant on.
		  show_haplo1 = false;
		  show_haplo2 = false;
		  show_haplo3 = false;
		  
		  // Each dataset always gets a 30-unit legend row and is marked for the legend.
		  for (int i=0;i<datasets.size();i++)
		   {
		   ((dataset)datasets.elementAt(i)).show_in_legend = true;
		
			LEGEND_HEIGHT += 30.0;
		   }
		  
		  if (any_dp_to_show) LEGEND_HEIGHT += 55.0;
		  
		  LEGEND_HEIGHT += 30.0; // for the window
		  
		  // The genome section bar is counted only when there is more than one section.
		  if (genome_sects.size() > 1) LEGEND_HEIGHT += 30.0; // for the genome-sect-bar
		  
		  // The 150-unit association key is added at most once, however many datasets show
		  // associations.
		  for (int d=0;d<datasets.size();d++)
		   {
		   dataset dataset1 = (dataset)datasets.elementAt(d);
		   
		   if (dataset1.showhsbassociations || dataset1.showhbassociations || dataset1.showsmassociations)
		    {
		    LEGEND_HEIGHT += 150.0;
		    break;
		    }
		   }
		  
		  // haplo1 stands alone. haplo2 and haplo3 can both be shown (53 + 63) when there are 'T'
		  // or 'C' datasets and also 'B' datasets. Only 'B' gives 74. Neither type, or
		  // associations turned off, gives 39.
		  if (show_block_haplos_any)
		   {
		   show_haplo1 = false;
		   show_haplo2 = false;
		   show_haplo3 = false;
		   
		   if (show_block_associations_any)
		    {
		    boolean droplet=false, triangle_or_circle = false;
		    
		    for (int j=0;j<datasets.size();j++)
		     {
		     dataset dataset1 = (dataset)datasets.elementAt(j);
		     
		     if (dataset1.type == 'B') droplet = true;
		     if (dataset1.type == 'T' || dataset1.type=='C') triangle_or_circle = true;
		     }
		    
		    if (triangle_or_circle)
		     {
		     LEGEND_HEIGHT += 53.0;
		     show_haplo2 = true;
		     
		     if (droplet)
		      {
		      LEGEND_HEIGHT += 63.0;
		      show_haplo3 = true;
		      }
		     }
		    else
		     {
		     if (droplet)
		      {
		      show_haplo3 = true;
		      LEGEND_HEIGHT += 74.0;
		      }
		     else
		      {
		      show_haplo1 = true;
		      LEGEND_HEIGHT += 39.0;
		      }
		     }
		    }
		   else
		    {
		    show_haplo1 = true;
		    LEGEND_HEIGHT += 39.0;
		    }
		   }
		  
		  if (show_refseq) LEGEND_HEIGHT += 30.0;
		  if (show_ensembl) LEGEND_HEIGHT += 30.0;
		  if (show_known) LEGEND_HEIGHT += 30.0;
		  
		  // Example: two datasets, dp shown, one genome section, no associations, no haplotypes,
		  // RefSeq only: 60 + 55 + 30 + 30 + 30 = 205.
		  LEGEND_HEIGHT += 30.0; // for the SNP
		  
		 }

}
