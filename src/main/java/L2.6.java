import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener{

	String bed_file = "";
	int set_low_base_to_this = -1;
	int set_high_base_to_this = -1;
	String low_marker_name = "";
	String high_marker_name = "";
	String chr = "";
	int extra_bases = 15000;
	Vector datasets = new Vector();
	double genome_bar_length;
	int gs_result_min_score, gs_result_max_score;
	double GS_RESULT_OFFSET;
	double GSRESULT_HEIGHT = 0;
	public class GenomeScanResult{
		String mn = "";
		double score;
		double base_pos, name_top_rel_offset = 0;
		GenomeScanResult(String mn, double score, double base_pos){
			this.mn = mn;
			this.score = score;
			this.base_pos = base_pos;
		}
	}
	//This is the set of genomes scan results from the user:
	Vector gs_results = new Vector();
	String genome_scan_result_units = "";
	double BED_HEIGHT = 0;
	public class bed_track{
		String name = "";
		Color c = Color.black;
		double bo_offset;
		Vector start_locations = new Vector(), end_locations = new Vector();
		bed_track(){//constructor
		}
	}
	Vector bed_tracks = new Vector();
	double low_base;
	double high_base;
	String[] snp_names;
	double[] snp_base_positions;
	class ShaunResult{
		double[] pvals;
		String[] markers;
		int min;
		int max;
		double baseline_offset;
		int dataset_index;
		String title = "";
	}
	Vector ShaunResults = new Vector();
	Vector GenomeScanText = new Vector();
	Vector GenomeScanGPs = new Vector();
	String ERROR = "";
	Font gfont;

	public void PrepareGenomeScanObjects(){
		// Both vectors are rebuilt on every call so repeated calls do not accumulate shapes.
		GenomeScanGPs = new Vector();
		GenomeScanText = new Vector();
		// With fewer than two results nothing is drawn and both vectors stay empty.
		if(gs_results.size() > 1){
			// The score range must not be zero. Min 0 and max 7 give 100 pixels per unit over a
			// 700-pixel-tall plot.
			double vpts = 700.0/(gs_result_max_score-gs_result_min_score);//pixels per score unit
			double ax = GS_RESULT_OFFSET-GSRESULT_HEIGHT+700.0;//y of the x-axis
			double[] lpts = cvg2(base2gbpoint(low_base),ax);
			double[] hpts = cvg2(base2gbpoint(high_base),ax);
			GeneralPath gp = new GeneralPath(); //draw x-axis and y-axis lines
			gp.moveTo((float)hpts[0],(float)hpts[1]);
			gp.lineTo((float)lpts[0],(float)lpts[1]);
			double[] pts = cvg2(base2gbpoint(low_base),ax-700.0);
			gp.lineTo((float)pts[0],(float)pts[1]);
			GeneralPath2Draw gp2d = new GeneralPath2Draw(gp);
			gp2d.thickness = 3.0;
			gp2d.stroke = true;
			GenomeScanGPs.addElement(gp2d);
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
				// This runs only on the top tick. With min 0 and max 7, the units label sits at
				// ax-650.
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
				double ny = ax + 10 + gsr.name_top_rel_offset;
				// A throwaway 1x1 image supplies a FontRenderContext for measuring. Adding the
				// text height makes the bottom-aligned name start at ny.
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
			// Points are joined in gs_results order, so the list needs sorting by base_pos for the
			// line to run left to right.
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

	public boolean ReadShaunResults(){
		ShaunResults = new Vector();
		for(int d = 0; d < datasets.size(); d++){
			dataset s = (dataset)datasets.elementAt(d);
			if(!s.showwhapresults){
				continue;
			}
			for(int sr = 0; sr <s.shaunresults.size(); sr++){
				// shaunresults and shaunnames are parallel lists indexed together.
				String shauns_file = (String)(s.shaunresults.elementAt(sr));
				String shauns_title = (String)(s.shaunnames.elementAt(sr));
				try{
					Vector vals = ReadFile(shauns_file);
					double max_sh = -1;
					double min_sh = -1;
					Vector val2_zvt = new Vector();
					Vector val2_zvt_val = new Vector();
					boolean first_time = true;
					for(int vp = 0; vp < vals.size(); vp++){String val = ((String)vals.elementAt(vp)).trim();
						if(val.equals("")){continue;}
						StringTokenizer val2 = new StringTokenizer(val);
						//ATTEMPT TO PARSE LINE
						String mn = val2.nextToken();
						// Markers absent from this dataset's marker file are skipped, so marker
						// positions must be read first.
						if(get_index(mn, s.snp_names) == -1){continue;}
						// Columns two and three are skipped, and the p-value is the fourth token.
						// A line with fewer than three tokens throws and fails the whole read. A
						// missing or unparseable fourth token only skips the line.
						val2.nextToken();
						val2.nextToken();
						double vax = -1;
						try{vax = Double.valueOf(val2.nextToken()).doubleValue();}catch(Exception e){continue;}
						// A p-value of 0.001 becomes 3, and a p-value of 0 becomes positive
						// infinity.
						vax = -Math.log(vax)/Math.log(10);//-log10 of the p-value
						val2_zvt.addElement(mn+"");
						val2_zvt_val.addElement(vax+"");
						if(vax > max_sh || first_time){max_sh = vax;			}
						if(vax < min_sh || first_time){min_sh = vax;		}
						first_time = false;
					}
					if(val2_zvt.size() > 0){
						ShaunResult r = new ShaunResult();
						// Max is rounded up and kept at 2 or more. Min is truncated toward zero
						// and capped at 0, so the axis always includes 0. For example, scores from
						// -1.7 to 3.4 give min -1 and max 4.
						r.max = (int)(max_sh+1);
						if(r.max < 2){r.max = 2;}
						r.min = (int)(min_sh);
						if(r.min > 0){r.min = 0;}
						r.dataset_index = d;
						r.title = shauns_title;
						r.baseline_offset = 0;
						r.pvals = new double[val2_zvt.size()];
						r.markers = new String[val2_zvt.size()];
						for(int rr = 0; rr < val2_zvt.size(); rr++){
							r.markers[rr] = (String)val2_zvt.elementAt(rr);
							r.pvals[rr] = Double.valueOf((String)val2_zvt_val.elementAt(rr)).doubleValue();
						}
						ShaunResults.addElement(r);
					}
				}catch(Exception e){
					// The first bad file stops the read, and results already added remain in
					// ShaunResults.
					ERROR = "There was a problem reading/interpretting the Shaun file: " + shauns_file;
					return false;
				}
			}
		}
		return true;
	}
	public boolean ReadMarkerPositions(){
		for(int d = 0; d < datasets.size(); d++){	dataset s = (dataset)datasets.elementAt(d);
			try{ 				Vector vals = ReadFile(s.marker_file);
				int cnt2 = 0;
				for(int v_pos = 0; v_pos < vals.size(); v_pos++){
					String v = ((String)vals.elementAt(v_pos)).trim();
					if(v.equals("")){continue;}
					cnt2++;
				}
				// Both passes skip blank lines the same way, so m_pos never exceeds cnt2.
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
					// A line without a second token throws and fails the whole method.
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

	public boolean CombineDatasetMarkers(){
		Vector tsnp_base_positions = new Vector();
		Vector tsnp_names = new Vector();
		for(int d = 0; d < datasets.size(); d++){
			dataset s = (dataset)datasets.elementAt(d);
			for(int rsi = 0; rsi < s.snp_names.length; rsi++){ //collect snp/marker names
				String sn = s.snp_names[rsi];
				double spb = s.snp_base_positions[rsi];
				if(!tsnp_names.contains(sn)){
					boolean uet = false;
					for(int i = 0; i < tsnp_base_positions.size(); i++){
						// Insertion keeps positions ascending, and a marker at an equal position
						// goes after those already there. A name already collected keeps the
						// position from the earliest dataset.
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
			// bound, and right_ind is the last at or below the high bound.
			for(int i = 0; i <= snp_names.length-1; i++){
				if(left_not_set && snp_base_positions[i] >= set_low_base_to_this){
					left_ind = i;
					left_not_set = false;
				}
				if(snp_base_positions[i] <= set_high_base_to_this){
					right_ind = i;
				}
			}
		}else if(!low_marker_name.equals("")){//use marker names to select range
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
			// Names are unique after merging, so this catches a low marker that lies after the
			// high one.
			if(gst > gend){
				ERROR = "Bounding markers are inconsistently ordered.";
				return false;
			}
			left_ind = gst;
			right_ind = gend;
		}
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

		// For example, a first marker at 10000 and a last at 50000 with 15000 padding give
		// low_base 1 (clamped) and high_base 65000.
		if(set_low_base_to_this < 0){//pad around the outermost markers
			low_base = snp_base_positions[0] - extra_bases;
			if(low_base < 1){low_base = 1;}
			high_base = snp_base_positions[snp_base_positions.length-1] + extra_bases;
		}else{//snps got below and above those bounds got removed...
			low_base = set_low_base_to_this;
			high_base = set_high_base_to_this;
		}
		return true;
	}
		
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
							// The colour is read as three integers split on commas or whitespace,
							// as in color=255,0,0.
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
						// The default name keeps track_name non-empty, so a track line without
						// name= still opens a track.
						bt.name = "User Track";
						if(v.indexOf("name=") > -1){
							int i = v.indexOf("name=")+5;
							String nv = v.substring(i);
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
					// Only rows on the selected chromosome, named "chr" plus chr, are kept.
					if(!chromstrf.equals("chr"+chr)){//0: chromosome (e.g. chr1, chrY, chrX, chrM)
						continue;
					}
					//1: chromStart	The starting position of the feature in the chromosome or scaffold. The first base in a chromosome is numbered 0.
					int bp = 1+track_offset+Integer.parseInt(vt.nextToken());
					//2: chromEnd	The ending position of the feature in the chromosome or scaffold. The chromEnd base is not included in the display of the feature. For example, the first 100 bases of a chromosome are defined as chromStart=0, chromEnd=100, and span the bases numbered 0-99.					
					int ep = track_offset+Integer.parseInt(vt.nextToken());
					// bp and ep are 1-based and inclusive. chromStart 0 and chromEnd 100 with
					// offset 0 give 1 to 100. Rows not wholly inside low_base..high_base are
					// dropped, so the range must be set before this file is read.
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
				// Tracks stack 18 pixels apart starting at -5. Three tracks get -5, -23 and -41,
				// leaving BED_HEIGHT at 59.
				for(int tvp = 0; tvp < bed_tracks.size(); tvp++){
					((bed_track)bed_tracks.elementAt(tvp)).bo_offset = bo_offset;
					bo_offset -= 18;
				}
				BED_HEIGHT = -bo_offset;//bo_offset will be < 0
				// With no tracks the height is 0, not the 5 left by the loop.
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
}
