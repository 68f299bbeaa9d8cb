import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {

    public class GeneTrack {
	String name = "";
	boolean shownames;
	double plus_genes_height, minus_genes_height;
	double  YP_PLUS_STRAND_OFFSET, YP_MINUS_STRAND_OFFSET;
	Vector PosStrandObstacles = new Vector();
	Vector MinusStrandObstacles = new Vector();
	/**
	 * genes is looked up by the names held in the three key lists.
	 */
	Hashtable genes = new Hashtable( );
	Vector refseqkeys = new Vector();
	Vector ensemblkeys = new Vector();
	Vector knownkeys = new Vector();

	GeneTrack() {
	}
    }

    public class Gene{
	double main_variant_base_offset_from_strand;
	String genename;
	String chr;
	String strand;
	double ts, te, cdss, cdse;
	double starts[];
	double ends[];

	boolean ens = false;
	Box box = null;
	boolean ssn = true;
	double yoffset = -1, nameheight;
	Color color = Color.black;
	Color cdscolor = Color.black;

	Vector variants = new Vector();
	Vector GPs = new Vector();
	Vector Text = new Vector();
	GeneralPath2Draw LayoutBoundingBox;
	Gene( String genename, String chr, String strand, double ts, double te, double cdss, double cdse, double[] starts, double[] ends ) {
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

    boolean permuted_pvals = true;
    double ypvalue = .05, opvalue = .01, rpvalue = .001;

    boolean entire_range = false, base_range = false, marker_range = false;

    boolean show_block_haplos_any = false, show_block_cxns = true;
    boolean show_block_associations_any = false, show_window_associations_any = false,  show_single_marker_associations_any = false;
    double BLOCK_CXN_DPRIME_THRESHOLD = .7;  //for linking snps in blocks
    
    String genome_scan_results_file = "", bed_file =  "";

    //for entry of parameters to command line
    int gap_size = 500000;
    int set_low_base_to_this = -1, set_high_base_to_this = -1, DPRIME_MARKER_DIST_THRESHOLD = 500000;
    
    //gene database coordinates
    String genome_identifier = "";
    String low_marker_name = "", high_marker_name = "";
    String chr = "";
    
    int extra_bases = 15000;

    boolean showqc_any = false;
    
    Vector datasets = new Vector();
    
    boolean show_refseq = false, show_ensembl = false, show_known = false;

    double BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD = .02;

    JFrame pf = null;
    JFrame pbf = null;
    JProgressBar pb = null;
    JTextArea pbo = null;

    /**
     * The 4:3 ratio here is the one the zoom selection is held to.
     */
    final int WIDTH = 800, HEIGHT = 600; //initial size of panel window, unless it is zoomed
    
    final double SHAUN_CIRCLE_DIAMETER = 6;   //in pixels, 
    final double SHAUNRESULT_HEIGHT = 150; // in pixels, the display height of shaun results, visible resolution
    final double INTER_SHAUNRESULT_PAD = 20; // in pixels...
    final double FONT_SIZE_INC = .25;  //for increasing font size as graphic gets larger
    final double EMPTY_BUFFER_ABOVE_GB = 40; // in pixels
    final double EMPTY_BORDER = 50; // yep, in pixels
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
    final double MAIN_GENE_HEIGHT = 14; // in bases
    final double pct_gtd_height = 4.5;  // in bases
    final double INTER_BLOCK_HAPLO_PAD_IN_BS = .5; // in basepairs (basepairs shown on screen)
    final double INTER_FEATURE_BS_PAD = 2; // in base pairs (as drawn in the graphic) - usually used for padding apparatus
    final double INTER_DATASET_BS_PAD = 1; // this is just the distance between the bed_lines and the left/right-most feature of a block, single marker, or window layout
    final double ASSOCIATION_RESULT_THRESHOLD = .05;
    double MAX_ANGLED_SNPS, SET_MAX_ANGLED = .92;  //for names of snps...
    final int GENE_NAME_CHOP_OFFSET = 250;  //if the row's minimum gene name length is greater than this, we chop the gene names
    final double gap_buffer = 15000; //for drawing false blocks to represent gaps
    final double gap_compression_factor = 20; //for gap compression

    final double GS_RESULT_HEIGHT = 700; //waggle factor for an entire chain's worth of results, in pixels, doesn't display, just a default

    final double GROW_BOX_SIZE = 8; //in pixels, for window settings
    final double ASSOC_HEADER_HEIGHT_IN_BS = 1.25; //this is for association results per block...
    final double INTER_ASSOC_ASSEMBLY_PAD_IN_BS = 1;  // in base pairs (bse) as drawn in the graphic
    final double ASSOC_HAPLO_HEIGHT_IN_BS = 2.5; //this is for association results per block...
    final double WINDOW_UNIT_SIZE = 1.25;
    final double SINGLE_UNIT_SIZE = 1.25;
    final double BLOCK_UNIT_SIZE = 1.25; 
    final double SINGLE_CIRCLE_BS_DIAMETER = 1.12;
    final double GSRESULT_NAMEAREA_PAD = 10; // in pixels, center of bar to "box" edge
    
    double ASC_RED_FRA;

    boolean show_haplo1 = false, show_haplo2 = false, show_haplo3 = false;
    boolean any_dp_to_show = true;

    boolean toscreen;
    boolean dont_show_upper_markers = false;
    boolean single_marker_tdts_to_show;
    boolean bottom_markers = false;
    int marker_info_dataset_count = 0;
   
    //all the following are in pixels
    double display_image_scale;
    //the rest are in bp
    double
	nub_offset,
	snp_line_proj_offset,
	marker_stop_offset,
	marker_name_offset,
	pct_gtd_offset,
	minor_allele_start_offset,
	dprime_start_offset;
    double character_8_width;
    String longest_name = "";

    double mn_size, best_mn_size;

    Vector genome_sects = new Vector( );
    

    //the rest are in pixels
    double
	functional_genome_bar_num_bases = 0; //for zoom region...

    /**
     * Y_POINT offsets the gene band bounds used for gene-box hit testing.
     */
    double X_POINT = -1, Y_POINT = -1;
    double bases_per_point, bs, box_hypotinuse;  //height of k, q...
    double genome_bar_length;

    Vector genetracks = new Vector();

    int gs_result_min_score, gs_result_max_score;
    double GS_RESULT_OFFSET;   //bottom of gs_result display
    double GSRESULT_HEIGHT = 0; //this is entire waggle factor, gs box height
    Vector gs_results = new Vector();
    String genome_scan_result_units = "";

    double LEGEND_HEIGHT, LEGEND_OFFSET;

    double BED_HEIGHT = 0;

    Vector bed_tracks = new Vector();
    double BED_OFFSET;  //BED_OFFSET is bottom of BED_HEIGHT, these are in pixels for ploting
    
    double bottom_markers_offset;

    double low_base, high_base; //description of range as shown

    double displayed_number_bases; //number of bases shown (actual)
    double SPACE_ABOVE = 50; // in pixels

    // useful to keep
    String[] snp_names;
    double[] snp_base_positions;
    double[] snp_positions;
    double[] snp_projected_positions;
    double[] centerx;

    Dimension CANVASSIZE;

    double minor_allele_width = 0;


    Vector ShaunGPs = new Vector();   //for blobs
    Vector ShaunCircles = new Vector();
    Vector ShaunResults = new Vector();
    Vector BEDLines = new Vector();
    Vector BEDText = new Vector();

    Vector GenomeScanText = new Vector();
    Vector GenomeScanGPs = new Vector();

    Vector GBPaths = new Vector();
    Vector GBText = new Vector();

    Vector LabelNames = new Vector(); //keeping track of gene names in whole genome view
    Vector LabelPaths = new Vector(); //keeping track of gene names in whole genome view

    Vector SNPNames = new Vector();  //for alignment of snps in block assembly display
    Vector SnpLines = new Vector();
    Vector WindowText = new Vector();
    Vector WindowGPs = new Vector();  //for boxes for test assembly
    Vector BlockGPs = new Vector();  //for boxes for haplo blocks
    Vector BlockText = new Vector();  
    GeneralPath2Draw Background;

    Vector CxnLines = new Vector();
    Vector LegendText = new Vector();
    Vector LegendGPs = new Vector();

    Vector SingleGPs = new Vector();
    Vector SingleText = new Vector();
    Vector SingleCircles = new Vector();
    Vector MarkerInfoGPs = new Vector();
    Vector MarkerInfoText = new Vector();

    Vector pslines = new Vector();

    String ERROR = "";
    boolean too_little_memory = false;  

    Font gfont;
    BufferedImage gbi;
    Graphics2D gg2d;

    double min_gene_area_y, max_gene_area_y;
    int scaled_height, scaled_width;
    /**
     * Pan offsets in screen pixels, always between the panel size minus the scaled image size and
     * 0.
     */
    int VO = 0, HO = 0;

    boolean please_wait = false;  
    Point last_mouse_point, new_mouse_point;
    Point zoompoint1, zoompoint2, zoompoint2mod;
    boolean zoomdragging = false;
    boolean viewgenes = true;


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
     * The gene box is hidden on any check that follows mouse movement or a held button. It appears
     * only on a check with no movement since the previous one.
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
	    // painted_name is non-empty only while a box is actually shown. This lets an unchanged box
	    // skip redrawing.
	    if( !GeneBoxName.equals("") ) {
		if( PaintGeneBox )
		    painted_name = GeneBoxName;
	    }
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

    public String DoWeNeedAGeneBox(){
	if( please_wait || !isVisible() || !MouseInside )
	    return "";
	// Same screen-to-image conversion as in zooming, rounded to the nearest pixel so it can be
	// tested against the layout paths.
	Point mp = new Point( (int)( .5 +   (-HO + CurrentMouse.x)/display_image_scale ), (int)( .5 + (-VO + CurrentMouse.y)/display_image_scale ) );

	// The point must fall inside the gene band, whose bounds are offset by Y_POINT.
	if( !( mp.y >= min_gene_area_y + Y_POINT && mp.y <= max_gene_area_y + Y_POINT ) )
	    return "";
	
	// The first containing gene wins, searched track by track in the order refseq, ensembl, known.
	// Every key must map to a gene in genes that has a LayoutBoundingBox.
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
		    L2.Gene thisgene = (Gene)gt.genes.get( genename );
		    if( thisgene.LayoutBoundingBox.gp.contains( mp ) ) {
			return thisgene.genename; //just the genename
		    }
		}
	    }
	}
	return "";
    }



    public void PaintGeneBox( String gbn ) {
	// The previous box's area is repainted before GeneBoxRectangle is replaced, so the old box is
	// erased.
	if( !GeneBoxName.equals("") )
	    repaint( GeneBoxRectangle.x, GeneBoxRectangle.y, GeneBoxRectangle.width, GeneBoxRectangle.height );
	GeneBoxName = gbn;

	// The box is drawn directly rather than in paint, so any later repaint of that area removes
	// it.
	Graphics g = getGraphics();
	Point cm = CurrentMouse.getLocation();
	Font gbfont = new Font("Courier", Font.PLAIN,12);
	FontMetrics gbfontmetrics  = getFontMetrics( gbfont );

	int ascent = gbfontmetrics.getAscent();
	int descent = gbfontmetrics.getDescent();
	int FODesqF = ascent + descent;
	int FODesqL = FODesqF + gbfontmetrics.getLeading();

	String gbname = gbn;
	int wid1 = gbfontmetrics.stringWidth( gbname );
	// The box is 3 px wider than the text on each side and 4 px taller than the text. For example,
	// a 60 px name gives a 66 px box.
	int GeneBoxWidth = gbfontmetrics.stringWidth( gbname ) + 6;
	int GeneBoxHeight = ascent + 4 + descent;
	// The box sits above the cursor and is clamped to the fixed WIDTH, not the current panel
	// width. A cursor near the top moves it down to y = 0.
	if ( cm.x + GeneBoxWidth > WIDTH )
	    cm.x = WIDTH - GeneBoxWidth;
	if( cm.y - GeneBoxHeight < 0 )
	    cm.y = GeneBoxHeight;
	GeneBoxRectangle = new Rectangle( cm.x, cm.y - GeneBoxHeight, GeneBoxWidth, GeneBoxHeight );

	DrawGeneBox( g );

	return;
    }

    public void DrawGeneBox( Graphics g ) {
	Point gbl = new Point(GeneBoxRectangle.x,  GeneBoxRectangle.y);
	int GeneBoxHeight = GeneBoxRectangle.height;
	int GeneBoxWidth = GeneBoxRectangle.width;
	String gbn = GeneBoxName;

	Font gbfont = new Font( "Courier", Font.PLAIN, 12 );
	FontMetrics gbfontmetrics = getFontMetrics( gbfont );

	int ascent = gbfontmetrics.getAscent();
	int descent = gbfontmetrics.getDescent();
	int FODesqF = ascent + descent;
	int FODesqL = FODesqF + gbfontmetrics.getLeading();

	
	String gbname = gbn;
	int wid1 = gbfontmetrics.stringWidth( gbname );
	gbfontmetrics.stringWidth( gbname );
	int GenesWidth = gbfontmetrics.stringWidth( gbname );

	g.setColor( Color.lightGray );
	g.fillRect(  gbl.x ,  gbl.y,  GeneBoxWidth, GeneBoxHeight );

	g.setColor( Color.black );

	// drawRect covers width + 1 pixels, so subtracting 1 keeps the outline inside the filled area.
	g.drawRect( gbl.x ,  gbl.y,  GeneBoxWidth - 1, GeneBoxHeight - 1);

	g.setFont( gbfont );
	// GenesWidth equals wid1, so the centering term is 0 and the text starts 3 px in. The baseline
	// sits 2 px above the descent.
	g.drawString( gbname, gbl.x + (0 + ((GenesWidth-wid1)/2)) + 3, gbl.y + GeneBoxHeight - descent - 2 );

	return;
    }

    public void ClearGeneBox() {
	// The name is cleared first so the next check sees no painted box.
	GeneBoxName = "";
	repaint( GeneBoxRectangle.x, GeneBoxRectangle.y, GeneBoxRectangle.width, GeneBoxRectangle.height );
    }




    public void PostA() {
	// Marking the mouse as moved makes the next check drop any stale box before looking again.
	GeneBoxMouseMoved = true;
	please_wait = false;
	repaint();
    }
    //not currently used
    public void keyTyped(KeyEvent evt) {
    }

    public void keyPressed(KeyEvent evt) {
	char c = evt.getKeyChar();
	if( please_wait )
	    return;
	// Any key pressed without shift cancels a zoom selection in progress.
	if ((evt.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
	    if( zoomdragging ) {
		zoomdragging = false;
		repaint();
	    }
	}
    }

    public void keyReleased(KeyEvent evt) {
    }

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

    public void mouseDragged(MouseEvent e) {
	if( !isVisible() )
	    return;
	if( please_wait )
	    return;
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	GeneBoxMouseMoved = true;
	if ((e.getModifiers() & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK) {
	    zoompoint2 = new Point(e.getX(),e.getY());
	    int hdiff = Math.abs( zoompoint1.x - zoompoint2.x ), vdiff = Math.abs( zoompoint1.y - zoompoint2.y );
	    int h_diff = (zoompoint1.x-zoompoint2.x), v_diff = ( zoompoint1.y - zoompoint2.y );
	    double trw = 1.0/.75;
	    // keep the zoom rectangle at the panel's 4:3 aspect ratio
	    if( ((double)hdiff/vdiff) > trw )
		hdiff = (int)((( (double)vdiff * trw )) + .5);
	    else
		vdiff = (int)((( (double)hdiff / trw )) + .5);
	    // The adjusted corner stays on the same side of zoompoint1 as the cursor, in both x and y.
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
	    // A null anchor is set to the current point, giving a zero first step instead of a jump.
	    if( last_mouse_point == null ) 
		last_mouse_point = new Point( e.getX(), e.getY() );
	    // Panning clamps HO to [WIDTH - scaled_width, 0] so the image edge is never pulled inside
	    // the viewport. The upper clamp runs last, so an image narrower than the panel pins HO to
	    // 0.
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
	// The first shift-press starts a drag with all three points at the cursor. A second
	// shift-press zooms if it lands inside the selection and cancels the drag otherwise.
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

		Box viewing = new Box( new double[] {xstart, ystart}, new double[] {xstop, ystop} );
		GeneralPath2Draw vgp = new GeneralPath2Draw( viewing );

		if( vgp.gp.contains( new Point( e.getX(), e.getY() ) ) ) {
		    // Screen to image coordinates: subtract the pan offset (HO and VO are never positive),
		    // then divide by the current scale.
		    xstart = (-HO + xstart) / display_image_scale;
		    ystart = (-VO + ystart) / display_image_scale;
		    xstop = (-HO + xstop) / display_image_scale;
		    ystop = (-VO + ystop) / display_image_scale;
		    
		    if( xstart > CANVASSIZE.width ) {
			zoomdragging = false;
			return;
		    }
		    
		    // please_wait blocks mouse, key and gene-box handling until PostA clears it on the
		    // worker thread.
		    please_wait = true;
		    zoomdragging = false;
		    wdth = xstop - xstart;
		    hgt = ystop - ystart;

		    // The smaller of the two ratios is used so the whole selection fits. For example, a
		    // 200 x 150 image-pixel selection gives min(800/200, 600/150) = 4.
		    vs = WIDTH/wdth;
		    if( HEIGHT/hgt < vs ) 
			vs = HEIGHT/hgt;
		    display_image_scale = vs;

		    // The selection's top-left corner is moved to the panel origin at the new scale,
		    // rounded to the nearest pixel.
		    HO = (int)( -(xstart) * vs - .5);
		    VO = (int)( -(ystart) * vs - .5);

		    zoomdragging = false;
		    // PostA re-enables input and forces a gene-box recheck. repaint may be called from any
		    // thread.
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
	    // A plain press sets the pan anchor and cancels any zoom selection in progress.
	    last_mouse_point = new Point( e.getX(), e.getY() );
	    if( zoomdragging ) {
		zoomdragging = false;
		repaint();
	    }
	}
    }

    public void mouseReleased( MouseEvent e ) {
	if( !isVisible() ) {
	    return;
	}
	MousePressed = false;
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	return;
    }

    public void mouseEntered( MouseEvent e ){
	if( !isVisible() ) {
	    return;
	}
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	GeneBoxMouseMoved = true;
	// DoWeNeedAGeneBox returns nothing while the mouse is outside the panel.
	MouseInside = true;
    }

    public void mouseExited( MouseEvent e ) {
	if( !isVisible() ) {
	    return;
	}
	CurrentMouse.setLocation ( e.getX(), e.getY() );
	GeneBoxMouseMoved = true;
	MouseInside = false;
    }
    public void PreMakeObjects () {
	// pb and pbo are used only when pbf exists, and are then expected to be non-null.
	if( pbf != null ){
	    pb.setValue( 2 );
	    pbo.append( "Constructing graphics objects...\n" );
	}
	// Label vectors start empty on each build. ShiftLabelNames runs after every object has been
	// prepared.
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

}
