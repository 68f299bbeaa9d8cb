import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.util.Vector;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener, MouseMotionListener {
    Dimension CANVASSIZE;
    double ASC_RED_FRA;
    boolean toscreen;
    GeneralPath2Draw Background;
    Vector pslines = new Vector();
    Font gfont;

    int scaled_height;

    boolean please_wait = false;

    public Dimension getCanvasSize() {
        return CANVASSIZE;
    }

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

        public void shiftright( double sx  ) {
            GeneralPath new_gp = new GeneralPath();
            PathIterator pit = gp.getPathIterator(null);
            double [] pit_seg = new double[6];
            while (! pit.isDone()) {
                int segment_code = pit.currentSegment( pit_seg );
                switch (segment_code) {
                  // Only move, line and close segments are copied; curve segments in a path built
                  // elsewhere are left out. Only gp moves, so scaled_gp keeps the old position
                  // until scale() runs again.
                  case PathIterator.SEG_MOVETO : new_gp.moveTo((float)( pit_seg[0]+sx), (float)( pit_seg[1]) ); break;
                  case PathIterator.SEG_LINETO : new_gp.lineTo( (float)( pit_seg[0]+sx), (float)( pit_seg[1]) );  break;
                  case PathIterator.SEG_CLOSE : new_gp.closePath();  break;
                }
                pit.next();
            }
            // Replacing gp instead of editing it leaves a path passed to the constructor
            // unchanged.
            gp = new_gp;
        }

        GeneralPath2Draw( GeneralPath const_gp  ) {
            gp = const_gp;
        }

        GeneralPath2Draw(  Box b ) {
            // Takes a fresh path from the box, so later changes to this shape don't touch b.gp.
            gp =  b.ggp();
        }

        GeneralPath2Draw(  double x1, double y1, double x2,  double y2 ) {
            gp = new GeneralPath();
            gp.moveTo( (float) x1, (float) y1 );
            gp.lineTo( (float) x2, (float) y2 );
        } 

        public void scale( double s ) {

            scaled_gp = scale_gp( gp, s  );
            scaled_thickness = thickness * s;

            // When dashes is null, scaled_dashes keeps whatever it held before, so clearing dashes
            // after a scale still draws dashed.
            if ( dashes !=  null ) {
                scaled_dashes = new float [dashes.length];
                for ( int f = 0; f < scaled_dashes.length; f++ )
                    scaled_dashes[f] = (float) (s * dashes[f]);
            }
        }

        public void draw( Graphics2D g2d ) {

            // A null Graphics2D selects PostScript output: one line per shape is appended to
            // pslines instead of painting. Both branches read only the scaled_* fields, so scale()
            // must have run since the last change to the shape.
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
                    // Color channels 0..255 are divided by 255 because setrgbcolor takes 0..1; 51
                    // gives 0.2.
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

                // pslines collects the lines in draw order, one per shape.
                pslines.addElement(psline);
                return;
            }

            if ( fill ) { 
                g2d.setColor( fill_color );
                g2d.fill( scaled_gp );
            }
            if ( (stroke) ) {

                BasicStroke BS; 

                if ( scaled_dashes == null )
                    BS = new BasicStroke( (float) scaled_thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER  );
                else {
                      // Miter limit 10 and dash phase 0. BasicStroke throws if the width is
                      // negative or the dash lengths are negative or all zero.
                      BS = new BasicStroke( (float) scaled_thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER  ,
                                            10, scaled_dashes, 0 );
                }
                g2d.setStroke( BS );
                g2d.setColor( stroke_color );
                g2d.draw(scaled_gp);
            }    
        } 
    }

    class Circle2Draw {
        double xc, yc, diam, scaled_xc, scaled_yc, scaled_diam, thickness = 0;
        double scaled_thickness;
        Color stroke_color = Color.black;
        Color fill_color = Color.black;
        boolean stroke = false;
        boolean fill = false;

        public void shiftright( double sx  ) {
            // scaled_xc keeps the old position until scale() runs again.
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
                // Mirrors the centre against scaled_height, as scaleforps_gp does for paths.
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
            // setFrame takes the upper-left corner, so the centre is moved back by the radius on
            // both axes. A centre of (50,40) with diameter 20 gives the frame (40,30,20,20).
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
            // The background always covers a fixed 800x600 area, whatever the panel size.
            // Background must be set before painting with toscreen on.
            g.fillRect( 0, 0, 800, 600 );
            if ( !please_wait )
                Draw( g, false);
            else {
                g.setColor( Color.black );
                g.drawString("please wait...", 20, 20 );
            }
        }
    }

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
        String2Draw coupled = null;

        public void shiftright( double sx  ) {
            x = x + sx;
        }


        /**
         * Returns the horizontal extent {min, max} of the rotated text around the anchor (x, y)
         * for the alignment flags set. With rotation 0, left and bottom alignment, x 10 and a
         * width of 40 this gives {10, 50}. If no horizontal and vertical pair matches, {0, 0} is
         * returned rather than x. Later blocks overwrite earlier ones, so ch wins over rh, which
         * wins over lh.
         */
        public double [] getminmaxX() {
   
            // A throwaway 1x1 image supplies a FontRenderContext with fractional metrics, so
            // measurements don't depend on a screen.
            Graphics2D gh = (Graphics2D) ( new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB  ) ).getGraphics(); 
            gh.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
            Font rfont  = gfont.deriveFont( this.font_size);
            gh.setFont( rfont );
            double naturel_width = rfont.getStringBounds( str , gh.getFontRenderContext()).getWidth();
            // Text height is the ascent scaled by ASC_RED_FRA; the descent is not counted.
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
         * Vertical counterpart of getminmaxX. With rotation 0, left and bottom alignment, y 100
         * and a height of 12 this gives {88, 100}, since text rises toward smaller y.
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

        public void scale( double s ) {
            scaled_max_width  =  s* max_width;
            scaled_max_height = s*max_height;
            scaled_x  = s*x;
            scaled_y  = s*y;

            // Each ratio equals s when max_width and max_height are nonzero, so the font normally
            // scales by s: 12 at s 0.5 becomes 6. A zero measurement gives 0/0, which is NaN here.
            double scale_ratio_x = scaled_max_width/max_width;
            double scale_ratio_y = scaled_max_height/max_height;
            double temp_ft = scale_ratio_x;
            if  ( scale_ratio_y < temp_ft ) temp_ft = scale_ratio_y;
            scaled_font_size = (float) (font_size*temp_ft);
        }

        public void draw( Graphics2D g2d ) {

                if ( g2d == null ) {

                    String psline = " GS "+ color.getRed()/255d+" "+color.getGreen()/255d+ " "+color.getBlue()/255d+" setrgbcolor ";
                    psline += "("+ sizing_text +") "+ scaled_max_width + " fittosize ";

                    // Rotation is in radians with Java2D's downward y. Converting to degrees and
                    // negating keeps the same visual turn once y is mirrored, so π/2 becomes -90.
                    psline +=  "newpath "+scaled_x+" "+(scaled_height-scaled_y)+" translate 0 0 moveto "+ rotation * -180.0/Math.PI+" rotate "; 

                    // Each horizontal/vertical pair appends its own drawing command and closing
                    // GR, so exactly one flag from each group should be set.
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

                    if ( tv_align ) {
                        psline +=  "GR"; 
                    }

                
                    pslines.addElement(psline);
               
                    return;
                }
    
                Font rfont  = gfont.deriveFont( scaled_font_size );
                g2d.setFont( rfont );
                g2d.setColor( color );
        
                FontRenderContext frc = g2d.getFontRenderContext();
                double naturel_width = rfont.getStringBounds( str , frc).getWidth();
                double naturel_height = ASC_RED_FRA *( rfont.getLineMetrics( str , frc).getAscent()); 

                double height = ASC_RED_FRA * ( rfont.getLineMetrics( str , frc).getAscent());
                double depth = rfont.getLineMetrics( str , frc).getDescent();
         
                // The transform is saved and restored so that the translate and rotate affect only
                // this string.
                AffineTransform at = g2d.getTransform();
                g2d.transform( AffineTransform.getTranslateInstance( scaled_x, scaled_y )  );
                g2d.transform( AffineTransform.getRotateInstance( rotation ) );
                double shift_right = 0;
                double shift_down = 0;
                // Offsets are applied after the rotation, so alignment follows the text direction.
                // drawString's y is the baseline, so shifting down by the height puts the top of
                // the text at the anchor.
                if ( ch_align ) shift_right -= naturel_width/2.0;
                if ( rh_align ) shift_right -= naturel_width;
                if ( cv_align ) shift_down += height/2.0;
                if ( tv_align ) shift_down += height;
                g2d.drawString( str, (float) shift_right, (float) shift_down );
                g2d.setTransform( at );
        }

        String2Draw( String string, String good_str, double xc, double yc, float font_size_const ) {  
            str = string;
            // An empty sizing text would measure zero and make scale() divide zero by zero, so it
            // falls back to "text". A null good_str throws here.
            if ( (good_str).equals( "" ) ) good_str = "text";
            sizing_text = good_str;
            x = xc;
            y = yc;

            Graphics2D gh = (Graphics2D) ( new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB  ) ).getGraphics(); 
            gh.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
            // gfont and ASC_RED_FRA must be set before any String2Draw is built, since its size is
            // measured at construction.
            Font rfont  = gfont.deriveFont( font_size_const);
            gh.setFont( rfont );
            FontRenderContext frc = gh.getFontRenderContext();
            max_width = rfont.getStringBounds( sizing_text , frc).getWidth();
            max_height = ( rfont.getLineMetrics( sizing_text , frc).getAscent()) * ASC_RED_FRA;

            font_size = font_size_const;
        }
    }
  
    class ShaunResult {
        int min; int max;
        double baseline_offset;
        String title = "";
        int dataset_index;
        String [] markers;
        double [] pvals;
    }

    public class bed_track {
        String name = ""; 
        Color c = Color.black;
        Vector start_locations = new Vector();
        Vector end_locations = new Vector();
        double bo_offset; 

        bed_track() {}
    }

    public void setCanvasSize( Dimension newsize ) {
        CANVASSIZE = newsize;
    }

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
         * Traces ll, ul, ur, lr and back to ll, so the four corners may form any quadrilateral,
         * not only a rectangle.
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

        public boolean overlaps( Box ob ) {
            // The other box is read as an axis-aligned rectangle from its lower-left corner, with
            // width lrx-llx and height ury-lry. For example, ll (0,0) and ur (4,2) give a 4x2
            // rectangle. If ury is below lry the height is negative and no overlap is reported.
            return  gp.intersects( ob.llx, ob.lly, ob.lrx-ob.llx, ob.ury-ob.lry );
        } 
    }

    /**
     * Multiplies every coordinate by s about the origin, so (10,20) at s 2 becomes (20,40). Only
     * move, line and close segments are kept.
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

    public GeneralPath scaleforps_gp( GeneralPath ngp ) {

        GeneralPath scaled_ngp = new GeneralPath();
      
        PathIterator pit = ngp.getPathIterator( null );
        double [] pit_seg = new double[6];

        while (! pit.isDone()) {
      
            int segment_code = pit.currentSegment( pit_seg );
            switch (segment_code) {
                // PostScript's y axis points up while Java2D's points down, so each y is mirrored
                // against scaled_height. The input must be a scaled path to match it. With
                // scaled_height 600, a point at y 50 is written at y 550.
                case PathIterator.SEG_MOVETO : scaled_ngp.moveTo( (float) ( pit_seg[0] ), (float) ( scaled_height-pit_seg[1]) );  break;
                case PathIterator.SEG_LINETO : scaled_ngp.lineTo( (float) ( pit_seg[0] ), (float) ( scaled_height-pit_seg[1]) );  break;
                case PathIterator.SEG_CLOSE : scaled_ngp.closePath();  break;
            }
            pit.next();
        }
        return scaled_ngp;
    } 
    
    /**
     * Takes degrees, unlike the rotation fields, which are in radians.
     */
    public double sin( double deg ) {
        return Math.sin( ( deg * Math.PI )/180.0 );
    }

    public double cos( double deg ) {
        return Math.cos( ( deg * Math.PI )/180.0 );
    }
}
