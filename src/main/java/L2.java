/*
 * Reads the files of one or more marker datasets, lays their results out around a horizontal
 * genome bar, and turns everything into cached drawing objects that are painted on the panel or
 * written as PostScript lines. ReadData runs the readers in a fixed chain, and any reader that
 * fails stops the load and leaves a message in ERROR. The layout methods then place markers,
 * tracks and association rows in layout units, and the Prepare methods turn those places into
 * GeneralPath2Draw, String2Draw and Circle2Draw objects, held in shared Vectors, through cvg2,
 * which adds X_POINT and Y_POINT. DoScaling gives every object a scaled copy at
 * display_image_scale, and Draw paints the Vectors in a fixed order, shifted by the pan offsets HO
 * and VO, or appends PostScript text to pslines when it is given a null Graphics. The mouse and
 * key handlers pan the view, drag out a zoom rectangle and show a label naming the gene under the
 * pointer.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.BitSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * The panel both owns the data and draws it; the constructor registers it as the listener for its
 * own key, mouse and mouse motion events.
 */
public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {	
	/*
	  dddddddddddddddddddddddddddddd

	  genes stuff

	  dddddddddddddddddddddddddddddd
	 */
	public class GeneTrack {
		/**
		 * Holds the genes of every enabled source in one table keyed by gene name. The three key
		 * lists record which source added each name and are sorted after reading, so drawing and
		 * hit testing visit the genes of each source in name order.
		 */
		String name = ""; //global
		boolean shownames; //global
		
		// layout properties
		double plus_genes_height; //global, written, read
		double minus_genes_height;  //global, written, read
		/**
		 * Vertical offsets of the two strand baselines, set by DoSpacingDependentLayout after
		 * LayoutGenes has measured the strand heights. The plus baseline is 6 units above the
		 * minus one, because y grows downward.
		 */
		double YP_PLUS_STRAND_OFFSET; //global, written, read
		double YP_MINUS_STRAND_OFFSET; //global, written, read
		/**
		 * Boxes already placed on each strand by LayoutGenes. A new gene box is pushed away from
		 * the strand until it overlaps none of them, and is then added to this list.
		 */
		Vector PosStrandObstacles = new Vector(); //global (Gene)
		Vector MinusStrandObstacles = new Vector(); //global (Gene)
		
		/**
		 * Gene name to Gene. ReadGenes puts every source into the first track, so a name read
		 * again from any source is not added again but stored as a variant of the first Gene,
		 * which also fixes the key list the name belongs to.
		 */
		Hashtable genes = new Hashtable(); //global - key to gene
		Vector refseqkeys = new Vector(); //global
		Vector ensemblkeys = new Vector(); //global
		Vector knownkeys = new Vector(); //global
		
		GeneTrack() {}
	}
	
	/**
	 * One transcript with coordinates in bases. ReadGenes adds 1 to the zero-based starts it
	 * reads, so ts, cdss and each starts entry are one-based, while te, cdse and the ends are kept
	 * as read.
	 */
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
		/**
		 * Layout box from LayoutGenes, relative to the strand baseline and trimmed by 3 units on
		 * the side away from the strand. DrawGenes offsets it into the hover hit box and centres
		 * the gene name on it.
		 */
		Box box = null; //global, read
		/**
		 * Copied from LayoutGenes' first_time flag: true when the box kept room for the name, and
		 * DrawGenes writes the name only then.
		 */
		boolean ssn = true; //global, overwritten, read (strand subscripts to names)
		double yoffset=-1; //global, overwritten, read
		double nameheight; //global, overwritten, read
		
		Color color = Color.black;
		Color cdscolor = Color.black;
		Vector variants = new Vector(); //global - read
		/**
		 * Baseline of the main transcript relative to its strand: the box offset for plus-strand
		 * genes, and that offset plus MAIN_GENE_HEIGHT for minus-strand genes.
		 */
		double main_variant_base_offset_from_strand; //global - read
		
		// For redrawing speed
		Vector GPs = new Vector(); //global - overwritten, read (same design as ShaunGPs)
		Vector Text = new Vector(); //global - overwritten, read
		/**
		 * Hit box in unscaled canvas coordinates. DoWeNeedAGeneBox tests the pointer against its
		 * unscaled path after removing the pan offset and the zoom from the pointer position.
		 */
		GeneralPath2Draw LayoutBoundingBox; //global - overwritten, read
		
		
		/**
		 * The exon arrays are stored as passed, so the Gene shares them with the caller; ReadGenes
		 * builds fresh arrays for each line it reads.
		 */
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

    // results files carry an extra permuted p-value column
    //user options
    boolean permuted_pvals = true;
    /**
     * Thresholds for the yellow, orange and red result colours. The checks run from the largest
     * threshold to the smallest, so a p-value under a smaller threshold overrides the colour set
     * for a larger one.
     */
    double ypvalue = .05, opvalue = .01, rpvalue = .001;

    boolean entire_range = false, base_range = false, marker_range = false;

    /*
     *
     * The following are aspects of the layout that are global
     *
     *
     * */
    // plot area
    //global
    boolean show_block_haplos_any = false, show_block_cxns = true;
    //global
    boolean show_block_associations_any = false, show_window_associations_any = false,  show_single_marker_associations_any = false;
    /**
     * Smallest D' between the last marker of one block and the first marker of the next block for
     * which ReadHaploviewBlocks keeps haplotype connections between the two blocks.
     */
    double BLOCK_CXN_DPRIME_THRESHOLD = .7;  //for linking snps in blocks
    
    String genome_scan_results_file = "", bed_file =  "";

    //for entry of parameters to command line
    // number of base-pair positions in a gap
    int gap_size = 500000;
    /*
     * DPRIME_MARKER_DIST_THRESHOLD allows one to show dprime only if the distance between markers is
     * not more than some max distance.<br>
     * Set a value < 0 not to allow this behavior. Set a threshold >= 0 to activate.
     */
    int set_low_base_to_this = -1, set_high_base_to_this = -1, DPRIME_MARKER_DIST_THRESHOLD = 500000;
    
    //gene database coordinates
    String genome_identifier = "";
    /**
     * Used when set_low_base_to_this is negative. When non-empty, CombineDatasetMarkers keeps only
     * the markers from low_marker_name to high_marker_name, both included.
     */
    String low_marker_name = "", high_marker_name = "";
    /**
     * Chromosome name without its chr prefix. BED lines and gene lines are matched against chr
     * followed by this value.
     */
    String chr = "";
    
    /**
     * Bases of padding added on each side of the outermost markers when no explicit base range is
     * set.
     */
    int extra_bases = 15000;

    /**
     * Raised by AddDataSet for any dataset with showqc set; calc_offsets reserves the QC columns
     * only when this flag is set and some dataset has a check file.
     */
    boolean showqc_any = false;
    
    // stores dataset structs
    //of 'dataset' //global
    Vector datasets = new Vector();
    
    //global
    boolean show_refseq = false, show_ensembl = false, show_known = false;

    /**
     * Haplotypes with a lower frequency are dropped when the block file is read. A negative value
     * keeps every haplotype.
     */
    double BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD = .02;

    /**
     * Parent window. When it is visible, ReadData opens a progress window centred over it.
     */
    JFrame pf = null;
    /**
     * Progress window, bar and log. Only ReadData creates them, when pf is visible, and every
     * later step updates them only if pbf is non-null.
     */
    JFrame pbf = null;
    JProgressBar pb = null;
    JTextArea pbo = null;

    /**
     * WIDTH and HEIGHT also limit panning, set the 4:3 shape of the zoom rectangle and keep the
     * hover label inside the panel, and DoScaling fits the canvas into them.
     */
    final int WIDTH = 800, HEIGHT = 600; //initial size of panel window, unless it is zoomed
    
    final double SHAUN_CIRCLE_DIAMETER = 6;   //in pixels, 
    /**
     * Height of each p-value plot from ReadShaunResults, in layout units. DoSpacingDependentLayout
     * stacks the plots above the bar with INTER_SHAUNRESULT_PAD between them.
     */
    final double SHAUNRESULT_HEIGHT = 150; // in pixels, the display height of shaun results, visible resolution
    final double INTER_SHAUNRESULT_PAD = 20; // in pixels...
    final double FONT_SIZE_INC = .25;  //for increasing font size as graphic gets larger
    final double EMPTY_BUFFER_ABOVE_GB = 40; // in pixels
    final double EMPTY_BORDER = 50; // yep, in pixels
    /**
     * Thick stroke for uncompressed sections of the genome bar and thin crumpled stroke for
     * compressed ones; MakeLegendObjects uses the same widths.
     */
    final double GENOME_BAR_THICKNESS = 7, THIN_GENOME_BAR_THICKNESS = .75; //in pixels, visible scale
    final Color GENOME_BAR_COLOR = new Color( 50, 50, 50 );
    final double INTER_STRAND_PAD = 4; // in bases
    final double INTER_FEATURE_PAD = 12; // in bases
    final double INTER_TRACK_PAD = 6; // in bases
    final double INTER_VARIANT_PAD = 2; // in bases
    final double GENE_NAME_PAD = 3; // in bases  //min gene name pad
    final double INTER_GENE_PAD = 3; // in bases  //min gene pad
    final double GENE_FONT_SIZE = 14; // in bases
    final double VARIANT_SCALE = 1; 
    /**
     * Exon height of one transcript row. LayoutGenes and DrawGenes add 16 units for each variant
     * row below or above it.
     */
    final double MAIN_GENE_HEIGHT = 14; // in bases
    /**
     * Height, in bs units, of the percent-genotyped box. PrepareMarkerInfoObjects puts 75 percent
     * at its bottom edge and 100 percent at its top.
     */
    final double pct_gtd_height = 4.5;  // in bases
    final double INTER_BLOCK_HAPLO_PAD_IN_BS = .5; // in basepairs (basepairs shown on screen)
    final double INTER_FEATURE_BS_PAD = 2; // in base pairs (as drawn in the graphic) - usually used for padding apparatus
    final double INTER_DATASET_BS_PAD = 1; // this is just the distance between the bed_lines and the left/right-most feature of a block, single marker, or window layout
    final double ASSOCIATION_RESULT_THRESHOLD = .05;
    /**
     * Largest fraction of markers whose drawn position may differ from their bar position.
     * DoSpacingDependentLayout lengthens the bar until the fraction is at or below this value.
     */
    double MAX_ANGLED_SNPS, SET_MAX_ANGLED = .92;  //for names of snps...
    /**
     * Once a gene box is pushed more than this many units from its strand while still keeping room
     * for the name, LayoutGenes drops the name room, and DrawGenes then leaves the name out.
     */
    final int GENE_NAME_CHOP_OFFSET = 250;  //if the row's minimum gene name length is greater than this, we chop the gene names
    /**
     * A gap between neighbouring occupied positions of at least gap_size plus twice gap_buffer is
     * drawn compressed by gap_compression_factor. gap_buffer bases on each side of the gap stay
     * uncompressed.
     */
    final double gap_buffer = 15000; //for drawing false blocks to represent gaps
    final double gap_compression_factor = 20; //for gap compression

    /**
     * Fixed height of the genome scan chart. do_gs_layout adds the depth of the stacked
     * marker-name rows and 10 units to give GSRESULT_HEIGHT.
     */
    final double GS_RESULT_HEIGHT = 700; //waggle factor for an entire chain's worth of results, in pixels, doesn't display, just a default

    final double GROW_BOX_SIZE = 8; //in pixels, for window settings
    final double ASSOC_HEADER_HEIGHT_IN_BS = 1.25; //this is for association results per block...
    final double INTER_ASSOC_ASSEMBLY_PAD_IN_BS = 1;  // in base pairs (bse) as drawn in the graphic
    final double ASSOC_HAPLO_HEIGHT_IN_BS = 2.5; //this is for association results per block...
    final double WINDOW_UNIT_SIZE = 1.25;
    final double SINGLE_UNIT_SIZE = 1.25;
    final double BLOCK_UNIT_SIZE = 1.25; 
    /**
     * Height in bs units of the circle drawn for a typed marker that has no kept single-marker
     * result.
     */
    final double SINGLE_CIRCLE_BS_DIAMETER = 1.12;
    final double GSRESULT_NAMEAREA_PAD = 10; // in pixels, center of bar to "box" edge
    
    /**
     * Measured in the constructor. Multiplying a font ascent by this ratio gives the text height
     * used whenever text is fitted or measured.
     */
    double ASC_RED_FRA;

    //global
    boolean show_haplo1 = false, show_haplo2 = false, show_haplo3 = false;
    //global
    boolean any_dp_to_show = true;

    /**
     * When false, paintComponent paints nothing.
     */
    boolean toscreen;
    /**
     * Set by calc_offsets when only D' is shown; the upper row of marker names is then left out
     * because each D' dataset draws its own names.
     */
    boolean dont_show_upper_markers = false;
    boolean single_marker_tdts_to_show;
    //genome bar layout parameters
    boolean bottom_markers = false;
    /**
     * Number of datasets with showqc set and a check file, counted by ReadCheckData. It sets the
     * width of the minor allele column and the number of slices in each genotyped box.
     */
    int marker_info_dataset_count = 0;
   
    //all the following are in pixels
    // scale to fit
    double display_image_scale;
    //the rest are in bp
    // offsets for easy adjustments of various display elements
    // offset before SNP nubs
    double
	nub_offset,
	snp_line_proj_offset,
	marker_stop_offset,
	marker_name_offset,
	pct_gtd_offset,
	minor_allele_start_offset,
	dprime_start_offset;
    /**
     * Width of the digit 8 at best_mn_size. It is used to space the rows of minor allele
     * frequencies.
     */
    double character_8_width;
    /**
     * Marker name that is widest when measured at 10 points; it becomes the sizing text for every
     * marker name.
     */
    String longest_name = "";

    /**
     * best_mn_size is the largest font size whose scaled ascent fits within 0.82 of a box
     * diagonal, and mn_size is the width of the longest name at that size, in bs units.
     */
    double mn_size, best_mn_size;

    // stores GenomeBarSection structs
    // centre chromosome cartoon
    //global
    Vector genome_sects = new Vector( );
    

    //the rest are in pixels
    // starting point for gap-free genome scale
    //genome bar num of bases
    double
	functional_genome_bar_num_bases = 0; //for zoom region...

    /**
     * Y_POINT offsets the gene band bounds used for gene-box hit testing.
     */
    //many things are relative to this
    //global
    // offsets for inserting this into a display somewhere where you want it
    double X_POINT = -1, Y_POINT = -1;
    /* the outer size of the box */
    //box size
    //now become calculated
    //functional_genome_bar_num_bases / genome_bar_length
    double bases_per_point, bs, box_hypotinuse;  //height of k, q...
    //global
    double genome_bar_length;

    //gene stuff
    /*
     * Gene tracks
     * */
    //of 'GeneTrack' //global
    Vector genetracks = new Vector();

    /**
     * Integer range of the genome scan axis. The top is the highest score plus 1, truncated, and
     * the bottom is the lowest score truncated and capped at 0; e.g. scores from 0.4 to 3.7 give 0
     * to 4.
     */
    int gs_result_min_score, gs_result_max_score;
    /**
     * Y of the lower edge of the genome scan region, set by DoSpacingDependentLayout.
     * PrepareGenomeScanObjects places the x axis GS_RESULT_HEIGHT below the top of the region.
     */
    double GS_RESULT_OFFSET;   //bottom of gs_result display
    //amt of vertical space the gsresults currently take up
    double GSRESULT_HEIGHT = 0; //this is entire waggle factor, gs box height
    //This is the set of genomes scan results from the user:
    Vector gs_results = new Vector();
    /**
     * Second column of the header. A header whose letters spell p, pval or pvalue is replaced by
     * -log(pval), and the scores are converted to match.
     */
    String genome_scan_result_units = "";

    // legend
    double LEGEND_HEIGHT, LEGEND_OFFSET;

    //amount of vertical space the bed files take up
    double BED_HEIGHT = 0;

    // storage/input for bed files
    Vector bed_tracks = new Vector();
    double BED_OFFSET;  //BED_OFFSET is bottom of BED_HEIGHT, these are in pixels for ploting
    
    /**
     * Offset in bs units of the second row of marker names, used only when bottom_markers is set.
     */
    double bottom_markers_offset;

    // the earliest and the latest base in the genome
    double low_base, high_base; //description of range as shown

    double displayed_number_bases; //number of bases shown (actual)
    /**
     * Room needed above the bar. Each layout pass recomputes it from the stacked tracks,
     * EMPTY_BORDER and LEGEND_HEIGHT, and make_it_fit turns it into Y_POINT.
     */
    double SPACE_ABOVE = 50; // in pixels

    // useful to keep
    // sorted array of all snp names. used for finding which snps are tagged
    //stuff read in
    /*
     * SNPs
     * */
    //global
    //dataset data fields
    String[] snp_names;
    // used to group bed tracks into genome-wide segments
    //base position of the snps on this chromosome
    double[] snp_base_positions;
    //stuff we compute
    //base2gbpoint(snp_base_positions[i])
    //other vars
    double[] snp_positions;
    // global - used to centre coloured association boxes
    double[] snp_projected_positions;
    // centre coloured association boxes
    double[] centerx;

    /*
     *
     * general
     *
     * */
    Dimension CANVASSIZE;

    /**
     * Width in bs units of the minor allele column: 4 digit widths for each QC dataset.
     */
    double minor_allele_width = 0;


    //global GeneralPath2Draw
    //
    // Vectors to hold the single-marker association drawing objects
    Vector ShaunGPs = new Vector();   //for blobs
    //global Circle2Draw
    Vector ShaunCircles = new Vector();
    /**
     * ShaunResult objects from ReadShaunResults, one for each result file that yields at least one
     * marker from a dataset with showwhapresults set.
     */
    Vector ShaunResults = new Vector();
    //global GeneralPath2Draw
    // point2draw objects
    // a vector of GeneralPath2Draw objects
    Vector BEDLines = new Vector();
    //global String2Draw
    Vector BEDText = new Vector();

    //global String2Draw
    Vector GenomeScanText = new Vector();
    //global GeneralPath2Draw
    Vector GenomeScanGPs = new Vector();

    //global GeneralPath2Draw
    Vector GBPaths = new Vector();
    //global String2Draw
    Vector GBText = new Vector();

    //global String2Draw
    Vector LabelNames = new Vector(); //keeping track of gene names in whole genome view
    //global GeneralPath2Draw
    Vector LabelPaths = new Vector(); //keeping track of gene names in whole genome view

    //global String2Draw
    Vector SNPNames = new Vector();  //for alignment of snps in block assembly display
    /*
     * Vectors to draw
     * */
    //global GeneralPath2Draw
    Vector SnpLines = new Vector();
    /* the vector of windows text */
    //global String2Draw
    Vector WindowText = new Vector();
    //global GeneralPath2Draw
    Vector WindowGPs = new Vector();  //for boxes for test assembly
    //global GeneralPath2Draw
    Vector BlockGPs = new Vector();  //for boxes for haplo blocks
    //global String2Draw
    Vector BlockText = new Vector();  
    /*
     * For redrawing speed
     */
    GeneralPath2Draw Background;

    //global GeneralPath2Draw
    Vector CxnLines = new Vector();
    /**
     * Legend shapes and text. MakeLegendObjects rebuilds them whenever the canvas width changes.
     */
    Vector LegendText = new Vector();
    Vector LegendGPs = new Vector();

    /**
     * Single-marker association drawing objects built by PrepareSingleObjects.
     */
    Vector SingleGPs = new Vector();
    Vector SingleText = new Vector();
    Vector SingleCircles = new Vector();
    /**
     * Minor allele frequency row and percent-genotyped boxes built by PrepareMarkerInfoObjects.
     */
    Vector MarkerInfoGPs = new Vector();
    Vector MarkerInfoText = new Vector();

    /**
     * PostScript text collected when Draw and the draw methods are given a null Graphics; each
     * entry is one line.
     */
    Vector pslines = new Vector();

    /**
     * Message from the first reader that failed. ReadData returns false as soon as a reader sets
     * this and returns false.
     */
    String ERROR = "";
    boolean too_little_memory = false;  

    /* the general font for text in L2 */
    Font gfont;
    /**
     * One-pixel image whose graphics is used only to measure fonts with fractional metrics;
     * nothing is ever drawn on it.
     */
    BufferedImage gbi;
    Graphics2D gg2d;

    /**
     * Y range of the gene tracks relative to Y_POINT. DoWeNeedAGeneBox ignores pointer positions
     * outside this band.
     */
    double min_gene_area_y, max_gene_area_y;
    // size of the scaled image
    int scaled_height, scaled_width;
    /**
     * Pan offsets in screen pixels. mouseDragged keeps each between the panel size minus the
     * scaled canvas size and 0.
     */
    int VO = 0, HO = 0;

    /**
     * Set while a zoom is being applied. Painting, the hover label and most mouse handling are
     * skipped until PostA clears it.
     */
    boolean please_wait = false;  
    /**
     * last_mouse_point is the previous drag position used for panning.
     */
    Point last_mouse_point, new_mouse_point;
    /**
     * zoompoint1 is where the shift press started, zoompoint2 the raw drag point, and
     * zoompoint2mod the drag corner adjusted to the 4:3 shape.
     */
    Point zoompoint1, zoompoint2, zoompoint2mod;
    boolean zoomdragging = false;
    boolean viewgenes = true;


    /**
     * Hover label state used by CheckGeneBox: whether the pointer moved, whether a label is
     * painted, the label's text and rectangle, and the last pointer position.
     */
    boolean GeneBoxMouseMoved = true;
    boolean PaintGeneBox = false;
    boolean ShowGeneBoxes = true;
    String GeneBoxName = "";
    Point CurrentMouse = new Point(0,0);
    boolean MouseInside = false;
    Timer GeneBoxTimer;  

    Rectangle GeneBoxRectangle = new Rectangle(1,1,0,0);
    boolean MousePressed = false;

    /**
     * On a call after the pointer moved, or while the button is held, this clears any painted
     * label and waits. On a later call with no movement in between it looks up the gene under the
     * pointer, so a label appears only once the pointer rests. The label is painted again only
     * when none is shown or the gene under the pointer changed.
     */
    public void CheckGeneBox(){
	if( !ShowGeneBoxes || !viewgenes || please_wait )
	    return;
	if( GeneBoxMouseMoved || MousePressed ) {
	    GeneBoxMouseMoved = false;
	    if( PaintGeneBox ) {
		PaintGeneBox = false;
		ClearGeneBox();
	    }
	    else{
		PaintGeneBox = false;
	    }
	}
	else{
	    String needed_name = "";
	    String painted_name = "";
	    String x = DoWeNeedAGeneBox();
	    if( !x.equals("") )
		needed_name = x;
	    if( !GeneBoxName.equals("") ) {
		if( PaintGeneBox )
		    painted_name = GeneBoxName;
	    }
	    // Paint when nothing is shown yet, or when the pointer now rests over a different gene
	    // than the one labelled.
	    if( !PaintGeneBox || !needed_name.equals(painted_name) ) {
		if( !needed_name.equals("") ) {
		    PaintGeneBox = true;
		    PaintGeneBox( x );
		}
		else{
		    PaintGeneBox = false;
		}
	    }
	}
    }

    /**
     * Maps the pointer back to unscaled canvas coordinates by removing the pan offset, dividing by
     * display_image_scale and rounding; e.g. pointer x 300 with HO -100 and scale 0.5 gives 800.
     * It returns the name of the first gene whose hit box contains that point, searching the
     * refseq, ensembl and known key lists in turn, or an empty string.
     */
    public String DoWeNeedAGeneBox(){
	if( please_wait || !isVisible() || !MouseInside )
	    return "";
	Point mp = new Point( (int)( .5 +   (-HO + CurrentMouse.x)/display_image_scale ), (int)( .5 + (-VO + CurrentMouse.y)/display_image_scale ) );

	// Quick rejection. The gene band limits are relative to Y_POINT, so the pointer is compared
	// with them shifted by Y_POINT.
	if( !( mp.y >= min_gene_area_y + Y_POINT && mp.y <= max_gene_area_y + Y_POINT ) )
	    return "";
	
	for( int j = 0; j < genetracks.size(); j++ ) {
	    GeneTrack gt = (GeneTrack)genetracks.elementAt( j );
	    for( int t = 0; t < 3; t++ ) {
		Vector genekeys = new Vector( );
		if( t == 0 )
		    genekeys = gt.refseqkeys;
		if( t == 1 )
		    genekeys = gt.ensemblkeys;
		if( t == 2 )
		    genekeys = gt.knownkeys;
		for( int g = 0; g < genekeys.size(); g++ ) {
		    String genename = (String)genekeys.elementAt(g);
		    Gene thisgene = (Gene)gt.genes.get( genename );
		    if( thisgene.LayoutBoundingBox.gp.contains( mp ) ) {
			return thisgene.genename; //just the genename
		    }
		}
	    }
	}
	return "";
    }



    /**
     * Draws the label at once through getGraphics rather than waiting for a paint, after asking
     * for a repaint of the old label's area. The box is the name width plus 6 wide and ascent plus
     * descent plus 4 high, with its lower left corner at the pointer. It is pulled left so it
     * stays inside WIDTH and moved down so its top is not above 0.
     */
    public void PaintGeneBox( String gbn ) {
	if( !GeneBoxName.equals("") )
	    repaint( GeneBoxRectangle.x, GeneBoxRectangle.y, GeneBoxRectangle.width, GeneBoxRectangle.height );
	GeneBoxName = gbn;

	Graphics g = getGraphics();
	Point cm = CurrentMouse.getLocation();
	Font gbfont = new Font("Courier", Font.PLAIN,12);
	FontMetrics gbfontmetrics  = getFontMetrics( gbfont );

	int ascent = gbfontmetrics.getAscent();
	int descent = gbfontmetrics.getDescent();

	String gbname = gbn;
	int GeneBoxWidth = gbfontmetrics.stringWidth( gbname ) + 6;
	int GeneBoxHeight = ascent + 4 + descent;
	if ( cm.x + GeneBoxWidth > WIDTH )
	    cm.x = WIDTH - GeneBoxWidth;
	if( cm.y - GeneBoxHeight < 0 )
	    cm.y = GeneBoxHeight;
	GeneBoxRectangle = new Rectangle( cm.x, cm.y - GeneBoxHeight, GeneBoxWidth, GeneBoxHeight );

	DrawGeneBox( g );
	// The Graphics obtained from getGraphics must be disposed here. Draw paints the label again
	// from GeneBoxRectangle on the next full repaint.
	g.dispose();

	return;
    }

    /**
     * Paints the label from the stored rectangle and name, so Draw can repeat it after a full
     * repaint. wid1 and GenesWidth are the same width, so the text always starts 3 pixels inside
     * the left edge.
     */
    public void DrawGeneBox( Graphics g ) {
	Point gbl = new Point(GeneBoxRectangle.x,  GeneBoxRectangle.y);
	int GeneBoxHeight = GeneBoxRectangle.height;
	int GeneBoxWidth = GeneBoxRectangle.width;
	String gbn = GeneBoxName;

	Font gbfont = new Font( "Courier", Font.PLAIN, 12 );
	FontMetrics gbfontmetrics = getFontMetrics( gbfont );

	int descent = gbfontmetrics.getDescent();

	
	String gbname = gbn;
	int wid1 = gbfontmetrics.stringWidth( gbname );
	int GenesWidth = gbfontmetrics.stringWidth( gbname );

	g.setColor( Color.lightGray );
	g.fillRect(  gbl.x ,  gbl.y,  GeneBoxWidth, GeneBoxHeight );

	g.setColor( Color.black );

	// Width and height less 1 keep the outline inside the filled area.
	g.drawRect( gbl.x ,  gbl.y,  GeneBoxWidth - 1, GeneBoxHeight - 1);

	g.setFont( gbfont );
	g.drawString( gbname, gbl.x + (0 + ((GenesWidth-wid1)/2)) + 3, gbl.y + GeneBoxHeight - descent - 2 );

	return;
    }

    /**
     * The caller clears PaintGeneBox first, so the repaint of the label's rectangle lets Draw
     * cover the old label instead of painting it again.
     */
    public void ClearGeneBox() {
	GeneBoxName = "";
	repaint( GeneBoxRectangle.x, GeneBoxRectangle.y, GeneBoxRectangle.width, GeneBoxRectangle.height );
    }




    /**
     * Runs on a thread of its own after a zoom. It clears please_wait, marks the pointer as moved
     * so the hover label is recomputed, and asks for a repaint.
     */
    public void PostA() {
	GeneBoxMouseMoved = true;
	please_wait = false;
	repaint();
    }
    //not currently used
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * The release of shift is not tracked; instead, any key pressed without shift cancels a zoom
     * rectangle in progress.
     */
    public void keyPressed(KeyEvent evt) {
	if( please_wait )
	    return;
	if ((evt.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
	    if( zoomdragging ) {
		zoomdragging = false;
		repaint();
	    }
	}
    }

    public void keyReleased(KeyEvent evt) {
    }

    /**
     * Records the pointer and flags the movement. The gene lookup itself waits for CheckGeneBox.
     */
    public void mouseMoved(MouseEvent e) {
	if( !isVisible() ) {
	    return;
	} if( please_wait ) {
	    return;
	}
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	GeneBoxMouseMoved = true;
	return;
    }

    /**
     * A shift drag resizes the zoom rectangle. A plain drag pans by the movement since the last
     * event, clamped so the scaled canvas covers the panel when it is larger; e.g. with
     * scaled_width 1200, HO stays between 800 - 1200 = -400 and 0.
     */
    public void mouseDragged(MouseEvent e) {
	if( !isVisible() )
	    return;
	if( please_wait )
	    return;
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	GeneBoxMouseMoved = true;
	if ((e.getModifiers() & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK) {
	    // A shift drag moves only a selection that a shift press has started.
	    if( !zoomdragging )
		return;
	    zoompoint2 = new Point(e.getX(),e.getY());
	    // hdiff and vdiff are the rectangle's sides; h_diff and v_diff keep their signs to tell
	    // which way the drag went.
	    int hdiff = Math.abs( zoompoint1.x - zoompoint2.x ), vdiff = Math.abs( zoompoint1.y - zoompoint2.y );
	    int h_diff = (zoompoint1.x-zoompoint2.x), v_diff = ( zoompoint1.y - zoompoint2.y );
	    // Target width-to-height ratio of 4:3. The longer side is cut down to match; e.g. a drag
	    // of 200 by 100 has ratio 2, so the width becomes 100 * 1.333 + 0.5, cast to 133. A zero
	    // height gives an infinite ratio and so a width of 0.
	    double trw = 1.0/.75;
	    // keep the zoom rectangle at the panel's 4:3 aspect ratio
	    if( ((double)hdiff/vdiff) > trw )
		hdiff = (int)(vdiff * trw + .5);
	    else
		vdiff = (int)(hdiff / trw + .5);
	    // The adjusted corner goes on the side the pointer moved toward.
	    if( h_diff < 0 )
		zoompoint2mod.x = zoompoint1.x + hdiff;
	    else
		zoompoint2mod.x= zoompoint1.x - hdiff;
	    if( v_diff < 0 )
		zoompoint2mod.y = zoompoint1.y + vdiff;
	    else
		zoompoint2mod.y = zoompoint1.y - vdiff;
	    repaint();
	}
	else{
	    new_mouse_point = new Point(e.getX(),e.getY());
	    // A drag with no earlier position starts from the current point, so its first event moves
	    // nothing.
	    if( last_mouse_point == null ) 
		last_mouse_point = new Point( e.getX(), e.getY() );
	    HO += new_mouse_point.x - last_mouse_point.x;
	    if ( HO < WIDTH - scaled_width )
		HO = WIDTH - scaled_width;
	    if ( HO > 0 )
		HO = 0;
	    VO += new_mouse_point.y - last_mouse_point.y;
	    if ( VO < HEIGHT - scaled_height )
		VO = HEIGHT - scaled_height;
	    if ( VO > 0 )
		VO = 0;
	    last_mouse_point = new_mouse_point.getLocation();
	    repaint();
	}
    }

    public void mouseClicked( MouseEvent e ) {
	if( !isVisible() ) {
	    return;
	}
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	return;
    }

    /**
     * Zooming takes two shift presses. The first starts a zoom rectangle; a second press inside
     * the drawn rectangle applies it, and a second press outside it cancels it. A plain press
     * records where panning starts and cancels any rectangle.
     */
    public void mousePressed(MouseEvent e) {
	if( !isVisible() ) {
	    return;
	}
	if( please_wait ) {
	    return;
	}
	MousePressed = true;
	GeneBoxMouseMoved = true;

	CurrentMouse.setLocation ( e.getX(), e.getY() );
	if ((e.getModifiers() & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK) {
	    if( zoomdragging ) {
		double xstart, xstop, ystart, ystop;
		double wdth, hgt;
		double vs;

		if( zoompoint1.x < zoompoint2mod.x ) {
		    xstart = zoompoint1.x;
		    xstop = zoompoint2mod.x;
		}
		else {
		    xstart = zoompoint2mod.x;
		    xstop = zoompoint1.x;
		}
		if( zoompoint1.y < zoompoint2mod.y ) {
		    ystart = zoompoint1.y;
		    ystop = zoompoint2mod.y;
		}
		else {
		    ystart = zoompoint2mod.y;
		    ystop = zoompoint1.y;
		}

		// The rectangle is in screen pixels, as is the press point it is tested against.
		Box viewing = new Box( new double[] {xstart, ystart}, new double[] {xstop, ystop} );
		GeneralPath2Draw vgp = new GeneralPath2Draw( viewing );

		if( vgp.gp.contains( new Point( e.getX(), e.getY() ) ) ) {
		    // Convert both corners to unscaled canvas coordinates: add back the pan offset and
		    // divide by the current scale.
		    xstart = (-HO + xstart) / display_image_scale;
		    ystart = (-VO + ystart) / display_image_scale;
		    xstop = (-HO + xstop) / display_image_scale;
		    ystop = (-VO + ystop) / display_image_scale;
		    
		    // A rectangle that starts right of the canvas is ignored.
		    if( xstart > CANVASSIZE.width ) {
			zoomdragging = false;
			return;
		    }
		    
		    please_wait = true;
		    zoomdragging = false;
		    wdth = xstop - xstart;
		    hgt = ystop - ystart;

		    // The new scale fits the rectangle inside the panel in both directions; e.g. a 200 by
		    // 100 region gives min(800/200, 600/100) = 4.
		    vs = WIDTH/wdth;
		    if( HEIGHT/hgt < vs ) 
			vs = HEIGHT/hgt;
		    display_image_scale = vs;

		    // Pan so the rectangle's top-left corner lands at the panel origin, rounded to the
		    // nearest pixel.
		    HO = (int)( -(xstart) * vs - .5);
		    VO = (int)( -(ystart) * vs - .5);

		    zoomdragging = false;
		    Thread zthread = new Thread() {
			public void run() {
			    PostA();
			}
		    };
		    zthread.start();

		    repaint();
		    return;
		}
		zoomdragging = false;
	    }
	    else {
		zoompoint1 = new Point( e.getX(), e.getY() );
		zoompoint2 = new Point( e.getX(), e.getY());
		zoompoint2mod = new Point( e.getX(), e.getY() );
		zoomdragging = true;
	    }
	}
	else {
	    last_mouse_point = new Point( e.getX(), e.getY() );
	    if( zoomdragging ) {
		zoomdragging = false;
		repaint();
	    }
	}
    }

    /**
     * Ends the pressed state that makes CheckGeneBox clear the label.
     */
    public void mouseReleased( MouseEvent e ) {
	if( !isVisible() ) {
	    return;
	}
	MousePressed = false;
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	return;
    }

    /**
     * MouseInside gates the hover label in both DoWeNeedAGeneBox and Draw.
     */
    public void mouseEntered( MouseEvent e ){
	if( !isVisible() ) {
	    return;
	}
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	GeneBoxMouseMoved = true;
	MouseInside = true;
    }

    /**
     * Leaving the panel stops the hover label.
     */
    public void mouseExited( MouseEvent e ) {
	if( !isVisible() ) {
	    return;
	}
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	GeneBoxMouseMoved = true;
	MouseInside = false;
    }
    /**
     * Rebuilds every cached drawing object from the finished layout, using the layout offsets,
     * X_POINT, Y_POINT and CANVASSIZE from DoSpacingDependentLayout. LabelNames and LabelPaths are
     * reset here rather than in each Prepare method because several of those methods append their
     * side labels to them. ShiftLabelNames runs last so it sees every label.
     */
    public void PreMakeObjects () {
	if( pbf != null ){
	    pb.setValue( 2 );
	    pbo.append( "Constructing graphics objects...\n" );
	}
	LabelNames = new Vector();
	LabelPaths = new Vector();
	
	
	DrawGenes();
	PrepareSnpLines();
	PrepareBEDObjects();
	PrepareGBPaths();
	PrepareBoxes();
	PrepareGenomeScanObjects();
	PrepareAssocWindowObjects();
	PrepareBlockObjects();
	PrepareSingleObjects();
	PrepareMarkerInfoObjects();
	PrepareShaunResultObjects();

	MakeLegendObjects();

	ShiftLabelNames();
    }

    /**
     * Runs the load and layout of LVThread in the calling thread and returns once the view window
     * is open or the errors have been shown. The caller runs PostLV itself.
     */
    public void finish() {
	new LVThread( (lb)pf, this ) {
	    public void finishThread() {
	    }
	}.run();
    }

  /**
   * Haplotype block. The bits are the dataset marker indexes it spans, and haps holds its kept
   * haplotypes, highest frequency first.
   */
  public class Block
  {
    String name;
    BitSet bs;
    Vector haps;

    Block(String name)
    {
      this.name = name;
      bs = new BitSet();
      haps = new Vector();
    }

    /**
     * Scans up to the BitSet's full capacity and returns the first set bit, or -1 when no bit is
     * set.
     */
    public int getLowestIndex()
    {
      for (int i=0;i<bs.size();i++)
      {
        if (bs.get(i))
        {
          return i;
        }
      }
      return -1;
    }

    /**
     * Last set bit, or -1 when none is set; the whole capacity is scanned rather than stopping
     * early.
     */
    public int getHighestIndex()
    {
      int ret=-1;

      for (int i=0;i<bs.size();i++)
      {
        if (bs.get(i))
        {
          ret = i;
        }
      }

      return ret;
    }
  }

  /**
   * Link from a haplotype of one block to a haplotype of the next block, named by block name and
   * haplotype string. unscaled_cxn_freq sets the thickness of the drawn line.
   */
  public class HaploConnection
  {
    String lowblockname = "";
    String highblockname = "";
    String lowhap = "";
    String highhap = "";

    double unscaled_cxn_freq;

    HaploConnection()
    {
    }
  }
    /**
     * a section of the genome bar, with a graphical compression factor
     * applied to the size it takes up on the bar.
     */
    //genome bar section
    class GenomeBarSection{double st,en,compression_factor,rel_size;
    /**
     * rel_size is the section's length after compression; e.g. 1,000,000 bases with a factor of 20
     * take the bar room of 50,000 uncompressed bases.
     */
    public GenomeBarSection(double start,double end,double compf){
	st = start; en = end; compression_factor=compf; rel_size = (end-start)/compression_factor;
    }
    }

  /**
   * Separates overlapping side labels. Each label is taken together with its coupled partner as
   * one box, and every later label that overlaps that box is moved 25 units left, with its own
   * partner, until it no longer overlaps. A label's own partner is not pushed, since the pair
   * already forms the box.
   */
  public void ShiftLabelNames()
  {
    // The last label has no later labels to push.
    for (int i = 0; i < LabelNames.size() - 1; i++)
    {
      String2Draw s2d = (String2Draw) LabelNames.elementAt(i);

      double[] minmaxx = s2d.getminmaxX();
      double[] minmaxy = s2d.getminmaxY();

      if (s2d.coupled != null)
      {
        double[] minmaxx2 = s2d.coupled.getminmaxX();
        if (minmaxx2[0] < minmaxx[0])
        {
          minmaxx[0] = minmaxx2[0];
        }
        if (minmaxx2[1] > minmaxx[1])
        {
          minmaxx[1] = minmaxx2[1];
        }

        double[] minmaxy2 = s2d.coupled.getminmaxY();
        if (minmaxy2[0] < minmaxy[0])
        {
          minmaxy[0] = minmaxy2[0];
        }
        if (minmaxy2[1] > minmaxy[1])
        {
          minmaxy[1] = minmaxy2[1];
        }
      }

      Box s2db = new Box(new double[]
                         {
                         minmaxx[0], minmaxy[0]}, new double[]
                         {
                         minmaxx[1], minmaxy[1]});

      for (int j = i + 1; j < LabelNames.size(); j++)
      {
        String2Draw s2d2 = (String2Draw) LabelNames.elementAt(j);

        // A label's own partner is not pushed away from it.
        if (s2d.coupled == null || !s2d2.equals(s2d.coupled))
        {
          // shift s2d2 (and its coupled label) while it overlaps s2db
          while (true)
          {
            double[] minmaxx2 = s2d2.getminmaxX();
            double[] minmaxy2 = s2d2.getminmaxY();

            if (s2d2.coupled != null)
            {
              double[] minmaxx2a = s2d2.coupled.getminmaxX();
              if (minmaxx2a[0] < minmaxx2[0])
              {
                minmaxx2[0] = minmaxx2a[0];
              }
              if (minmaxx2a[1] > minmaxx2[1])
              {
                minmaxx2[1] = minmaxx2a[1];
              }

              double[] minmaxy2a = s2d2.coupled.getminmaxY();
              if (minmaxy2a[0] < minmaxy2[0])
              {
                minmaxy2[0] = minmaxy2a[0];
              }
              if (minmaxy2a[1] > minmaxy2[1])
              {
                minmaxy2[1] = minmaxy2a[1];
              }
            }

            Box s2db2 = new Box(new double[]
                                {
                                minmaxx2[0], minmaxy2[0]}, new double[]
                                {
                                minmaxx2[1], minmaxy2[1]});

            if (s2db.overlaps(s2db2))
            {
              // shiftright with a negative amount moves left. The box being compared with stays
              // fixed, so the loop ends once the moved label clears it.
              s2d2.shiftright( -25);
              if (s2d2.coupled != null)
              {
                s2d2.coupled.shiftright( -25);
              }
            }
            else
            {
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Runs the readers in the order later ones need them: the marker files, the merged marker list
   * and its range, the BED tracks that CreateGenomeSections folds into the bar, then the genome
   * scan, QC, LD, gene, block, association and p-value files. The && chain stops at the first
   * reader that returns false, which leaves ERROR set, and the progress window is then closed.
   */
  public boolean ReadData()
  {
    if (pf != null && pf.isVisible())
    {
      pbf = new JFrame("LocusView progress");
      // Five steps; later stages move the bar to 2.
      pb = new JProgressBar(0, 5);
      pb.setValue(0);
      pbo = new JTextArea(6, 35);
      pbo.setMargin(new Insets(5, 5, 5, 5));
      pbo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      pbo.setEditable(false);
      
      JPanel ppan = new JPanel();
      ppan.add(pbo);
      ppan.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      p.add(pb, BorderLayout.NORTH);
      p.add(ppan, BorderLayout.SOUTH);
      p.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
      
      pbf.setContentPane(p);
      pbf.setSize(200,200);
      pbf.pack();

      Point TL = pf.getLocationOnScreen();
      // Centre over the parent window, clamped so the progress window does not start above or left
      // of the screen origin.
      Point p2center = new Point(TL.x+(pf.getSize().width-pbf.getSize().width)/2,TL.y+(pf.getSize().height-pbf.getSize().height)/2);
      if (p2center.x < 0)
      {
        p2center.x = 0;
      }
      if (p2center.y < 0)
      {
        p2center.y = 0;
      }
      pbf.setLocation(p2center.x, p2center.y);
      
      // The user cannot close the progress window while loading runs.
      pbf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      pbf.setVisible(true);
      
      pbo.append("Reading data files...\n");
    }

    boolean checked = ReadMarkerPositions() && CombineDatasetMarkers() && CheckAndReadBEDFile() && CreateGenomeSections() && ReadGenomeScanResults() && ReadCheckData() && ReadDprimeandLODscores() && ReadGenes() && ReadHaploviewBlocks() && ReadAssociationResults() && ReadShaunResults();

    // On success the progress window stays open for the later layout steps.
    if (checked == false && pbf != null)
    {
      pbf.setVisible(false);
      pbf.dispose();
    }
    
    return checked;
  }

  /**
   * Sets the box size bs to 8 and derives the box diagonal, about 11.31, which is the spacing
   * between adjacent markers. gfont is a 1-point base font from which every other size is derived,
   * and ASC_RED_FRA is measured once at 24 points with fractional metrics.
   */
  L2(boolean toscreen)
  {
    this.toscreen=toscreen;

    MAX_ANGLED_SNPS = SET_MAX_ANGLED;

    // bs is the unit box size; most vertical layout offsets are counted in multiples of it.
    bs=8;
    box_hypotinuse = Math.sqrt(bs*bs+bs*bs);

    // Every text size is obtained from this font with deriveFont.
    gfont = new Font("Helvetica",Font.PLAIN,1);
    gbi = new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);
    gg2d = (Graphics2D) gbi.getGraphics();

    // Fractional metrics keep measured widths from being rounded to whole pixels, which matters at
    // the small sizes that the fitting loops try.
    gg2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    Font labelfont = gfont.deriveFont(24f);
    gg2d.setFont(labelfont);
    FontRenderContext frc = gg2d.getFontRenderContext();
    double a = labelfont.getLineMetrics("pP",frc).getAscent();
    double d = labelfont.getLineMetrics("pP",frc).getDescent();
    ASC_RED_FRA = (labelfont.createGlyphVector(frc, "pP").getOutline().getBounds2D().getHeight() - d) / a;

    addKeyListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);

    setSize(new Dimension(WIDTH,HEIGHT));
    setPreferredSize(new Dimension(WIDTH,HEIGHT));
  }
  
  /**
   * Registers one dataset and raises the matching global show flags, which this method never
   * lowers again. A dataset without an LD file cannot show D'. When no dark colour is given, a
   * pair of colours is taken from six presets by the dataset's position, so the seventh dataset
   * reuses the first pair.
   */
  public void AddDataSet(String name, boolean showdp, boolean showqc, boolean showhaplotypeblocks,boolean showhbassociations, boolean showhsbassociations, boolean showsmassociations, boolean showwhapresults, String block_haplotype_file, String dprime_score_file,String marker_file,String tdtpermut_file,String check_file, Color dark, Color light, Vector shaunresults, Vector shaunnames, boolean show_all_single_marker_results)
  {
    dataset mp = new dataset();
    
    mp.show_all_single_marker_results = show_all_single_marker_results;
    
    mp.name = name;

    mp.showdp = showdp;

    mp.showqc = showqc;
    if (showqc)
    {
      showqc_any = true;
    }

    mp.showhaplotypeblocks = showhaplotypeblocks;
    if (showhaplotypeblocks)
    {
      show_block_haplos_any = true;
    }

    mp.showhbassociations = showhbassociations;
    if (showhbassociations)
    {
      show_block_associations_any = true;
    }

    mp.showhsbassociations = showhsbassociations;
    if (showhsbassociations)
    {
      show_window_associations_any = true;
    }

    mp.showsmassociations = showsmassociations;
    if (showsmassociations)
    {
      show_single_marker_associations_any = true;
    }

    mp.showwhapresults = showwhapresults;

    mp.block_haplotype_file = block_haplotype_file;
    mp.dprime_score_file = dprime_score_file;

    // An empty LD file name turns D' off whatever showdp asked for.
    if (dprime_score_file.equals(""))
    {
      mp.showdp = false;
    }

    mp.marker_file = marker_file;

    mp.tdtpermut_file = tdtpermut_file;

    mp.check_file = check_file;

    mp.shaunresults = shaunresults;
    mp.shaunnames = shaunnames;

    if (dark==null)
    {
      // The six presets cycle by the dataset index modulo 6.
      int dataset_num = datasets.size()%6;

      if (dataset_num == 0)
      {
      	mp.dark = new Color(.32f,.32f,1.0f);
      	mp.light = new Color(.815f,.855f,.925f);
      }
      if (dataset_num == 1)
      {
      	mp.dark = new Color(.305f,.7525f,.1475f);
      	mp.light = new Color(.855f,.92f,.730f);
      }
      if (dataset_num == 2)
      {
      	mp.dark = new Color(.7825f,.1575f,.335f);
      	mp.light = new Color(.985f,.830f,.92f);
      }
      if (dataset_num == 3)
      {
      	mp.dark = new Color(1f,.4f,0f);
      	mp.light = new Color(1f,.6f,.4f);
      }
      if (dataset_num == 4)
      {
      	mp.dark = new Color(.6f,.4f,0f);
      	mp.light = new Color(1f,.8f,.6f);
      }
      if (dataset_num == 5)
      {
      	mp.dark = new Color(.6f,0f,1.0f);
      	mp.light = new Color(.89f,.835f,1.0f);
      }
    }
    else
    {
      mp.dark = dark;
      mp.light = light;
    }

    datasets.addElement(mp);
  }

  /**
   * White rectangle covering the whole canvas. It must exist before Draw or paintComponent runs,
   * and ShiftHorz rebuilds it after CANVASSIZE changes.
   */
  public void MakeBackground()
  {
    Background = new GeneralPath2Draw(new Box(new double[]
                                              {
                                              0, 0}, new double[]
                                              {
                                              CANVASSIZE.width, CANVASSIZE.height}));
    Background.fill = true;
    Background.fill_color = new Color(1f, 1f, 1f);
  }

  /**
   * Paints in a fixed order so later layers cover earlier ones: the background, the shared path
   * Vectors, the shared text Vectors, gene text and shapes, each dataset's D' boxes, names and
   * dots, then the association and p-value circles, and last the zoom rectangle and hover label in
   * screen pixels. With a null Graphics every object appends PostScript to pslines instead.
   */
  public void Draw(Graphics g, boolean override_cps_variable_value)
  {
    Graphics2D g2d = null;

    if (g != null)
    {
      g2d = (Graphics2D)g;
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// A true override_cps_variable_value asks for quality rendering as well.
			if (override_cps_variable_value)
      {
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      }

      // Objects hold scaled coordinates; the pan offset is applied as a transform, so panning does
      // not change the objects.
      g2d.transform(AffineTransform.getTranslateInstance(HO, VO));
    }

    // Background comes from MakeBackground and must already exist.
    Background.draw(g2d);

    Vector cSs = new Vector();

    // Each pass picks one Vector, and the slot order is the paint order, so shapes in later slots
    // cover those in earlier ones.
    for (int SSS = 0; SSS < 13; SSS++)
    {
      // slot 3 draws nothing
      if (SSS == 3)
      {
        continue;
      }

      if (SSS == 0)
      {
        cSs = SnpLines;
      }
      if (SSS == 1)
      {
        cSs = GBPaths;
      }
      if (SSS == 2)
      {
        cSs = BEDLines;
      }
      if (SSS == 4)
      {
        cSs = LabelPaths;
      }
      if (SSS == 5)
      {
        cSs = LegendGPs;
      }
      if (SSS == 6)
      {
        cSs = SingleGPs;
      }
      if (SSS == 7)
      {
        cSs = BlockGPs;
      }
      if (SSS == 8)
      {
        cSs = CxnLines;
      }
      if (SSS == 9)
      {
        cSs = WindowGPs;
      }
      if (SSS == 10)
      {
        cSs = GenomeScanGPs;
      }
      if (SSS == 11)
      {
        cSs = MarkerInfoGPs;
      }
      if (SSS == 12)
      {
        cSs = ShaunGPs;
      }

      for (int Z = 0; Z < cSs.size(); Z++)
      {
        GeneralPath2Draw gp2d = (GeneralPath2Draw) cSs.elementAt(Z);
        gp2d.draw(g2d);
      }
    }

    Vector cSt = new Vector();

    // Shared text is painted after all shared shapes, but before the gene shapes, D' boxes and
    // circles that follow.
    for (int STT = 0; STT < 11; STT++)
    {
      // slot 3 draws nothing
      if (STT == 3)
      {
        continue;
      }

      if (STT == 0)
      {
        cSt = SNPNames;
      }
      if (STT == 1)
      {
        cSt = GBText;
      }
      if (STT == 2)
      {
        cSt = BEDText;
      }
      if (STT == 4)
      {
        cSt = LabelNames;
      }
      if (STT == 5)
      {
        cSt = LegendText;
      }
      if (STT == 6)
      {
        cSt = SingleText;
      }
      if (STT == 7)
      {
        cSt = BlockText;
      }
      if (STT == 8)
      {
        cSt = WindowText;
      }
      if (STT == 9)
      {
        cSt = GenomeScanText;
      }
      if (STT == 10)
      {
        cSt = MarkerInfoText;
      }

      for (int Z = 0; Z < cSt.size(); Z++)
      {
        String2Draw s2draw = (String2Draw) cSt.elementAt(Z);
        s2draw.draw(g2d);
      }
    }

    // For each gene, its text is drawn before its shapes. Walking each source's key list visits
    // every gene once.
    for (int t=0;t<genetracks.size();t++)
    {
      GeneTrack gt = (GeneTrack)genetracks.elementAt(t);

      for (int kindex=0;kindex<3;kindex++)
      {
        Vector keys = new Vector();

        if (kindex==0)
        {
          keys = gt.refseqkeys;
        }
        if (kindex==1)
        {
          keys = gt.ensemblkeys;
        }
        if (kindex==2)
        {
          keys = gt.knownkeys;
        }

        for (int l = 0; l < keys.size(); l++)
        {
          // Variants have no key of their own; they are drawn through the cached objects of their
          // main gene.
          Gene rg = (Gene) gt.genes.get( keys.elementAt(l));

          for (int Z = 0; Z < rg.Text.size(); Z++)
          {
            String2Draw s2draw = (String2Draw) rg.Text.elementAt(Z);
            s2draw.draw(g2d);
          }

          for (int Z = 0; Z < rg.GPs.size(); Z++)
          {
            GeneralPath2Draw gp2draw = (GeneralPath2Draw) rg.GPs.elementAt(Z);
            gp2draw.draw(g2d);
          }
        }
      }
    }

    // D' shapes belong to each dataset and are kept in its Boxes, SNPNames and SNPCircles.
    for (int DS = 0; DS < datasets.size(); DS++)
    {
      dataset mp = (dataset) datasets.elementAt(DS);

      for (int MP = 0; MP < mp.Boxes.size(); MP++)
      {
        GeneralPath2Draw gp2draw = (GeneralPath2Draw) mp.Boxes.elementAt(MP);
        gp2draw.draw(g2d);
      }

      for (int MP = 0; MP < mp.SNPNames.size(); MP++)
      {
        String2Draw s2draw = (String2Draw) mp.SNPNames.elementAt(MP);
        s2draw.draw(g2d);
      }

      for (int MP = 0; MP < mp.SNPCircles.size(); MP++)
      {
        Circle2Draw c2d = (Circle2Draw) mp.SNPCircles.elementAt(MP);
        c2d.draw(g2d);
      }
    }

    // Circles come last so association and p-value points sit on top of everything else.
    for (int SC = 0; SC < SingleCircles.size(); SC++)
    {
      Circle2Draw c2draw = (Circle2Draw) SingleCircles.elementAt(SC);
      c2draw.draw(g2d);
    }

    for (int s=0;s<ShaunCircles.size();s++)
    {
      Circle2Draw c2draw = (Circle2Draw)ShaunCircles.elementAt(s);
      c2draw.draw(g2d);
    }

    // Undo the pan before drawing the zoom rectangle and the hover label, which are in screen
    // pixels; both are skipped while please_wait is set.
    if (g2d != null && please_wait == false)
    {
      g2d.transform(AffineTransform.getTranslateInstance( -HO, -VO));
    }

    if (zoomdragging && please_wait == false)
    {
      double[] min = new double[2];
      double[] max = new double[2];

      if (zoompoint1.x < zoompoint2mod.x)
      {
        min[0] = zoompoint1.x;
        max[0] = zoompoint2mod.x;
      }
      else
      {
        min[0] = zoompoint2mod.x;
        max[0] = zoompoint1.x;
      }

      if (zoompoint1.y < zoompoint2mod.y)
      {
        min[1] = zoompoint1.y;
        max[1] = zoompoint2mod.y;
      }
      else
      {
        min[1] = zoompoint2mod.y;
        max[1] = zoompoint1.y;
      }

      // Zoom rectangle in screen pixels. scale(1) copies the path into scaled_gp, which is what
      // draw paints.
      Box zb = new Box(min, max);
      GeneralPath2Draw gp2draw = new GeneralPath2Draw(zb);
      gp2draw.stroke = true;
      gp2draw.stroke_color = Color.red;
      gp2draw.scale(1d);
      gp2draw.draw(g2d);
    }

    // While it is active, the hover label is painted again on every full repaint.
    if (please_wait==false && MouseInside && viewgenes && ShowGeneBoxes && PaintGeneBox)
    {
       DrawGeneBox(g2d);
    }

    // PostScript output ends with a line that closes the GS opened by get_top and emits the page.
    if (g2d == null)
    {
      pslines.addElement("GR showpage");
    }
  }

    /**
     * A group of overlapping window association results that are laid out together.
     */
    public class AssociationAssembly {     /* class that summarizes a set of windows */
        int lowest_index;     /* the lowest coordinate extended by the window */
        int highest_index;    /* the highest coordinate extended by the window */
        Vector all_assoc_names = new Vector();  /* 1-based result numbers, as strings */
        double depth;               /* height of the assembly box, in units of bs */
        /* for each assoc name */
        Vector depths = new Vector(); /* vector of depths, strings of doubles, one-to-one to all_assoc_names */
        double abs_pos;           /* the position of the assembly */

        AssociationAssembly() {
        }
    }

    /**
     * Builds the multi-marker association drawing for each dataset with showsmassociations set.
     * Each assembly gets a light box, allele letters over its markers, and one box per result
     * coloured by p-value with its counts in the corners. Row positions come from
     * DoAssociationWindowLayout and window_association_offset from calc_offsets, both in bs units
     * and converted with cvg2. A bracket and two rotated side labels then span every dataset's
     * rows.
     */
    public void PrepareAssocWindowObjects() {
        WindowGPs = new Vector();
        WindowText = new Vector();
        // Y extent of all drawn assemblies. It stays -1 until the first one is drawn, so the side
        // labels are skipped when there is nothing to label.
        double lowestassocY = -1.0;
        double highestassocY = -1.0;

        for (int di = 0; di < datasets.size(); ++di) {
            dataset d = (dataset) datasets.elementAt(di);

            if (d.showsmassociations) { /* only do d that has associations to show */

                for (int wai = 0; wai < d.association_assemblies.size(); ++wai) {
                    AssociationAssembly ta = (AssociationAssembly) d.association_assemblies.elementAt(wai);
                    double assemblyabs_pos = ta.abs_pos;

                    int alosi = ta.lowest_index;
                    int ahisi = ta.highest_index;
                    // Assemblies hold dataset marker indexes, but positions come from the merged
                    // list, so each index is mapped through its marker name.
                    int alosi_dsi = get_index(d.snp_names[alosi], snp_names);
                    int ahisi_dsi = get_index(d.snp_names[ahisi], snp_names);
                    double dswo = d.window_association_offset;

                    /* draw the large assembly windows */
                    double asc_x1 = snp_projected_positions[alosi_dsi] - box_hypotinuse / 2.0;
                    // The box reaches half a diagonal beyond the first and last markers and is
                    // ta.depth bs tall, starting at the assembly's row.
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

                    // The letter size grows by 0.25 from 4 while an X is at most one bs wide, then
                    // steps back once, leaving the largest size that fits.
                    Rectangle2D r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                    while (r.getWidth() <= 1 * bs) {
                        fsize = fsize + 0.25f;
                        f2 = gfont.deriveFont(fsize);
                        myGraphics.setFont(f2);
                        r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                    }
                    fsize = fsize - 0.25f;
                    // Marker positions that already have a letter, so overlapping results do not
                    // print the same letter twice.
                    Vector used_haplotypes = new Vector();
                    /* for each test result in the assembly (might be more than one result) */
                    for (int ares = 0; ares < ta.all_assoc_names.size(); ++ares) {
                        // Names are 1-based positions in window_association_results.
                        AssociationResult r1 = (AssociationResult) d.window_association_results.elementAt(Integer.parseInt((String) ta.all_assoc_names.elementAt(ares)) - 1);
                        int hincr = -1;/* current position in the haplotype */
                        // hincr counts the set bits seen so far, which is the current marker's
                        // position in the haplotype string.
                        for (int i = 0; i <= r1.indexes.size(); ++i) {
                            if (r1.indexes.get(i) == true) {
                                ++hincr;
                                int g_index = get_index(d.snp_names[i], snp_names); /* now I have the position of the current SNP in the meta-screen */
                                if (!used_haplotypes.contains(String.valueOf(g_index))) {
                                    double[] p1 = cvg2(snp_projected_positions[g_index], (dswo + assemblyabs_pos + 0.5 + 0.125) * bs);
                                    /* show just the letter or number of the allele, not the whole test name */
                                    String str = (r1.haplo.substring(hincr, hincr + 1));
                                    // Digits 1 to 4 are shown as A, C, G and T; any other
                                    // character is shown as read.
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
                                    used_haplotypes.addElement(String.valueOf(g_index));
                                }
                            }
                        }
                    }

                    /* for each assembly, do each association result in the assembly */
                    for (int ares = 0; ares < ta.all_assoc_names.size(); ++ares) {
                        AssociationResult r1 = (AssociationResult) d.window_association_results.elementAt(Integer.parseInt((String) ta.all_assoc_names.elementAt(ares)) - 1);
                        // Row offset within the assembly. Rows start 1.25 bs below the assembly
                        // top, which leaves room for the allele letters.
                        double arr = Double.valueOf((String) ta.depths.elementAt(ares)).doubleValue();
                        /* place this assoc depth at assemblyabs_pos */
                        double assocabs_pos = (dswo + assemblyabs_pos + arr + 1.25 /* 1.25 bs between the group and the first depth */);

                        int lowest_relative_index = r1.getLowestIndex();
                        int highest_relative_index = r1.getHighestIndex();
                        int global_lowest_relative_index = get_index(d.snp_names[lowest_relative_index], snp_names);
                        int global_highest_relative_index = get_index(d.snp_names[highest_relative_index], snp_names);
                        double tdt_x1 = snp_projected_positions[global_lowest_relative_index] - box_hypotinuse / 2.0;
                        double tdt_y1 = assocabs_pos * bs;
                        double[] t1 = cvg2(tdt_x1, tdt_y1);
                        double tdt_x2 = snp_projected_positions[global_highest_relative_index] + box_hypotinuse / 2.0;
                        // Each result box is 2.5 bs tall, doubled when assoc_result_height_mult is
                        // 2 for datasets with both kinds of counts.
                        double tdt_y2 = (assocabs_pos * bs) + (2.5 * d.assoc_result_height_mult * bs);
                        double[] t2 = cvg2(tdt_x2, tdt_y2);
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
                        // ReadAssociationResults stores -1 for an n/a p-value, so a value below
                        // -0.5 leaves the box white.
                        if (r1.ppval < -0.5f) {
                            gbt.fill_color = Color.white;
                        }

                        WindowGPs.addElement(gbt);
                        // Counts are rounded to whole numbers, and missing values, stored as -1,
                        // are clamped to 0.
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

                        // For each corner number the font grows from 4 points while its scaled
                        // ascent stays within 0.95 of a 1.25 bs row and its digits fit the box
                        // width, then steps back once.
                        if (d.type != 'C') {
                            /* tc on the left, uc on the right, each in the largest font that fits */

                            double[] p1 = cvg2(snp_projected_positions[global_lowest_relative_index] - box_hypotinuse / 2.0, assocabs_pos * bs + (0.5 * bs * 1.25));
                            fsize = 4.0f;
                            f2 = gfont.deriveFont(fsize);
                            myGraphics.setFont(f2);
                            r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                            LineMetrics lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            while ((lm2.getAscent() * ASC_RED_FRA <= 0.95 * bs * 1.25) && r.getWidth() * String.valueOf(r1tc).length() <= boxwidth) {
                                fsize = fsize + 0.25f;
                                f2 = gfont.deriveFont(fsize);
                                myGraphics.setFont(f2);
                                r = f2.getStringBounds("X", myGraphics.getFontRenderContext());
                                lm2 = f2.getLineMetrics("X", myGraphics.getFontRenderContext());
                            }
                            fsize = fsize - 0.25f;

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
                        // For datasets with both kinds of counts, tc and uc are already written
                        // above; cc and lc go on a third and a fourth row.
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
                // Record this dataset's band: the top of the first band and the bottom of the last
                // one bound the side bracket.
                if (d.association_assemblies.size() > 0) {
                    double top_x = 0.0;
                    double top_y = (d.window_association_offset) * bs;
                    top = cvg2(top_x, top_y);
                    double bottom_x = 0.0;
                    double bottom_y = ((d.window_association_offset) * bs) + ((d.assoc_assemblies_height_in_bs) * bs);
                    bottom = cvg2(bottom_x, bottom_y);
                    if (lowestassocY < 0) {
                        lowestassocY = top[1];
                    }
                    highestassocY = bottom[1];
                }

                /* a bar in the dataset's colour to the left of its association rows */
                if (datasets.size() > 1 && d.association_assemblies.size() > 0) {

                    // Colour strip from 15 to 30 units left of X_POINT, drawn only when there are
                    // several datasets.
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
        if (lowestassocY < 0) {
            return;
        }

        /* bracket and rotated labels spanning all association rows */
        double rect_x = X_POINT - 35;
        // Open bracket between X_POINT - 35 and X_POINT - 50, spanning the association rows of all
        // datasets.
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
        // Coupling the two labels lets ShiftLabelNames move them as one.
        stemp2.coupled = stemp;

    }

	/**
	 * Haplotype string and frequency from the block file; DoBlockLayout fills in the offset and
	 * height in bs units.
	 */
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

	/**
	 * Draws each dataset's haplotype blocks. Every haplotype gets a grey box, coloured by its
	 * block association p-value when a result exists, with a bar proportional to its frequency,
	 * the frequency as a percentage, its allele letters and, when a result exists, its counts. A
	 * red line marks where the running frequency total first reaches 0.95. Connection lines
	 * between adjacent blocks, dataset colour strips and the side bracket and label follow.
	 */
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
					double block_offset = dt.block_offset;
					int index_of_first = -1;
					int index_of_last = -1;
					// First and last marker of the block, as dataset indexes.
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
						// Haplotype row offset within the dataset's block band, in bs units.
						double offset_in_boxes = block_offset + h.offset_in_bs_from_top_of_dataset_space;
						int x1 = get_index(dt.snp_names[index_of_first], snp_names);
						int x2 = get_index(dt.snp_names[index_of_last], snp_names);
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
						// Block association results are keyed by block name, a dot and the
						// haplotype string.
						String hap_key = b.name + "." + h.haplotype;
						if(dt.block_association_results.containsKey(hap_key)) {
							ar = (AssociationResult)dt.block_association_results.get(hap_key);
							if(ar.ppval <= ypvalue) gp.fill_color = new Color(1f, 0.9875f, 0f);
							if(ar.ppval <= opvalue) gp.fill_color = new Color(1f, 0.650f, 0.100f);
							if(ar.ppval <= rpvalue) gp.fill_color = new Color(1f, 0.250f, 0.250f);
							if(ar.ppval < -.5) gp.fill_color = new Color(1f, 1f, 1f);
						}
						BlockGPs.addElement(gp);
						// Haps are sorted by falling frequency, so the running total crosses 0.95
						// at most once, and the red line goes under the haplotype that crosses it;
						// e.g. frequencies 0.6, 0.3 and 0.07 put it under the third.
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
						// Frequency bar 2 bs below the row top, inset 2 units from the box sides,
						// with a thickness of 1.7 bs times the frequency; e.g. frequency 0.5 with
						// bs 8 gives 6.8.
						double [] LL = cvg2((snp_projected_positions[x1] - (bs / 2)) + 2,
											((offset_in_boxes * bs) + (2 * bs)));
						double [] RR = cvg2((snp_projected_positions[x2] + (bs / 2)) - 2,
											((offset_in_boxes * bs) + (2 * bs))); // this 2 value is the gray border truncation inset
						gp = new GeneralPath2Draw(LL[0], LL[1], RR[0], RR[1]);
						gp.stroke = true;
						gp.stroke_color = dt.dark;
						gp.thickness = 1.700d * bs * h.freq;
						BlockGPs.addElement(gp);
						// write the percentage inside the block thing
						Graphics2D g2 = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
						g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
						float size = 4;
						while(true) {
							Font f = gfont.deriveFont(size);
							g2.setFont(f);
							double m = f.getStringBounds("X", g2.getFontRenderContext()).getWidth();
							if(!(m <= 1d * bs)) break;
							size += .25;
						}
						size -= .25;
						g2.dispose();
						String2Draw sd0;
						// Percentage rounded to the nearest whole number, e.g. 0.456 prints 46,
						// written 2 points smaller than the allele letters.
						BlockText.addElement(sd0 = new String2Draw(String.valueOf((int)((h.freq * 100) + .5000)), "X",
														(LL[0] + RR[0]) / 2,
														LL[1], size - 2 ));
						sd0.cv_align = true;	sd0.ch_align = true;
						sd0.color = Color.gray.darker();
						int m = -1;
						// m counts the set bits seen so far, which gives each marker's position in
						// the haplotype string.
						for(int i4 = 0; i4 <= b.bs.size(); i4++) {
							if(b.bs.get(i4)) {
								m++;
								{ // paint text on block.
									int ii = get_index(dt.snp_names[i4], snp_names);
									double [] xx = cvg2(snp_projected_positions[ii],
																	(offset_in_boxes + .75d) * bs);
									String sf = h.haplotype.substring(m, m + 1);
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
							tc = (int)(ar.tc + .5d);
							uc = (int)(ar.uc + .5d);
							cc = (int)(ar.cc + .5d);
							lc = (int)(ar.lc + .5d);
							if(tc < 0) tc = 0; if(uc < 0) uc = 0; if(cc < 0) cc = 0; if(lc < 0) lc = 0;
							// Counts go in the lower part of the box: transmitted on the left and
							// untransmitted on the right for 'T' and 'B' datasets, case and
							// control for 'C' datasets, and for 'B' datasets case and control
							// again on two further rows.
							if(dt.type == 'T' || dt.type == 'B') {
								{ // paint text on block.
									double [] xx = cvg2((snp_projected_positions[x1] - (bs / 2)),
																	(offset_in_boxes + 3d + .625d) * bs);
									size = 4;
									while(true) {
										Font f = gfont.deriveFont(size);
										g2.setFont(f);
										double mm = f.getStringBounds("X", g2.getFontRenderContext()).getWidth();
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
				// Links from each haplotype box to the matching haplotype box of the next block,
				// thicker for a more frequent connection.
				for(int c = 0; c < dt.HaploConnections.size(); c++) {
					HaploConnection hc = (HaploConnection)dt.HaploConnections.elementAt(c);
					// ReadHaploviewBlocks adds a connection only for a pair of blocks it found in
					// the dataset, so both lookups succeed.
					Block lowblock = dt.getBlock(hc.lowblockname);
					Block highblock = dt.getBlock(hc.highblockname);
					Hap lowhap = null, highhap = null;
					for(int i = 0; i < lowblock.haps.size(); i++)
						if(((Hap)lowblock.haps.elementAt(i)).haplotype.equals(hc.lowhap)) lowhap = (Hap)lowblock.haps.elementAt(i);
					for(int i = 0; i < highblock.haps.size(); i++)
						if(((Hap)highblock.haps.elementAt(i)).haplotype.equals(hc.highhap)) highhap = (Hap)highblock.haps.elementAt(i);
					int x1 = get_index(dt.snp_names[lowblock.getHighestIndex()], snp_names);
					int x2 = get_index(dt.snp_names[highblock.getLowestIndex()], snp_names);
					// Line from the right edge of the low block to the left edge of the next
					// block, at each haplotype's bar height, 2 bs below its row top.
					double [] LL = cvg2((snp_projected_positions[x1] + (bs / 2)),
									((dt.block_offset + lowhap.offset_in_bs_from_top_of_dataset_space) * bs) + (2 * bs));
					double [] RR = cvg2((snp_projected_positions[x2] - (bs / 2)),
									((dt.block_offset + highhap.offset_in_bs_from_top_of_dataset_space) * bs) + (2 * bs));
					GeneralPath2Draw gp = new GeneralPath2Draw(LL[0], LL[1], RR[0], RR[1]);
					gp.stroke = true;
					gp.stroke_color = dt.dark;
					// Thickness follows the connection value as read, at 1.7 bs per unit.
					gp.thickness = 1.700d * bs * hc.unscaled_cxn_freq;
					CxnLines.addElement(gp);
				}
				double [] NW = new double[2];
				double [] SW = new double[2];
				if(dt.blocks.size() > 0) {
					NW = cvg2(0, dt.block_offset * bs);
					SW = cvg2(0, (dt.block_offset * bs) + dt.max_block_depth_in_bs * bs);
					if(top < 0) top = NW[1];
					bottom = SW[1];
				}
				if(datasets.size() > 1 && dt.blocks.size() > 0)	{
					double bar_x = NW[0] - 15.000;
					GeneralPath gp2 = new GeneralPath();
					gp2.moveTo((float)bar_x, (float)NW[1]);
					gp2.lineTo((float)(bar_x - 15), (float)NW[1]);
					gp2.lineTo((float)(bar_x - 15), (float)SW[1]);
					gp2.lineTo((float)bar_x, (float)SW[1]);
					gp2.closePath();
					GeneralPath2Draw gp = new GeneralPath2Draw(gp2);
					gp.fill = true;
					gp.fill_color = dt.dark;
					LabelPaths.addElement(gp);
				}
			}
		}
		// No dataset drew any block, so there is nothing to label.
		if(top < 0) return;
		double ar1 = X_POINT - 35;
		double ar2 = X_POINT - 50;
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
		s2d.rotation = -1 * (Math.PI / 2d);
		s2d.bv_align = true;	s2d.ch_align = true;
	}

    /**
     * Draws each placement made by DoSingleMarkerLayout. A marker with a result gets a light
     * column headed by its allele letter, a lower part coloured by p-value, and its counts written
     * one digit per row; a typed marker without a kept result gets a circle. The shared font size
     * is the largest, in 0.25 steps from 4, at which an X fits within three quarters of a box
     * diagonal.
     */
    public void PrepareSingleObjects() {
        SingleGPs = new Vector();
        SingleText = new Vector();
        SingleCircles = new Vector();
        double singletop = -1;
        double singlebottom = -1;

        // Fonts are measured on a private one-pixel image.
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
        fs = (float) (fs - 0.25);
        for (int i = 0; i < datasets.size(); i++) {
            dataset ds = (dataset) datasets.elementAt(i);
            if (ds.showsmassociations) {
                for (int j = 0; j < ds.SingleLayouts.size(); j++) {
                    PlacedSingle ps = (PlacedSingle) ds.SingleLayouts.elementAt(j);
                    // Column top in bs units: the dataset band offset plus the row offset from the
                    // layout.
                    double h2s = ds.single_marker_offset + ps.offset_in_bs_from_top_of_dataset_space;
                    double h2h = ps.height_in_bs;
                    // Columns are 0.8 of a box diagonal wide, centred on the marker's drawn
                    // position.
                    double sz = 0.80 * box_hypotinuse;
                    int mindex = get_index(ds.snp_names[ps.index], snp_names);
                    double pts[] = cvg2(snp_projected_positions[mindex] - (sz / 2.0), h2s * bs);
                    double ptsm[] = cvg2(snp_projected_positions[mindex] + (sz / 2.0), (h2s * bs) + (h2h * bs));
                    Color bc = ds.light;
                    if (ps.circle == false) {
                        GeneralPath2Draw b2 = new GeneralPath2Draw(new Box(pts, ptsm));
                        b2.fill = true;
                        b2.fill_color = bc;
                        SingleGPs.addElement(b2);
                        // The coloured part starts 1.25 bs down, below the allele letter row.
                        double pts4[] = cvg2(snp_projected_positions[mindex] - (sz / 2.0), ((h2s) + 1.25) * bs);
                        b2 = new GeneralPath2Draw(new Box(pts4, ptsm));
                        b2.fill = true;
                        b2.fill_color = bc;
                        if (ps.ar.ppval <= ypvalue) {
                            b2.fill_color = new Color(1.0f, 0.9875f, 0.0f);
                        }
                        if (ps.ar.ppval <= opvalue) {
                            b2.fill_color = new Color(1.0f, 0.65f, 0.10f);
                        }
                        if (ps.ar.ppval <= rpvalue) {
                            b2.fill_color = new Color(1.0f, 0.25f, 0.25f);
                        }
                        if (ps.ar.ppval < -0.5) {
                            b2.fill_color = new Color(1.0f, 1.0f, 1.0f);
                        }
                        SingleGPs.addElement(b2);
                        // The outline is drawn over both fills.
                        b2 = new GeneralPath2Draw(new Box(pts, ptsm));
                        b2.stroke = true;
                        b2.thickness = 0.25;
                        SingleGPs.addElement(b2);
                        GeneralPath l1 = new GeneralPath();
                        l1.moveTo((float) pts[0], (float) (pts[1] + (bs * 1.25)));
                        l1.lineTo((float) (pts[0] + (sz)), (float) (pts[1] + (bs * 1.25)));
                        b2 = new GeneralPath2Draw(l1);
                        b2.stroke = true;
                        b2.thickness = 0.25;
                        SingleGPs.addElement(b2);
                        l1 = new GeneralPath();
                        // Ticks at the row boundary after single_marker_digits rows mark where the
                        // first number's digits end and the second's begin; with 2 digits they sit
                        // 3.75 bs down.
                        l1.moveTo((float) pts[0], (float) (pts[1] + ((1 + ds.single_marker_digits) * bs) * 1.25));
                        l1.lineTo((float) (pts[0] + ((sz) / 3.0)), (float) (pts[1] + ((1 + ds.single_marker_digits) * bs) * 1.25));
                        b2 = new GeneralPath2Draw(l1);
                        b2.stroke = true;
                        b2.thickness = 0.25;
                        SingleGPs.addElement(b2);
                        l1 = new GeneralPath();
                        l1.moveTo((float) (pts[0] + (sz)), (float) (pts[1] + ((1 + ds.single_marker_digits) * bs) * 1.25));
                        l1.lineTo((float) (pts[0] + ((2 * (sz)) / 3.0)), (float) (pts[1] + ((1 + ds.single_marker_digits) * bs) * 1.25));
                        b2 = new GeneralPath2Draw(l1);
                        b2.stroke = true;
                        b2.thickness = 0.25;
                        SingleGPs.addElement(b2);
                        if (ds.type == 'B') {
                            l1 = new GeneralPath();
                            l1.moveTo((float) pts[0], (float) (pts[1] + ((1 + (2 * ds.single_marker_digits)) * bs) * 1.25));
                            l1.lineTo((float) (pts[0] + ((sz) / 3.0)), (float) (pts[1] + ((1 + (2 * ds.single_marker_digits)) * bs) * 1.25));
                            b2 = new GeneralPath2Draw(l1);
                            b2.stroke = true;
                            b2.thickness = 0.25;
                            SingleGPs.addElement(b2);
                            l1 = new GeneralPath();
                            l1.moveTo((float) (pts[0] + (sz)), (float) (pts[1] + ((1 + (2 * ds.single_marker_digits)) * bs) * 1.25));
                            l1.lineTo((float) (pts[0] + ((2 * (sz)) / 3.0)), (float) (pts[1] + ((1 + (2 * ds.single_marker_digits)) * bs) * 1.25));
                            b2 = new GeneralPath2Draw(l1);
                            b2.stroke = true;
                            b2.thickness = 0.25;
                            SingleGPs.addElement(b2);
                            l1 = new GeneralPath();
                            l1.moveTo((float) pts[0], (float) (pts[1] + ((1 + (3 * ds.single_marker_digits)) * bs) * 1.25));
                            l1.lineTo((float) (pts[0] + ((sz) / 3.0)), (float) (pts[1] + ((1 + (3 * ds.single_marker_digits)) * bs) * 1.25));
                            b2 = new GeneralPath2Draw(l1);
                            b2.stroke = true;
                            b2.thickness = 0.25;
                            SingleGPs.addElement(b2);
                            l1 = new GeneralPath();
                            l1.moveTo((float) (pts[0] + (sz)), (float) (pts[1] + ((1 + (3 * ds.single_marker_digits)) * bs) * 1.25));
                            l1.lineTo((float) (pts[0] + ((2 * (sz)) / 3.0)), (float) (pts[1] + ((1 + (3 * ds.single_marker_digits)) * bs) * 1.25));
                            b2 = new GeneralPath2Draw(l1);
                            b2.stroke = true;
                            b2.thickness = 0.25;
                            SingleGPs.addElement(b2);
                        }
                        // Counts are rounded and clamped to 0, as in the other views.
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
                        // Allele letter centred in the top row.
                        String2Draw sx3 = new String2Draw(allele_real_row1, "", pts[0] + (sz / 2.0), pts[1] + (0.5 * bs) * 1.25, fs);
                        sx3.cv_align = true;
                        sx3.ch_align = true;
                        SingleText.addElement(sx3);
                        if (ds.type == 'T') {
                            // Digits are stacked one per 1.25 bs row: the first number a third of
                            // the way across, and the second two thirds across and
                            // single_marker_digits rows lower.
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
                        // The circle's diameter equals the column width.
                        Circle2Draw c2d = new Circle2Draw(pts[0] + (sz / 2.0), pts[1] + (sz / 2.0), sz);
                        c2d.fill = true;
                        c2d.stroke = true;
                        c2d.thickness = 0.25;
                        c2d.fill_color = bc;
                        SingleCircles.addElement(c2d);
                    } // end if
                } // for j
                double pts[] = new double[2];
                double ptsm[] = new double[2];
                // Band extent of this dataset, used for the side bracket.
                if (ds.SingleLayouts.size() > 0) {
                    pts = cvg2(0, ds.single_marker_offset * bs);
                    ptsm = cvg2(0, (ds.single_marker_offset * bs) + (ds.max_single_depth_in_bs * bs));
                    if (singletop < 0) {
                        singletop = pts[1];
                    }
                    singlebottom = ptsm[1];
                }
                // Colour strip for this dataset, drawn only when there are several datasets.
                if (datasets.size() > 1 && ds.SingleLayouts.size() > 0) {
                    double tw = 15;
                    double sx = pts[0] - tw;
                    GeneralPath l1 = new GeneralPath();
                    l1.moveTo((float) sx, (float) pts[1]);
                    l1.lineTo((float) (sx - tw), (float) pts[1]);
                    l1.lineTo((float) (sx - tw), (float) ptsm[1]);
                    l1.lineTo((float) sx, (float) ptsm[1]);
                    l1.closePath();
                    GeneralPath2Draw b2 = new GeneralPath2Draw(l1);
                    b2.fill = true;
                    b2.fill_color = ds.dark;
                    LabelPaths.addElement(b2);
                }
            } // if showsmassociations
        }
        if (singletop < 0) {
            return;
        }
        double corner1l = X_POINT - 35.0;
        double corner2l = X_POINT - 50.0;
        GeneralPath l1 = new GeneralPath();
        l1.moveTo((float) corner1l, (float) singletop);
        l1.lineTo((float) corner2l, (float) singletop);
        l1.lineTo((float) corner2l, (float) singlebottom);
        l1.lineTo((float) corner1l, (float) singlebottom);
        GeneralPath2Draw b2 = new GeneralPath2Draw(l1);
        b2.stroke = true;
        b2.thickness = 1.0;
        LabelPaths.addElement(b2);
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
     * One column or circle placed by DoSingleMarkerLayout. index is the dataset marker index, and
     * ar stays null for circles.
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
     * Draws each BED track as a row of filled bars, 10 units tall and ending 2 units above the
     * track's baseline, with the track name right-aligned 5 units left of the bar start. Each
     * track's baseline is BED_OFFSET plus its bo_offset, which spaces the tracks 18 units apart.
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
            double pts2[] = new double[]{pts[0] - 5.0, pts[1] - 2.0};
            String2Draw s2d = new String2Draw(bt.name, "", pts2[0], pts2[1], 12.0f);
            s2d.bv_align = true;
            s2d.rh_align = true;
            s2d.color = bt.c;
            BEDText.addElement(s2d);
            for (int j = 0; j < bt.start_locations.size(); j++) {
                int a = Integer.parseInt((String) bt.start_locations.elementAt(j));
                int b = Integer.parseInt((String) bt.end_locations.elementAt(j));
                double l1[] = cvg2(base2gbpoint(a), BED_OFFSET + bt.bo_offset);
                double l2[] = cvg2(base2gbpoint(b), BED_OFFSET + bt.bo_offset);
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
	/**
	 * Start and end positions are kept as decimal strings in parallel Vectors, already shifted by
	 * the track offset and limited to the displayed range.
	 */
	public class bed_track{
		String name = "";
		Color c = Color.black;
		double bo_offset;
		Vector start_locations = new Vector(), end_locations = new Vector();
		bed_track(){//constructor
		}
	}

    /**
     * Places the genome scan marker names in rows so their boxes do not overlap. Each name,
     * measured at 18 points, is centred on its marker and moved down one unit at a time until its
     * box clears every box placed before it. GSRESULT_HEIGHT becomes the fixed chart height plus
     * the lowest name bottom plus 10, and stays 0 with fewer than two results.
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
                // Measured at 18 points, the same size PrepareGenomeScanObjects draws the names
                // with.
                double wid = af.getStringBounds(gs.mn, sizemeg.getFontRenderContext()).getWidth();
                double hgt = af.getStringBounds(gs.mn, sizemeg.getFontRenderContext()).getHeight();
                double startpt[] = new double[2];
                double endpt[] = new double[2];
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
                        // lowest is the deepest name bottom so far.
                        if (endpt[1] > lowest) {
                            lowest = endpt[1];
                        }
                        break;
                    }
                    // Names are tried one unit lower each time until a free place is found.
                    ychase = ychase + 1;
                }
            }
            GSRESULT_HEIGHT = 10 + lowest + GS_RESULT_HEIGHT;
        }
    }

    /**
     * One marker from the genome scan file, with its score already converted when the scores are
     * p-values. name_top_rel_offset stays 0 unless do_gs_layout places this result.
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

    /*
      ssssssssssssssssssssssssssssssss

      shaun Results stuff

      ssssssssssssssssssssssssssssssss
    */

    class ShaunResult {
	/**
	 * Scores are -log10 p-values for the listed markers, and min and max are the integer range of
	 * the plot's axis.
	 */
	double[] pvals;
	String[] markers;
	int min;
	int max;
	/**
	 * Y of the plot's baseline, set by DoSpacingDependentLayout.
	 */
	double baseline_offset;
	/**
	 * Index into datasets, used for the point colour.
	 */
	int dataset_index;
	String title = "";
    }
	/**
	 * Draws the genome scan chart: an L-shaped axis, a dashed grid line with a tick and label for
	 * each integer score above the minimum, the units label half a step below the top, a tick
	 * under each marker, the names placed by do_gs_layout, and a thick line joining the scores.
	 * Nothing is drawn with fewer than two results.
	 */
	public void PrepareGenomeScanObjects(){
		GenomeScanGPs = new Vector();
		GenomeScanText = new Vector();
		if(gs_results.size() > 1){
			// Pixels per score unit; e.g. a range of 0 to 4 gives 700/4 = 175.
			double vpts = GS_RESULT_HEIGHT/(gs_result_max_score-gs_result_min_score);//pixels per score unit
			// GSRESULT_HEIGHT covers the whole region, so the x axis sits GS_RESULT_HEIGHT below
			// the region's top, with the name rows beneath it.
			double ax = GS_RESULT_OFFSET-GSRESULT_HEIGHT+GS_RESULT_HEIGHT;//y of the x-axis
			double[] lpts = cvg2(base2gbpoint(low_base),ax);
			double[] hpts = cvg2(base2gbpoint(high_base),ax);
			GeneralPath gp = new GeneralPath(); //draw x-axis and y-axis lines
			gp.moveTo((float)hpts[0],(float)hpts[1]);
			gp.lineTo((float)lpts[0],(float)lpts[1]);
			double[] pts = cvg2(base2gbpoint(low_base),ax-GS_RESULT_HEIGHT);
			gp.lineTo((float)pts[0],(float)pts[1]);
			GeneralPath2Draw gp2d = new GeneralPath2Draw(gp);
			gp2d.thickness = 3.0;
			gp2d.stroke = true;
			GenomeScanGPs.addElement(gp2d);
			// One grid line for each integer score from min + 1 to max.
			for(int vp=gs_result_min_score+1; vp<=gs_result_max_score; vp++){
				double ty = ax - vpts*(vp-gs_result_min_score);
				pts = cvg2(base2gbpoint(low_base),ty);
				gp = new GeneralPath(); //draw dashed line
				gp.moveTo((float)pts[0],(float)pts[1]);
				gp.lineTo((float)(pts[0]+genome_bar_length),(float)pts[1]);
				gp2d = new GeneralPath2Draw(gp);
				gp2d.thickness = 2.0;
				gp2d.dashes = new float[]{5f, 5f};
				gp2d.stroke = true;
				GenomeScanGPs.addElement(gp2d);
				gp = new GeneralPath(); //draw solid tick
				gp.moveTo((float)pts[0],(float)pts[1]);
				gp.lineTo((float)(pts[0]-5),(float)pts[1]);
				gp2d = new GeneralPath2Draw(gp);
				gp2d.thickness = 2.0;
				gp2d.stroke = true;
				GenomeScanGPs.addElement(gp2d);
				String2Draw t2d = new String2Draw(String.valueOf(vp),"", pts[0]-7, pts[1], 26f);
				t2d.cv_align = true;
				t2d.rh_align = true;
				GenomeScanText.addElement(t2d);
				if(vp+1 > gs_result_max_score){//units label half a step below the top tick
					double uy = ax - vpts*(vp-0.5-gs_result_min_score);
					double[] upts = cvg2(base2gbpoint(low_base),uy);
					t2d = new String2Draw(genome_scan_result_units,"", upts[0]-7, upts[1], 26f);
					t2d.cv_align = true;
					t2d.rh_align = true;
					GenomeScanText.addElement(t2d);
				}
			}
			//draw SNP marks
			for(int vp=0; vp<gs_results.size(); vp++){
				pts = cvg2(base2gbpoint(((GenomeScanResult)(gs_results.elementAt(vp))).base_pos),ax);
				gp = new GeneralPath();
				gp.moveTo((float)pts[0],(float)pts[1]);
				gp.lineTo((float)pts[0],(float)pts[1]+5f);
				gp2d = new GeneralPath2Draw(gp);
				gp2d.thickness = 2.0;
				gp2d.stroke = true;
				GenomeScanGPs.addElement(gp2d);
			}
			//draw the marker names below the x-axis
			for(int vp=0; vp<gs_results.size(); vp++){
				GenomeScanResult gsr = (GenomeScanResult)gs_results.elementAt(vp);
				// Names start 10 units below the axis plus the row offset from do_gs_layout, and
				// are drawn by their baseline one text height lower.
				double ny = ax + 10 + gsr.name_top_rel_offset;
				Graphics2D g = (Graphics2D)new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).getGraphics();
				g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
				Font f = gfont.deriveFont(18f);
				g.setFont(f);
				double by = ny + f.getStringBounds(gsr.mn, g.getFontRenderContext()).getHeight();
				pts = cvg2(base2gbpoint(gsr.base_pos),by);
				String2Draw t2d = new String2Draw(gsr.mn,"", pts[0], pts[1], 18f);
				t2d.bv_align = true;
				t2d.ch_align = true;
				GenomeScanText.addElement(t2d);
			}
			//draw the line between SNPS
			gp = new GeneralPath();
			// Scores are joined in the order they were read, so the line follows file order.
			for(int vp=0; vp<gs_results.size(); vp++){
				GenomeScanResult gsr = (GenomeScanResult)gs_results.elementAt(vp);
				double sy = ax - vpts*(gsr.score-gs_result_min_score);
				pts = cvg2(base2gbpoint(gsr.base_pos),sy);
				if(vp == 0){
					gp.moveTo((float)pts[0],(float)pts[1]);
				}else{
					gp.lineTo((float)pts[0],(float)pts[1]);
				}
			}
			gp2d = new GeneralPath2Draw(gp);
			gp2d.thickness = 5.0;
			gp2d.stroke = true;
			GenomeScanGPs.addElement(gp2d);
		}
	}

	/**
	 * Reads each result file listed for datasets with showwhapresults set. A line is kept when its
	 * first token is a marker in both the dataset and the merged list and its fourth token parses
	 * as a number, stored as -log10 of that number. The axis top is the highest score plus 1,
	 * truncated and at least 2; the bottom is the lowest score truncated and at most 0; e.g.
	 * scores from 0.2 to 3.4 give 0 to 4. A file with no kept lines adds nothing, and an
	 * unreadable one fails the load.
	 */
	public boolean ReadShaunResults(){
		ShaunResults = new Vector();
		for(int d = 0; d < datasets.size(); d++){
			dataset s = (dataset)datasets.elementAt(d);
			if(!s.showwhapresults){
				continue;
			}
			for(int sr = 0; sr <s.shaunresults.size(); sr++){
				String shauns_file = (String)(s.shaunresults.elementAt(sr));
				String shauns_title = (String)(s.shaunnames.elementAt(sr));
				try{
					Vector vals = ReadFile(shauns_file);
					double max_sh = -1;
					double min_sh = -1;
					Vector marker_names = new Vector();
					Vector marker_scores = new Vector();
					boolean first_time = true;
					for(int vp = 0; vp < vals.size(); vp++){String val = ((String)vals.elementAt(vp)).trim();
						if(val.equals("")){continue;}
						StringTokenizer val2 = new StringTokenizer(val);
						//ATTEMPT TO PARSE LINE
						String mn = val2.nextToken();
						// Markers absent from this dataset's marker file, or outside the displayed
						// range, are skipped, so marker positions must be read first.
						if(get_index(mn, s.snp_names) == -1 || get_index(mn, snp_names) == -1){continue;}
						// The second and third columns are not used.
						val2.nextToken();
						val2.nextToken();
						double vax = -1;
						// A value that does not parse skips the line.
						try{vax = Double.valueOf(val2.nextToken()).doubleValue();}catch(Exception e){continue;}
						vax = -Math.log(vax)/Math.log(10);//-log10 of the p-value
						marker_names.addElement(mn);
						// Scores are carried as strings until the arrays are built.
						marker_scores.addElement(vax+"");
						if(vax > max_sh || first_time){max_sh = vax;			}
						if(vax < min_sh || first_time){min_sh = vax;		}
						first_time = false;
					}
					if(marker_names.size() > 0){
						ShaunResult r = new ShaunResult();
						// e.g. a top score of 0.6 gives 1, which is raised to 2.
						r.max = (int)(max_sh+1);
						if(r.max < 2){r.max = 2;}
						r.min = (int)(min_sh);
						if(r.min > 0){r.min = 0;}
						r.dataset_index = d;
						r.title = shauns_title;
						r.baseline_offset = 0;
						r.pvals = new double[marker_names.size()];
						r.markers = new String[marker_names.size()];
						for(int rr = 0; rr < marker_names.size(); rr++){
							r.markers[rr] = (String)marker_names.elementAt(rr);
							r.pvals[rr] = Double.valueOf((String)marker_scores.elementAt(rr)).doubleValue();
						}
						ShaunResults.addElement(r);
					}
				}catch(Exception e){
					ERROR = "There was a problem reading/interpretting the Shaun file: " + shauns_file;
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Reads each dataset's marker file, one name and base position per non-blank line, counting
	 * the lines first to size the arrays. pct_gtd, minor_freq and marker_typed are allocated here
	 * at the same length for the later readers to fill.
	 */
	public boolean ReadMarkerPositions(){
		for(int d = 0; d < datasets.size(); d++){	dataset s = (dataset)datasets.elementAt(d);
			try{ 				Vector vals = ReadFile(s.marker_file);
				int cnt2 = 0;
				for(int v_pos = 0; v_pos < vals.size(); v_pos++){
					String v = ((String)vals.elementAt(v_pos)).trim();
					if(v.equals("")){continue;}
					cnt2++;
				}
				// Only non-blank lines are counted, so blank lines leave no gaps in the arrays.
				s.snp_names = new String[cnt2];
				s.pct_gtd = new double[cnt2];
				s.minor_freq = new double[cnt2];
				s.marker_typed = new boolean[cnt2];
				s.snp_base_positions = new double[cnt2];
				int m_pos = 0;
				for(int v_pos = 0; v_pos < vals.size(); v_pos++){
					String v = ((String)vals.elementAt(v_pos)).trim();
					if(v.equals("")){continue;}
					StringTokenizer vt = new StringTokenizer(v);
					s.snp_names[m_pos] = new String(vt.nextToken());
					// A line with fewer than two tokens or a position that is not a number fails
					// the load.
					s.snp_base_positions[m_pos] = Double.valueOf(vt.nextToken()).doubleValue();
					m_pos++;
				}
			}catch(Exception e){
				ERROR = "There was a problem reading/interpretting the marker file: " + s.marker_file + " for dataset: " + s.name;
				return false;
			}
		}
		return true;
	}

	/**
	 * Merges every dataset's markers into one list sorted by position, keeping the position first
	 * seen for each name, then cuts the list to the requested range and sets low_base and
	 * high_base.
	 */
	public boolean CombineDatasetMarkers(){
		Vector tsnp_base_positions = new Vector();
		Vector tsnp_names = new Vector();
		for(int d = 0; d < datasets.size(); d++){
			dataset s = (dataset)datasets.elementAt(d);
			for(int rsi = 0; rsi < s.snp_names.length; rsi++){ //collect snp/marker names
				String sn = s.snp_names[rsi];
				double spb = s.snp_base_positions[rsi];
				// Insertion sort: each new name goes before the first stored position that is
				// strictly greater, so equal positions keep reading order.
				if(!tsnp_names.contains(sn)){
					boolean uet = false;
					for(int i = 0; i < tsnp_base_positions.size(); i++){
						// Positions are held as strings and parsed again for each comparison.
						if(spb < Double.valueOf((String)(tsnp_base_positions.elementAt(i))).doubleValue()){
							tsnp_base_positions.insertElementAt(spb+"",i);
							tsnp_names.insertElementAt(sn,i);
							uet = true;
							break;
						}
					}
					if(!uet){
						tsnp_base_positions.addElement(spb+"");
						tsnp_names.addElement(sn);
					}
				}
			}
		}
		if(tsnp_names.size() == 0){
			ERROR = "No snps/markers found.";
			return false;
		}
		snp_names = new String[tsnp_names.size()];
		snp_base_positions = new double[tsnp_base_positions.size()];
		for(int i = 0; i < tsnp_names.size(); i++){
			snp_names[i] = (String)tsnp_names.elementAt(i);
			snp_base_positions[i] = Double.valueOf((String)tsnp_base_positions.elementAt(i)).doubleValue();
		}
		int left_ind = 0;
		int right_ind = snp_names.length-1;
		/*
			This block checks the chromosomal positions for the lower and higher bound for region of the chromosome
			base_position values are present between these bounds
		*/
		if(set_low_base_to_this >= 0){//use position to select range
			boolean left_not_set = true;
			// This relies on ascending positions. left_ind is the first marker at or above the low
			// bound, and right_ind is the last at or below the high bound. With none found they
			// give an empty range.
			left_ind = snp_names.length;
			right_ind = -1;
			for(int i = 0; i <= snp_names.length-1; i++){
				// left_ind takes only the first marker at or above the lower bound.
				if(left_not_set && snp_base_positions[i] >= set_low_base_to_this){
					left_ind = i;
					left_not_set = false;
				}
				if(snp_base_positions[i] <= set_high_base_to_this){
					right_ind = i;
				}
			}
		}else if(!low_marker_name.equals("")){//use marker names to select range
			// Both names must exist and be in position order; the range includes both.
			int gst = -1, gend = -1;
			for(int i = 0; i < snp_names.length; i++){
				if(snp_names[i].equals(low_marker_name)){
					gst = i;
				}
				if(snp_names[i].equals(high_marker_name)){
					gend = i;
				}
			}
			if(gst == -1 || gend == -1){
				ERROR = "Unable to find both bounding marker names.";
				return false;
			}
			if(gst > gend){
				ERROR = "Bounding markers are inconsistently ordered.";
				return false;
			}
			left_ind = gst;
			right_ind = gend;
		}
		// An empty range fails the load with the same message as having no markers.
		int len = right_ind - left_ind + 1;
		if(len < 1){
			ERROR = "No snps/markers found.";
			return false;
		}
		String[] snp_names_tv = new String[len];
		double[] snp_base_positions_tv = new double[len];
		for(int i = left_ind; i <= right_ind; i++){
			snp_names_tv[i-left_ind] = snp_names[i];
			snp_base_positions_tv[i-left_ind] = snp_base_positions[i];
		}
		snp_names = snp_names_tv;
		snp_base_positions = snp_base_positions_tv;

		if(set_low_base_to_this < 0){//pad around the outermost markers
			// e.g. markers from 1,020,000 to 1,180,000 with extra_bases 15000 give a range of
			// 1,005,000 to 1,195,000.
			low_base = snp_base_positions[0] - extra_bases;
			if(low_base < 1){low_base = 1;}
			high_base = snp_base_positions[snp_base_positions.length-1] + extra_bases;
		}else{//snps got below and above those bounds got removed...
			// An explicit range is used as given, without padding.
			low_base = set_low_base_to_this;
			high_base = set_high_base_to_this;
		}
		return true;
	}
		
	/**
	 * Parses the BED file into tracks. A track line starts a new track and may set color=r,g,b,
	 * offset= and name=. Data lines before the first track line are ignored, and only features on
	 * chr plus chr that lie wholly inside the displayed range are kept. Tracks then get baselines
	 * 18 units apart starting at -5, and BED_HEIGHT is the total; e.g. two tracks get -5 and -23
	 * and a height of 41.
	 */
	public boolean CheckAndReadBEDFile(){
		bed_tracks = new Vector();
		BED_HEIGHT = 0;
		if(!bed_file.equals("")){
			try{ 				Vector vals = ReadFile(bed_file);
				String track_name = "";
				int track_offset = -1;
				bed_track bt = new bed_track();
				for(int v_pos = 0; v_pos < vals.size(); v_pos++){
					String v = ((String)vals.elementAt(v_pos));
					// A line wrapped in quotes counts like the bare line; the quotes are stripped
					// from track lines below.
					if(v.startsWith("browser") || v.startsWith("\"browser")){//ignore browser lines
						continue;
					}else if(v.startsWith("track") || v.startsWith("\"track")){
						//deal with a new track
						if(!track_name.equals("")){
							bed_tracks.addElement(bt);
						}
						bt = new bed_track();//reset values
						if(v.startsWith("\"")){
							v = v.substring(1,v.lastIndexOf("\""));
						}
						bt.c = Color.black;
						if(v.indexOf("color=") > -1){
							int i = v.indexOf("color=")+6;
							String cv = v.substring(i);
							// Colour components may be separated by commas or by whitespace.
							StringTokenizer st = new StringTokenizer(cv, ", \t\n\r");
							int r = Integer.parseInt(st.nextToken());
							int g = Integer.parseInt(st.nextToken());
							int b = Integer.parseInt(st.nextToken());
							bt.c = new Color(r,g,b);
						}
						int n_track_offset = 0;
						if(v.indexOf("offset=") > -1){
							int i = v.indexOf("offset=")+7;
							String ov = v.substring(i);
							StringTokenizer st = new StringTokenizer(ov);
							n_track_offset = Integer.parseInt(st.nextToken());
						}track_offset = n_track_offset;
						bt.name = "User Track";
						if(v.indexOf("name=") > -1){
							int i = v.indexOf("name=")+5;
							String nv = v.substring(i);
							// A name may be wrapped in doubled quotes or single quotes, or be a
							// bare word.
							if(nv.startsWith("\"\"")){
								bt.name = nv.substring(2,nv.indexOf("\"\"",2));
							}else if(nv.startsWith("\"")){
								bt.name = nv.substring(1,nv.indexOf("\"",1));
							}else{//no quotes around the string...
								StringTokenizer st = new StringTokenizer(nv);
								bt.name = st.nextToken();
							}
						}
						track_name = bt.name;
						continue;
					}else if(track_name.equals("")){
						continue;
					}
					v = v.trim();
					if(v.equals("")){continue;}
					StringTokenizer vt = new StringTokenizer(v);
					String chromstrf = vt.nextToken();
					if(!chromstrf.equals("chr"+chr)){//0: chromosome (e.g. chr1, chrY, chrX, chrM)
						continue;
					}
					//1: chromStart	The starting position of the feature in the chromosome or scaffold. The first base in a chromosome is numbered 0.
					int bp = 1+track_offset+Integer.parseInt(vt.nextToken());
					//2: chromEnd	The ending position of the feature in the chromosome or scaffold. The chromEnd base is not included in the display of the feature. For example, the first 100 bases of a chromosome are defined as chromStart=0, chromEnd=100, and span the bases numbered 0-99.					
					int ep = track_offset+Integer.parseInt(vt.nextToken());
					// The start becomes one-based and both ends are shifted by the track offset;
					// e.g. start 99 and end 200 with offset 0 give 100 to 200. A reversed feature,
					// or one reaching outside low_base to high_base, is dropped.
					if(ep < bp || bp < low_base || bp > high_base || ep < low_base || ep > high_base){continue;}
					bt.start_locations.addElement(String.valueOf(bp));
					bt.end_locations.addElement(String.valueOf(ep));
				}
				if(!track_name.equals("")){
					bed_tracks.addElement(bt);
				}
				/*
				bed_tracks is a vector with all the bed tracks/sets of data points
				*/

				double bo_offset = -5;
				// Each track gets a baseline 18 units above the previous one.
				for(int tvp = 0; tvp < bed_tracks.size(); tvp++){
					((bed_track)bed_tracks.elementAt(tvp)).bo_offset = bo_offset;
					bo_offset -= 18;
				}
				BED_HEIGHT = -bo_offset;//bo_offset will be < 0
				if(bed_tracks.size() == 0){
					BED_HEIGHT = 0;//zero
				}//else -5+bed_tracks.size()*-18 = bo_offset
			}catch(Exception e){
				ERROR = "There was a problem reading/interpretting the Marker Track file: " + bed_file;
				return false;
			}
		}
		return true;
	}


    /**
     * Splits low_base to high_base into genome bar sections, compressing long empty stretches. It
     * first merges the marker positions and BED features into one sorted list of occupied
     * positions: a zero-length feature adds its base, and a longer one replaces the positions
     * inside it with every base it covers. Any gap of at least gap_size plus twice gap_buffer
     * between neighbours, or from low_base or to high_base, becomes a section compressed by
     * gap_compression_factor.
     */
    public boolean CreateGenomeSections() {

        //re-initialize the genome sections vector

        genome_sects = new Vector();

	  // create ordered list of all the snp positions and bed file entries
        Vector total_bed_positions = new Vector(); // a Vector because we don't know the length yet, and will have to insert new things in the middle
	 // Marker positions are already in ascending order, so the list starts sorted.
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
				 for (int k=bed_start_location; k <= bed_end_location; k++) {
					 double k_base = k; // need k to be a double, not an int
					 boolean not_found_yet = true; // need flag for dealing with going off end of array
					 for (int l = 0; l < total_bed_positions.size(); l++){ // compare this to each value in the list
						 // Insert before the first larger position, which keeps the list
						 // ascending.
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
						 // Positions within 0.01 of a segment end count as inside the segment.
						 if (bed_start_base - base_position > 0.01){
							 after_start_index = l;
						 }
						 if (base_position - bed_end_base > 0.01){
							 before_end_index = l;
							 break;
						 }
					 }

					 if (after_start_index == -1 && before_end_index == -1) {
						 // the segment covers every position: replace the list with the segment
						 total_bed_positions = new Vector();
						 for (int l=bed_start_location; l <= bed_end_location; l++) {
							 total_bed_positions.addElement(String.valueOf((double) l));
						 }
					 } else {
						 if (after_start_index == -1) { // segment reaches the front of the list
							 int removals = before_end_index;
							 for (int a=0; a < removals; a++){ // remove positions before the segment end
								 total_bed_positions.removeElementAt(0);
							 }
							 for (int a=bed_end_location; a >= bed_start_location; a--){
								 total_bed_positions.insertElementAt(String.valueOf((double) a), 0);
							 }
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
						 // Remove the positions strictly between the two bounds, then insert every
						 // base of the segment in their place, highest first so the list stays
						 // ascending.
						 int SNP_changes = before_end_index - after_start_index - 1;
						 for (int z=0; z < SNP_changes; z++){ // remove positions within segment:
							total_bed_positions.removeElementAt(after_start_index+1);
						 }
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
	 if (total_base_positions[0] -  low_base >= gap_size + 2 * gap_buffer) {
            // e.g. a first position of 2,000,000 with low_base 1 and the default gap 500,000 and
            // buffer 15,000 gives a compressed section from 1 to 1,985,000.
            genome_sects.addElement(new GenomeBarSection(low_base,total_base_positions[0]-gap_buffer,gap_compression_factor));
		  section_start = total_base_positions[0] - gap_buffer;
		  previous_base = total_base_positions[0];
		  first_position_i = 1;
        }


	 // compress gaps that are big enough between consecutive positions
	  for (int w = first_position_i; w < total_base_positions.length; w++){
		 double next_base = total_base_positions[w];
		 // A large gap closes the current uncompressed section gap_buffer bases after the previous
		 // position and opens a compressed one ending gap_buffer bases before the next.
		 if (next_base - previous_base >= gap_size + 2 * gap_buffer) {
			 genome_sects.addElement(new GenomeBarSection(section_start,previous_base + gap_buffer,1));
			 genome_sects.addElement(new GenomeBarSection(previous_base + gap_buffer,next_base - gap_buffer,gap_compression_factor));
			 section_start = next_base - gap_buffer;
		 }
		 previous_base = next_base;
	 }

	 // The last section reaches high_base, compressed after a buffer when the gap at the end is
	 // large enough.
	 if (high_base - previous_base >= gap_size + 2 * gap_buffer) {
		 genome_sects.addElement(new GenomeBarSection(section_start,previous_base + gap_buffer,1));
		 genome_sects.addElement(new GenomeBarSection(previous_base + gap_buffer,high_base,gap_compression_factor));
	 } else {
		 genome_sects.addElement(new GenomeBarSection(section_start,high_base,1));
	 }

	 functional_genome_bar_num_bases = 0; // must reset here or buffer keeps increasing each time we load something
	 for (int x = 0; x < genome_sects.size(); x++){
		 GenomeBarSection current_section = (GenomeBarSection) genome_sects.elementAt(x);
		 functional_genome_bar_num_bases += current_section.rel_size;
	 }


     return true;
    }

    /**
     * Reads each dataset's tab-separated association file when any of its association views is on.
     * The header sets the type: a T column gives 'T', a C column 'C', and both give 'B' with
     * double-height result boxes. Each line yields counts, a score and a p-value. Block lines
     * become block results keyed by block and haplotype, window lines become numbered window
     * results, and single-marker lines keep only the strongest result for each marker. Any parse
     * error fails the load.
     */
    public boolean ReadAssociationResults() {
        //for all datasets
        for (int all = 0; all < datasets.size(); all++) {
            dataset cur = (dataset)datasets.elementAt(all);

            //if there's a data file
            if (!cur.tdtpermut_file.equals("")) {
	 			// A dataset with none of its association boxes ticked is skipped; later datasets are still read.
	 			if (!cur.showhbassociations && !cur.showsmassociations && !cur.showhsbassociations) {
		 			continue;
	 			}

                Vector assocInfo;

                try {
                    // The first line is the header, so an empty file throws here and fails the
                    // load.
                    assocInfo = ReadFile(cur.tdtpermut_file);

		 // determine whether we have a tdt or chi square file and act accordingly
					String header = (String) assocInfo.elementAt(0);
		  			// Type '0' remains when the header names neither column, and then no counts
		  			// are read.
		  			if (header.indexOf("\tT\t") > -1) {
						cur.type = 'T';
		   			}

					if (header.indexOf("\tC\t") > -1 || header.indexOf("\tC (ind") > -1) {
						cur.type = 'C';
					}

					// Having both columns overrides the single-type checks above.
					if (header.indexOf("\tT\t") > -1  && (header.indexOf("\tC\t") > -1 || header.indexOf("\tC (ind") > -1 )) {
						cur.type = 'B';
						cur.assoc_result_height_mult = 2;
					}

                    //skip first line (header)
                    for (int af = 1; af < assocInfo.size(); af++) {

                        String line = (String)assocInfo.elementAt(af);

						// Lines starting with block are skipped.
						if (line.startsWith("block")) {
							continue;
					  	}

                        StringTokenizer st = new StringTokenizer(line, "\t");
                        // Fields: details, marker numbers, haplotype, counts that depend on the
                        // type, an optional score, an optional permutation column, and the
                        // p-value.
                        String assoc_details = st.nextToken();
						String blocks = st.nextToken();
                        BitSet assoc_block = new BitSet();

                        String assoc_seq = st.nextToken();
                        // The haplotype is the third field without its first character and without
                        // the suffix from its last underscore on.
                        assoc_seq = assoc_seq.substring(1,assoc_seq.lastIndexOf("_"));

                        // -1 marks a value that was not given; a score of -1000 means none.
                        double tc = -1, tu = -1, hc = -1, hu = -1, cc = -1, p = -1;
								double score = -1000;

                        // For 'T' files tc, tu and hc are the three columns after the haplotype;
                        // n/a leaves tu at -1.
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
									// A value with parentheses uses the number inside them times
									// 100; e.g. 12 (0.34) gives about 34.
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
							if (cur.type == 'B'){
								tu = 0;
							}
						}

						if (permuted_pvals) {
							st.nextToken(); // don't use these yet
						}

                        // The p-value is the last field used; n/a leaves it at -1.
                        tpt = st.nextToken();
                        if (!tpt.equals("n/a")) {
                            p = Double.valueOf(tpt).doubleValue();
                        }

						String trimmei = blocks.trim();
						StringTokenizer st2 = new StringTokenizer(trimmei);

			 			// Marker numbers in the blocks field are dataset indexes and set the
			 			// result's bits.
			 			while (st2.hasMoreTokens()) {
							int marker_index=Integer.parseInt(st2.nextToken());
							assoc_block.set(marker_index);
			 			}

                        // A block result needs BL and no sub in the line; the block name is
                        // assoc_details without its first two characters.
                        if (cur.showhbassociations && line.indexOf("BL") > -1
									&& line.indexOf("sub") == -1) {
                            String abt = assoc_details.substring(2);
                            // The constructor arguments map tc to tc, hc to uc, cc to cc, hu to lc
                            // and tu to tcexp.
                            cur.block_association_results.put(abt + "." + assoc_seq, new AssociationResult(tc, hc, cc, hu, tu, score, p, assoc_block, assoc_seq));
                        }

                        // Single-marker results need SINGLE in the line; window results need BL
                        // and sub.
                        if ((cur.showsmassociations && line.indexOf("SINGLE") > -1) || (cur.showhsbassociations && line.indexOf("BL") > -1 && line.indexOf("sub") > -1)) {

                            boolean skip_marker=false;
                            AssociationResult r = new AssociationResult(tc, hc, cc, hu, tu, score, p, assoc_block, assoc_seq);

                            // Results touching a marker outside the merged range are dropped.
                            if (get_index(cur.snp_names[r.getLowestIndex()],snp_names) == -1 || get_index(cur.snp_names[r.getHighestIndex()],snp_names) == -1){
								skip_marker=true;
                            }

							// A marker counts as typed when a single-marker line for it exists,
							// even if the result is then filtered out; DoSingleMarkerLayout draws
							// such markers as circles.
							if (!skip_marker && r.getLowestIndex() == r.getHighestIndex()) {
								cur.marker_typed[r.getLowestIndex()] = true;
							}

							// Window results are kept only with a p-value at or below 0.05.
							// Single-marker results follow the same rule unless
							// show_all_single_marker_results is set, which keeps them all, n/a
							// included.
							if (skip_marker
									|| (p < -0.5 && (r.getLowestIndex() < r.getHighestIndex() || !cur.show_all_single_marker_results))
									|| (!(p <= 0.05) && (!cur.show_all_single_marker_results || r.getLowestIndex() != r.getHighestIndex()))) {
								continue;
							}

							if (r.getLowestIndex() < r.getHighestIndex()) { // a window covering several markers
								// Window results are numbered from 1 in the order they arrive;
								// DoAssociationWindowLayout renumbers them after pruning.
								r.name = cur.window_association_results.size() + 1;
								cur.window_association_results.addElement(r);
								continue;
							}

							// display digits are set by the widest rounded value
							double[] percent_heights = {tc, hc, cc, hu};
							// Only positive values count, and single_marker_digits starts at 1, so
							// it never drops below 1; e.g. 123.6 rounds to 124, three digits.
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
								// A later result for the same marker replaces the stored one only
								// with more transmitted counts for 'T', more case counts for 'C'
								// or a higher score for 'B'; otherwise it is dropped.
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
	 * Finds the results that can extend a chain one step to the right. A candidate must have a
	 * different name, point the same way as the chain's last result, start within it and end
	 * beyond it, and agree with it over the overlap on which markers are set and on their alleles.
	 * Only the candidates starting nearest to the last result's start are returned; e.g. of
	 * candidates starting 1 and 2 markers in, only the first is kept.
	 */
	public Vector Grow(Vector chain, Vector current, char type) {
 	Vector temp = new Vector(); //intermediate storage for all next possible pieces in this chain
 	Vector bestsize = new Vector(); //offset of each candidate in temp
 	Vector new_hi = new Vector(); //storage for which chains to return
 	int best_offset = -1;
 	AssociationResult initial = (AssociationResult)chain.lastElement();
 	int first_initial = -1, last_initial = -1;
 	// first_initial and last_initial bound the markers of the chain's last member.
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
				if (first_later >= first_initial && first_later <= last_initial && last_later > last_initial) { // overlapping and extending to the right
		           			boolean assoc_conflict = false;
		       				int index = -1;
		       				int index_later = -1;
		            		// Count the last member's set markers before the overlap, so index
		            		// points at the right character of its haplotype.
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
                                    		if (initial.indexes.get(i)!=next.indexes.get(i)){
                                        		assoc_conflict=true;
                                        		break;
                                    		}

		                        	// Each marker in the overlap must carry the same allele in
		                        	// both haplotype strings.
		                        	if (!(initial.haplo.substring(index,index+1).equals(next.haplo.substring(index_later,index_later+1)))) {
							assoc_conflict= true;
					    		break;
                                		}
		                    }
		                    if (!assoc_conflict) {
					temp.addElement(next);
					bestsize.addElement(String.valueOf(first_later - first_initial));
					// Track the smallest start offset among the acceptable candidates.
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
	    new_hi.addElement(temp.elementAt(i));
	}
 	}
 	return new_hi;

    }


    /**
     * Groups each dataset's window results into assemblies and stacks them. Results contained in
     * another with the same counts and a matching allele slice are removed, the rest are
     * renumbered from 1, and each result records the others it contains with agreeing direction
     * and alleles. Results that no other contains are chained with Grow; each chain plus
     * everything its members contain forms an assembly, whose results are packed into rows, and
     * assemblies that overlap earlier ones are placed below them.
     */
    public void DoAssociationWindowLayout() {

        for (int x = 0; x < datasets.size(); x++) {
            dataset d = (dataset) datasets.elementAt(x);
            if (!d.showhsbassociations) {
                continue;
            }

            /* first clear out small contained haplotypes */
            boolean removed = true;
            // Repeat until a full pass removes nothing; each removal restarts the scan because the
            // indexes shift.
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
                        // ar2 may be contained in ar1 only if it is not longer, its markers are a
                        // subset of ar1's, and ar1 has no marker inside ar2's span that ar2 lacks.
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
                        // Pruning also needs identical counts, unlike the containment graph below,
                        // which needs agreeing direction instead.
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
                        // fore and aft are the positions in ar1's haplotype of ar2's first and
                        // last markers, so ar2's alleles can be compared with that slice; e.g. ar1
                        // over markers 3 to 6 and ar2 over 4 and 5 give fore 1 and aft 2.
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
                        // ar2's alleles must equal the matching slice of ar1's haplotype.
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
                ar1.name = k + 1;
            }

            /* compute graph */

            Vector[] graph = new Vector[d.window_association_results.size()];
            for (int k = 0; k < graph.length; k++) {
                graph[k] = new Vector();
            }
            // graph lists, for each result, the names of the results it contains; included marks
            // the names contained in some other result.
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

                    // Same direction rules as in Grow.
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
                        if (ar1.cc > ar1.tcexp && ar2.cc < ar2.tcexp) {
                            really = false;
                        }
                        if (ar2.cc > ar2.tcexp && ar1.cc < ar1.tcexp) {
                            really = false;
                        }
                    }

                    if (really) {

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

                        // Edge from the containing result to the contained one, stored by name.
                        if (ar2.haplo.equals(ar1.haplo.substring(fore, aft + 1))) {
                            graph[ar1.name - 1].addElement(String.valueOf(ar2.name));
                            included.set(ar2.name);
                        }
                    }

                }
            }

            /* make free kernals */

            Vector free = new Vector();
            // Names are 1-based, so bit k stands for the result at index k-1.
            for (int k = 1; k <= d.window_association_results.size(); k++) {
                if (!included.get(k)) {
                    AssociationResult ar1 = (AssociationResult) d.window_association_results.elementAt(k - 1);
                    free.addElement(ar1);
                }
            }

            /* find cliques */

            Vector cliques = new Vector();
            // Chains are started in order of their first marker, from each uncontained result that
            // begins there.
            for (int k = 0; k < d.snp_names.length; k++) {
                for (int l = 0; l < free.size(); l++) {
                    AssociationResult ar1 = (AssociationResult) free.elementAt(l);
                    if (ar1.getLowestIndex() == k) {
                        Vector clique = new Vector();
                        Vector cliquelets = new Vector();
                        clique.addElement(ar1);
                        cliquelets.addElement(clique);

                        // Breadth-first growth: each pass extends every chain by all its nearest
                        // candidates. A chain that cannot grow further is kept unless all its
                        // members already appear together in one stored chain.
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
                                            if (!twoV.contains(oneV.elementAt(q))) {
                                                alli = 1;
                                                break;
                                            }
                                        }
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
                                    // Each extension copies the chain, so the branches do not
                                    // share a Vector.
                                    Vector ha = (Vector) guy.clone();
                                    ha.addElement(isitin.elementAt(mm));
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
                // Assembly span: the lowest and highest marker over all its chain members.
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
                // Add what each member contains, so contained results are drawn in the same
                // assembly.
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
                // Rows are packed first-fit: a result goes in the first row with no set marker in
                // its span, and its depth is the row index times 2.5 bs, doubled for 'B' datasets.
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
                        // Depth in bs units, stored as a string for PrepareAssocWindowObjects.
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
                // Assembly height is its rows plus 1.25 bs for the allele letters; e.g. two
                // single-height rows give 6.25.
                aa.depth = 2.5 * rows.size() * d.assoc_result_height_mult + 1.25;
                aa.lowest_index = lowest;
                aa.highest_index = highest;
                aa.depths = depths;
                aa.all_assoc_names = all_assoc_names;
                d.association_assemblies.addElement(aa);
            }

            // now have to resolve overlaps
            Vector depths = new Vector();
            double max_depth = 0.0d;
            for (int k = 0; k < d.association_assemblies.size(); k++) {
                AssociationAssembly aa = (AssociationAssembly) d.association_assemblies.elementAt(k);
                // Assemblies are placed as boxes in marker-index space, a quarter marker wider on
                // each side and 1 bs taller than their content, so neighbours keep a gap.
                double lower_bound = aa.lowest_index - .25, upper_bound = aa.highest_index + .25;
                double[] bottom_left = new double[2];
                double[] top_right = new double[2];
                bottom_left[0] = lower_bound;
                bottom_left[1] = 0.0d;

                top_right[0] = upper_bound;
                top_right[1] = aa.depth + 1d;

                Box b = new Box(bottom_left, top_right);
                // Each overlap found moves the box below the box it overlaps; the earlier boxes
                // are checked once in order, so the box ends up under the last overlap found.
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
                // abs_pos is the assembly's top in bs units within the dataset band.
                aa.abs_pos = b.lly;
                // The band height leaves out the 1 bs padding of the lowest box.
                if (b.ury - 1.0d > max_depth) {
                    max_depth = b.ury - 1.0d;
                }
            }
            d.assoc_assemblies_height_in_bs = max_depth;

        }
    }

    /**
     * Packs each dataset's haplotypes into rows. A haplotype goes in the first row whose marked
     * markers do not overlap its block's span, otherwise in a new row, so haplotypes of one block
     * always take separate rows. Rows are unitheight bs tall with 0.5 bs between them; unitheight
     * is 3, or 5.5 when block association counts are shown, or 8 for datasets with both kinds of
     * counts.
     */
    public void DoBlockLayout() {

        for (int x = 0; x < datasets.size(); x++) {
            dataset d = (dataset) datasets.elementAt(x);
            if (!d.showhaplotypeblocks) {
                continue;
            }
            double unitheight = 3d;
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
                        // e.g. row 2 with unitheight 3 starts 2 * 3 + 1 = 7 bs down.
                        h.offset_in_bs_from_top_of_dataset_space = m * unitheight + m * 0.5d;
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
                        h.offset_in_bs_from_top_of_dataset_space = nn * unitheight + nn * 0.5d;
                        h.height_in_bs = unitheight;
                        if (h.height_in_bs + h.offset_in_bs_from_top_of_dataset_space > max_depth) {
                            max_depth = h.height_in_bs + h.offset_in_bs_from_top_of_dataset_space;
                        }
                        rows.addElement(b);
                    }
                }

                // Updated after each block, so the final value covers every row.
                d.max_block_depth_in_bs = max_depth;
            }

        }

    }

    /**
     * Places every typed marker of each dataset that shows single-marker associations. A marker
     * with a kept result gets a column in the first row free at that marker, and since only one
     * result is kept per marker it lands in row 0; a typed marker without one gets a circle in row
     * 0. Column height is 1 plus twice single_marker_digits, or 1 plus four times for 'B'
     * datasets, times 1.25 bs; e.g. 2 digits give 6.25 bs.
     */
    public void DoSingleMarkerLayout() {

        double collate_dist_bs = 1.0d;

        for (int x = 0; x < datasets.size(); x++) {
            dataset d = (dataset) datasets.elementAt(x);
            if (!d.showsmassociations) {
                continue;
            }
            double unitheight = 1 + 2 * d.single_marker_digits;

            if (d.type == 'B') {
                unitheight = 1 + 4 * d.single_marker_digits;
            }

            unitheight *= 1.25d;

            double max_depth = -1.0d;
            Vector rows = new Vector();

            for (int k = 0; k < d.snp_names.length; k++) {
                // Only markers with a single-marker line get a placement.
                if (!d.marker_typed[k]) {
                    continue;
                }
                boolean hit = false;
                for (int m = 0; m < d.single_marker_assoc.size(); m++) {
                    AssociationResult ar = (AssociationResult) d.single_marker_assoc.elementAt(m);
                    if (ar.getLowestIndex() == k) {
                        hit = true;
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
                            ps.offset_in_bs_from_top_of_dataset_space = n * unitheight + n * collate_dist_bs;
                            ps.height_in_bs = unitheight;
                            ps.index = k;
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
                            ps.offset_in_bs_from_top_of_dataset_space = rows.size() * unitheight + rows.size() * collate_dist_bs;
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
                // A typed marker without a kept result gets a circle at the top of the band.
                if (!hit) {
                    PlacedSingle ps = new PlacedSingle(null);
                    ps.circle = true;
                    ps.index = k;
                    ps.offset_in_bs_from_top_of_dataset_space = 0d;
                    ps.height_in_bs = SINGLE_CIRCLE_BS_DIAMETER;
                    if (ps.height_in_bs + ps.offset_in_bs_from_top_of_dataset_space > max_depth) {
                        max_depth = ps.height_in_bs + ps.offset_in_bs_from_top_of_dataset_space;
                    }
                    d.SingleLayouts.addElement(ps);
                }
            }

            d.max_single_depth_in_bs = max_depth;
        }

    }

    /**
     * Reads the genome scan file. The header's second column gives the units, and each line gives
     * a marker name, a score and a base position; only markers within low_base to high_base are
     * kept. A p-value header converts the scores to -log10. The axis runs from the lowest score
     * truncated and capped at 0 up to the highest score plus 1, truncated. A file with no kept
     * lines, or any bad line, fails the load.
     */
    public boolean ReadGenomeScanResults() {
  genome_scan_result_units = "";
  gs_results = new Vector();
  if (!genome_scan_results_file.equals("")) {
      try {
      Vector inputfile = ReadFile(genome_scan_results_file);
      double max_value = -1;
      double min_value = -1;
      boolean foundone = false;

      String s1 = (String)inputfile.elementAt(0);
      //columns: <marker name>   <score>   <base position>
      StringTokenizer st1 = new StringTokenizer(s1);
      String trash = st1.nextToken(); //get rid of marker name column header
      // The second header column names the score units.
      genome_scan_result_units = st1.nextToken(); //get score column header

        //a p-value column is shown as -log10(p)
        boolean ispvalue = false;
        char[] cs = genome_scan_result_units.toCharArray();
        String cslett = "";
        for (int p=0;p<cs.length;p++) {
          if (Character.isLetter(cs[p])) { cslett = cslett + cs[p]; }
        }
        // Only the letters of the header are compared, so p-value or P_val also match.
        if (cslett.equalsIgnoreCase("p") ||
            cslett.equalsIgnoreCase("pval") ||
            cslett.equalsIgnoreCase("pvalue")) {
          genome_scan_result_units = "-log(pval)";
          ispvalue = true;
        }

      for (int p=1;p<inputfile.size();p++) {
        s1 = ((String)inputfile.elementAt(p)).trim();
        if (!s1.equals("")) {
          st1 = new StringTokenizer(s1);
          String marker_name = st1.nextToken();
            double score = Double.valueOf(st1.nextToken()).doubleValue();
          if (ispvalue) {
            score = -Math.log(score)/Math.log(10);
          }
          double pos = Double.valueOf(st1.nextToken()).doubleValue();
          // Positions outside the displayed range are skipped and do not affect the axis.
          if ((pos >=low_base) && (pos <= high_base)) {
            gs_results.addElement(new GenomeScanResult(marker_name,score,pos));
            if ((! foundone) || (score > max_value)) { max_value = score; }
              if ((! foundone) || (score < min_value)) { min_value = score; }
              foundone = true;
            }
          }
      }
      // No result in range counts as a bad file.
      if (!foundone) { throw(new Exception()); }

      gs_result_max_score = (int)(max_value+1);
      gs_result_min_score = (int)min_value;
      if (gs_result_min_score > 0) { gs_result_min_score = 0; }
      
    } catch (Exception e) {
      ERROR = "There was a problem reading/interpretting the multipoint linkage file: " + genome_scan_results_file;
      return false;
    }
  }
  return true;  
    }

    /**
     * One test result. tc, uc, cc and lc are the counts as ReadAssociationResults passes them,
     * tcexp is the reference count for direction checks, and indexes holds the dataset markers
     * covered. Values not given are -1.
     */
    class AssociationResult {
        double tc=-1;
        double uc=-1;
        double cc=-1;
        double lc=-1;
        double tcexp=-1;
        double score=-1;
        double ppval=-1;
        BitSet indexes;
        String haplo;
        int name;
        AssociationResult(double tc, double uc, double cc, double lc, double tcexp, double score, double ppval, BitSet indexes, String haplo) {
            this.tc = tc;
            this.uc = uc;
            this.cc = cc;
            this.lc = lc;
            this.tcexp = tcexp;
            this.score = score;
            this.ppval = ppval;
            this.indexes = indexes;
            this.haplo = haplo;
        }

        /**
         * First covered marker, or -1 for an empty set.
         */
        public int getLowestIndex() {
            for (int p=0;p<indexes.size();p++) {
                if (indexes.get(p)) { return p; }
            }
            return -1;
        }

        public int getHighestIndex() {
            int highest = -1;
            for (int p=0;p<indexes.size();p++) {
                if (indexes.get(p)) { highest = p; }
            }
            return highest;
        }
    }

    /**
     * Reads each QC file into a minor allele frequency and a percent genotyped for each marker.
     * One layout has lines starting with a marker name, optionally after a comment column and
     * before a position column as the header shows; the other has lines starting with marker that
     * give a 1-based index before a colon. The name layout multiplies each genotyped value by 100
     * and divides every value back by 100 when any result exceeds 1.1.
     */
    public boolean ReadCheckData() {
  //indexes will correspond with marker indexes (snp_names)
  marker_info_dataset_count = 0;
  for (int q=0;q<datasets.size();q++) {
      dataset thisdataset = (dataset)datasets.elementAt(q);
      // Fresh zeroed arrays, so a dataset without a QC file shows 0 for every marker.
      thisdataset.pct_gtd = new double[thisdataset.pct_gtd.length];  //all start out reset to zero
      thisdataset.minor_freq = new double[thisdataset.minor_freq.length];
      
      if (thisdataset.showqc) {
    try {
        if (!thisdataset.check_file.equals("")) {
      boolean pct_gtd_over_one = false;
      marker_info_dataset_count++;
      Vector inputfile = ReadFile(thisdataset.check_file);
      boolean snpnameversion = false;
      String teststring = "";
      //the second line tells which layout the file has
      if (1<inputfile.size()) {
          teststring = (String)inputfile.elementAt(1);
          if ((!teststring.startsWith("marker")) && (teststring.indexOf(":") == -1)) {
              snpnameversion = true;
          }
      }
      if (snpnameversion) {
          boolean containspos = false;
          boolean containscomment = false;
          String firstrow = (String)inputfile.elementAt(0);
          // The header tells whether a comment column comes first and whether a position column
          // follows the name.
          if (firstrow.indexOf("Position") > -1) { containspos = true; }
          if (firstrow.indexOf("#") > -1) { containscomment = true; }
          for (int p=1;p<inputfile.size();p++) {
              String s1 = (String)inputfile.elementAt(p);
              StringTokenizer st1 = new StringTokenizer(s1);
              if (containscomment) { String trash = st1.nextToken(); }
              String marker_name = st1.nextToken();
              if (containspos) { String trash = st1.nextToken(); }
        // Names are matched without regard to case, and an unknown name fails the load.
        int marker_index = get_index_nocase(marker_name,thisdataset.snp_names);
        if (marker_index == -1) {
            throw(new Exception());
        } else {
            // One column is skipped before the frequency and one before the genotyped value.
            String trash = st1.nextToken();
                    // The column value v becomes (1 - sqrt(1 - 2v)) / 2; e.g. 0.32 gives 0.2. A
                    // value of 0.5 or more leaves the frequency at 0.
                    double maf = Double.valueOf(st1.nextToken()).doubleValue();
            if (2.0*maf < 1.0) {  //keeps the square root below real
              thisdataset.minor_freq[marker_index] = (1.0 - Math.sqrt(1.0-2.0*maf)) / 2.0;  // raw minor frequency
            }
            trash = st1.nextToken();
                    thisdataset.pct_gtd[marker_index] = (100.0)*Double.valueOf(st1.nextToken()).doubleValue();
                    if (thisdataset.pct_gtd[marker_index] > 1.1) { pct_gtd_over_one = true; }
            }
          }
      }
    
      if (! snpnameversion) {
      for (int p=0;p<inputfile.size();p++) {
          String s1 = (String)inputfile.elementAt(p);
          if (s1.startsWith("marker")) {
        StringTokenizer st1 = new StringTokenizer(s1);
            String marker_description = st1.nextToken();
            String position = st1.nextToken();
            int ustopos = position.indexOf(":");
            // The number before the colon is 1-based.
            int marker_index = Integer.parseInt(position.substring(0,ustopos)); //1 based
        marker_index--; //0 based now
        String trash = st1.nextToken();
                double maf = Double.valueOf(st1.nextToken()).doubleValue();
          if (2.0*maf < 1.0) {  //keeps the square root below real
            thisdataset.minor_freq[marker_index] = (1.0 - Math.sqrt(1.0-2.0*maf)) / 2.0;  // raw minor frequency
          }
        trash = st1.nextToken();
                thisdataset.pct_gtd[marker_index] = Double.valueOf(st1.nextToken()).doubleValue();
          }
            }
        }  //end if !snpnameversion
            
            // Only the name layout can set this flag, since only it multiplies the values by 100.
            if (pct_gtd_over_one) {
          for (int p=0;p<thisdataset.pct_gtd.length;p++) {
              thisdataset.pct_gtd[p] = thisdataset.pct_gtd[p] / 100.0;
          }
      }
      }  
        }catch (Exception e) {
      ERROR = "There was a problem reading/interpretting the QC file: " + thisdataset.check_file + " for dataset: " + thisdataset.name;
            return false;
        }
  }  //end if (show_qc)
  }  //end loop through datasets
        return true;
  }

  /**
   * Fills each dataset's D' and LOD matrices from its LD file, with D' -1 for pairs not given.
   * Data lines hold either two marker indexes or two marker names, then D' and LOD. The first line
   * that does not start with two integers switches the whole file to names. With indexes, a first
   * data line whose first index is not 0 marks the file as 1-based, and every index is shifted
   * down.
   */
  public boolean ReadDprimeandLODscores() {
      for (int s=0;s<datasets.size();s++) {
    dataset thisdataset = (dataset)datasets.elementAt(s);
    thisdataset.ds = new double[thisdataset.snp_names.length][thisdataset.snp_names.length];
    thisdataset.ls = new double[thisdataset.snp_names.length][thisdataset.snp_names.length];
    // -1 means no value; PrepareBoxes draws such pairs as white diamonds crossed by two lines.
    for (int p=0;p<thisdataset.snp_names.length;p++) { for (int q=0;q<thisdataset.snp_names.length;q++) { thisdataset.ds[p][q] = -1; } }
    boolean rel_index_file = true;
    try
    {if (! thisdataset.dprime_score_file.equals("")) {
              Vector inputfile = ReadFile(thisdataset.dprime_score_file);
        boolean name_pairs = false;
        int p = 1;
        // Scan the data lines until one lacks two integer tokens.
        while (p<inputfile.size()){
          String s1 = (String)inputfile.elementAt(p);
          StringTokenizer st1 = new StringTokenizer(s1);
          try{
            int i1 = Integer.parseInt(st1.nextToken());
            int i2 = Integer.parseInt(st1.nextToken());
            p++;
          }catch (Exception e) { name_pairs = true; break; }
        }
        for (int p1=1;p1<inputfile.size();p1++) {
          String s1 = (String)inputfile.elementAt(p1);
          StringTokenizer st1 = new StringTokenizer(s1);
          int index1 = -1;
          int index2 = -1;
          if (name_pairs) {
            String snp1 = st1.nextToken();
            String snp2 = st1.nextToken();
            index1 = get_index(snp1,thisdataset.snp_names);
            index2 = get_index(snp2,thisdataset.snp_names);
            if ((index1 < 0) || (index2 < 0)) { throw(new Exception()); }
            // Pairs are stored with the lower index first, the order PrepareBoxes reads them in.
            if (index2 < index1) {
              int t = index2;
              index2 = index1;
              index1 = t;
            }
          } else {
              index1 = Integer.parseInt(st1.nextToken());
              index2 = Integer.parseInt(st1.nextToken());
              // The first data line decides the index base for the whole file.
              if (p1==1) {
                if (index1 != 0) { rel_index_file = false; }
              }
              if (! rel_index_file) {
                //convert from absolute index to relative index;
                index1--;
                index2--;
              }
          }
              // Any bad line or out-of-range index fails the load for this dataset.
              thisdataset.ds[index1][index2] = Double.valueOf(st1.nextToken()).doubleValue();
              thisdataset.ls[index1][index2] = Double.valueOf(st1.nextToken()).doubleValue();
        }
            }
        }catch (Exception e) {
      ERROR = "There was a problem reading/interpretting the pairwise marker LD file " + thisdataset.dprime_score_file + " for dataset: " + thisdataset.name;
            return false;
        }
    }
        return true;
    }

    
    /**
     * Loads gene tables for the enabled sources from gzip resources named after genome_identifier,
     * keeping transcripts on the current chromosome that lie wholly inside low_base to high_base.
     * All sources share one track: the first transcript of a name becomes the gene, and later ones
     * with that name, from any source, become its variants. Starts read from the files get 1
     * added, ends are kept, and each source has its own exon and coding colours.
     */
    public boolean ReadGenes() {

  genetracks = new Vector();
  
  if (show_refseq) {
    try {
            // When refseq is on it creates the shared track and sets its name and shownames; the
            // other sources reuse the first track.
            GeneTrack tr = new GeneTrack();
            genetracks.addElement(tr);
            tr.name = "Genes";
      tr.shownames = true;  
      Vector inputfile = ReadFile2("refFlat" + genome_identifier + ".txt.gz");
      
      for (int l1=0;l1<inputfile.size();l1++) {
        String s1 = ((String)inputfile.elementAt(l1));
        // Lines starting with whitespace are skipped, and a line must contain the chromosome as a
        // tab-delimited field.
        if ((! s1.startsWith(" ")) && (! s1.startsWith("\t")) && (s1.indexOf("\tchr" + chr + "\t") > -1)) {     
          s1 = s1.trim();
          StringTokenizer st1 = new StringTokenizer(s1,"\t");
          String genename = st1.nextToken();
          String transcript_name = st1.nextToken();
          String chr = st1.nextToken();
          String strand = st1.nextToken();
          // Zero-based starts become one-based.
          double ts = Double.valueOf(st1.nextToken()).doubleValue() + 1;
          double te = Double.valueOf(st1.nextToken()).doubleValue();
          double cdss = Double.valueOf(st1.nextToken()).doubleValue() + 1;
          double cdse = Double.valueOf(st1.nextToken()).doubleValue();
          // The exon count is followed by comma-separated starts and ends.
          int n_exons = Integer.parseInt(st1.nextToken());
          double[] starts = new double[n_exons];
          double[] ends = new double[n_exons];
          String starts_str = st1.nextToken();
          String ends_str = st1.nextToken();
          st1 = new StringTokenizer(starts_str,",");
          for (int e=0;e<n_exons;e++) {
            starts[e] = Double.valueOf(st1.nextToken()).doubleValue() + 1;
          }
          st1 = new StringTokenizer(ends_str,",");
          for (int e=0;e<n_exons;e++) {
            ends[e] = Double.valueOf(st1.nextToken()).doubleValue();
          }
          // Transcripts reaching outside the range are dropped, not clipped.
          if ((ts >= low_base) && (te <= high_base)) {
            Gene g = new Gene(genename,chr,strand,ts,te,cdss,cdse,starts,ends);
                    g.cdscolor = new Color((float)0.0,(float)0.8,(float)0.0);
                    g.color = new Color((float)0.78,(float)0.31,(float)1.0);
                    // The first transcript with a name is the gene; later ones with that name
                    // become its variants.
                    if (! tr.genes.containsKey(genename)) {
                        tr.genes.put(genename,g);
                        tr.refseqkeys.addElement(genename);
                    } else {
                        Gene g1 = (Gene)tr.genes.get(genename);
                        g1.variants.addElement(g);
                    }   
       }
      }
      }
      // Key lists are sorted by name.
      Collections.sort(tr.refseqkeys);
    }catch (Exception e) { ERROR = "There was a problem reading/interpretting the refseq file"; return false; }
  }
  if (show_known) {
    try {
            GeneTrack tr;
            if (genetracks.size()==0) {
                tr = new GeneTrack();
                genetracks.addElement(tr);
            } else {
                tr = (GeneTrack)genetracks.elementAt(0);
            } 
      Vector inputfile = ReadFile2("knownGene" + genome_identifier + ".txt.gz");
      
      for (int l1=0;l1<inputfile.size();l1++) {
        String s1 = ((String)inputfile.elementAt(l1));
        if ((! s1.startsWith(" ")) && (! s1.startsWith("\t")) && (s1.indexOf("\tchr" + chr + "\t") > -1)) {
          s1 = s1.trim();
        // These files are split on whitespace and have no transcript name column.
        StringTokenizer st1 = new StringTokenizer(s1);
        String genename = st1.nextToken();
        String chr = st1.nextToken();
        String strand = st1.nextToken();
        double ts = Double.valueOf(st1.nextToken()).doubleValue() + 1;
        double te = Double.valueOf(st1.nextToken()).doubleValue();
        double cdss = Double.valueOf(st1.nextToken()).doubleValue() + 1;
        double cdse = Double.valueOf(st1.nextToken()).doubleValue();
        int n_exons = Integer.parseInt(st1.nextToken());
        double[] starts = new double[n_exons];
        double[] ends = new double[n_exons];
        String starts_str = st1.nextToken();
        String ends_str = st1.nextToken();
        st1 = new StringTokenizer(starts_str,",");
        for (int e=0;e<n_exons;e++) {
          starts[e] = Double.valueOf(st1.nextToken()).doubleValue() + 1;
        }
        st1 = new StringTokenizer(ends_str,",");
        for (int e=0;e<n_exons;e++) {
          ends[e] = Double.valueOf(st1.nextToken()).doubleValue();
        } 
        if ((ts >= low_base) && (te <= high_base)) {
          Gene g = new Gene(genename,chr,strand,ts,te,cdss,cdse,starts,ends);
                    g.color = (new Color((float)0.0,(float)0.0,(float)1.0));
                    g.cdscolor = new Color((float)0.0,(float)0.8,(float)0);
                    if (! tr.genes.containsKey(genename)) {
                        tr.genes.put(genename,g);
                        tr.knownkeys.addElement(genename);
                    } else {
                        Gene g1 = (Gene)tr.genes.get(genename);
                        g1.variants.addElement(g);
                    }
       }
      }
      }
      Collections.sort(tr.knownkeys);
    }catch (Exception e) { ERROR = "There was a problem reading/interpretting the known gene file"; return false; }
  }
  if (show_ensembl) {
    try {
            GeneTrack tr;
            if (genetracks.size()==0) {
                tr = new GeneTrack();
                genetracks.addElement(tr);
            } else {
                tr = (GeneTrack)genetracks.elementAt(0);
            }
      Vector inputfile = ReadFile2("ensGene" + genome_identifier + ".txt.gz");
      
      for (int l1=0;l1<inputfile.size();l1++) {
        String s1 = ((String)inputfile.elementAt(l1));
        if ((! s1.startsWith(" ")) && (! s1.startsWith("\t")) && (s1.indexOf("\tchr" + chr + "\t") > -1)) {
        s1 = s1.trim();
        StringTokenizer st1 = new StringTokenizer(s1);
        String genename = st1.nextToken();
        // Names starting with that 9-character prefix are shortened to E- followed by the rest.
        if (genename.indexOf("ENST00000") == 0) {
          genename = "E-" + genename.substring(9);
        }
        String chr = st1.nextToken();
        String strand = st1.nextToken();
        double ts = Double.valueOf(st1.nextToken()).doubleValue() + 1;
        double te = Double.valueOf(st1.nextToken()).doubleValue();
        double cdss = Double.valueOf(st1.nextToken()).doubleValue() + 1;
        double cdse = Double.valueOf(st1.nextToken()).doubleValue();
        int n_exons = Integer.parseInt(st1.nextToken());
        double[] starts = new double[n_exons];
        double[] ends = new double[n_exons];
        String starts_str = st1.nextToken();
        String ends_str = st1.nextToken();
        st1 = new StringTokenizer(starts_str,",");
        for (int e=0;e<n_exons;e++) {
          starts[e] = Double.valueOf(st1.nextToken()).doubleValue() + 1;
        }
        st1 = new StringTokenizer(ends_str,",");
        for (int e=0;e<n_exons;e++) {
          ends[e] = Double.valueOf(st1.nextToken()).doubleValue();
        }
                if ((ts >= low_base) && (te <= high_base)) {
          Gene g = new Gene(genename,chr,strand,ts,te,cdss,cdse,starts,ends);
                    g.color = new Color((float)0.0,(float)0.8,(float)0);
                    g.cdscolor = new Color((float)0.78,(float)0.31,(float)1.0);
                    if (! tr.genes.containsKey(genename)) {
                        tr.genes.put(genename,g);
                        tr.ensemblkeys.addElement(genename);
                    } else {
                        Gene g1 = (Gene)tr.genes.get(genename);
                        g1.variants.addElement(g);
                    }
        }   
      }
      }
      Collections.sort(tr.ensemblkeys);
      }catch (Exception e) { ERROR = "There was a problem reading/interpretting the ensembl_file"; return false; }
  }
  
  return true;

    }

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

	// Reads each dataset's block file in two passes. The first builds a Block from each line
	// starting with BLOCK, named by the text between the first space and the first dot, with
	// 1-based marker numbers after the third token. It reads haplotype lines up to a blank or
	// Multiallelic line and keeps those at or above the threshold, sorted by falling frequency; a
	// block with any marker outside the merged range is dropped. The second pass reads connection
	// values for each pair of consecutive block names.
	for (int z = 0; z < datasets.size(); z++) {
	    dataset cur = (dataset) datasets.elementAt(z);
	    if (!cur.block_haplotype_file.equals("") && cur.showhaplotypeblocks) {

		try {
		    Vector data = ReadFile(cur.block_haplotype_file);

		    for (int i = 0; i < data.size(); i++) {
			String the_line = (String) data.elementAt(i);
			if (the_line.startsWith("BLOCK")) {
			    boolean should_skip = false;
			    // Block name between the first space and the first dot of the line.
			    Block the_block = new Block(the_line.substring(the_line.indexOf(" ") + 1, the_line.indexOf(".")));
			    String line = the_line.trim();
			    StringTokenizer st = new StringTokenizer(line);
			    //skip the first three tokens
			    st.nextToken();
			    st.nextToken();
			    st.nextToken();
			    //the rest are marker numbers
			    while (st.hasMoreTokens()) {
				String marker = st.nextToken();
				// A trailing ! and whatever follows it are cut from a marker number.
				if (marker.indexOf("!") > -1) {
				    marker = marker.substring(0, marker.indexOf("!"));
				}

				//marker numbers in the file are 1-based
				int j_up = Integer.parseInt(marker);
				j_up--;

				// Marker numbers index the dataset's own marker list.
				int index_of_mrk = get_index(cur.snp_names[j_up], snp_names);
				if (index_of_mrk == -1) { //mrk not in the master haplotype file
				    should_skip = true;
				} else {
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
				    // The frequency is the second token without its first and last characters;
				    // e.g. (.425) gives 0.425.
				    double f = Double.valueOf(frequency.substring(1, frequency.length() - 1)).doubleValue();
				    if (f >= BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD || BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD < 0) {
					good_haplotypes.addElement(new Hap(haplotype, f));
				    }

				} //haplotype data
				//good_haplotypes -> Vector<hap> where only >= BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD or all if < 0
				//put the good_haplotypes in order of freq, highest first
				Vector sorted_haps = new Vector();
				for (int j = 0; j < good_haplotypes.size(); j++) {
				    Hap h = (Hap) good_haplotypes.elementAt(j);

				    boolean inserted = false;
				    // Insert before the first stored haplotype with a lower frequency; equal
				    // frequencies keep file order.
				    for (int k = 0; k < sorted_haps.size(); k++) {
					Hap h2 = (Hap) sorted_haps.elementAt(k);
					if (h2.freq < h.freq) {
					    sorted_haps.insertElementAt(h, k);
					    inserted = true;
					    break;
					}
				    }
				    if (!inserted)
					sorted_haps.addElement(h);
				} //j

				// Blocks keep file order in cur.blocks.
				the_block.haps = sorted_haps;
				cur.blocks.addElement(the_block);
			    } //if should skip
			}

		    } //i block counter through entire file

		    //********************************** Haplotype connections
		 

		    if (show_block_cxns) {
			// Second pass: the haplotype lines after a block line also carry connection values to
			// the next block.
			for (int i = 0; i < data.size(); i++) {
			    String the_line = (String) data.elementAt(i);
			    if (the_line.startsWith("BLOCK")) {

				String lowblock_name = the_line.substring(the_line.indexOf(" ") + 1, the_line.indexOf("."));
				// For a block that was not kept, the line after it is also skipped.
				if (!cur.HaveBlock(lowblock_name)) {
				    i++;
				    continue;
				}
				// Only the block whose name is one higher is connected; a name that is not an
				// integer fails the load.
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
				    if (f >= BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD || BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD < 0) {
					int column_count = -1;
					// Each remaining value is the connection to the next block's haplotype in
					// column order, which is that block's sorted haps order; extra columns are
					// ignored.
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
						new_hc.highhap = ((Hap) highblock.haps.elementAt(column_count)).haplotype;
					    } else {
						continue;
					    }

					    //if the last lowblock marker and the first highblock marker are strong LD
					    if (cur.ds[lowblock.getHighestIndex()][highblock.getLowestIndex()] >= BLOCK_CXN_DPRIME_THRESHOLD) {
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
	return true;

    }

    /**
     * Runs the three row layouts; calc_offsets reads the depths they produce.
     */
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
	// Start length: one box diagonal per gap between merged markers; e.g. 101 markers give about
	// 100 * 11.31 = 1131 units.
	genome_bar_length = (snp_names.length - 1) * box_hypotinuse;
	// Marker name sizes must be known before calc_offsets, which reserves their room.
	find_longest_marker_name();
	calc_marker_name_size();
	calc_offsets();
    }

    //grows genome_bar_length until the snp bar has few enough angled snps
    //and everything fits, then lays out the tracks and computes the canvas size
    public void DoSpacingDependentLayout() {

	// Each pass converts marker bases to bar positions, spreads close markers with do_snp_layout,
	// and lengthens the bar by 20 units when more than MAX_ANGLED_SNPS of the markers had to move.
	// It then stacks the BED tracks, p-value plots, gene tracks, genome scan and legend upward
	// from the bar at negative y, sets X_POINT and Y_POINT, lays out the D' triangles below the
	// bar and sets CANVASSIZE.
	genome_bar_length = (snp_names.length - 1) * box_hypotinuse;

	for (;;) {
	    //build the snp_positions[]
	    bases_per_point = functional_genome_bar_num_bases / genome_bar_length;

	    //calculate all the snp_positions using bases_per_point
	    snp_positions = new double[snp_base_positions.length];
	    for (int i = 0; i < snp_positions.length; i++) {
		snp_positions[i] = base2gbpoint(snp_base_positions[i]);
	    }

	    double[] result = do_snp_layout();
	    if (result.length == 1 && result[0] < 0) {
		genome_bar_length += 20; //keep going
		continue;
	    }
	    snp_projected_positions = result;
	    int num_rotated_snps = 0;
	    for (int i = 0; i < snp_positions.length; i++) {
		// A marker counts as moved when its drawn position differs from its bar position by more
		// than 0.001.
		if (Math.abs(snp_positions[i] - snp_projected_positions[i]) > .001) {
		    num_rotated_snps++;
		}
	    }
	    // e.g. 30 moved markers out of 100 is 0.3, within the default of 0.92.
	    if (!((double) num_rotated_snps / snp_projected_positions.length <= MAX_ANGLED_SNPS)) {
		genome_bar_length += 20; //keep going
		continue;
	    }

	    //figure out BED_OFFSET/GENES_OFFSET/GSRESULT_OFFSET
	    double yoff = -43.5 - BED_HEIGHT;
	    // Y grows downward, so tracks above the bar get negative offsets. BED tracks start at
	    // -43.5, each later group stacks further up from yoff, and 12 units are left after each
	    // group that is present.
	    BED_OFFSET = -43.5;
	    if (BED_HEIGHT > 0) {
		yoff -= 12;
	    }

	    //shaun
	    for (int i = 0; i < ShaunResults.size(); i++) {
		// Plots are stacked starting from the last one, so the first plot ends up highest.
		ShaunResult temp = (ShaunResult) ShaunResults.elementAt(ShaunResults.size() - 1 - i);
		if (i > 0) {
		    yoff -= INTER_SHAUNRESULT_PAD;
		}
		temp.baseline_offset = yoff;
		yoff -= SHAUNRESULT_HEIGHT;
	    }
	    if (ShaunResults.size() > 0)
		yoff -= 12;


	    //gens
	    max_gene_area_y = -1;
	    min_gene_area_y = -1;
	    for (int i = 0; i < genetracks.size(); i++) {
		GeneTrack current = (GeneTrack) genetracks.elementAt(i);

		// LayoutGenes measures both strand heights for this bar length; the minus strand sits
		// under the plus strand, 6 units between their baselines.
		LayoutGenes(current);
		if (i > 0)
		    yoff -= 6; //space between a gene track's bottom and its new top
		if (i == 0) { //we havent set it yet
		    // Gene band limits for DoWeNeedAGeneBox: the maximum is the bottom of the first track,
		    // and the minimum becomes the top of the last.
		    max_gene_area_y = yoff;
		}
		current.YP_MINUS_STRAND_OFFSET = yoff - current.minus_genes_height;
		current.YP_PLUS_STRAND_OFFSET = current.YP_MINUS_STRAND_OFFSET - 6;

		yoff = current.YP_PLUS_STRAND_OFFSET - current.plus_genes_height;
		min_gene_area_y = yoff;
	    }
	    if (genetracks.size() > 0)
		yoff -= 12;


	    //gsresult
	    do_gs_layout();
	    // The legend height is computed here so SPACE_ABOVE can include it.
	    calc_legend_height();
	    if (GSRESULT_HEIGHT > 0) {
		GS_RESULT_OFFSET = yoff;
		yoff -= GSRESULT_HEIGHT;
		yoff -= 12;
	    }

	    // The legend's bottom edge sits above the topmost track.
	    LEGEND_OFFSET = yoff;

	    // Everything above the bar, plus the border and the legend, must fit above Y_POINT.
	    SPACE_ABOVE = -yoff + EMPTY_BORDER + LEGEND_HEIGHT;

	    double[] res = make_it_fit();
	    if (!(res[0] > -1 && res[1] > -1)) { //didn't work
		genome_bar_length += 20;
		continue; //try again
	    }

	    X_POINT = res[0];
	    Y_POINT = res[1];
	    if (Y_POINT > SPACE_ABOVE) {
		Y_POINT = SPACE_ABOVE;
	    }
	    if (X_POINT > EMPTY_BORDER) {
		X_POINT = EMPTY_BORDER;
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
	    // max_y tracks the lowest drawn y, starting at the first D' row, or at the lower marker
	    // names when they are shown.
	    double max_y = dprime_offset * bs + Y_POINT;
	    if (bottom_markers) {
		max_y = bottom_markers_offset * bs + Y_POINT;
	    }
	    for (int z = 0; z < datasets.size(); z++) {
		dataset cur = (dataset) datasets.elementAt(z);
		if (cur.showdp) {
		    // Each D' dataset gets its own name row and marker dots, and its triangle height comes
		    // from the lowest diamond among its marker pairs within DPRIME_MARKER_DIST_THRESHOLD
		    // bases.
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
				if (high_index != -1 && (DPRIME_MARKER_DIST_THRESHOLD < 0
					|| !(snp_base_positions[high_index] - snp_base_positions[low_index]
					     > DPRIME_MARKER_DIST_THRESHOLD))) {
				    // Each pair's box sits midway between its markers and drops by half their
				    // spacing; e.g. centers 100 and 140 give box_y marker_point + 20
				    // + box_hypotinuse/2.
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
		    // Height below the marker dots, in bs units; the next dataset starts after it, its
		    // name row and 2 more bs.
		    cur.dpheight_wo_names = (dataset_max_y - cur.marker_point) / bs;
		    dprime_offset += cur.dpheight_wo_names + cur.mn_size + 0.5 + 0.5 + 1;
		}
	    }

	    /*
	      ----------------------------------------------------------

	      calculate the canvas size

	      ---------------------------------------------------------
	    */

	    double canvas_height = max_y + EMPTY_BORDER;
	    double canvas_width = X_POINT + genome_bar_length + EMPTY_BORDER;
	    double label_height = canvas_height;
	    // Side labels may reach lower than the drawing, so the canvas height covers them too.
	    for (int i = 0; i < LabelNames.size(); i++) {
		double[] minmax = ((String2Draw) LabelNames.elementAt(i)).getminmaxY();
		if (minmax[1] + EMPTY_BORDER > label_height) {
		    label_height = minmax[1] + EMPTY_BORDER;
		}
	    }

	    // Canvas size rounded to whole pixels.
	    CANVASSIZE = new Dimension((int) (canvas_width + 0.5), (int) (label_height + 0.5));

	    return;
	}
    }


	/**
	 * Moves the whole drawing so the leftmost text, among the side labels, axis, BED, legend, QC
	 * and gene labels, starts where X_POINT was, and sets the canvas width to reach the rightmost
	 * text plus the border. Every shape, text and circle Vector is shifted by the same amount,
	 * centerx is recomputed, and the background and legend are rebuilt. It changes the unscaled
	 * coordinates, so scale_objects must run afterwards for the move to show.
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
	
	for (s=0;s<6;s++)
	{
		
		// none stays true until the first text extent is seen, so that extent seeds both bounds.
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
			
			if (none) leftpx = mM[0];
			else if (mM[0] < leftpx) leftpx = mM[0];
			
			if (none) rightpx = mM[1];
			else if (mM[1] > rightpx) rightpx = mM[1];
				
			none = false;
						
		}
	}
	// Gene names count too, since they can reach past the bar.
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
				g = (Gene)track.genes.get(refgenelst.elementAt(i));
				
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
	
	// e.g. X_POINT 55 with text reaching left to 20 gives a shift of 35 and a new X_POINT of 90.
	old_X_POINT = X_POINT;
	shift = old_X_POINT - leftpx;
	X_POINT += shift;
	
	// New right edge: the bar end plus the border plus however far the text reaches past the old
	// bar end.
	right_x_point = X_POINT + genome_bar_length + EMPTY_BORDER + (rightpx - (old_X_POINT + genome_bar_length));
	
	CANVASSIZE.width = (int)(right_x_point + 0.5);
			
	// x co-ordinates at which the SNPs are plotted
	centerx = new double[snp_names.length];
	
	for (int t=0;t<snp_names.length;t++)
	{
		double dp[] = this.cvg2(snp_projected_positions[t], 0);
		centerx[t] = dp[0];
	}
	
	// The legend is placed against CANVASSIZE.width, so it is rebuilt rather than shifted.
	MakeBackground();
	MakeLegendObjects();
	
	// Every shared path Vector except LegendGPs, which MakeLegendObjects has just rebuilt.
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
	
	// Text Vectors likewise, leaving LegendText to the rebuild.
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
				g = (Gene)track.genes.get(refgenelst.elementAt(i));
				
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
			
				// Hit boxes move with the genes, so hovering still finds them.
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
	 * Chooses the scale that fits the whole canvas into WIDTH by HEIGHT, using the larger of the
	 * width and height ratios; e.g. a 2400 by 1200 canvas gives ratios 3 and 2, so the scale is
	 * 1/3. The scaled size and every object's scaled copy follow.
	 */
	public void DoScaling() {
		
		// scale so the image fits the default size
		final int  default_width = WIDTH;
		final int default_height = HEIGHT;
		
		double scale_factor = (double)CANVASSIZE.width/(double)default_width;
		
		if ( (double)CANVASSIZE.height/ (double)default_height > scale_factor )
			scale_factor = (double)CANVASSIZE.height/ (double)default_height;
		
		display_image_scale = 1.0 / scale_factor;
			
		SetScaledSize();
		
		scale_objects(display_image_scale);
		
	} 
	
	 /**
	  * Rounded scaled size; it limits panning and flips y for PostScript output.
	  */
	 public void SetScaledSize() {
		
		
		 this.scaled_width 	= (int)(display_image_scale * this.CANVASSIZE.width + 0.5);
		 this.scaled_height = (int)(display_image_scale * this.CANVASSIZE.height + 0.5);
		
	 }
	
	
	/**
	 * Recomputes every object's scaled copy from its unscaled coordinates, so a second call with
	 * another factor replaces the scaling rather than compounding it. It covers the Vectors Draw
	 * paints, the dataset D' objects, the gene shapes and the gene hit boxes.
	 */
	public void scale_objects(double factor) {
		
		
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
					g = (Gene)track.genes.get(refgenelst.elementAt(i));
					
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
	   * Adds up the legend height from the same choices MakeLegendObjects makes: 30 per dataset,
	   * 55 for the D' key, 30 for a scale bar and 30 more when there are several sections, 150 for
	   * the p-value key, the haplotype key chosen from the block association types, 30 per gene
	   * source and 30 more. It also marks every dataset for the legend and picks which haplotype
	   * key to show.
	   */
	  public void calc_legend_height() {
		  
		  LEGEND_HEIGHT = 0;
		  
		  show_haplo1 = false;
		  show_haplo2 = false;
		  show_haplo3 = false;
		  
		  for (int i=0;i<datasets.size();i++)
		   {
		   ((dataset)datasets.elementAt(i)).show_in_legend = true;
		
			LEGEND_HEIGHT += 30.0;
		   }
		  
		  // 55 for the D' shading scale and its labels.
		  if (any_dp_to_show) LEGEND_HEIGHT += 55.0;
		  
		  LEGEND_HEIGHT += 30.0; // for the window
		  
		  if (genome_sects.size() > 1) LEGEND_HEIGHT += 30.0; // for the genome-sect-bar
		  
		  for (int d=0;d<datasets.size();d++)
		   {
		   dataset dataset1 = (dataset)datasets.elementAt(d);
		   
		   if (dataset1.showhsbassociations || dataset1.showhbassociations || dataset1.showsmassociations)
		    {
		    LEGEND_HEIGHT += 150.0;
		    break;
		    }
		   }
		  
		  if (show_block_haplos_any)
		   {
		   show_haplo1 = false;
		   show_haplo2 = false;
		   show_haplo3 = false;
		   
		   // With block associations, 'T' or 'C' datasets need the middle key and 'B' datasets the
		   // tallest one; both together show both keys.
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
		  
		  LEGEND_HEIGHT += 30.0; // for the SNP
		  
		 }

    /**
     * Draws each marker's grey connector from its bar position down through a nub to its spread
     * position, dashed guides from the bar up to the highest BED bar when any exist, and dashed
     * guides between the name rows of consecutive D' datasets. Marker names are added rotated at
     * marker_name_offset unless hidden, and repeated at bottom_markers_offset when that row is on.
     */
    public void PrepareSnpLines(){
	SnpLines = new Vector();
	SNPNames = new Vector();
	double min_bed_y_val = -1;
	for(int h=0;h<BEDLines.size();h++){
	    // Smallest y among the BED bars, or -1 when there are none.
	    double bed_y_val = ((GeneralPath2Draw)BEDLines.elementAt(h)).gp.getBounds2D().getY();
	    if(min_bed_y_val < 0 || bed_y_val < min_bed_y_val)min_bed_y_val = bed_y_val;
	}
	for(int i=0;i<snp_names.length;i++){
	    // Four points: bar position, the nub below it, the spread position and the end of the
	    // connector.
	    double [] start = cvg2(snp_positions[i],0);
	    double [] nub = cvg2(snp_positions[i],nub_offset*bs);
	    double [] projpt = cvg2(snp_projected_positions[i],snp_line_proj_offset*bs);
	    double [] endpt = cvg2(snp_projected_positions[i],marker_stop_offset*bs);
	    //draw a thin-ish line from the point on the genome bar through the nub to the projected marker position
	    GeneralPath gp = new GeneralPath();
	    gp.moveTo((float)start[0],(float)start[1]);
	    gp.lineTo((float)nub[0],(float)nub[1]);
	    gp.lineTo((float)projpt[0],(float)projpt[1]);
	    gp.lineTo((float)endpt[0],(float)endpt[1]);
	    GeneralPath2Draw gpd = new GeneralPath2Draw(gp);
	    gpd.stroke_color = new Color(.5f,.5f,.5f);
	    gpd.thickness = 0.5;
	    gpd.stroke = true;
	    SnpLines.addElement(gpd);
	    
	    if(min_bed_y_val > -1){
		gp = new GeneralPath();
		gp.moveTo((float)start[0],(float)start[1]);
		gp.lineTo((float)start[0],(float)min_bed_y_val);
		gpd = new GeneralPath2Draw(gp);
		gpd.stroke_color = new Color(.5f,.5f,.5f);
		gpd.thickness = 0.5;
		gpd.stroke = true;
		gpd.dashes = new float[]{3,5,1,5};
		SnpLines.addElement(gpd);
	    }
	    
	    // Without D', the guide runs from below the name row down to where the D' area would
	    // start, when that is more than 2 bs.
	    if(!any_dp_to_show){
		double beg_y = marker_name_offset+.5;
		beg_y*=bs;
		beg_y+=Y_POINT;
		double end_y = dprime_start_offset;
		end_y*=bs;
		end_y+=Y_POINT;
		if(end_y-beg_y > bs*2){
		    gp = new GeneralPath();
		    gp.moveTo((float) projpt[0],(float) beg_y);
		    gp.lineTo((float) projpt[0],(float) end_y);		
		    gpd = new GeneralPath2Draw(gp);
		    gpd.stroke_color = new Color(.5f,.5f,.5f);
		    gpd.thickness = 0.5;
		    gpd.stroke = true;
		    gpd.dashes = new float[]{3,5,1,5};
		    SnpLines.addElement(gpd);  		
		}
	    }
	    int most_recent_slot=-1;
	    for(int u=0;u<datasets.size();u++){
		dataset ds = (dataset)datasets.elementAt(u);
		if(ds.showdp == false)continue;
		double beg_y,end_y;
		// The first D' dataset's guide starts under the top name row, later ones under the
		// previous dataset's marker dots, and each ends 1 bs above the dataset's own names.
		if(most_recent_slot>-1){
		    beg_y = ((dataset)datasets.elementAt(most_recent_slot)).marker_point_offset;
		    beg_y*=bs;
		    beg_y+=Y_POINT;
		    end_y = ds.marker_name_offset; 
		    end_y*=bs;
		    end_y-=(ds.mn_size+.5)*bs;
		    end_y+=Y_POINT;
		    end_y-= (1)*bs;
		}else{
		    beg_y = marker_name_offset+.5;
		    beg_y*=bs;
		    beg_y+=Y_POINT;
		    end_y = ds.marker_name_offset; 
		    end_y*=bs;
		    end_y-=(ds.mn_size+.5)*bs;
		    end_y+=Y_POINT;
		    end_y-= (1)*bs;
		}
		gp = new GeneralPath();
		gp.moveTo((float) projpt[0],(float) beg_y);
		gp.lineTo((float) projpt[0],(float) end_y);		
		gpd = new GeneralPath2Draw(gp);
		gpd.stroke_color = new Color(.5f,.5f,.5f);
		gpd.thickness = 0.5;
		gpd.stroke = true;
		gpd.dashes = new float[]{3,5,1,5};
		SnpLines.addElement(gpd);
		most_recent_slot=u;
	    }
	}
	if(!dont_show_upper_markers){
	    //draw marker names
	    for(int i=0;i<snp_names.length;i++){
		String name = snp_names[i];
		double [] start = cvg2(snp_projected_positions[i],marker_name_offset*bs);
		double x = start[0];
		double y = start[1];
		String2Draw nms = new String2Draw(name,longest_name,x,y,(float)best_mn_size);
		nms.rotation = -Math.PI/2;
		nms.cv_align=true;
		nms.lh_align=true;
		SNPNames.addElement(nms);
	    }
	}
	if(bottom_markers){
	    for(int i=0;i<snp_names.length;i++){
		String name = snp_names[i];
		double [] start = cvg2(snp_projected_positions[i],bottom_markers_offset*bs);
		double x = start[0]; 
		double y = start[1]; 
		String2Draw nms = new String2Draw(name,longest_name,x,y,(float)best_mn_size);	    
		nms.rotation = -Math.PI/2;
		nms.cv_align=true;
		nms.lh_align=true;
		SNPNames.addElement(nms);
	    }	    
	}
    }
    
    /**
     * Draws the genome bar section by section, thick where uncompressed and crumpled where
     * compressed, with labelled end ticks in Mb. Minor ticks use whichever of 1 Mb, 500 kb, 100 kb
     * and 50 kb gives a count closest to 20. Every fifth tick gets a longer line and a label, when
     * it is away from the ends and the previous label and the range exceeds 1 Mb.
     */
    public void PrepareGBPaths(){
	GBPaths = new Vector();
	GBText = new Vector();
	for(int i=0;i<genome_sects.size();i++){
	    GenomeBarSection gbs = (GenomeBarSection)genome_sects.elementAt(i);
	    // A factor within 0.001 of 1 marks an uncompressed section.
	    if(Math.abs(gbs.compression_factor-1) < 0.001){
		// uncompressed section: a plain thick bar
		double [] start = cvg2(base2gbpoint(gbs.st),0);
		double [] end = cvg2(base2gbpoint(gbs.en),0);
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float)start[0],(float)start[1]);
		gp.lineTo((float)end[0],(float)end[1]);
		GeneralPath2Draw gpd = new GeneralPath2Draw(gp);
		gpd.thickness = GENOME_BAR_THICKNESS;
		gpd.stroke_color = GENOME_BAR_COLOR;
		gpd.stroke = true;
		GBPaths.addElement(gpd);
	    }else{
		// compressed section: drawn crumpled
		GeneralPath2Draw gpd = MakeCrumple(cvg2(base2gbpoint(gbs.st),0),cvg2(base2gbpoint(gbs.en),0));
		gpd.thickness = THIN_GENOME_BAR_THICKNESS;
		gpd.stroke_color = GENOME_BAR_COLOR;
		gpd.stroke = true;
		GBPaths.addElement(gpd);
	    }
	}
	
	// tick and label at the low end of the bar
	double [] low_start = cvg2(base2gbpoint(low_base)+.5,0);
	// The tick rises 14 units above the bar, and its label sits on top of it.
	double [] low_end = cvg2(base2gbpoint(low_base)+.5,-14);
	GeneralPath gp = new GeneralPath();
	gp.moveTo((float)low_start[0],(float)low_start[1]);
	gp.lineTo((float)low_end[0],(float)low_end[1]);
	GeneralPath2Draw gpd = new GeneralPath2Draw(gp);
	gpd.thickness = 1;
	gpd.stroke_color = GENOME_BAR_COLOR;
	gpd.stroke = true;
	GBPaths.addElement(gpd);
	// Label in Mb, rounded half up to 3 decimals; e.g. 1,234,567 gives 1.235Mb.
	BigDecimal low_mb = new BigDecimal(low_base/1e6).setScale(3,BigDecimal.ROUND_HALF_UP);
	String2Draw low_label = new String2Draw(low_mb.toString()+"Mb","",low_end[0],low_end[1],16f);
	low_label.bv_align = true;
	low_label.lh_align = true;
	GBText.addElement(low_label);
	
	// tick and label at the high end of the bar
	double [] high_start = cvg2(base2gbpoint(high_base)-.5,0);
	double [] high_end = cvg2(base2gbpoint(high_base)-.5,-14);
	GeneralPath hgp = new GeneralPath();
	hgp.moveTo((float)high_start[0],(float)high_start[1]);
	hgp.lineTo((float)high_end[0],(float)high_end[1]);
	GeneralPath2Draw hgpd = new GeneralPath2Draw(hgp);
	hgpd.thickness = 1;
	hgpd.stroke_color = GENOME_BAR_COLOR;
	hgpd.stroke = true;
	GBPaths.addElement(hgpd);
	BigDecimal high_mb = new BigDecimal(high_base/1e6).setScale(3,BigDecimal.ROUND_HALF_UP);
	String2Draw high_label = new String2Draw(high_mb.toString()+"Mb","",high_end[0],high_end[1],16f);
	high_label.bv_align = true;
	high_label.lh_align = true;
	GBText.addElement(high_label);
	
	// pick the tick spacing that gives the count closest to 20 ticks
	double [] spacings = {1e6,5e5,1e5,5e4};
	double best_count = -1, spacing = -1;
	for(int i=0;i<spacings.length;i++){
	    int count = (int)((high_base-low_base)/spacings[i]+.5);
	    // e.g. a 3 Mb range gives counts 3, 6, 30 and 60; 30 is closest to 20, so ticks fall every
	    // 100 kb. A tie keeps the larger spacing tried first.
	    if(best_count < 0 || Math.abs(20-best_count) > Math.abs(20-count)){
		best_count = count;
		spacing = spacings[i];
	    }
	}
	int tick_num = 0;
	double last_label_x = -1;
	// The first tick is the first multiple of the spacing above low_base; e.g. low_base 1,234,567
	// with 100 kb spacing gives 1,300,000.
	for(double base = low_base + spacing - (int)low_base % (int)spacing; base < high_base; base += spacing){
	    tick_num++;
	    double [] tick_start = cvg2(base2gbpoint(base)+.5,0);
	    double [] tick_end = cvg2(base2gbpoint(base)+.5,-8.75);
	    GeneralPath tgp = new GeneralPath();
	    tgp.moveTo((float)tick_start[0],(float)tick_start[1]);
	    tgp.lineTo((float)tick_end[0],(float)tick_end[1]);
	    GeneralPath2Draw tick = new GeneralPath2Draw(tgp);
	    tick.thickness = 1;
	    tick.stroke_color = GENOME_BAR_COLOR;
	    tick.stroke = true;
	    // every fifth tick gets a longer line and a label, if there is room for it
	    if(tick_num % 5 == 0 && base < high_base - 4*spacing && base2gbpoint(base) > base2gbpoint(low_base)+50
	       && base2gbpoint(base)+50 < base2gbpoint(high_base) && (last_label_x < 0 || tick_end[0]-last_label_x > 50)
	       && high_base-low_base > 1e6){
		double [] label_start = cvg2(base2gbpoint(base)+.5,0);
		double [] label_end = cvg2(base2gbpoint(base)+.5,-14);
		GeneralPath lgp = new GeneralPath();
		lgp.moveTo((float)label_start[0],(float)label_start[1]);
		lgp.lineTo((float)label_end[0],(float)label_end[1]);
		tick = new GeneralPath2Draw(lgp);
		tick.thickness = 1;
		tick.stroke_color = GENOME_BAR_COLOR;
		tick.stroke = true;
		BigDecimal mb = new BigDecimal(base/1e6).setScale(3,BigDecimal.ROUND_HALF_UP);
		String2Draw label = new String2Draw(mb.toString()+"Mb","",label_end[0],label_end[1],16f);
		label.bv_align = true;
		label.lh_align = true;
		GBText.addElement(label);
		last_label_x = label_end[0];
	    }
	    GBPaths.addElement(tick);
	}
	
	String2Draw chr_label = new String2Draw("chr "+chr+" ("+genome_identifier+")","",low_start[0]-7,low_start[1]+7,18f);
	chr_label.bv_align = true;
	chr_label.rh_align = true;
	GBText.addElement(chr_label);
    }
    
    /**
     * For each D' dataset, adds rotated marker names and numbers, a dot per marker, and a diamond
     * per marker pair within DPRIME_MARKER_DIST_THRESHOLD. A pair with no value gets a white
     * diamond crossed by two lines. Otherwise LOD above 2 gives pale red for D' under 0.5 and a
     * red that deepens with D'; LOD at most 2 gives light blue for D' above 0.99 and white
     * otherwise. A bracket and a rotated label then span all D' datasets.
     */
    public void PrepareBoxes(){
	double first_point=-1,last_point=-1;
	for(int p=0;p<datasets.size();p++){
	    dataset ds = (dataset)datasets.elementAt(p);
	    ds.Boxes = new Vector();
	    ds.SNPNames = new Vector();
	    ds.SNPCircles = new Vector();
	    double [] third=new double[2],fourth = new double[2];
	    if(ds.showdp){
		// This dataset's D' band, used for the colour strip and the bracket.
		third = cvg2(0,ds.marker_point_offset*bs);
		fourth = cvg2(0,(ds.marker_point_offset + ds.dpheight_wo_names)*bs);
		if(first_point<0)first_point=third[1];
		last_point=fourth[1];
	    }
	    
	    double x = 0, y=0;
	    
	    if(datasets.size() > 1 && ds.showdp){
		double offset = 15;
		x=third[0]-offset;
		y=third[1];
		GeneralPath gpath = new GeneralPath();
		gpath.moveTo((float)x,(float)y);
		gpath.lineTo((float)(x-offset),(float)(y));
		gpath.lineTo((float)(x-offset),(float)(fourth[1]));    	  
		gpath.lineTo((float)(x),(float)(fourth[1]));
		gpath.closePath();
		GeneralPath2Draw gpd = new GeneralPath2Draw(gpath);
		gpd.fill = true;
		gpd.fill_color = ds.dark;
		LabelPaths.addElement(gpd);  	    
	    }

	    if(ds.showdp){
		Font font = gfont.deriveFont((float)best_mn_size);
		Graphics2D g2d = (Graphics2D)(new java.awt.image.BufferedImage(1,1,java.awt.image.BufferedImage.TYPE_INT_RGB)).getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setFont(font);

		for(int i=0;i<ds.snp_names.length;i++){
		    // Dataset markers outside the merged range are skipped.
		    int aloc = get_index(ds.snp_names[i],snp_names);
		    if(aloc == -1)continue;
		    String name = snp_names[aloc];
		    double [] coords = cvg2(snp_projected_positions[aloc],ds.marker_name_offset*bs);
		    x = coords[0];
		    y = coords[1];
		    
		    String2Draw nms = new String2Draw(name,ds.longest_name,x,y,(float)best_mn_size);
		    nms.rotation = -Math.PI/2;
		    nms.cv_align=true;
		    nms.lh_align=true;
		    ds.SNPNames.addElement(nms);

		    // Numbers are 1-based positions in the dataset's own marker file.
		    String num = String.valueOf(i+1);
		    coords = cvg2(snp_projected_positions[aloc],(ds.marker_name_offset - ds.mn_size-.25)*bs);
		    x = coords[0];
		    y = coords[1];
		    
		    String2Draw si = new String2Draw(num,ds.longest_name,x,y,(float)best_mn_size);
		    si.rotation = -Math.PI/2;
		    si.cv_align=true;
		    si.rh_align=true;
		    si.color = ds.dark;
		    SNPNames.addElement(si);

		    coords = cvg2(snp_projected_positions[aloc],ds.marker_point_offset*bs);
		    // Dot a third of bs across at the marker's spread position.
		    Circle2Draw c2d = new Circle2Draw(coords[0],coords[1],bs/3);
		    c2d.fill = true;
		    ds.SNPCircles.addElement(c2d);
		}

		for(int sc=0;sc<ds.snp_names.length-1;sc++){
		    int aloc = get_index(ds.snp_names[sc],snp_names);
		    if(aloc == -1)continue;
		    for(int sd=sc+1;sd<ds.snp_names.length;sd++){
			int bloc = get_index(ds.snp_names[sd],snp_names);
			if(bloc == -1)continue;
			// make conditional to only show if marker-distance below theshold
			if(DPRIME_MARKER_DIST_THRESHOLD >= 0 && snp_base_positions[bloc]-snp_base_positions[aloc] > DPRIME_MARKER_DIST_THRESHOLD)continue;
			double dp = ds.ds[sc][sd];
			// A pair's diamond sits midway between its two markers, and its bottom point is lower
			// the farther apart they are, which builds the triangle.
			x = centerx[aloc]+(centerx[bloc] - centerx[aloc])/2;
			y = ds.marker_point + (centerx[bloc] - centerx[aloc])/2 + box_hypotinuse/2;
			
			GeneralPath p1 = new GeneralPath();
			double half_hypotinuse = box_hypotinuse / 2;
			p1.moveTo((float)(x),(float)(y));
			p1.lineTo((float)(x+half_hypotinuse),(float) (y-half_hypotinuse));
			p1.lineTo((float)(x),(float) (y-half_hypotinuse*2));
			p1.lineTo((float)(x-half_hypotinuse),(float) (y-half_hypotinuse));
			p1.closePath();
			
			double rd = 1,gr = 1,bl = 1;
			
			// Values below -0.8 are the -1 default left for pairs with no LD line.
			if(dp<-.8){
			    GeneralPath2Draw abox = new GeneralPath2Draw(p1);
			    abox.stroke = true;
			    abox.fill = true;
			    abox.fill_color = Color.white;
			    abox.thickness = 0.25;
			    ds.Boxes.addElement(abox); // draw the outer lines
			    GeneralPath p2 = new GeneralPath();
			    p2.moveTo((float)(x+half_hypotinuse),(float) (y-half_hypotinuse));
			    p2.lineTo((float)(x-half_hypotinuse),(float) (y-half_hypotinuse));
			    GeneralPath2Draw bbox = new GeneralPath2Draw(p2);
			    bbox.stroke = true;
			    bbox.fill = false;
			    bbox.stroke_color = Color.black;
			    bbox.thickness = 0.25;
			    ds.Boxes.addElement(bbox);  // draw the horizontal separator line
			    GeneralPath p3 = new GeneralPath();
			    p3.moveTo((float)(x),(float)(y-half_hypotinuse*2));
			    p3.lineTo((float)(x),(float)(y));
			    GeneralPath2Draw cbox = new GeneralPath2Draw(p3);
			    cbox.stroke = true;
			    cbox.fill = false;
			    cbox.stroke_color = Color.black;
			    cbox.thickness = 0.25;
			    ds.Boxes.addElement(cbox);  // draw the vertical separator line
			    continue; // to next iteration
			}	    
			if(ds.ls[sc][sd] > 2){
			    if(dp <0.5){
				rd = (double)255.f/255.f;
				gr = (double)0xE0/255.f;
				bl = (double)0xE0/255.f;
			    }else{
				rd = (double)255.f/255.f;		    
				// e.g. D' 0.8 gives green and blue of 446 * 0.2 / 255, about 0.35, and D' 1 gives
				// pure red.
				gr = 446.0*(1-dp)/255.0;
				bl = 446.0*(1-dp)/255.0;
			    }
			}else if(dp > 0.99){
			    rd = (double)0xC0/255.f;
			    gr = (double)0xC0/255.f;
			    bl = (double)0xF0/255.f;
			}
			GeneralPath2Draw abox = new GeneralPath2Draw(p1);
			abox.stroke = true;
			abox.fill = true;
			abox.fill_color = new Color((float)rd,(float)gr,(float)bl);
			abox.thickness = 0.25;
			ds.Boxes.addElement(abox); // draw the outer lines			
		    }
		}
	    }
	}
	if(first_point < 0)return;
	double ypos = first_point;
	double height = last_point-ypos;
	
	float thickness = 1;
	double offset = 35;
	double x = X_POINT-offset;
	double backoffset = 50;
	double backx = X_POINT-backoffset;
	GeneralPath gpath = new GeneralPath();
	gpath.moveTo((float)x,(float)ypos);
	gpath.lineTo((float)(backx),(float)(ypos));
	gpath.lineTo((float)(backx),(float)(ypos+height));	  
	gpath.lineTo((float)(x),(float)(ypos+height));
	GeneralPath2Draw gpd = new GeneralPath2Draw(gpath);
	gpd.stroke = true;
	gpd.thickness = thickness;
	LabelPaths.addElement(gpd);	
	
	Font font = gfont.deriveFont((float)18);
	Graphics2D g2d = (Graphics2D)(new java.awt.image.BufferedImage(1,1,java.awt.image.BufferedImage.TYPE_INT_RGB)).getGraphics();
	g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	g2d.setFont(font);

	double offset2 = 55;
	x =  X_POINT - offset2;
	double y = (2*ypos+height)/2;
	String2Draw ls = new String2Draw("LD structure","",x,y,18);	
	ls.rotation = -Math.PI/2;
	ls.bv_align=true;
	ls.ch_align=true;
	LabelNames.addElement(ls);
    }

    /**
     * Linear search by exact name, returning -1 when absent; used throughout to map dataset marker
     * indexes into the merged list.
     */
    public int get_index(String name, String [] array){
	for(int i=0;i<array.length;i++){
	    if(array[i].equals(name))return i;
	}
	return -1;
    }

    public int get_index_nocase(String name, String [] array){
	for(int i=0;i<array.length;i++){
	    if(array[i].equalsIgnoreCase(name))return i;
	}
	return -1;
    }


  /**
   * Finds the name that is widest at 10 points; it sizes every marker name font. For each dataset
   * the measured text is the name plus a space and its 1-based number, the same name and number
   * pair that PrepareBoxes draws.
   */
  public void find_longest_marker_name()
  {
    longest_name ="";
    double longest_size=-1;
    Font nf = gfont.deriveFont((float) 10);
    gg2d.setFont(nf);
    for(int i=0; i<snp_names.length; i++) {
      Rectangle2D bounds = nf.getStringBounds(snp_names[i],gg2d.getFontRenderContext());
      double size = bounds.getWidth();
      if(size > longest_size) {
        longest_size = size;
        longest_name = snp_names[i];
      }
    }
    //
    // also do it per-dataset!
    //

    for(int i=0; i<datasets.size(); i++) {

      double d1_longest_size=-1;

      dataset d1 = (dataset) datasets.elementAt(i);
      for(int j=0; j<d1.snp_names.length; j++) {
	Rectangle2D bounds = nf.getStringBounds(d1.snp_names[j] + " " + (j+1),gg2d.getFontRenderContext());
	double s1 = bounds.getWidth();
	if(s1 > d1_longest_size) {
	  d1_longest_size = s1;
	  d1.longest_name = d1.snp_names[j] + " " + (j+1);
	}
      }
    }
  }

  public void calc_marker_name_size() {

    Rectangle2D bounds;
    double fsize=4;
    character_8_width=0;
    double width=0;
    mn_size=0;
    best_mn_size = 0;
    minor_allele_width=0;

    //
    // We are going to use mn_size and longest name for this, since it is pretty generic
    //
    // Starting at 4pt, each pass is 0.25pt larger. best_mn_size keeps the last size whose scaled
    // ascent stayed within 0.82*box_hypotinuse. If 4pt already fails, best_mn_size, mn_size and
    // character_8_width all stay 0.
    while(true) {			// grow the font until the ascent no longer fits the box
      Font nf = gfont.deriveFont((float)fsize);
      gg2d.setFont(nf);
      FontRenderContext fc = gg2d.getFontRenderContext();
      LineMetrics metrics = nf.getLineMetrics(longest_name,fc);
      double a = metrics.getAscent() * ASC_RED_FRA;

      bounds = nf.getStringBounds(longest_name,fc);
      width = bounds.getWidth();
      if(a > 0.82*box_hypotinuse) {
	break;
      } else {

	best_mn_size = fsize;
	mn_size=width/bs;

	// put in character_8_width - for format
	bounds = nf.getStringBounds("8",fc);
	character_8_width = bounds.getWidth();
      }
      fsize+=0.25;
    }
    // e.g. two QC datasets give 8 digit widths.
    minor_allele_width=character_8_width*(4*(this.marker_info_dataset_count))/bs;

    //
    // marker name size of each dataset
    //
    for(int i=0; i<this.datasets.size(); i++) {
      // Width of each dataset's longest name and number at the chosen size, in bs units.
      dataset d = (dataset)this.datasets.elementAt(i);
      Font nf = gfont.deriveFont((float) best_mn_size);
      gg2d.setFont(nf);
      FontRenderContext fc = gg2d.getFontRenderContext();

      bounds = nf.getStringBounds(d.longest_name,fc);
      d.mn_size = bounds.getWidth();
      d.mn_size = d.mn_size / bs;
    }
  }

  /**
   * Draws each p-value plot: an L-shaped axis at its baseline, a wide-dashed line at 1.301, dashed
   * grid lines with labels at each integer from 2 to the top, the units half a step below the top,
   * and a circle per marker, filled in the dataset colour at or above 1.301 and outlined below it.
   * A non-empty title becomes a rotated side label.
   */
  public void PrepareShaunResultObjects()
  {
    ShaunGPs=new Vector();
    ShaunCircles = new Vector();

    //
    // EACH ShaunResult!
    //
    // First we draw the axes
    //

    if(this.ShaunResults.size() <= 0) {
      return;
    }

    for(int i=0; i<ShaunResults.size(); i++) {
      ShaunResult sr = (ShaunResult) ShaunResults.elementAt(i);
      double height = SHAUNRESULT_HEIGHT;
      // Pixels per score unit; e.g. min 0 and max 4 give 150/4 = 37.5.
      double unit_h = height / (sr.max-sr.min);
      double offset = sr.baseline_offset;

      double p [] = this.cvg2(this.base2gbpoint(low_base),offset);
      double p2 [] = this.cvg2(this.base2gbpoint(high_base),offset);
  //
  // Shaun Result: baseline.
  //

      GeneralPath gp = new GeneralPath();
      gp.moveTo((float)p2[0], (float)p2[1]);
      gp.lineTo((float)p[0],  (float)p[1]);

      double p3 [] = this.cvg2(this.base2gbpoint(low_base),offset-height);

      gp.lineTo((float)p3[0],(float)p3[1]);
      GeneralPath2Draw gpc =new  GeneralPath2Draw(gp);
      gpc.thickness=2;
      gpc.stroke=true;

      ShaunGPs.addElement(gpc);


      if(!sr.title.equals("")) {
        String2Draw text = new String2Draw(sr.title,"",X_POINT-75		    ,(2*p3[1]+height)/2,18);

        text.rotation = -Math.PI/2.0;
        text.bv_align=true;
        text.ch_align=true;
        LabelNames.addElement(text);
      }


      double gridoffset = offset - unit_h * (1.301-sr.min);
      p = this.cvg2(this.base2gbpoint(low_base),gridoffset);
      gp = new GeneralPath();
      gp.moveTo((float)p[0], (float)p[1]);
      gp.lineTo((float)(p[0]+genome_bar_length),  (float)p[1]);
      gpc = new GeneralPath2Draw(gp);
      gpc.thickness=1;
      float [] dashes = new float[2];
      dashes[0]=5;
      dashes[1]=10;
      gpc.dashes=dashes;
      gpc.stroke=true;
      ShaunGPs.addElement(gpc);

      for(int num=2; num<=sr.max; num++) {
	gridoffset = offset - unit_h * (num-sr.min);
	p = this.cvg2(this.base2gbpoint(low_base),gridoffset);
	gp = new GeneralPath();
	gp.moveTo((float)p[0], (float)p[1]);
	gp.lineTo((float)(p[0]+genome_bar_length),  (float)p[1]);
	gpc = new GeneralPath2Draw(gp);
	gpc.thickness=1;
	dashes = new float[2];
	dashes[0]=5;
	dashes[1]=5;
	gpc.dashes=dashes;
	gpc.stroke=true;
	ShaunGPs.addElement(gpc);

	GeneralPath gp2 = new GeneralPath();
	gp2.moveTo((float)p[0], (float)p[1]);
	gp2.lineTo((float)(p[0]-5),  (float)p[1]);
	GeneralPath2Draw gpc2 = new GeneralPath2Draw(gp2);
	gpc2.thickness=1;
	gpc2.stroke=true;
	ShaunGPs.addElement(gpc2);

	String2Draw text = new String2Draw(num+"","",p[0]-7,p[1],13);
	text.cv_align=true;
	text.rh_align=true;
	LabelNames.addElement(text);
	if(num+1>sr.max) {
	  gridoffset = offset - unit_h * (num-.5-sr.min);
	  p = this.cvg2(this.base2gbpoint(low_base),gridoffset);
          text = new String2Draw("-log(pval)","",p[0]-7,p[1],13);
	  text.cv_align=true;
	  text.rh_align=true;
	  LabelNames.addElement(text);

	}
      }
      //
      // calculate these, then draw them
      //
      for( int ii=0; ii<sr.markers.length; ii++) {
	double pval_offset = offset - unit_h*(sr.pvals[ii]-sr.min);
	// Markers are placed by their base position in the merged list; ReadShaunResults kept only
	// markers found there.
	p = this.cvg2(this.base2gbpoint(snp_base_positions[this.get_index(sr.markers[ii],snp_names)]), pval_offset);
	Circle2Draw gpc3 = new Circle2Draw(p[0],p[1],SHAUN_CIRCLE_DIAMETER);
	if(sr.pvals[ii]>=1.301) {
	  gpc3.fill=true;
	  gpc3.fill_color = ((dataset)(datasets.elementAt(sr.dataset_index))).dark;
	} else {
	  gpc3.stroke=true;
	  gpc3.stroke_color = ((dataset)(datasets.elementAt(sr.dataset_index))).dark;
	  gpc3.thickness=1;
	}
	this.ShaunCircles.addElement(gpc3);


      }
    }
  }

  /**
   * Draws the QC columns. For each dataset with a check file it adds a rotated row of minor allele
   * frequencies rounded to 2 places, with n/a for markers the dataset lacks. Under each marker it
   * draws a grey percent-genotyped box split into one slice per QC dataset, with dashed lines at
   * each fifth, and 75 and 100 labels beside the first marker.
   */
  public void PrepareMarkerInfoObjects()
  {

    MarkerInfoGPs = new Vector();
    MarkerInfoText = new Vector();

    if(marker_info_dataset_count==0) {
      return;
    }

  //
  // We know the minor allele width.
  // We know the pctgtd offset and minor_allele_start_offset
  //
  // loop through SNPs and draw the text
  //
    String text;
    double [] p;
    String2Draw gpc;
    GeneralPath2Draw gpd;
    int dataset_count=0;
    for(int d=0; d<datasets.size(); d++) {

      dataset d_obj = (dataset) datasets.elementAt(d);

      if(d_obj.check_file.equals("")) {
	continue;
      }

      for(int j=0; j<snp_names.length; j++) {
	int index = get_index(snp_names[j], d_obj.snp_names);
	if(index>-1) {
	  // The double is rounded half up to 2 places.
	  BigDecimal bd = new BigDecimal(d_obj.minor_freq[index]);
	  bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
	  text = bd.toString();
	} else {
	  text="n/a";
	}
	// Each dataset's row sits 4 digit widths further up, and the rows start 2 digit widths above
	// minor_allele_start_offset.
	p = cvg2(snp_projected_positions[j], minor_allele_start_offset*bs  - 2*character_8_width - ((dataset_count)*4*character_8_width));
	gpc = new String2Draw(text,"",p[0],p[1],(float) best_mn_size);
	gpc.color=d_obj.dark;
	gpc.rotation = -Math.PI/2.0;
	gpc.ch_align=true;
	gpc.cv_align=true;
	MarkerInfoText.addElement(gpc);
      }
      dataset_count++;
    }

//
// Draw in the boxes for pct genotyped
//
// Write in the column headers for pct_gtd
//
    p = this.cvg2(this.base2gbpoint(low_base),this.pct_gtd_offset*bs);
    double xxx = p[0];
    double yyy = p[1];

    gpc = new String2Draw("pct genotyped","", xxx-15, (yyy+yyy-pct_gtd_height*bs)/2, 12);
    gpc.rh_align=true;
    gpc.cv_align=true;
    LabelNames.addElement(gpc);
//
// Write in the column headers for minor allele
//
    p = this.cvg2(this.base2gbpoint(low_base),this.minor_allele_start_offset*bs);
    xxx = p[0];
    yyy = p[1];
    gpc = new String2Draw("minor_allele_freq","", xxx-15, (yyy+yyy-this.minor_allele_width*bs)/2, 12);
    gpc.rh_align=true;
    gpc.cv_align=true;
    LabelNames.addElement(gpc);
//
// Write in the stuff for pct_gtd - 75% and 100%
// Also draw the skeleton boxes
// Also fill in the color.

    for(int j=0; j<snp_names.length; j++) {

      int dataset_count_while_drawing=0;
      // Boxes are 0.9 of a diagonal wide, so neighbours keep a gap.
      double hypotinuse = this.box_hypotinuse * 0.9;
      p = this.cvg2(snp_projected_positions[j],pct_gtd_offset*bs);

      if(j==0) {
	gpc = new String2Draw("75","", p[0] - hypotinuse/2-2, p[1], 9);
	gpc.rh_align=true;
	gpc.cv_align=true;
	this.MarkerInfoText.addElement(gpc);
	gpc = new String2Draw("100","", p[0] - hypotinuse/2-2, p[1]-pct_gtd_height*bs, 9);
	gpc.rh_align=true;
	gpc.cv_align=true;
	this.MarkerInfoText.addElement(gpc);
      }
      double [] x1y1 = new double [] { p[0] - hypotinuse/2, p[1] };
      double [] x2y2 = new double [] { p[0] + hypotinuse/2, p[1]-pct_gtd_height*bs };

      // Grey background covering the whole 75 to 100 range.
      gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
      gpd.fill=true;
      Color fill_color = new Color(0.85f,0.85f,0.85f);
      gpd.fill_color = fill_color;
      MarkerInfoGPs.addElement(gpd);
      for(int d=0; d<datasets.size(); d++) {

	dataset d_obj = (dataset) datasets.elementAt(d);

	if(d_obj.check_file.equals("")) {
	  continue;
	}
	Color f2 = fill_color;
	double filled_fraction=1;
	int index = get_index(snp_names[j], d_obj.snp_names);
	if(index>-1) {

	  if(d_obj.pct_gtd[index] < 75) {
	    filled_fraction=0;
	    // skip
	  } else {
	    // The filled height fraction, mapping 75..100 percent onto 0..1 of the 4.5*bs box. For
	    // example, 90 gives 0.6. Below 75 the bar has zero height. A marker missing from the
	    // dataset keeps 1 and is drawn full height in a lighter grey.
	    filled_fraction = (d_obj.pct_gtd[index]-75)/25;
	    f2 = d_obj.dark;
	  }
	} else {

	  f2 = new Color(0.95f,0.95f,0.95f);
	}
	//
	// p is here is per-dataset
	//
	p = this.cvg2(snp_projected_positions[j]-hypotinuse/2 + dataset_count_while_drawing*(hypotinuse/this.marker_info_dataset_count),pct_gtd_offset*bs);
	x2y2[0]=p[0];
	x2y2[1]=p[1]- filled_fraction * pct_gtd_height*bs;
	x1y1[0]=p[0] + hypotinuse/this.marker_info_dataset_count;
	x1y1[1]=p[1];
	gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
	gpd.fill=true;

	gpd.fill_color = f2;
	MarkerInfoGPs.addElement(gpd);
	dataset_count_while_drawing++;
      }

      // Solid line along the box bottom, at 75 percent.
      p = this.cvg2(snp_projected_positions[j]-hypotinuse/2,pct_gtd_offset*bs);
      x2y2[0]=p[0]                  ;
      x2y2[1]=p[1]                  ;

      x1y1[0]=p[0] + hypotinuse     ;
      x1y1[1]=p[1]                ;
      GeneralPath gp5 = new GeneralPath();
      gp5.moveTo((float)x2y2[0], (float)x2y2[1]);
      gp5.lineTo((float)x1y1[0],         (float)x1y1[1]);
      gpd = new GeneralPath2Draw(gp5);
      gpd.stroke=true;
      gpd.thickness = 0.5;
      MarkerInfoGPs.addElement(gpd);

      float [] fs = new float[2];
      fs[0]=1.0f;
      fs[1]=1.0f;

      // Dashed lines at 80, 85, 90 and 95 percent, alternating thick and thin.
      p = this.cvg2(snp_projected_positions[j]-hypotinuse/2,pct_gtd_offset*bs-0.2*bs*pct_gtd_height);
      x2y2[0]=p[0]                  ;
      x2y2[1]=p[1]                  ;

      x1y1[0]=p[0] + hypotinuse     ;
      x1y1[1]=p[1]                ;
      gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
      gpd.stroke=true;
      gpd.thickness = 1.5;
      gpd.dashes=fs;
      MarkerInfoGPs.addElement(gpd);

      p = this.cvg2(snp_projected_positions[j]-hypotinuse/2,pct_gtd_offset*bs-0.4*bs*pct_gtd_height);
      x2y2[0]=p[0]                  ;
      x2y2[1]=p[1]                  ;

      x1y1[0]=p[0] + hypotinuse     ;
      x1y1[1]=p[1]                ;
      gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
      gpd.stroke=true;
      gpd.thickness = 0.5;
      gpd.dashes=fs;
      MarkerInfoGPs.addElement(gpd);

      p = this.cvg2(snp_projected_positions[j]-hypotinuse/2,pct_gtd_offset*bs-0.6*bs*pct_gtd_height);
      x2y2[0]=p[0]                  ;
      x2y2[1]=p[1]                  ;

      x1y1[0]=p[0] + hypotinuse     ;
      x1y1[1]=p[1]                ;
      gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
      gpd.stroke=true;
      gpd.thickness = 1.5;
      gpd.dashes=fs;
      MarkerInfoGPs.addElement(gpd);

      p = this.cvg2(snp_projected_positions[j]-hypotinuse/2,pct_gtd_offset*bs-0.8*bs*pct_gtd_height);
      x2y2[0]=p[0]                  ;
      x2y2[1]=p[1]                  ;

      x1y1[0]=p[0] + hypotinuse     ;
      x1y1[1]=p[1]                ;
      gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
      gpd.stroke=true;
      gpd.thickness = 0.5;
      gpd.dashes=fs;
      MarkerInfoGPs.addElement(gpd);

    }


  }

  //
  // Computes the offsets (in box units) of each track, in the order in which they are drawn.
  // Multiplying out by bs takes you to the bounding boxes.
  //
  public void calc_offsets()
  {
    bottom_markers=false;
    dont_show_upper_markers=false;
    // Offsets are in bs units measured down from the bar; the nub is at least 7 units down, so
    // with bs 8 it stays at 1.5.
    nub_offset = 1.5;

    if(nub_offset*bs < 7) {
      nub_offset=7.0/bs;
    }
    snp_line_proj_offset = nub_offset + 1.5;
    marker_stop_offset = snp_line_proj_offset + 0.5;
    int associations = 0;
    // Each flag is set only when some dataset actually has rows of that kind.
    if(show_single_marker_associations_any) {
      for(int ii=0; ii<this.datasets.size(); ii++) {
	dataset d = (dataset) datasets.elementAt(ii);
	if(d.max_single_depth_in_bs > 0) {
	  associations=1;
	}
      }
    }
    int window_associations=0;
    if(show_window_associations_any) {
      for(int ii=0; ii<this.datasets.size(); ii++) {
	dataset d = (dataset) datasets.elementAt(ii);
	if(d.assoc_assemblies_height_in_bs> 0) {
	  window_associations=1;
	}
      }
    }
    int traditional_ln_drawn=0;
    int dpprime_associations=0;
    int first_dpprime=-1;
    for(int ii=0; ii<this.datasets.size(); ii++) {
      dataset d = (dataset) datasets.elementAt(ii);
      if(d.showdp) {
	dpprime_associations=1;
	if(first_dpprime == -1)
	  first_dpprime = ii;
      }
      if(d.max_block_depth_in_bs> 0) {
	traditional_ln_drawn=1;
      }
    }
    // When only D' is shown, the first D' dataset's name width replaces the general one.
    if(dpprime_associations!=0 && traditional_ln_drawn==0 && window_associations==0 && associations==0 && this.marker_info_dataset_count==0) {
      //
      // only D' is shown: use the dataset marker names
      //
      dataset d = (dataset) datasets.elementAt(first_dpprime);
      marker_name_offset=marker_stop_offset+(d.mn_size)+0.5;
    } else {
      marker_name_offset=marker_stop_offset+mn_size+0.5;
    }
    //
    // if any showqc and marker_info_dataset_count >0 then make space
    //

    if(!showqc_any ||  this.marker_info_dataset_count==0) {
      minor_allele_width=0;
      pct_gtd_offset=marker_name_offset;
      minor_allele_start_offset=marker_name_offset;
    } else {
      // pct_gtd_height is the pct genotyped box height used in PrepareMarkerInfoObjects, and the 2
      // is a gap before it.
      pct_gtd_offset=marker_name_offset+2+pct_gtd_height;
      // e.g. marker_name_offset 10 and pct_gtd_height 4.5 put the genotyped column's bottom at
      // 16.5 and the frequency column at 18.5 plus its width.
      minor_allele_start_offset=pct_gtd_offset+ 2.0 + minor_allele_width; // depends on width of format text.
    }
//
// Single-marker associations, window associations and blocks follow the minor allele column.
//

    double last_offset=minor_allele_start_offset + 2.0;
    boolean any_individual_pvalues=false;
    if(show_single_marker_associations_any) {
      for(int ii=0; ii<this.datasets.size(); ii++) {
        dataset d = (dataset) datasets.elementAt(ii);
        if(d.max_single_depth_in_bs > 0) {
          any_individual_pvalues=true;
          d.single_marker_offset = last_offset;
          last_offset = last_offset + 1 + d.max_single_depth_in_bs;	// units
        }
      }
      //
      // extra space
      //
      if(any_individual_pvalues) {
        // Each band starts 1 bs after the previous one; after the last band the gap becomes 2 bs.
        last_offset -=  1;
        last_offset+=2;
      }
    }
    //
    // if window association, add that in.  Else, skip to bed.
    //
    boolean any_window_associations=false;
    if(show_window_associations_any) {

      for(int ii=0; ii<this.datasets.size(); ii++) {
        dataset d = (dataset) datasets.elementAt(ii);

        if(d.assoc_assemblies_height_in_bs> 0) {
          any_window_associations=true;
          d.window_association_offset = last_offset;
          last_offset = last_offset + 1 + d.assoc_assemblies_height_in_bs;// units
        }
      }
      if(any_window_associations) {
        last_offset -=  1;
        last_offset+=2;
      }
    }
    //
    //
    // if tick marks, add tick mark bed
    //


    boolean any_ticks=false;
    boolean any_dp_prime=false;
    for(int ii=0; ii<this.datasets.size(); ii++) {
      dataset d = (dataset) datasets.elementAt(ii);
      if(d.showdp) {
        any_dp_prime=true;
      }
      if(d.max_block_depth_in_bs> 0) {
        any_ticks=true;
        d.block_offset = last_offset;
        last_offset = last_offset + 1 + d.max_block_depth_in_bs;
      }
    }
    if(any_ticks) {
      last_offset -=  1;
      last_offset+=2;
    }
    // The D' triangles start after all the rows above them.
    dprime_start_offset = last_offset;
    any_dp_to_show=any_dp_prime;
    //
    // if dprime, add that in.
    //
    if(any_dp_prime && !any_ticks && !any_window_associations && !any_individual_pvalues && this.marker_info_dataset_count==0) {
      // With D' alone the upper names are hidden and the triangles start right under the marker
      // lines, because each dataset draws its own names.
      dont_show_upper_markers=true;
      dprime_start_offset = marker_stop_offset;
    }

    // Without D' and with more than 20 bs between the name row and the bottom, a second row of
    // names is drawn at the bottom.
    if(!any_dp_to_show && (dprime_start_offset-marker_name_offset)>20) {
      bottom_markers=true;
      bottom_markers_offset=dprime_start_offset+mn_size+0.5;
    }
  }


  /**
   * Reads a whole file as lines using the platform default charset; an open or read error goes to
   * the caller's catch, which sets ERROR.
   */
  public Vector ReadFile(String f) throws Exception
  {
    Vector v = new Vector();
    FileInputStream fis = new FileInputStream(f);
    InputStreamReader isr = new InputStreamReader(fis);
    BufferedReader br = new BufferedReader(isr);
    String l;
    while((l=br.readLine())!=null) {
      v.addElement(l);
    }
    fis.close();
    isr.close();
    br.close();

    return(v);
  }


	
	
	//converts a base position to a point on the genome bar
    public double base2gbpoint(double base)
   {
   	double cumbp=0;
	for (int i=0;i<genome_sects.size();i++) {
		GenomeBarSection g = (GenomeBarSection)genome_sects.elementAt(i);

		// The first section ending after the base holds it. Its bar point is the compressed sizes
		// of earlier sections plus (base - start + 1) / factor, all divided by bases_per_point;
		// e.g. base 1,000 in a first section starting at 1 with factor 1 and 100 bases per point
		// gives 10. A base at or past the last section end maps to the bar end.
		if (base<g.en) {
		
			return (cumbp+((base-g.st+1)/g.compression_factor))/this.bases_per_point;
		}
		cumbp+=g.rel_size;
	}
	return this.genome_bar_length;
  }


	 /**
	  * Reads a gzip-compressed resource, found through this class with getResourceAsStream, as
	  * lines.
	  */
	 public Vector ReadFile2(String FN) throws Exception {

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

	
	public double[] cvg2(double xp, double yp) {  //layout to drawing coordinates

	   // Only a translation: layout x gains X_POINT and y gains Y_POINT, so offsets above the bar
	   // are negative y.
	   double rxp = xp + X_POINT;
	   double ryp = ((Y_POINT) +yp);
	   double[] rv= {rxp,ryp};
	   return rv;
	}


	/**
	 * Chooses X_POINT and Y_POINT. x leaves EMPTY_BORDER left of the first marker's box, which may
	 * begin left of the bar, and y leaves EMPTY_BORDER above the SPACE_ABOVE the tracks need; e.g.
	 * a first marker at 0 gives left -5.66 and X_POINT 55.66.
	 */
	public double[] make_it_fit() {
		double[] rv = new double[2];
		rv[0] = -1;
		rv[1] = -1;
		double first_pos = snp_projected_positions[0];
		double left = first_pos - box_hypotinuse/2.0;
		if (left>0) {
			left = 0;
		}
		double top = -SPACE_ABOVE;
		rv[0] = EMPTY_BORDER - left;
		rv[1] = EMPTY_BORDER - top;
		return rv;
	}


	//spreads out markers that are closer than a box width, keeping each group centred on its markers
	public double[] do_snp_layout() {
		double[] lp = new double[snp_positions.length];
		for (int i=0;i<lp.length;i++) {
			lp[i] = snp_positions[i];
		}
		// Each marker's group of markers it has been merged with, starting with itself.
		BitSet[] groups = new BitSet[snp_positions.length];
		for (int i=0;i<groups.length;i++) {
			groups[i] = new BitSet();
			groups[i].set(i);
		}
		boolean moved;
		// In each pass the first adjacent pair closer than a diagonal is merged into one group,
		// and the whole group is respaced one diagonal apart, centred on the midpoint of its first
		// and last bar positions and kept within the bar; the scan then restarts until no pair is
		// too close. e.g. markers at 100, 101 and 102 with diagonal 11.31 end at 89.69, 101 and
		// 112.31.
		do {
			moved = false;
			for (int i=0;i<lp.length-1;i++) {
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
							// Every member gets its own copy of the merged set.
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
					double start = first_base - (span-(snp_positions[last]-first_base))/2.0;
					if (start<0) {
						start = 0;
					}
					if (start+span>genome_bar_length) {
						start = genome_bar_length-span;
					}
					for (int k=first;k<=last;k++) {
						lp[k] = start + box_hypotinuse*(k-first);
					}
					break;
				}
			}
		} while (moved);
		return lp;
	}


	/**
	 * Everything read and computed for one dataset: its file names and show flags, marker arrays
	 * indexed like its own marker file, its results and layouts, and its cached D' drawing
	 * objects. type stays '0' until ReadAssociationResults reads a header.
	 */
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
		/**
		 * D' and LOD for each marker pair, indexed lower then higher in dataset marker order.
		 */
		double[][] ds;
		double[][] ls;
		double marker_name_offset;
		double marker_point_offset;
		double dpheight_wo_names;
		Vector association_assemblies = new Vector();
		double window_association_offset;
		double marker_point;
		/**
		 * 2 for datasets with both kinds of counts, which doubles the height of their window
		 * result boxes.
		 */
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

		/**
		 * First block with that name, or null.
		 */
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

/**
 * Places every gene of the track on its strand side, plus above and minus below the baseline. A
 * box spans the transcript and its variants, is widened and centred when the name is wider, and is
 * 14 units plus 16 per variant plus 3, plus name room while the name is kept. Starting at the
 * strand, the box moves away in steps of 5 until it overlaps no placed box, is nudged back toward
 * the strand, and is recorded as an obstacle.
 */
public void LayoutGenes(GeneTrack gt) {
	
	gt.PosStrandObstacles = new Vector();
	gt.MinusStrandObstacles = new Vector();
	gt.minus_genes_height=0;
	gt.plus_genes_height = 0;

	double top_y = 0;
	double bottom_y =0;
	
	// Sources are visited refseq, known, ensembl, so earlier sources get first choice of places
	// near the strand.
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
			Gene gn = (Gene)gt.genes.get(hv.elementAt(k));
			gn.GPs = new Vector();
			gn.Text = new Vector();
			gn.LayoutBoundingBox=null;
			
			//height of the main transcript
			double height = MAIN_GENE_HEIGHT; 
	
			double cts = base2gbpoint(gn.ts);
			double cte = base2gbpoint(gn.te);
					
			//take in features for height AND width
				
				for (int p=0;p<gn.variants.size();p++) {
					//each variant adds a row
					Gene v = (Gene)gn.variants.elementAt(p);
				
					// Each variant adds a 16-unit row and widens the box to its own extent.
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
			
			// Room for the name: its scaled ascent plus 3.
			double height_with_name = height + sh+3; //add space for the gene name
			
			
			double genestring_width;
			double astart;
			
			if (sw >  gene_real_width) {
				//need to adjust the gene box accordingly
				genestring_width =sw;
					
					// e.g. a 60-unit name on a 40-unit gene starting at 100 gives a box from 90 to
					// 150.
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
			
			
			// Each pass tries one offset, and the loop ends once a free place is found.
			while (true) {
					
					if (first_time) {
						rp[0] = astart;
						rp2[0] = rp[0] + (genestring_width);
					} else {
						rp[0] = cts;
						rp2[0] = rp[0] + (gene_real_width);
					} 
					
					Vector obstacle_v;
					// Plus boxes extend upward from the offset, since negative y is up; minus
					// boxes extend downward.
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
					// box that did not overlap. The offset moves by the same 1+2+...+step.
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
									// e.g. three successful nudges of 1, 2 and 3 leave step at 3
									// and move the offset by 6; the box kept is the last one that
									// did not overlap.
									offset-=step*(step+1)/2;
								} else {
									offset+=step*(step+1)/2;
								}
								break;
							}
							step+=1;
							box = c_box;
							
						} 
					}
					obstacle_v.addElement(box);
						
					if (gn.strand.equals("+")) {
						// The stored box drops the 3-unit pad on the side away from the strand.
						gn.box = new Box(box.llx,box.lly+3,box.ulx,box.uly,box.lrx,box.lry+3,box.urx,box.ury);
					}
					if (gn.strand.equals("-")) {
						gn.box = new Box(box.llx,box.lly,box.ulx,box.uly-3,box.lrx,box.lry,box.urx,box.ury-3);	
					}
					
					if (gn.strand.equals("+")) {
						gn.main_variant_base_offset_from_strand = offset;
					} else {
						gn.main_variant_base_offset_from_strand = offset+MAIN_GENE_HEIGHT;
					}
					
					gn.nameheight = sh;
					gn.ssn = first_time;
					
					//adjust max min
					
					if (gn.strand.equals("+") && box.lly + 3 < top_y) {
						// top_y and bottom_y track the farthest extents, which become the strand
						// heights.
						top_y = box.lly + 3;
					}
					if (gn.strand.equals("-") && box.ury - 3 > bottom_y) {
						bottom_y = box.ury - 3;
					}
					
					break;	
				}
					
				if (gn.strand.equals("+")) {
					offset -= 5;
				} else {
					offset += 5;
				}
				// Only the phase that keeps the name ends here; the search goes on without the
				// name room.
				if (first_time && Math.abs(offset)>GENE_NAME_CHOP_OFFSET) {
					first_time=false;
				}
			}
	}
	}
	// The plus extent is negative, so it is negated into a height.
	gt.plus_genes_height = -top_y;
	gt.minus_genes_height = bottom_y;
	
}



/**
 * Builds each track's strand labels and name, and for every gene in name order its hit box in
 * canvas coordinates, then shapes for the main transcript and each variant: a thin intron bar
 * across the transcript, a block per exon and a thin coding bar in the coding colour. The name
 * goes above plus genes or below minus genes when the layout kept room for it.
 */
public void DrawGenes() {		
	
	
	for (int gtc=0;gtc<this.genetracks.size();gtc++) {
		
		GeneTrack gt = (GeneTrack)genetracks.elementAt(gtc);
		
		// Track name halfway between the two strand baselines.
		double tyo = (gt.YP_PLUS_STRAND_OFFSET + gt.YP_MINUS_STRAND_OFFSET)/2;
		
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
		// Every gene key of the track, sorted.
		Enumeration ek = gt.genes.keys();
		while(ek.hasMoreElements()) {
			names.addElement(ek.nextElement());
		}
		Collections.sort(names);
	
		for (int p =0;p<names.size();p++) {
			
			Gene g = (Gene)gt.genes.get(names.elementAt(p));

			
			if (g.strand.equals("+")) {
				
				// Hit box: the layout box offset by X_POINT, Y_POINT and the strand baseline.
				g.LayoutBoundingBox = new GeneralPath2Draw(new Box(g.box.llx+X_POINT,g.box.lly+Y_POINT+gt.YP_PLUS_STRAND_OFFSET,g.box.ulx+X_POINT,g.box.uly+Y_POINT+gt.YP_PLUS_STRAND_OFFSET,g.box.lrx+X_POINT,g.box.lry+Y_POINT+gt.YP_PLUS_STRAND_OFFSET,g.box.urx+X_POINT,g.box.ury+Y_POINT+gt.YP_PLUS_STRAND_OFFSET));
			} else {
				
				g.LayoutBoundingBox = new GeneralPath2Draw(new Box(g.box.llx+X_POINT,g.box.lly+Y_POINT+gt.YP_MINUS_STRAND_OFFSET,g.box.ulx+X_POINT,g.box.uly+Y_POINT+gt.YP_MINUS_STRAND_OFFSET,g.box.lrx+X_POINT,g.box.lry+Y_POINT+gt.YP_MINUS_STRAND_OFFSET,g.box.urx+X_POINT,g.box.ury+Y_POINT+gt.YP_MINUS_STRAND_OFFSET));
			}
				
			double current_gene_y;
			double variant_height_step = 16;
			//height of the gene with all its variants
			double gene_height = MAIN_GENE_HEIGHT + variant_height_step*g.variants.size();
			
			// v = -1 draws the main transcript; the variants follow in 16-unit rows farther from
			// the strand.
			for (int v=-1;v<g.variants.size();v++) {
				
				Gene vg;
				

				if (v==-1) {
					vg = g;
				} else {
					vg = (Gene)g.variants.elementAt(v);
				}
				
				
				if (vg.strand.equals("+")) {			
					// Plus variants stack upward 16 units each from the main transcript; minus
					// variants stack downward.
					current_gene_y = gt.YP_PLUS_STRAND_OFFSET + g.main_variant_base_offset_from_strand;
					if (v>-1) {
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
				double[] a = cvg2(base2gbpoint(vg.ts),current_gene_y- (MAIN_GENE_HEIGHT*.65*mspace));
				// Intron bar covering the middle of the exon height, from 0.35 to 0.65 of it.
				double[] b = cvg2(base2gbpoint(vg.te),current_gene_y-(MAIN_GENE_HEIGHT*.35*mspace));
				Box box = new Box(a,b);
				
				
				GeneralPath2Draw p2d =new GeneralPath2Draw(box.ggp());
				
					p2d.fill_color=vg.color;
					p2d.fill =true;
					g.GPs.addElement(p2d);
										
					// now do some exons
					
					for (int k=0;k<vg.starts.length;k++) {
						// Exon block with the full exon height, ending at the row baseline.
						double[] aexon = cvg2(base2gbpoint(vg.starts[k]),(current_gene_y -(MAIN_GENE_HEIGHT*mspace)));
						double[] bexon = cvg2(base2gbpoint(vg.ends[k]),current_gene_y);
						Box eb = new Box(aexon,bexon);
						
						p2d =new GeneralPath2Draw(eb.ggp());
					
						p2d.fill_color=vg.color;
						p2d.fill =true;
						g.GPs.addElement(p2d);
				
					}
						
				//the coding region line
				double[] aexon = cvg2(base2gbpoint(vg.cdss),(current_gene_y -(MAIN_GENE_HEIGHT*.5375*mspace)));
				// Coding bar covering the middle 7.5 percent of the exon height.
				double[] bexon = cvg2(base2gbpoint(vg.cdse),(current_gene_y -(MAIN_GENE_HEIGHT*.4625*mspace)));
				Box eb = new Box(aexon,bexon);
				p2d =new GeneralPath2Draw(eb.ggp());
			
				p2d.fill_color=vg.cdscolor;
				p2d.fill =true;
				g.GPs.addElement(p2d);
								
					if (v==-1) {
						if (g.ssn) {
							double[] gna = cvg2(0,current_gene_y);
							// Plus names sit 3 units above the whole gene stack. Minus names go
							// below it by the stack minus one exon height, plus 3 and the name
							// height, since text is placed by its baseline.
							double gn_yp = gna[1] - gene_height - 3;
					
							if (g.strand.equals("-")) {
								gn_yp = gna[1] + gene_height - MAIN_GENE_HEIGHT + 3 + g.nameheight;
							} 
							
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

    public Dimension getCanvasSize() {
        return CANVASSIZE;
    }

    /**
     * A path with its style, kept unscaled in gp and scaled in scaled_gp. draw paints only the
     * scaled copy, so scale must be called after the path is built or moved.
     */
    class GeneralPath2Draw {
        GeneralPath gp = new GeneralPath();
        double thickness = 0;
        Color stroke_color = Color.black;
        Color fill_color = Color.black;
        boolean stroke = false;
        boolean fill = false;
        float [] dashes = null;

        float [] scaled_dashes = null;
        double scaled_thickness; 
        GeneralPath scaled_gp = new GeneralPath();

        /**
         * Rebuilds the path with every point moved right. Only moves, lines and closes are copied,
         * which are the only segments the paths built in this class use.
         */
        public void shiftright( double sx  ) {
            GeneralPath new_gp = new GeneralPath();
            PathIterator pit = gp.getPathIterator(null);
            double [] pit_seg = new double[6];
            while (! pit.isDone()) {
                int segment_code = pit.currentSegment( pit_seg );
                switch (segment_code) {
                  case PathIterator.SEG_MOVETO : new_gp.moveTo((float)( pit_seg[0]+sx), (float)( pit_seg[1]) ); break;
                  case PathIterator.SEG_LINETO : new_gp.lineTo( (float)( pit_seg[0]+sx), (float)( pit_seg[1]) );  break;
                  case PathIterator.SEG_CLOSE : new_gp.closePath();  break;
                }
                pit.next();
            }
            gp = new_gp;
        }

        GeneralPath2Draw( GeneralPath const_gp  ) {
            gp = const_gp;
        }

        GeneralPath2Draw(  Box b ) {
            gp =  b.ggp();
        }

        /**
         * A single straight segment from (x1, y1) to (x2, y2).
         */
        GeneralPath2Draw(  double x1, double y1, double x2,  double y2 ) {
            gp = new GeneralPath();
            gp.moveTo( (float) x1, (float) y1 );
            gp.lineTo( (float) x2, (float) y2 );
        } 

        public void scale( double s ) {

            scaled_gp = scale_gp( gp, s  );
            scaled_thickness = thickness * s;

            // When dashes is null, scaled_dashes is cleared too, so the shape is drawn solid.
            if ( dashes !=  null ) {
                scaled_dashes = new float [dashes.length];
                for ( int f = 0; f < scaled_dashes.length; f++ )
                    scaled_dashes[f] = (float) (s * dashes[f]);
            } else scaled_dashes = null;
        }

        public void draw( Graphics2D g2d ) {

            // A null Graphics means PostScript output; y is flipped against scaled_height because
            // PostScript's origin is at the bottom.
            if ( g2d == null ) {
                /* generate PostScript-lines here */
                GeneralPath psscaled_gp =  scaleforps_gp( this.scaled_gp ) ;

                String psline = "newpath ";
                PathIterator pit = psscaled_gp.getPathIterator(null);
                double [] pit_seg = new double[6];
                while (! pit.isDone()) {
                    int segment_code = pit.currentSegment( pit_seg );
                    switch (segment_code) {
                        case PathIterator.SEG_MOVETO : 
                            psline += pit_seg[0]+ " "+pit_seg[1]+ " moveto "; 
                        break;
                        case PathIterator.SEG_LINETO : 
                            psline += pit_seg[0]+ " "+pit_seg[1]+ " lineto ";
                        break;
                        case PathIterator.SEG_CLOSE : psline += " closepath"; break;
                    }
                    pit.next();
                }

                if ( fill ) { 
                    // Fill and stroke each run between GS and GR, so their colour and width do not
                    // carry into later lines.
                    psline +=  " GS " + ( fill_color.getRed()/255d) + " " + 
                          ( fill_color.getGreen()/255d) + " " +( fill_color.getBlue()/255d) + " setrgbcolor fill GR";
                } 

                if ( (stroke) ) {

                    if ( scaled_dashes != null ) {

                        String scaled_dashstring = "[";
                        for ( int g = 0; g < scaled_dashes.length; g++) {
                            if ( g != 0 ) scaled_dashstring +=  " ";
                            scaled_dashstring += scaled_dashes[g];
                        }
                        scaled_dashstring+="]";

                        psline += " GS "+ scaled_thickness
                          +" LW "+ stroke_color.getRed()/255d+" "+stroke_color.getGreen()/255d+" "+stroke_color.getBlue()/255d+" setrgbcolor "+
                          scaled_dashstring + " 0 setdash stroke GR";

                    } else
                    psline += " GS "+ scaled_thickness +" LW "+ stroke_color.getRed()/255d+" "+stroke_color.getGreen()/255d+" "+stroke_color.getBlue()/255d+" setrgbcolor stroke GR"; 
                }

                pslines.addElement(psline);
                return;
            }

            if ( fill ) { 
                g2d.setColor( fill_color );
                g2d.fill( scaled_gp );
            }
            if ( (stroke) ) {

                BasicStroke BS; 

                // Butt caps and mitre joins; a dashed stroke also gets a mitre limit of 10 and the
                // scaled dash pattern.
                if ( scaled_dashes == null )
                    BS = new BasicStroke( (float) scaled_thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER  );
                else {
                      BS = new BasicStroke( (float) scaled_thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER  ,
                                            10, scaled_dashes, 0 );
                }
                g2d.setStroke( BS );
                g2d.setColor( stroke_color );
                g2d.draw(scaled_gp);
            }    
        } 
    }

    /**
     * Circle given by centre and diameter, with a scaled copy set by scale; shiftright moves only
     * the unscaled centre.
     */
    class Circle2Draw {
        double xc, yc, diam, scaled_xc, scaled_yc, scaled_diam, thickness = 0;
        double scaled_thickness;
        Color stroke_color = Color.black;
        Color fill_color = Color.black;
        boolean stroke = false;
        boolean fill = false;

        public void shiftright( double sx  ) {
            xc = xc + sx;
        }

        Circle2Draw(double xc1, double yc1, double diam1 ) {
            xc = xc1;
            yc = yc1;
            diam = diam1;
        }

        public void scale( double s ) {
            scaled_xc = s*xc;
            scaled_yc = s*yc;
            scaled_diam = s*diam;
            scaled_thickness = thickness * s;
        }  
  
        public void draw( Graphics2D g2d ) {

            if ( g2d == null ) {
                // generate PostScript-lines here
                double xc = scaled_xc;
                // Flip y for PostScript and draw a full arc with half the diameter as radius.
                double yc = scaled_height-scaled_yc;
                double rad = scaled_diam/2.0;

                String psline = "newpath "+xc+" "+yc+" "+rad+" 0 360 arc closepath";

                if ( fill ) { 
                    psline +=  " GS " + ( fill_color.getRed()/255d) + " " + 
                           ( fill_color.getGreen()/255d) + " " +( fill_color.getBlue()/255d) + " setrgbcolor fill GR";
                } 
                if ( stroke ) {
                    psline += " GS "+ scaled_thickness +" LW "+ stroke_color.getRed()/255d+" "+stroke_color.getGreen()/255d+" "+stroke_color.getBlue()/255d+" setrgbcolor stroke GR";
                }
                pslines.addElement(psline);
      
                return;
            }
      
            Ellipse2D ell = new Ellipse2D.Double();      
            ell.setFrame( scaled_xc-scaled_diam/2.0, scaled_yc-scaled_diam/2.0, scaled_diam, scaled_diam ); 
      
            if ( fill ) { 
                g2d.setColor( fill_color );
                g2d.fill( ell );
            }
            if ( stroke ) {
                g2d.setStroke( new BasicStroke( (float) scaled_thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER  )  );
                g2d.setColor( stroke_color );
                g2d.draw( ell );
            } 
        }
    }

    public void paintComponent( Graphics g ) {

        if ( toscreen ) { 
            g.setColor( Background.fill_color );
            // The background always covers a fixed WIDTH x HEIGHT area, whatever the panel size.
            // Background must be set before painting with toscreen on.
            g.fillRect( 0, 0, WIDTH, HEIGHT );
            // While a zoom is pending only a notice is painted.
            if ( !please_wait )
                Draw( g, false);
            else {
                g.setColor( Color.black );
                g.drawString("please wait...", 20, 20 );
            }
        }
    }

    /**
     * Text placed at an anchor point with a rotation in radians. When drawn, ch_align centres it
     * on x, rh_align ends it at x and lh_align starts it there; cv_align centres it on y, tv_align
     * puts its top there and bv_align its baseline. Sizes are measured once against sizing_text,
     * so PostScript output can fit the same reference width.
     */
    class String2Draw {
        double x = 0;
        double y = 0;
        // representative text used for sizing
        String sizing_text = "text";
        double max_width; 
        double max_height;
        double scaled_max_width; 
        double scaled_max_height;
        String str = "";
        double rotation = 0;
        Color color = Color.black;
        float font_size;
        float scaled_font_size;
        double scaled_x;
        double scaled_y;
        boolean cv_align, tv_align, bv_align, ch_align, lh_align, rh_align ;
        /**
         * Partner label that ShiftLabelNames moves together with this one.
         */
        String2Draw coupled = null;

        public void shiftright( double sx  ) {
            x = x + sx;
        }


        /**
         * Horizontal extent of the text at its unscaled size, for its anchor, alignment and
         * rotation, using the width and the scaled ascent as height; e.g. rotated by -PI/2 with
         * lh_align and cv_align it spans x - h/2 to x + h/2, h being the scaled ascent.
         */
        public double [] getminmaxX() {
   
            Graphics2D gh = (Graphics2D) ( new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB  ) ).getGraphics(); 
            gh.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
            Font rfont  = gfont.deriveFont( this.font_size);
            gh.setFont( rfont );
            double naturel_width = rfont.getStringBounds( str , gh.getFontRenderContext()).getWidth();
            double naturel_height = ASC_RED_FRA * ( rfont.getLineMetrics( str , gh.getFontRenderContext()).getAscent());

            double min_x = 0;
            double max_x = 0;

            if ( lh_align ) {
              if ( bv_align ) {
                  min_x = x - Math.cos( (Math.PI/2)+rotation )* naturel_height;
                  max_x = x + Math.cos( 0.0-rotation )* naturel_width;
              }
              if ( cv_align ) {
                  min_x = x - Math.cos( (Math.PI/2)+rotation )* naturel_height * 0.5;
                  max_x = x + Math.cos( 0.0-rotation )* naturel_width + Math.cos( (Math.PI/2)+rotation )* naturel_height * 0.5;
              }
              if ( tv_align ) {
                  min_x = x - 0; 
                  max_x = x + Math.cos( 0.0-rotation )* naturel_width + Math.cos( (Math.PI/2)+rotation )* naturel_height;
              }
            }
            if ( rh_align ) {
              if ( bv_align ) {
                  min_x = x - Math.cos( (Math.PI/2)+rotation )* naturel_height - Math.cos( 0.0-rotation )* naturel_width;
                  max_x = x - 0;
              }
              if ( cv_align ) {
                  min_x = x - Math.cos( (Math.PI/2)+rotation )* naturel_height * 0.5- Math.cos( 0.0-rotation )* naturel_width;
                  max_x = x  + Math.cos( (Math.PI/2)+rotation )* naturel_height * 0.5;
              }
              if ( tv_align ) {
                  min_x = x - Math.cos( 0.0-rotation )* naturel_width;
                  max_x = x + Math.cos( (Math.PI/2)+rotation )* naturel_height;
              } 
            }
      
            if ( ch_align ) {
              if ( bv_align ) {
                  min_x = x - Math.cos( (Math.PI/2)+rotation )* naturel_height- Math.cos( 0.0-rotation )* naturel_width * 0.5;
                  max_x = x + Math.cos( 0.0-rotation )* naturel_width * 0.5;
              }
              if ( cv_align ) {
                  max_x = x + Math.cos( (Math.PI/2)+rotation )* naturel_height * 0.5 + Math.cos( 0.0-rotation )* naturel_width * 0.5;
                  min_x = x - Math.cos( (Math.PI/2)+rotation )* naturel_height * 0.5 - Math.cos( 0.0-rotation )* naturel_width * 0.5;
              }
              if ( tv_align ) {
                  max_x = x + Math.cos( (Math.PI/2)+rotation )* naturel_height + Math.cos( -rotation )* naturel_width * 0.5;
                  min_x = x - Math.cos( 0.0-rotation )* naturel_width * 0.5; 
              }
            }

            return new double [] { min_x, max_x };
        }

        /**
         * Vertical extent by the same rules; e.g. rotated by -PI/2 with lh_align and cv_align it
         * spans y - w to y, because the text runs upward from its anchor.
         */
        public double [] getminmaxY() {
            Graphics2D gh = (Graphics2D) ( new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB  ) ).getGraphics(); 
            gh.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,  RenderingHints.VALUE_FRACTIONALMETRICS_ON );
            Font rfont  = gfont.deriveFont( this.font_size);
            gh.setFont( rfont );
            double naturel_width = rfont.getStringBounds( str , gh.getFontRenderContext()).getWidth();
            double naturel_height = ASC_RED_FRA * ( rfont.getLineMetrics( str , gh.getFontRenderContext()).getAscent());
    
            double min_Y = 0;
            double max_Y = 0;
            if ( lh_align ) {
                if ( bv_align ) {
                    max_Y = y;
                    min_Y = y - Math.sin( (Math.PI/2)+rotation )* naturel_height - Math.sin( 0.0-rotation )* naturel_width;
                }
                if ( cv_align ) {
                    max_Y = y + Math.sin( (Math.PI/2)+rotation )* naturel_height * 0.5;
                    min_Y = y - Math.sin( 0.0-rotation )* naturel_width  - Math.sin( (Math.PI/2)+rotation )* naturel_height * 0.5;
                }
                if ( tv_align ) {
                    max_Y = y + Math.sin( (Math.PI/2)+rotation )* naturel_height;
                    min_Y = y - Math.sin( 0.0-rotation )* naturel_width ;
                }
            }
            if ( rh_align ) {
                if ( bv_align ) {
                    max_Y = y + Math.sin( 0.0-rotation )*  naturel_width;
                    min_Y = y - Math.sin( (Math.PI/2)+rotation )* naturel_height;
                }
                if ( cv_align ) {
                    max_Y = y + Math.sin( (Math.PI/2)+rotation )* naturel_height * 0.5 + Math.sin( 0.0-rotation )* naturel_width;
                    min_Y = y - Math.sin( (Math.PI/2)+rotation )* naturel_height * 0.5;
                }
                if ( tv_align ) {
                    max_Y = y + Math.sin( (Math.PI/2)+rotation )* naturel_height + Math.sin( 0.0-rotation )* naturel_width;
                    min_Y =  y - 0;
                } 
            }      
            if ( ch_align ) {
                if ( bv_align ) {
                    max_Y = y + Math.sin( 0.0-rotation )*  naturel_width * 0.5;
                    min_Y = y - Math.sin( (Math.PI/2)+rotation )* naturel_height  - Math.sin( 0.0-rotation )* naturel_width * 0.5;
                }
                if ( cv_align ) {
                    max_Y =  y + Math.sin( (Math.PI/2)+rotation )* naturel_height * 0.5 + Math.sin( 0.0-rotation )* naturel_width * 0.5;
                    min_Y =  y - Math.sin( (Math.PI/2)+rotation )* naturel_height * 0.5 - Math.sin( 0.0-rotation )* naturel_width * 0.5;
                }
                if ( tv_align ) {
                    max_Y =  y + Math.sin( (Math.PI/2)+rotation )* naturel_height + Math.sin( 0.0-rotation )* naturel_width * 0.5;
                    min_Y =  y - Math.sin( 0.0-rotation )*  naturel_width * 0.5;
                }
            }
            return new double [] { min_Y, max_Y }; 
        }

        /**
         * Scales the anchor and font size. Both ratios equal s, so the font is scaled by s as
         * well.
         */
        public void scale( double s ) {
            scaled_max_width  =  s* max_width;
            scaled_max_height = s*max_height;
            scaled_x  = s*x;
            scaled_y  = s*y;

            double scale_ratio_x = scaled_max_width/max_width;
            double scale_ratio_y = scaled_max_height/max_height;
            double temp_ft = scale_ratio_x;
            if  ( scale_ratio_y < temp_ft ) temp_ft = scale_ratio_y;
            scaled_font_size = (float) (font_size*temp_ft);
        }

        public void draw( Graphics2D g2d ) {

                if ( g2d == null ) {

                    // Backslashes and parentheses are escaped so each text stays one PostScript string.
                    String str = this.str.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                    String sizing_text = this.sizing_text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                    String psline = " GS "+ color.getRed()/255d+" "+color.getGreen()/255d+ " "+color.getBlue()/255d+" setrgbcolor ";
                    // fittosize picks the largest font whose sizing text fits the scaled width, so
                    // PostScript text matches the screen size.
                    psline += "("+ sizing_text +") "+ scaled_max_width + " fittosize ";

                    // The rotation is converted to degrees with its sign flipped for PostScript's
                    // upward y.
                    psline +=  "newpath "+scaled_x+" "+(scaled_height-scaled_y)+" translate 0 0 moveto "+ rotation * -180.0/Math.PI+" rotate "; 

                    // Vertically centred text uses the drawmn procedures from get_top; baseline
                    // text uses show, SR or CS.
                    if ( ( lh_align ) &&  cv_align ) {
                        psline +=  "("+str+") drawmn2 GR"; 
                    }
                    if ( ( rh_align ) &&  cv_align ) {
                        psline +=  "("+str+") drawmn2r GR"; 
                    }

                    if ( ( ch_align ) &&  cv_align ) {
                        psline +=  "("+str+") drawmn3 GR"; 
                    }

                    if ( ( lh_align ) &&  bv_align ) {
                        psline +=  "("+str+") show GR"; 
                    }
                    if ( ( rh_align ) &&  bv_align ) {
                        psline +=  "("+str+") SR GR"; 
                    }


                    if ( ( ch_align ) &&  bv_align ) {
                        psline +=  "("+str+") CS GR"; 
                    }

                    // Top alignment moves down by the whole height of "X", as drawmn2 does by half.
                    if ( tv_align ) {
                        psline +=  "gsave newpath 0 0 moveto (X) true charpath flattenpath pathbbox /uy exch def pop pop pop grestore "
                          + "newpath 0 0 uy sub moveto ("+str+") "+( ch_align ? "CS" : rh_align ? "SR" : "show" )+" GR"; 
                    }

                
                    pslines.addElement(psline);
               
                    return;
                }
    
                // Screen text is drawn at the scaled size: the transform is moved to the anchor
                // and rotated, the text is shifted left by all or half its width and down by all
                // or half its height to match the alignment, and the transform is then restored.
                Font rfont  = gfont.deriveFont( scaled_font_size );
                g2d.setFont( rfont );
                g2d.setColor( color );
        
                FontRenderContext frc = g2d.getFontRenderContext();
                double naturel_width = rfont.getStringBounds( str , frc).getWidth();

                double height = ASC_RED_FRA * ( rfont.getLineMetrics( str , frc).getAscent());
         
                AffineTransform at = g2d.getTransform();
                g2d.transform( AffineTransform.getTranslateInstance( scaled_x, scaled_y )  );
                g2d.transform( AffineTransform.getRotateInstance( rotation ) );
                double shift_right = 0;
                double shift_down = 0;
                if ( ch_align ) shift_right -= naturel_width/2.0;
                if ( rh_align ) shift_right -= naturel_width;
                if ( cv_align ) shift_down += height/2.0;
                if ( tv_align ) shift_down += height;
                g2d.drawString( str, (float) shift_right, (float) shift_down );
                g2d.setTransform( at );
        }

        /**
         * An empty sizing text becomes text; the reference sizes are measured at the given font
         * size.
         */
        String2Draw( String string, String good_str, double xc, double yc, float font_size_const ) {  
            str = string;
            if ( (good_str).equals( "" ) ) good_str = "text";
            sizing_text = good_str;
            x = xc;
            y = yc;

            Graphics2D gh = (Graphics2D) ( new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB  ) ).getGraphics(); 
            gh.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
            Font rfont  = gfont.deriveFont( font_size_const);
            gh.setFont( rfont );
            FontRenderContext frc = gh.getFontRenderContext();
            max_width = rfont.getStringBounds( sizing_text , frc).getWidth();
            max_height = ( rfont.getLineMetrics( sizing_text , frc).getAscent()) * ASC_RED_FRA;

            font_size = font_size_const;
        }
    }

    public void setCanvasSize( Dimension newsize ) {
        CANVASSIZE = newsize;
    }

    /**
     * Quadrilateral given by four corners and kept with its path; the two-point constructor builds
     * an axis-aligned rectangle.
     */
    public class Box {
        double llx, lly, ulx, uly, lrx,lry, urx,ury;
        Color c = Color.black;
        GeneralPath gp = null;
        Box( double llx1, double lly1, double ulx1,double uly1,
             double lrx1, double lry1, double urx1,double ury1 ) {
            llx = llx1;
            lly = lly1;
            ulx = ulx1;
            uly = uly1;
            lrx = lrx1;
            lry = lry1;
            urx = urx1;
            ury = ury1;
            // The path is built once here, so later changes to the corner fields do not change it.
            gp = ggp();
        }

        // ll is the lower-left point {x, y}, ur the upper-right point {x, y}
        Box( double [] ll, double [] ur ) {

            llx = ll[0];
            lly = ll[1];
            ulx = ll[0];
            uly = ur[1];
            lrx = ur[0];
            lry = ll[1];
            urx = ur[0];
            ury = ur[1];

            gp = ggp();
        }

        /**
         * Closed path through ll, ul, ur and lr.
         */
        public GeneralPath ggp() {

            GeneralPath g = new GeneralPath();
            g.moveTo( (float)llx, (float)lly );
            g.lineTo( (float)ulx, (float)uly );
            g.lineTo( (float)urx, (float)ury );
            g.lineTo( (float)lrx, (float)lry );
            g.lineTo( (float)llx, (float)lly );
            g.closePath();
            return g;
        }

        /**
         * Tests this path against the other box's axis-aligned rectangle, taken from its ll corner
         * with width lrx - llx and height ury - lry.
         */
        public boolean overlaps( Box ob ) {
            return  gp.intersects( ob.llx, ob.lly, ob.lrx-ob.llx, ob.ury-ob.lry );
        } 
    }

    /**
     * Copies the path with every coordinate multiplied by s; like shiftright, it copies moves,
     * lines and closes only.
     */
    public GeneralPath scale_gp( GeneralPath ngp, double s ) {

        GeneralPath scaled_ngp = new GeneralPath();
      
        PathIterator pit = ngp.getPathIterator( null );

        double [] pit_seg = new double[6];

        while (! pit.isDone()) {
      
            int segment_code = pit.currentSegment( pit_seg );
            switch (segment_code) {
                case PathIterator.SEG_MOVETO : scaled_ngp.moveTo( (float) ( s*pit_seg[0] ), (float) ( s*pit_seg[1]) );  break;
                case PathIterator.SEG_LINETO : scaled_ngp.lineTo( (float) ( s*pit_seg[0] ), (float) ( s*pit_seg[1]) );  break;
                case PathIterator.SEG_CLOSE : scaled_ngp.closePath();  break;
            }
            pit.next();
        }
        return scaled_ngp;
    }

    /**
     * Flips y against scaled_height for PostScript's bottom-left origin.
     */
    public GeneralPath scaleforps_gp( GeneralPath ngp ) {

        GeneralPath scaled_ngp = new GeneralPath();
      
        PathIterator pit = ngp.getPathIterator( null );
        double [] pit_seg = new double[6];

        while (! pit.isDone()) {
      
            int segment_code = pit.currentSegment( pit_seg );
            switch (segment_code) {
                case PathIterator.SEG_MOVETO : scaled_ngp.moveTo( (float) ( pit_seg[0] ), (float) ( scaled_height-pit_seg[1]) );  break;
                case PathIterator.SEG_LINETO : scaled_ngp.lineTo( (float) ( pit_seg[0] ), (float) ( scaled_height-pit_seg[1]) );  break;
                case PathIterator.SEG_CLOSE : scaled_ngp.closePath();  break;
            }
            pit.next();
        }
        return scaled_ngp;
    } 
    
    public double sin( double deg ) {
        return Math.sin( ( deg * Math.PI )/180.0 );
    }

    public double cos( double deg ) {
        return Math.cos( ( deg * Math.PI )/180.0 );
    }



	/**
	 * Builds the legend as a column right-aligned 50 units from the canvas's right edge, starting
	 * LEGEND_HEIGHT above LEGEND_OFFSET and moving down by each entry's height. It holds scale
	 * bars for the first uncompressed and first compressed section, a sample gene per enabled
	 * source, the four p-value colours, the haplotype keys chosen by calc_legend_height, the D'
	 * shading scale and a swatch per dataset. It reads CANVASSIZE, so it must run after the canvas
	 * size is set.
	 */
	public void MakeLegendObjects() {
		LegendGPs = new Vector();
		LegendText = new Vector();

		double cy = LEGEND_OFFSET - LEGEND_HEIGHT;

		boolean legend_done = false;
		boolean ruler_done = false;
		for (int i = 0; i < genome_sects.size(); i++) {
			GenomeBarSection gs = (GenomeBarSection)genome_sects.elementAt(i);
			if (Math.abs(gs.compression_factor-1.0) < .001) {
				// scale bar for the first uncompressed section
				if (!legend_done) {
					legend_done = true;
					double[] st1 = cvg2(base2gbpoint(gs.st),0.0);
					double[] en1 = cvg2(base2gbpoint(gs.en),0.0);
					// Bases per drawn unit: the section's base span over its drawn length.
					double bases_per_pixel = (gs.en-gs.st)/Math.sqrt((en1[0]-st1[0])*(en1[0]-st1[0])+(en1[1]-st1[1])*(en1[1]-st1[1]));
					double bspx;
					String bstr = "";
					// Picks the smallest of 10 kb, 100 kb and 250 kb that spans at least 4 bs,
					// else 1 Mb; e.g. at 100 bases per unit, 10 kb is 100 units long, over the 32
					// needed, so 10 kb is used.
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
					// The scale bar ends 50 units from the canvas edge, with end ticks 20 units
					// tall and its label to the left.
					double[] p1 = cvg2(base2gbpoint(high_base),cy+15.0);
					double[] p2 = new double[] {CANVASSIZE.width-50.0,p1[1]};

					String2Draw s2d;
					GeneralPath2Draw gpd;
					gpd = new GeneralPath2Draw(p2[0],p2[1],p2[0]-bspx,p2[1]);
					gpd.thickness = GENOME_BAR_THICKNESS;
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

					// Each legend row takes 30 units.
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


					// A compressed section shows a crumpled bar of the same length.
					gpd = MakeCrumple(new double[]{CANVASSIZE.width-50.0-bspx,p1[1]},p2);
					gpd.thickness = THIN_GENOME_BAR_THICKNESS;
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

		// Order is ensembl, refseq, known, each drawn only when its source is shown, with the same
		// colours ReadGenes gives them.
		for (int i = 0; i < 3; i++) {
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
			// Sample gene of 30 by 20 units: an exon band, three exon blocks and a thin coding
			// bar.
			double[] p3 = new double[] {CANVASSIZE.width-50.0,p1[1]+20.0};

			double[] rect_st = new double[2];
			double[] rect_en = new double[2];
			GeneralPath2Draw gpd;
			String2Draw s2d;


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

		// Colours and thresholds match those of the association boxes; the wording depends on
		// permuted_pvals.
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

				// A key for the count letters follows the last colour.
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


		// D' key: a light blue box for D' 1 with LOD at most 2, then six red shades for LOD above
		// 2, from D' 1 down to below .5, placed right to left.
		if (any_dp_to_show) {
			for (int i = 0; i < 7; i++) {
				double xleft = 0.0;
				if (i > 0) {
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
			cy += 35.0+20.0;
		}
		
		for (int i = 0; i < datasets.size(); i++) {
			dataset d = (dataset)datasets.elementAt(i);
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


	// Zigzag path starting at point1, running along x for the distance between the two points
	public GeneralPath2Draw MakeCrumple(double[] point1, double[] point2) {
		int make = 1;
		int down = 1;
		double distance = Math.sqrt((point2[0] - point1[0])
				* (point2[0] - point1[0]) + (point2[1] - point1[1])
				* (point2[1] - point1[1]));
		double x = 0;
		double y = 0;
		double pix = distance;
		double xx = point1[0];
		double yy = point1[1];

		// y is never changed, so after a first point 1.5 units in, the points sit 3.5 below the
		// start line twice and then alternate 3.5 above and below, 3 units apart.
		double xinc1 = 1.5, yinc1 = 3.5;
		double xinc2 = 3, yinc2 = 3.5;

		GeneralPath poly = new GeneralPath();
		poly.moveTo((float) point1[0], (float) point1[1]);
		while (true) {
			double[] crumplepoint = new double[2];
			if (make == 1) {
				make = 0;
				crumplepoint[0] = x + xinc1;
				crumplepoint[1] = y + yinc1;
				x = x + xinc1;
			} else if (down == 1) {
				crumplepoint[0] = x + xinc2;
				crumplepoint[1] = y + yinc2;
				x = x + xinc2;
			} else {
				crumplepoint[0] = x + xinc2;
				crumplepoint[1] = y - yinc2;
				x = x + xinc2;
			}
			if (x > pix) {
				// last segment is cut off at the end of the distance
				double diffx = x - xinc2;
				double diffy = -yinc2 * 2;
				if (down == 1) {
					diffy = -diffy;
				}
				double delta2 = diffy * ((pix - diffx) / xinc2);
				crumplepoint[0] = pix;
				if (down == 1) {
					crumplepoint[1] = y - yinc2 + delta2;
				} else {
					crumplepoint[1] = y + yinc2 + delta2;
				}
				poly.lineTo((float) (xx + crumplepoint[0]),
						(float) (yy + crumplepoint[1]));
				break;
			} else {
				poly.lineTo((float) (xx + crumplepoint[0]),
						(float) (yy + crumplepoint[1]));
				down = down == 0 ? 1 : 0;
			}
		}
		
		return new GeneralPath2Draw(poly);
	}

	/**
	 * Returns the EPS header with its bounding box and the procedures the PostScript lines rely
	 * on: short names for gsave, grestore, line width and show; CS and SR for centred and
	 * right-aligned text; fittosize, which picks a font size fitting a width; and drawmn2,
	 * drawmn2r and drawmn3 for text centred vertically on the height of X. It ends with a GS that
	 * the closing line from Draw matches.
	 */
	public String get_top(int xll, int yll, int xur, int yur) {
		return "%!PS-Adobe-3.0 EPSF-3.0\n" + "%%BoundingBox: " + xll + " "
				+ yll + " " + xur + " " + yur + "\n"
				+ "%%LanguageLevel: 2\n" + "/F {setfont} def\n"
				+ "/FF {findfont} def\n" + "/GR {grestore} def\n"
				+ "/GS {gsave} def\n" + "/LW {setlinewidth} def\n"
				+ "/S {show} def\n" + "/SF {scalefont} def\n"
				+ "/CS {dup stringwidth pop 2 div neg 0 rmoveto show} def\n"
				+ "/SR {dup stringwidth pop neg 0 rmoveto show} def\n"
				+ "/fittosize \n" + "{\n" + "/space exch def\n"
				+ "/marker exch def\n"
				+ "/Helvetica findfont 1 scalefont setfont\n"
				+ "/size2 1 def\n"
				+ "{\n"
				+ "/Helvetica findfont size2 scalefont setfont\n"
				+ "marker stringwidth pop\n"
				+ "/test exch def\n"
				+ "test space lt\n"
				+ "{/size2 size2 .25 add def}\n"
				+ "{\n"
				+ "/size2 size2 .25 sub def\n"
				+ "/Helvetica findfont size2 scalefont setfont exit} ifelse\n"
				+ "} loop\n"
				+ "} def\n"
				+ "/drawmn2 \n" + "{\n" + "/marker exch def\n"
				+ "gsave newpath 0 0 moveto (X) true charpath flattenpath pathbbox\n"
				+ "/uy exch def pop pop pop grestore\n" + "newpath\n"
				+ "0 0 uy sub 2 div moveto marker show\n" + "} def\n"
				+ "/drawmn2r \n" + "{\n" + "/marker exch def\n"
				+ "gsave newpath 0 0 moveto (X) true charpath flattenpath pathbbox\n"
				+ "/uy exch def pop pop pop grestore\n" + "newpath\n"
				+ "0 0 uy sub 2 div moveto marker SR\n" + "} def\n"
				+ "/drawmn3 \n" + "{\n" + "/marker exch def\n"
				+ "gsave newpath 0 0 moveto (X) true charpath flattenpath pathbbox\n"
				+ "/uy exch def pop pop pop grestore\n" + "newpath\n"
				+ "0 0 uy sub 2 div moveto marker CS\n" + "} def\n" + "GS\n";

	}

}
