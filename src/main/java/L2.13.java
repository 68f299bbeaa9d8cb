import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener,MouseListener,MouseMotionListener {

  boolean show_window_associations_any=false;
  boolean show_single_marker_associations_any=false;
  boolean showqc_any = false;

  Vector datasets = new Vector();

  double ASC_RED_FRA;
  boolean any_dp_to_show=true;
  boolean dont_show_upper_markers=false;
  boolean bottom_markers=false;


  int marker_info_dataset_count=0;

  double nub_offset;	    // offset before SNP nubs
  double snp_line_proj_offset;
  double marker_stop_offset;

  double marker_name_offset;
  double pct_gtd_offset;
  double minor_allele_start_offset;
  double dprime_start_offset;

  double character_8_width;

  String longest_name="";
  double mn_size;

  double best_mn_size;

  double X_POINT=-1;
  double bs;

  double box_hypotinuse;
  double genome_bar_length;

  double bottom_markers_offset;

  double low_base, high_base;
  String [] snp_names;
  double [] snp_base_positions;
  double [] snp_projected_positions;

  double minor_allele_width=0;


  //
  // Vectors to hold the single-marker association drawing objects
  //
  Vector ShaunGPs=new Vector();
  Vector ShaunCircles=new Vector();
  Vector ShaunResults=new Vector();
  Vector LabelNames=new Vector();

  Vector MarkerInfoGPs = new Vector();
  Vector MarkerInfoText = new Vector();

  Font gfont;
  Graphics2D gg2d;

  class ShaunResult {

    double [] pvals;
    String [] markers;
    int min,max;
    double baseline_offset;
    int dataset_index;
    String title="";
  }


  /**
   * Requires gfont, gg2d and snp_names to be set. Widths are measured at 10pt. On equal widths the
   * first name wins. With no names, longest_name stays empty.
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
	// The per-dataset width includes the 1-based index suffix, so the name column leaves room for
	// it. A dataset with no names keeps its previous longest_name.
	Rectangle2D bounds = nf.getStringBounds(d1.snp_names[j] + " " + (j+1),gg2d.getFontRenderContext());
	double s1 = bounds.getWidth();
	if(s1 > d1_longest_size) {
	  d1_longest_size = s1;
	  d1.longest_name = d1.snp_names[j] + " " + (j+1);
	}
      }
    }
  }

  /**
   * Reads longest_name, so find_longest_marker_name must run first.
   */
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
    double last_width=-1;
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
    // Four "8" widths per marker-info dataset, in box units. For example, character_8_width 6, two
    // datasets and bs 10 give 6*8/10 = 4.8.
    minor_allele_width=character_8_width*(4*(this.marker_info_dataset_count))/bs;

    //
    // marker name size of each dataset
    //
    for(int i=0; i<this.datasets.size(); i++) {
      dataset d = (dataset)this.datasets.elementAt(i);
      Font nf = gfont.deriveFont((float) fsize);
      gg2d.setFont(nf);
      FontRenderContext fc = gg2d.getFontRenderContext();
      LineMetrics metrics = nf.getLineMetrics(d.longest_name,fc);
      double a = metrics.getAscent() * ASC_RED_FRA;

      bounds = nf.getStringBounds(d.longest_name,fc);
      d.mn_size = bounds.getWidth();
      d.mn_size = d.mn_size / bs;
    }
  }

  public void PrepareShaunResultObjects()
  {
    // Only the path and circle vectors are cleared here. LabelNames keeps growing across calls.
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
      double height = 150;
      // sr.max must exceed sr.min. If they are equal, unit_h is infinite. Larger values are drawn
      // further from the baseline, because offset-height is the top of the axis.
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


      // The title is rotated a quarter turn and centred on the axis height.
      if(!sr.title.equals("")) {
        String2Draw text = new String2Draw(sr.title,"",X_POINT-75		    ,(2*p3[1]+height)/2,18);

        text.rotation = -Math.PI/2.0;
        text.bv_align=true;
        text.ch_align=true;
        LabelNames.addElement(text);
      }


      // The same 1.301 threshold decides filled versus outlined circles below, so change both
      // together.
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

      // Solid ticks and labels start at 2. If sr.max is below 2, no numbered gridlines or axis
      // label are drawn. The axis label sits half a unit below the top line.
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
	p = this.cvg2(this.base2gbpoint(snp_base_positions[this.get_index(sr.markers[ii],snp_names)]), pval_offset);
	Circle2Draw gpc3 = new Circle2Draw(p[0],p[1],6);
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

  public void PrepareMarkerInfoObjects()
  {

    MarkerInfoGPs = new Vector();
    MarkerInfoText = new Vector();

    // Clears old objects even when nothing will be drawn.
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
    // This counts only datasets with a check_file, so text columns pack without gaps. Each column
    // is shifted by 4 "8" widths, matching minor_allele_width.
    int dataset_count=0;
    for(int d=0; d<datasets.size(); d++) {

      dataset d_obj = (dataset) datasets.elementAt(d);

      if(d_obj.check_file.equals("")) {
	continue;
      }

      for(int j=0; j<snp_names.length; j++) {
	int index = get_index(snp_names[j], d_obj.snp_names);
	// Markers absent from this dataset show "n/a".
	if(index>-1) {
	  BigDecimal bd = new BigDecimal(d_obj.minor_freq[index]);
	  // Rounds half up to two places from the exact binary value of the double, so 0.125 becomes
	  // 0.13.
	  bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
	  text = bd.toString();
	} else {
	  text="n/a";
	}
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

    gpc = new String2Draw("pct genotyped","", xxx-15, (yyy+yyy-4.5*bs)/2, (float) 12);
    gpc.rh_align=true;
    gpc.cv_align=true;
    LabelNames.addElement(gpc);
//
// Write in the column headers for minor allele
//
    p = this.cvg2(this.base2gbpoint(low_base),this.minor_allele_start_offset*bs);
    xxx = p[0];
    yyy = p[1];
    gpc = new String2Draw("minor_allele_freq","", xxx-15, (yyy+yyy-this.minor_allele_width*bs)/2, (float) 12);
    gpc.rh_align=true;
    gpc.cv_align=true;
    LabelNames.addElement(gpc);
//
// Write in the stuff for pct_gtd - 75% and 100%
// Also draw the skeleton boxes
// Also fill in the color.

    for(int j=0; j<snp_names.length; j++) {

      int dataset_count_while_drawing=0;
      double hypotinuse = this.box_hypotinuse * 0.9;
      p = this.cvg2(snp_projected_positions[j],pct_gtd_offset*bs);

      // The 75 and 100 scale labels are drawn only once, beside the first marker.
      if(j==0) {
	gpc = new String2Draw("75","", p[0] - hypotinuse/2-2, p[1], (float) 9);
	gpc.rh_align=true;
	gpc.cv_align=true;
	this.MarkerInfoText.addElement(gpc);
	gpc = new String2Draw("100","", p[0] - hypotinuse/2-2, p[1]-4.5*bs, (float) 9);
	gpc.rh_align=true;
	gpc.cv_align=true;
	this.MarkerInfoText.addElement(gpc);
      }
      double [] x1y1 = new double [] { p[0] - hypotinuse/2, p[1] };
      double [] x2y2 = new double [] { p[0] + hypotinuse/2, p[1]-4.5*bs };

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
	Color f2 = fill_color;;
	double unfilled_fraction=1;
	int index = get_index(snp_names[j], d_obj.snp_names);
	if(index>-1) {

	  if(d_obj.pct_gtd[index] < 75) {
	    unfilled_fraction=0;
	    // skip
	  } else {
	    // Despite its name, this is the filled height fraction, mapping 75..100 percent onto 0..1
	    // of the 4.5*bs box. For example, 90 gives 0.6. Below 75 the bar has zero height. A marker
	    // missing from the dataset keeps 1 and is drawn full height in a lighter grey.
	    unfilled_fraction = (d_obj.pct_gtd[index]-75)/25;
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
	x2y2[1]=p[1]- unfilled_fraction * 4.5*bs;
	x1y1[0]=p[0] + hypotinuse/this.marker_info_dataset_count;
	x1y1[1]=p[1];
	gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
	gpd.fill=true;

	gpd.fill_color = f2;
	MarkerInfoGPs.addElement(gpd);
	dataset_count_while_drawing++;
      }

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

      // The dashed guides at 0.2, 0.4, 0.6 and 0.8 of the box height mark 80, 85, 90 and 95
      // percent genotyped. The 80 and 90 guides are drawn thicker.
      p = this.cvg2(snp_projected_positions[j]-hypotinuse/2,pct_gtd_offset*bs-0.2*bs*4.5);
      x2y2[0]=p[0]                  ;
      x2y2[1]=p[1]                  ;

      x1y1[0]=p[0] + hypotinuse     ;
      x1y1[1]=p[1]                ;
      GeneralPath gp6 = new GeneralPath();
      gp6.moveTo((float)x2y2[0], (float)x2y2[1]);
      gp6.lineTo((float)x1y1[0],         (float)x1y1[1]);
      gpd = new GeneralPath2Draw(gp6);

      gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
      gpd.stroke=true;
      gpd.thickness = 1.5;
      gpd.dashes=fs;
      MarkerInfoGPs.addElement(gpd);

      p = this.cvg2(snp_projected_positions[j]-hypotinuse/2,pct_gtd_offset*bs-0.4*bs*4.5);
      x2y2[0]=p[0]                  ;
      x2y2[1]=p[1]                  ;

      x1y1[0]=p[0] + hypotinuse     ;
      x1y1[1]=p[1]                ;
      GeneralPath gp7 = new GeneralPath();
      gp7.moveTo((float)x2y2[0], (float)x2y2[1]);
      gp7.lineTo((float)x1y1[0],         (float)x1y1[1]);
      gpd = new GeneralPath2Draw(gp7);

      gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
      gpd.stroke=true;
      gpd.thickness = 0.5;
      gpd.dashes=fs;
      MarkerInfoGPs.addElement(gpd);

      p = this.cvg2(snp_projected_positions[j]-hypotinuse/2,pct_gtd_offset*bs-0.6*bs*4.5);
      x2y2[0]=p[0]                  ;
      x2y2[1]=p[1]                  ;

      x1y1[0]=p[0] + hypotinuse     ;
      x1y1[1]=p[1]                ;
      GeneralPath gp8 = new GeneralPath();
      gp8.moveTo((float)x2y2[0], (float)x2y2[1]);
      gp8.lineTo((float)x1y1[0],         (float)x1y1[1]);
      gpd = new GeneralPath2Draw(gp8);

      gpd = new GeneralPath2Draw(new Box(x2y2,x1y1));
      gpd.stroke=true;
      gpd.thickness = 1.5;
      gpd.dashes=fs;
      MarkerInfoGPs.addElement(gpd);

      p = this.cvg2(snp_projected_positions[j]-hypotinuse/2,pct_gtd_offset*bs-0.8*bs*4.5);
      x2y2[0]=p[0]                  ;
      x2y2[1]=p[1]                  ;

      x1y1[0]=p[0] + hypotinuse     ;
      x1y1[1]=p[1]                ;
      GeneralPath gp9 = new GeneralPath();
      gp9.moveTo((float)x2y2[0], (float)x2y2[1]);
      gp9.lineTo((float)x1y1[0],         (float)x1y1[1]);
      gpd = new GeneralPath2Draw(gp9);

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
    // These flags are recomputed on every call, so stale values from an earlier layout never carry
    // over.
    bottom_markers=false;
    dont_show_upper_markers=false;
    nub_offset = 1.5;

    // The nub gap never falls below 7 pixels. For example, with bs 2 it becomes 3.5 units instead
    // of 1.5.
    if(nub_offset*bs < 7) {
      nub_offset=7.0/bs;
    }
    snp_line_proj_offset = nub_offset + 1.5;
    marker_stop_offset = snp_line_proj_offset + 0.5;
    int associations = 0;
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
    // When D' is the only thing shown, the names come from the first dataset with showdp, and they
    // include the per-dataset index suffix.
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
      // This overwrites the width set by calc_marker_name_size. calc_offsets reads mn_size and
      // minor_allele_width, so calc_marker_name_size must run before it.
      minor_allele_width=0;
      pct_gtd_offset=marker_name_offset;
      minor_allele_start_offset=marker_name_offset;
    } else {
      // The 4.5 is the pct genotyped box height used in PrepareMarkerInfoObjects, and the 2 is a
      // gap before it.
      pct_gtd_offset=marker_name_offset+2+4.5;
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
          // Each track takes 1 unit of gap plus its depth. After the loop the last gap is swapped
          // for 2. For example, depths 3 and 5 starting at 10 give offsets 10 and 14, and
          // last_offset ends at 21.
          last_offset = last_offset + 1 + d.max_single_depth_in_bs;	// units
        }
      }
      //
      // extra space
      //
      if(any_individual_pvalues) {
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
    dprime_start_offset = last_offset;
    any_dp_to_show=any_dp_prime;
    //
    // if dprime, add that in.
    //
    if(any_dp_prime && !any_ticks && !any_window_associations && !any_individual_pvalues && this.marker_info_dataset_count==0) {
      dont_show_upper_markers=true;
      dprime_start_offset = marker_stop_offset;
    }

    // Names are repeated below the tracks only when no D' is shown and the tracks span more than
    // 20 units.
    if(!any_dp_to_show && (dprime_start_offset-marker_name_offset)>20) {
      bottom_markers=true;
      bottom_markers_offset=dprime_start_offset+mn_size+0.5;
    }
  }


  /**
   * Loads the whole file into memory, one element per line, with line terminators removed. The
   * platform default charset is used.
   */
  public Vector ReadFile(String f) throws Exception
  {
    Vector v = new Vector();
    FileInputStream fis = new FileInputStream(f);
    InputStreamReader isr = new InputStreamReader(fis);
    BufferedReader br = new BufferedReader(isr);
    String l,l1="";
    while((l=br.readLine())!=null) {
      v.addElement(l);
    }
    fis.close();
    isr.close();
    br.close();

    return(v);
  }

}
