import java.awt.Color;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.BitSet;
import java.util.Collections;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {

    String genome_scan_results_file = "";
    String genome_identifier = "";
    String chr = "";

    Vector datasets = new Vector();

    boolean show_refseq = false;
    boolean show_ensembl = false;
    boolean show_known = false;

    int marker_info_dataset_count = 0;

    Vector genetracks = new Vector();

  int gs_result_min_score;
  int gs_result_max_score;
  Vector gs_results = new Vector();
  String genome_scan_result_units = "";
  double low_base;
  double high_base;

    String ERROR = "";


    /**
     * One drawn row of genes from every enabled source. Genes are keyed by name, and each source
     * keeps its own list of keys.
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
        GeneTrack(){}
    }

    /**
     * One transcript with its exon starts and ends. Records with the same name hang off the first
     * one in variants.
     */
    public class Gene {
        double main_variant_base_offset_from_strand;
        String genename;
        String chr;
        String strand;
        double ts;
        double te;
        double cdss;
        double cdse;
        double[] starts;
        double[] ends;
        boolean ens=false;
        Box box=null;
        boolean ssn=true;
        double yoffset=-1;
        double nameheight;
        Color color=Color.black;
        Color cdscolor=Color.black;
        Vector variants = new Vector();
        Vector GPs = new Vector();
        Vector Text = new Vector();
        GeneralPath2Draw LayoutBoundingBox;
        Gene(String genename,
             String chr,
             String strand,
             double ts,
             double te,
             double cdss,
             double cdse,
             double[] starts,
             double[] ends){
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


    /**
     * One marker from the genome scan file, with its score already converted when the scores are
     * p-values.
     */
    public class GenomeScanResult {
        String mn = "";
        double score;
        double base_pos;
        double name_top_rel_offset = 0;
        GenomeScanResult(String mn, double nscore, double base_pos) {
            this.mn = mn;
            this.score = nscore;
            this.base_pos = base_pos;
        }
    }

    public boolean ReadGenomeScanResults() {
  genome_scan_result_units = "";
  gs_results = new Vector();
  // With no file name this returns true and leaves gs_results empty.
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
      genome_scan_result_units = st1.nextToken(); //get score column header

        //a p-value column is shown as -log10(p)
        boolean ispvalue = false;
        // Only the letters of the header are compared, so "P-value", "p_val" and "P" are all
        // treated as p-values.
        char[] cs = genome_scan_result_units.toCharArray();
        String cslett = "";
        for (int p=0;p<cs.length;p++) {
          if (Character.isLetter(cs[p])) { cslett = cslett + cs[p]; }
        }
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
            // This gives -log10(p), so p = 0.001 becomes 3. A p of 0 gives infinity.
            score = -Math.log(score)/Math.log(10);
          }
          double pos = Double.valueOf(st1.nextToken()).doubleValue();
          if ((pos >=low_base) && (pos <= high_base)) {
            gs_results.addElement(new GenomeScanResult(marker_name,score,pos));
            if ((! foundone) || (score > max_value)) { max_value = score; }
              if ((! foundone) || (score < min_value)) { min_value = score; }
              foundone = true;
            }
          }
      }
      // This makes an empty window fail the same way a parse error does. An empty file already
      // fails at elementAt(0).
      if (!foundone) { throw(new Exception()); }

      // The casts truncate toward zero. A max of 3.4 gives 4 and a min of 2.5 gives 2, which the
      // next line clamps to 0. A min of -1.5 gives -1, above the true minimum.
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

    public class AssociationAssembly {
      int lowest_index;
      int highest_index;
      Vector all_assoc_names = new Vector();
      double depth;
      Vector depths = new Vector();
      double abs_pos;
      AssociationAssembly(){}
    }

    /**
     * The set bits of indexes give the marker indexes this result covers.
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

        public int getLowestIndex() {
            // BitSet.size() is the allocated bit count, so scanning up to it reaches every set
            // bit. This returns -1 when no bit is set.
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
     * Returns false at the first dataset that fails, leaving ERROR set. Earlier datasets keep
     * their new values.
     */
    public boolean ReadCheckData() {
  //indexes will correspond with marker indexes (snp_names)
  marker_info_dataset_count = 0;
  for (int q=0;q<datasets.size();q++) {
      dataset thisdataset = (dataset)datasets.elementAt(q);
      // These arrays are reallocated at the same length, so values from a previous read never
      // survive.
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
      // The first row decides whether a leading "#" column or a Position column after the name has
      // to be skipped on every line.
      if (snpnameversion) {
          boolean containspos = false;
          boolean containscomment = false;
          String firstrow = (String)inputfile.elementAt(0);
          if (firstrow.indexOf("Position") > -1) { containspos = true; }
          if (firstrow.indexOf("#") > -1) { containscomment = true; }
          for (int p=1;p<inputfile.size();p++) {
              String s1 = (String)inputfile.elementAt(p);
              StringTokenizer st1 = new StringTokenizer(s1);
              if (containscomment) { String trash = st1.nextToken(); }
              String marker_name = st1.nextToken();
              if (containspos) { String trash = st1.nextToken(); }
        // An unknown marker name fails the whole dataset, but markers read before it keep their
        // new values.
        int marker_index = get_index_nocase(marker_name,thisdataset.snp_names);
        if (marker_index == -1) {
            throw(new Exception());
        } else {
            String trash = st1.nextToken();
                    double maf = Double.valueOf(st1.nextToken()).doubleValue();
            if (2.0*maf < 1.0) {  //keeps the square root below real
              // The stored value p solves 2p(1-p) = maf, so maf 0.32 gives (1 - sqrt(0.36)) / 2 =
              // 0.2. When 2*maf is 1 or more, the entry keeps the zero from the reset above.
              thisdataset.minor_freq[marker_index] = (1.0 - Math.sqrt(1.0-2.0*maf)) / 2.0;  // raw minor frequency
            }
            trash = st1.nextToken();
                    // This layout is scaled by 100 first. If any marker then exceeds 1.1, the
                    // whole array is divided by 100 below, so 0.95 becomes 95 and then 0.95 again,
                    // while 95 becomes 9500 and then 95 again.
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
            // The token before ':' is a 1-based marker index.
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
            
            // Only the marker-name layout can set this flag, so values from the "marker" layout
            // are never rescaled. Unlisted markers stay zero either way.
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

  public boolean ReadDprimeandLODscores() {
      for (int s=0;s<datasets.size();s++) {
    dataset thisdataset = (dataset)datasets.elementAt(s);
    thisdataset.ds = new double[thisdataset.snp_names.length][thisdataset.snp_names.length];
    thisdataset.ls = new double[thisdataset.snp_names.length][thisdataset.snp_names.length];
    // -1 marks pairs absent from the file. ls is left at zero.
    for (int p=0;p<thisdataset.snp_names.length;p++) { for (int q=0;q<thisdataset.snp_names.length;q++) { thisdataset.ds[p][q] = -1; } }
    boolean rel_index_file = true;
    try
    {if (! thisdataset.dprime_score_file.equals("")) {
              Vector inputfile = ReadFile(thisdataset.dprime_score_file);
        // Lines are scanned from the second one. The first line whose first two tokens are not
        // both integers switches the whole file to name pairs.
        boolean name_pairs = false;
        int p = 1;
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
            // Name pairs are stored with index1 <= index2. Numeric pairs are used in the order
            // given.
            if (index2 < index1) {
              int t = index2;
              index2 = index1;
              index1 = t;
            }
          } else {
              index1 = Integer.parseInt(st1.nextToken());
              index2 = Integer.parseInt(st1.nextToken());
              // Only the first data row decides the base. If its first index is 0 the file is
              // taken as 0-based, otherwise every index is reduced by one.
              if (p1==1) {
                if (index1 != 0) { rel_index_file = false; }
              }
              if (! rel_index_file) {
                //convert from absolute index to relative index;
                index1--;
                index2--;
              }
          }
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

    
    public boolean ReadGenes() {

  // Tracks are rebuilt on every call. On failure ERROR is set and the tracks built so far remain.
  genetracks = new Vector();
  
  if (show_refseq) {
    try {
            GeneTrack tr = new GeneTrack();
            genetracks.addElement(tr);
            tr.name = "Genes";
      tr.shownames = true;  
      Vector inputfile = ReadFile2("refFlat" + genome_identifier + ".txt.gz");
      
      for (int l1=0;l1<inputfile.size();l1++) {
        String s1 = ((String)inputfile.elementAt(l1));
        // Lines starting with whitespace are skipped. The tab-bounded match means chr "1" selects
        // "chr1" rows but not "chr11".
        if ((! s1.startsWith(" ")) && (! s1.startsWith("\t")) && (s1.indexOf("\tchr" + chr + "\t") > -1)) {     
          s1 = s1.trim();
          StringTokenizer st1 = new StringTokenizer(s1,"\t");
          String genename = st1.nextToken();
          String stupid_thing = st1.nextToken();
          String chr = st1.nextToken();
          String strand = st1.nextToken();
          // Starts are shifted by one while ends are kept, turning 0-based half-open starts into
          // 1-based inclusive positions.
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
          // Only genes lying wholly inside low_base..high_base are kept.
          if ((ts >= low_base) && (te <= high_base)) {
            Gene g = new Gene(genename,chr,strand,ts,te,cdss,cdse,starts,ends);
                    g.cdscolor = new Color((float)0.0,(float)0.8,(float)0.0);
                    g.color = new Color((float)0.78,(float)0.31,(float)1.0);
                    // The first record for a name becomes the gene, and later records with the
                    // same name become its variants.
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
      // Keys sort in String order, so "Z1" comes before "a1".
      Collections.sort(tr.refseqkeys);
    }catch (Exception e) { ERROR = "There was a problem reading/interpretting the refseq file"; return false; }
  }
  if (show_known) {
    try {
            // All sources share the first track and its genes table. A known or ensembl record
            // whose name is already present becomes a variant of the earlier gene and is not added
            // to this source's key list.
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
        // "ENST00000" is 9 characters, so "ENST00000123456" becomes "E-123456".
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
  
}// L2
