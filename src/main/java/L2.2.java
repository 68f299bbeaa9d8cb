import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener
{
  boolean show_block_haplos_any = false;
  boolean show_block_associations_any = false;
  boolean show_window_associations_any = false;
  boolean show_single_marker_associations_any = false;
  boolean showqc_any = false;
  
  Vector datasets = new Vector();
  double ASC_RED_FRA;

  JFrame pf = null;
  JFrame pbf = null;
  JProgressBar pb = null;
  JTextArea pbo = null;

  double MAX_ANGLED_SNPS;
  double SET_MAX_ANGLED = 0.92;
  double bs;

  double box_hypotinuse;

  Vector genetracks = new Vector();
  Dimension CANVASSIZE;

  Vector ShaunGPs = new Vector();
  Vector ShaunCircles = new Vector();

  Vector LabelNames = new Vector();
  Vector LabelPaths = new Vector();

  Vector SNPNames = new Vector();
  Vector SnpLines = new Vector();

  Vector WindowText = new Vector();
  Vector WindowGPs = new Vector();
  Vector BlockGPs = new Vector();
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

  Font gfont;
  BufferedImage gbi;
  Graphics2D gg2d;

  int VO = 0;
  int HO = 0;

  boolean please_wait = false;

  Point zoompoint1;
  Point zoompoint2mod;
  boolean zoomdragging = false;

  boolean viewgenes=true;
  boolean PaintGeneBox=false;
  boolean ShowGeneBoxes=true;

  boolean MouseInside = false;

  boolean toscreen;

  public class Gene
  {
    double main_variant_base_offset_from_strand;

    boolean ens=false;

    String genename;
    String chr;
    String strand;

    double ts;
    double te;
    double cdss;
    double cdse;
    double[] starts;
    double[] ends;

    Box box = null;
    boolean ssn=true;

    double yoffset = -1;

    double nameheight;

    Color color = Color.black;
    Color cdscolor = Color.black;

    Vector variants = new Vector();

    Vector GPs = new Vector();
    Vector Text = new Vector();
    GeneralPath2Draw LayoutBoundingBox;

    Gene(String genename, String chr, String strand, double ts, double te, double cdss, double cdse, double[] starts, double[] ends)
    {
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

  public class GeneTrack
  {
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

    GeneTrack()
    {
    }
  }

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
     * Scans bs.size(), the allocated bit count, not the highest set bit. Returns -1 for an empty
     * block.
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
     * Keeps the last set bit seen. Returns -1 if no bit is set.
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

  Vector BEDLines = new Vector();
  Vector BEDText = new Vector();
  Vector GenomeScanText = new Vector();
  Vector GenomeScanGPs = new Vector();
  Vector GBText = new Vector();
  Vector GBPaths = new Vector();

  class GenomeBarSection
  {
    double st;
    double en;
    double compression_factor;
    double rel_size;

    public GenomeBarSection(double st, double en, double compression_factor)
    {
      this.st = st;
      this.en = en;
      this.compression_factor = compression_factor;
      // Width after compression. For example, st 1000, en 5000 and factor 2 give 2000. A zero
      // factor gives Infinity or NaN, not an exception.
      rel_size = (en - st) / compression_factor;
    }
  }

  /**
   * Pairwise overlap pass. Every label after label i, together with its coupled partner, is moved
   * left in 25-unit steps until its combined bounds no longer touch the combined bounds of label i
   * and its partner. Earlier labels never move again, so the result depends on the order of
   * LabelNames.
   */
  public void ShiftLabelNames()
  {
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

      // The box for label i is built once before the inner loop. Shifting later labels never
      // changes it.
      Box s2db = new Box(new double[]
                         {
                         minmaxx[0], minmaxy[0]}, new double[]
                         {
                         minmaxx[1], minmaxy[1]});

      for (int j = i + 1; j < LabelNames.size(); j++)
      {
        String2Draw s2d2 = (String2Draw) LabelNames.elementAt(j);

        // Label i's own coupled partner is exempt, because the pair is meant to sit together.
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

            // The coupled label moves by the same step, so a pair keeps its relative position and
            // is tested as one box.
            if (s2db.overlaps(s2db2))
            {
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

  public boolean ReadData()
  {
    // The progress window is only created when the parent frame is showing. Otherwise pbf and pbo
    // stay null.
    if (pf != null && pf.isVisible())
    {
      pbf = new JFrame("LocusView progress");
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
      // Centres the progress frame over pf. For example, pf at (100,50) sized 800x600 with pbf
      // sized 300x250 gives (350,225).
      Point p2center = new Point(TL.x+(pf.getSize().width-pbf.getSize().width)/2,TL.y+(pf.getSize().height-pbf.getSize().height)/2);
      // Clamped to zero so the frame is never placed off the top or left edge of the screen.
      if (p2center.x < 0)
      {
        p2center.x = 0;
      }
      if (p2center.y < 0)
      {
        p2center.y = 0;
      }
      pbf.setLocation(p2center.x, p2center.y);
      
      // Closing the window is ignored, so the user cannot dismiss progress midway.
      pbf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      pbf.setVisible(true);
      
      pbo.append("Reading data files...\n");
    }

    // The readers run left to right, and && stops at the first one that returns false, so the
    // later readers are skipped. CombineDatasetMarkers comes after ReadMarkerPositions and
    // CreateGenomeSections after CheckAndReadBEDFile, so this order must be kept.
    boolean checked = ReadMarkerPositions() && CombineDatasetMarkers() && CheckAndReadBEDFile() && CreateGenomeSections() && ReadGenomeScanResults() && ReadCheckData() && ReadDprimeandLODscores() && ReadGenes() && ReadHaploviewBlocks() && ReadAssociationResults() && ReadShaunResults();

    // The progress frame is disposed only on failure. On success it stays open for the caller.
    if (checked == false && pbf != null)
    {
      pbf.setVisible(false);
      pbf.dispose();
    }
    
    return checked;
  }

  L2(boolean toscreen)
  {
    this.toscreen=toscreen;

    MAX_ANGLED_SNPS = SET_MAX_ANGLED;

    bs=8;
    // The diagonal of a bs x bs square. With bs = 8 this is sqrt(128), about 11.31.
    box_hypotinuse = Math.sqrt(bs*bs+bs*bs);

    // The base font has size 1, so deriveFont gives exact sizes from it.
    gfont = new Font("Helvetica",Font.PLAIN,1);
    // A 1x1 image supplies a Graphics2D for measuring text without any on-screen component.
    gbi = new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);
    gg2d = (Graphics2D) gbi.getGraphics();

    // Fractional metrics match the hint set in Draw, so measured sizes agree with rendered ones.
    gg2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    float fontsize = 1;
    Font labelfont = gfont.deriveFont(24f);
    gg2d.setFont(labelfont);
    FontRenderContext frc = gg2d.getFontRenderContext();
    double a = labelfont.getLineMetrics("pP",frc).getAscent();
    double d = labelfont.getLineMetrics("pP",frc).getDescent();
    double l = labelfont.getLineMetrics("pP",frc).getLeading();
    double h = labelfont.getStringBounds("pP", frc).getHeight();
    // The share of the font ascent covered by the ink of "pP" above the baseline: outline height
    // minus descent, divided by ascent.
    ASC_RED_FRA = (labelfont.createGlyphVector(frc, "pP").getOutline().getBounds2D().getHeight() - d) / a;

    addKeyListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);

    setSize(new Dimension(800,600));
    setPreferredSize(new Dimension(800,600));
  }
  
  public void AddDataSet(String name, boolean showdp, boolean showqc, boolean showhaplotypeblocks,boolean showhbassociations, boolean showhsbassociations, boolean showsmassociations, boolean showwhapresults, String block_haplotype_file, String dprime_score_file,String marker_file,String tdtpermut_file,String check_file, Color dark, Color light, Vector shaunresults, Vector shaunnames, boolean show_all_single_marker_results)
  {
    dataset mp = new dataset();
    
    mp.show_all_single_marker_results = show_all_single_marker_results;
    
    mp.name = name;

    mp.showdp = showdp;

    mp.showqc = showqc;
    // Each show flag also sets the matching *_any flag. Nothing here clears those flags, so one
    // dataset enabling a view keeps it on for all.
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

    // An empty D' file name forces showdp off whatever was passed in. A null name throws
    // NullPointerException here.
    if (dprime_score_file.equals(""))
    {
      mp.showdp = false;
    }

    mp.marker_file = marker_file;

    mp.tdtpermut_file = tdtpermut_file;

    mp.check_file = check_file;

    mp.shaunresults = shaunresults;
    mp.shaunnames = shaunnames;

    // With no dark colour given, the palette cycles through six pairs by dataset count. The count
    // is taken before this dataset is added, so the seventh dataset reuses the first pair and the
    // passed light colour is ignored.
    if (dark==null)
    {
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
      	mp.light = new Color(.89f,.835f,.1f);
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
   * CANVASSIZE must be set before this is called. The white fill covers the whole canvas and is
   * drawn first in Draw.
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
   * With g null, g2d stays null and every element is drawn with null, and "GR showpage" is
   * appended to pslines at the end. Later layers paint over earlier ones, so the order below sets
   * what ends up on top.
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

			if (override_cps_variable_value)
      {
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      }

      // Shifts everything by the pan offsets HO and VO.
      g2d.transform(AffineTransform.getTranslateInstance(HO, VO));
    }

    Background.draw(g2d);

    Vector cSs = new Vector();

    // Path layers in fixed order, with index 3 unused. Changing the numbering changes the
    // stacking.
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

    // Text layers are drawn after all path layers, so labels sit above lines and shapes.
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
          // Every key in the three key lists must have an entry in genes. A missing one gives null
          // and fails on rg.Text.
          Gene rg = (Gene) gt.genes.get( (String) keys.elementAt(l));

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

    for (int DS = 0; DS < datasets.size(); DS++)
    {
      dataset mp = (dataset) datasets.elementAt(DS);

      // Per dataset, boxes are drawn before names and names before circles.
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

    // Marker circles are drawn after everything else, so they stay visible over boxes and text.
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

    // The pan offset is undone here so the zoom rectangle and gene box below are drawn in panel
    // coordinates. While please_wait is set it is not undone.
    if (g2d != null && please_wait == false)
    {
      g2d.transform(AffineTransform.getTranslateInstance( -HO, -VO));
    }

    if (zoomdragging && please_wait == false)
    {
      double[] min = new double[2];
      double[] max = new double[2];

      // The corners are ordered so that a drag in any direction gives a valid box.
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

      Box zb = new Box(min, max);
      GeneralPath2Draw gp2draw = new GeneralPath2Draw(zb);
      gp2draw.stroke = true;
      gp2draw.stroke_color = Color.red;
      gp2draw.scale(1d);
      gp2draw.draw(g2d);
    }

    if (please_wait==false && MouseInside && viewgenes && ShowGeneBoxes && PaintGeneBox)
    {
       DrawGeneBox(g2d);
    }

    if (g2d == null)
    {
      pslines.addElement("GR showpage");
    }
  }

  
}
