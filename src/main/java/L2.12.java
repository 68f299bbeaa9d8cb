import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener{

    int DPRIME_MARKER_DIST_THRESHOLD = 500000;
    
    /*
     * DPRIME_MARKER_DIST_THRESHOLD allows one to show dprime only if the distance between markers is
     * not more than some max distance.<br>
     * Set a value < 0 not to allow this behavior. Set a threshold >= 0 to activate.
     */
    
    String genome_identifier = "";
    String chr = "";
    Vector datasets = new Vector();
    double nub_offset,snp_line_proj_offset,marker_stop_offset,marker_name_offset,dprime_start_offset; // offsets for easy adjustments of various display elements
    String longest_name="";
    double best_mn_size;
    Vector genome_sects = new Vector();
    double X_POINT=-1,Y_POINT=-1; // offsets for inserting this into a display somewhere where you want it
    double bs,box_hypotinuse,bottom_markers_offset,low_base,high_base;
    String [] snp_names;
    double [] snp_base_positions,snp_positions,snp_projected_positions,centerx;
    Font gfont;

    // point2draw objects
    Vector BEDLines = new Vector(); // a vector of GeneralPath2Draw objects
    Vector GBPaths = new Vector();
    Vector GBText = new Vector();
    Vector LabelNames = new Vector();
    Vector LabelPaths = new Vector();
    Vector SNPNames = new Vector();
    Vector SnpLines = new Vector();
    
    final Color GENOME_BAR_COLOR = new Color(50,50,50);	
    /**
     * a section of the genome bar, with a graphical compression factor
     * applied to the size it takes up on the bar.
     */
    class GenomeBarSection{double st,en,compression_factor,rel_size;
    public GenomeBarSection(double start,double end,double compf){
	// With start 0, end 1,000,000 and compf 10, rel_size is 100,000. A compf of 0 makes it
	// infinite or NaN.
	st = start; en = end; compression_factor=compf; rel_size = (end-start)/compression_factor;
    }
    }
    
    boolean any_dp_to_show = true;
    boolean dont_show_upper_markers = false;
    boolean bottom_markers = false;

    public void PrepareSnpLines(){
	SnpLines = new Vector();
	SNPNames = new Vector();
	// -1 means no BED lines. The dashed drop line below is drawn only when the smallest top edge
	// is above -1.
	double min_bed_y_val = -1;
	for(int h=0;h<BEDLines.size();h++){
	    double bed_y_val = ((GeneralPath2Draw)BEDLines.elementAt(h)).gp.getBounds2D().getY();
	    if(min_bed_y_val < 0 || bed_y_val < min_bed_y_val)min_bed_y_val = bed_y_val;
	}
	// snp_positions, snp_projected_positions and snp_base_positions must be at least as long as
	// snp_names.
	for(int i=0;i<snp_names.length;i++){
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
	    
	    // Only when no dataset shows dp. With marker_name_offset 10, dprime_start_offset 14 and bs
	    // 8, the line spans 84 to 112 plus Y_POINT and is drawn because 28 > 2*8.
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
	    // Index of the last dataset whose dp is shown. Each connector runs from that dataset's
	    // marker point row down to just above the next shown dataset's names. The first connector
	    // starts under the upper marker names.
	    int most_recent_slot=-1;
	    for(int u=0;u<datasets.size();u++){
		dataset ds = (dataset)datasets.elementAt(u);
		if(ds.showdp == false)continue;
		double beg_y,end_y;
		if(most_recent_slot>-1){
		    beg_y = ((dataset)datasets.elementAt(most_recent_slot)).marker_point_offset;
		    beg_y*=bs;
		    beg_y+=Y_POINT;
		    end_y = ds.marker_name_offset; 
		    end_y*=bs;
		    // With marker_name_offset 30, mn_size 6 and bs 10, the connector ends at
		    // (30-6-0.5-1)*10 = 225 plus Y_POINT.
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
	// Bottom names go into the same SNPNames vector as the upper ones.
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
    
    public void PrepareGBPaths(){
	GBPaths = new Vector();
	GBText = new Vector();
	for(int i=0;i<genome_sects.size();i++){
	    GenomeBarSection gbs = (GenomeBarSection)genome_sects.elementAt(i);
	    // Factors within 0.001 of 1 count as uncompressed.
	    if(Math.abs(gbs.compression_factor-1) < 0.001){
		// uncompressed section: a plain thick bar
		double [] start = cvg2(base2gbpoint(gbs.st),0);
		double [] end = cvg2(base2gbpoint(gbs.en),0);
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float)start[0],(float)start[1]);
		gp.lineTo((float)end[0],(float)end[1]);
		GeneralPath2Draw gpd = new GeneralPath2Draw(gp);
		gpd.thickness = 7;
		gpd.stroke_color = GENOME_BAR_COLOR;
		gpd.stroke = true;
		GBPaths.addElement(gpd);
	    }else{
		// compressed section: drawn crumpled
		GeneralPath2Draw gpd = MakeCrumple(cvg2(base2gbpoint(gbs.st),0),cvg2(base2gbpoint(gbs.en),0));
		gpd.thickness = 0.75;
		gpd.stroke_color = GENOME_BAR_COLOR;
		gpd.stroke = true;
		GBPaths.addElement(gpd);
	    }
	}
	
	// tick and label at the low end of the bar
	double [] low_start = cvg2(base2gbpoint(low_base)+.5,0);
	double [] low_end = cvg2(base2gbpoint(low_base)+.5,-14);
	GeneralPath gp = new GeneralPath();
	gp.moveTo((float)low_start[0],(float)low_start[1]);
	gp.lineTo((float)low_end[0],(float)low_end[1]);
	GeneralPath2Draw gpd = new GeneralPath2Draw(gp);
	gpd.thickness = 1;
	gpd.stroke_color = GENOME_BAR_COLOR;
	gpd.stroke = true;
	GBPaths.addElement(gpd);
	// Rounds to three decimals half up, e.g. 12,345,678 becomes 12.346Mb.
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
	    if(best_count < 0 || Math.abs(20-best_count) > Math.abs(20-count)){
		best_count = count;
		spacing = spacings[i];
	    }
	}
	int tick_num = 0;
	double last_label_x = -1;
	// Starts at the next multiple of spacing above low_base, e.g. 12,345,678 with 1e5 gives
	// 12,400,000. If low_base is already a multiple, the first tick is one spacing later, so it
	// never lands on the end tick.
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
     * Must run after PrepareSnpLines, which replaces SNPNames and would drop the index numbers
     * added here. LabelPaths and LabelNames are not reset here, so each call appends to them.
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
		third = cvg2(0,ds.marker_point_offset*bs);
		fourth = cvg2(0,(ds.marker_point_offset + ds.dpheight_wo_names)*bs);
		// The bracket spans from the top of the first shown dataset to the bottom of the last
		// shown one.
		if(first_point<0)first_point=third[1];
		last_point=fourth[1];
	    }
	    
	    double x = 0, y=0;
	    
	    // The coloured side tab is drawn only when there is more than one dataset.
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
		    // SNPs missing from the global list get no name, number or circle. Numbers are 1-based
		    // positions in the dataset's own list, so skipped SNPs leave gaps.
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

		    String num = String.valueOf(i+1);
		    // The number sits mn_size+.25 units beyond the name and is right-aligned against it.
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
		    Circle2Draw c2d = new Circle2Draw(coords[0],coords[1],bs/3);
		    c2d.fill = true;
		    ds.SNPCircles.addElement(c2d);
		}

		// sc and sd index the dataset's own arrays (ds.ds, ds.ls), while aloc and bloc index the
		// global arrays (centerx, snp_base_positions).
		for(int sc=0;sc<ds.snp_names.length-1;sc++){
		    int aloc = get_index(ds.snp_names[sc],snp_names);
		    if(aloc == -1)continue;
		    for(int sd=sc+1;sd<ds.snp_names.length;sd++){
			int bloc = get_index(ds.snp_names[sd],snp_names);
			if(bloc == -1)continue;
			// make conditional to only show if marker-distance below theshold
			if(DPRIME_MARKER_DIST_THRESHOLD >= 0 && snp_base_positions[bloc]-snp_base_positions[aloc] > DPRIME_MARKER_DIST_THRESHOLD)continue;
			double dp = ds.ds[sc][sd];
			// Diamond geometry. With centerx 100 and 140, box_hypotinuse 20 and marker_point 50,
			// the bottom vertex is (120, 80), the top is at y 60 and the sides are at x 110 and
			// 130.
			x = centerx[aloc]+(centerx[bloc] - centerx[aloc])/2;
			y = ds.marker_point + (centerx[bloc] - centerx[aloc])/2 + box_hypotinuse/2;
			
			GeneralPath p1 = new GeneralPath();
			double half_hypotinuse = box_hypotinuse / 2;
			p1.moveTo((float)(x),(float)(y));
			p1.lineTo((float)(x+half_hypotinuse),(float) (y-half_hypotinuse));
			p1.lineTo((float)(x),(float) (y-half_hypotinuse*2));
			p1.lineTo((float)(x-half_hypotinuse),(float) (y-half_hypotinuse));
			p1.closePath();
			
			double rd = (double)1,gr = (double)1,bl = (double)1;
			
			// Values below -.8 get a white diamond crossed by a horizontal and a vertical line.
			// The continue skips the colour fill below.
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
			// The dp < 0.5 branch keeps green and blue within 0..1, which Color(float,float,float)
			// requires. At dp = 0.4 the formula would give 446*0.6/255 ≈ 1.05. dp = 0.5 gives
			// about 0xDF, close to the fixed 0xE0, and dp = 1 gives pure red.
			if(ds.ls[sc][sd] > 2){
			    if(dp <0.5){
				rd = (double)255.f/255.f;
				gr = (double)0xE0/255.f;
				bl = (double)0xE0/255.f;
			    }else{
				rd = (double)255.f/255.f;		    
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
	// No dataset shows dp, so there is no bracket or label.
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
	// Vertical centre of the bracket, ypos + height/2.
	double y = (2*ypos+height)/2;
	String2Draw ls = new String2Draw("LD structure","",x,y,(float)18);	
	ls.rotation = -Math.PI/2;
	ls.bv_align=true;
	ls.ch_align=true;
	LabelNames.addElement(ls);
    }

    /**
     * Exact, case-sensitive match. Returns the first index found, or -1 if absent. A null entry in
     * the array throws NullPointerException.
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
    
}
