/*
 * Runs one display or export action on a shared L2 object in its own thread, chosen by the
 * character given to the constructor. Layout branches rebuild or rescale the objects, then clamp
 * the offsets HO and VO to the scaled canvas. Export branches save the scale and offsets, render
 * at a fixed scale to a PNG or to PostScript lines, write to file, and then restore the view.
 * Every path ends in finishThread, which subclasses define.
 */
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public abstract class AThread extends Thread {

 /**
  * Shared state that every branch reads and changes in place.
  */
 L2	l2=null;
 /**
  * Selects the branch that runs: m, g, z, 9, 0, f, O, P, e or E; any other value runs only
  * finishThread.
  */
 char chr='#';
 /**
  * Output path for the O, P, e and E branches; it must be set before start.
  */
 public String file="";
 /**
  * Owner of the error dialogs; when null, a failed write shows no dialog.
  */
 public L2Frame l2f=null;

 AThread (L2 ll2 , char ch) {
  chr=ch;
  l2=ll2;
 }
	
 public void run () 	{
   // manipulate the display
   if (chr=='m') {
    // Caps the value at SET_MAX_ANGLED when it is above it, and otherwise resets it to 1.0.
    if (l2.MAX_ANGLED_SNPS > l2.SET_MAX_ANGLED) l2.MAX_ANGLED_SNPS = l2.SET_MAX_ANGLED;
    else l2.MAX_ANGLED_SNPS=1.0f;
    // A full relayout is needed; it ends in SetScaledSize so the clamps below read the new scaled
    // sizes.
    l2.DoSpacingDependentLayout();
    l2.PreMakeObjects();
    l2.ShiftHorz();
    l2.scale_objects(l2.display_image_scale);
    l2.SetScaledSize();
    // Holds HO in [WIDTH-scaled_width, 0]. For scaled_width 1000 the range is [-200, 0]. When
    // scaled_width is under WIDTH the lower bound is positive, so the next check leaves HO at 0.
    if (l2.HO < l2.WIDTH-l2.scaled_width) l2.HO = l2.WIDTH-l2.scaled_width; // snap within left and right margins
    if (l2.HO > 0) l2.HO=0;
    // VO is held the same way against HEIGHT. For scaled_height 900 the range is [-300, 0].
    if (l2.VO < l2.HEIGHT-l2.scaled_height) l2.VO = l2.HEIGHT-l2.scaled_height; // snap within top and bottom
    if (l2.VO > 0) l2.VO=0;
   }

   if (chr=='g') {
    // Turning genes on reads them; turning them off empties genetracks.
    l2.viewgenes=!l2.viewgenes;
    if (l2.viewgenes) l2.ReadGenes();
    else l2.genetracks = new Vector();
    if (!l2.viewgenes && l2.PaintGeneBox) {l2.PaintGeneBox=false; l2.ClearGeneBox();}
    l2.DoSpacingDependentLayout();
    l2.PreMakeObjects();
    l2.ShiftHorz();
    l2.scale_objects(l2.display_image_scale);
    l2.SetScaledSize();
    if (l2.HO < l2.WIDTH-l2.scaled_width) l2.HO = l2.WIDTH-l2.scaled_width;
    if (l2.HO > 0) l2.HO=0;
    if (l2.VO < l2.HEIGHT-l2.scaled_height) l2.VO = l2.HEIGHT-l2.scaled_height;
    if (l2.VO > 0) l2.VO=0;
   }

   if (chr=='z') {
    // Rescales at the current scale with no relayout.
    l2.SetScaledSize();
    l2.scale_objects(l2.display_image_scale);
    if (l2.HO < l2.WIDTH-l2.scaled_width) l2.HO = l2.WIDTH-l2.scaled_width; // snap within left and right margins
    if (l2.HO > 0) l2.HO=0;
    if (l2.VO < l2.HEIGHT-l2.scaled_height) l2.VO = l2.HEIGHT-l2.scaled_height; // snap within top and bottom
    if (l2.VO > 0) l2.VO=0;
   }

   if (chr=='9') {
    // Zooming out by 0.75 scales the offsets by the same factor so the same content stays at the
    // top left. HO -400 becomes -300, and the cast truncates toward zero.
    l2.display_image_scale *= 0.75;
    l2.SetScaledSize();
    l2.HO = (int)(l2.HO * 0.75);
    if (l2.HO < l2.WIDTH-l2.scaled_width) l2.HO = l2.WIDTH-l2.scaled_width;
    if (l2.HO > 0) l2.HO=0;
    l2.VO = (int)(l2.VO * 0.75);
    if (l2.VO < l2.HEIGHT-l2.scaled_height) l2.VO = l2.HEIGHT-l2.scaled_height;
    if (l2.VO > 0) l2.VO=0;
    l2.scale_objects(l2.display_image_scale);
   }

   if (chr=='0') {
    // Zooming in by 1.25 turns HO -400 into -500 before the clamp.
    l2.display_image_scale *= 1.25;
    l2.SetScaledSize();
    l2.HO = (int)(l2.HO * 1.25);
    if (l2.HO < l2.WIDTH-l2.scaled_width) l2.HO = l2.WIDTH-l2.scaled_width;
    if (l2.HO > 0) l2.HO=0;
    l2.VO = (int)(l2.VO * 1.25);
    if (l2.VO < l2.HEIGHT-l2.scaled_height) l2.VO = l2.HEIGHT-l2.scaled_height;
    if (l2.VO > 0) l2.VO=0;
    l2.scale_objects(l2.display_image_scale);
   }

   if (chr=='f') {
    // Takes the larger canvas-to-window ratio so both sides fit. For a 2000x900 canvas in an
    // 800x600 window, df1 is 2.5, df2 is 1.5 and the scale is 0.4, giving 800x360.
    double df1 = (double)l2.CANVASSIZE.width / l2.WIDTH;
    double df2 = (double)l2.CANVASSIZE.height / l2.HEIGHT;
    double fact=df1;
    if (df2>df1) fact=df2;
	l2.display_image_scale = 1.0d/fact;
	l2.VO = 0;
	l2.HO = 0;
	l2.SetScaledSize();
	l2.scale_objects(l2.display_image_scale);
   }


	if (chr=='O') // write to disk
	 {
       // Saves scale and offsets so the view can be restored after rendering the whole canvas at
       // scale 2 from offset zero, also when the write fails.
       double ss=l2.display_image_scale;
	   int HO1= l2.HO;
	   int VO1 = l2.VO;
	  try {

	   // Renders the whole canvas at scale 2 from the origin, so the image is the full scaled
	   // canvas.
	   l2.display_image_scale=2d;
 	   l2.VO = 0;
	   l2.HO = 0;
  	   l2.SetScaledSize();
	   l2.scale_objects(	l2.display_image_scale);
       int w1=l2.scaled_width;
	   int h1=l2.scaled_height;

       BufferedImage bi = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_RGB);
	   Graphics2D g = bi.createGraphics();
	   l2.Draw(g, true);

	   ImageIO.write(bi, "png", new File(file));

	  }
      catch (Exception e) {if (l2f!=null) JOptionPane.showMessageDialog(l2f,"There was a problem writing the file.",null,JOptionPane.ERROR_MESSAGE);}

	   // Runs after the catch, so the view is restored even when writing fails.
	   l2.display_image_scale=ss;
 	   l2.VO = VO1;
	   l2.HO = HO1;
  	   l2.SetScaledSize();
	   l2.scale_objects(	l2.display_image_scale);

	}


	if (chr=='P') // write to disk
	 {
       double ss=l2.display_image_scale;
	   int HO1= l2.HO;
	   int VO1 = l2.VO;
	  try {

	   // Doubling the scale and offsets keeps the visible region and saves it at twice the
	   // resolution.
	   l2.display_image_scale*=2d;
 	   l2.VO *= 2;
	   l2.HO *= 2;
  	   l2.SetScaledSize();
	   l2.scale_objects(l2.display_image_scale);

       // Width from the left edge of the window to the end of the canvas, capped at twice WIDTH.
       // For scaled_width 3000 and HO -1000 it is 2000; with WIDTH 800 the cap makes it 1600.
       int w1=l2.scaled_width + l2.HO ;
	   if (w1 > l2.WIDTH*2) w1 = l2.WIDTH*2;
	   int h1=l2.scaled_height + l2.VO ;
	   if (h1 > l2.HEIGHT*2) h1 = l2.HEIGHT*2;

       BufferedImage bi = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_RGB);
	   Graphics2D g = bi.createGraphics();
		 l2.Draw(g, true);

	   ImageIO.write(bi, "png", new File(file));

	  }
      catch (Exception e) {if (l2f!=null) JOptionPane.showMessageDialog(l2f,"There was a problem writing the file.",null,JOptionPane.ERROR_MESSAGE);}

	   l2.display_image_scale=ss;
 	   l2.VO = VO1;
	   l2.HO = HO1;
  	   l2.SetScaledSize();
	   l2.scale_objects(l2.display_image_scale);
	}


	if (chr=='e') // write postscript
	 {

       double ss=l2.display_image_scale;
	   int HO1= l2.HO;
	   int VO1 = l2.VO;

	   l2.display_image_scale=1d;
	   // Converts the offsets to scale 1 with rounding; VO -300 at ss 0.5 becomes -600.
	   l2.VO = (int)(l2.VO / ss + 0.5);
	   l2.HO = (int)(l2.HO / ss + 0.5);
  	   l2.SetScaledSize();
	   l2.scale_objects(l2.display_image_scale);

       int w1=l2.scaled_width + l2.HO ;
	   // Caps the width at the visible WIDTH pixels expressed at scale 1. At ss 0.5 that is 1600.
	   if (w1 > l2.WIDTH / ss) w1 = (int)(l2.WIDTH / ss + 0.5);
	   int h1=l2.scaled_height + l2.VO ;
	   if (h1 > l2.HEIGHT / ss) h1 = (int)(l2.HEIGHT / ss + 0.5);

       // Corners of the visible box in canvas coordinates at scale 1.
       int x1= -l2.HO;
       int y1= -l2.VO;
       int x2= x1 + w1;
	   int y2= y1 + h1;
       // flip the vertical coordinates for postscript
       {
        // With scaled_height 1000, y1 100 and y2 400 become 600 and 900.
        int yy=y1;
        y1=l2.scaled_height - y2;
        y2=l2.scaled_height - yy;
       }

       // The first entry is the header that get_top builds from the box; the file holds whatever
       // pslines holds after Draw.
       l2.pslines = new Vector();
       l2.pslines.addElement(l2.get_top(x1, y1, x2,y2));
	   l2.Draw(null, false);

       try {
         FileOutputStream fos=new FileOutputStream(file);
         PrintWriter pw=new PrintWriter(fos);
         int i=0;
         while (i<l2.pslines.size()) {
  	      // Each entry ends with a plain newline whatever the platform.
  	      pw.print((String)l2.pslines.elementAt(i) + "\n");
		  i++;
         }
         pw.flush();
         pw.close();
         fos.close();
		}
       catch (Exception e)
	   {
        System.err.println("Problem writing ps file.");
	    if (l2f!=null) JOptionPane.showMessageDialog(l2f,"There was a problem writing the file.",null,JOptionPane.ERROR_MESSAGE);
	   }



	   l2.display_image_scale=ss;
 	   l2.VO = VO1;
	   l2.HO = HO1;
  	   l2.SetScaledSize();
	   l2.scale_objects(l2.display_image_scale);

	 }
	// try full size
	if (chr=='E') // write postscript
	 {
       double ss=l2.display_image_scale;
	   int HO1= l2.HO;
	   int VO1 = l2.VO;

	   // Whole canvas at scale 1 from the origin. After the flip, y1 is 0 and y2 is scaled_height.
	   l2.display_image_scale=1d;
 	   l2.VO = 0;
	   l2.HO = 0;
  	   l2.SetScaledSize();
	   l2.scale_objects(	l2.display_image_scale);
       int w1=l2.scaled_width;
	   int h1=l2.scaled_height;

       int x1= -l2.HO;
       int y1= -l2.VO;
       int x2= x1 + w1;
	   int y2= y1 + h1;
       // flip the vertical coordinates for postscript
       {
        int yy=y1;
        y1=l2.scaled_height - y2;
        y2=l2.scaled_height - yy;
       }

       l2.pslines = new Vector();
       l2.pslines.addElement(l2.get_top(x1, y1, x2,y2));
	   l2.Draw(null, false);

       try {
         FileOutputStream fos=new FileOutputStream(file);
         PrintWriter pw=new PrintWriter(fos);
         int i=0;
         while (i<l2.pslines.size()) {
  	      pw.print((String)l2.pslines.elementAt(i) +"\n");
		  i++;
         }
         pw.flush();
         pw.close();
         fos.close();
		}
       catch (Exception e)
	   {
        System.err.println("Problem writing ps file.");
	    if (l2f!=null) JOptionPane.showMessageDialog(l2f,"There was a problem writing the file.",null,JOptionPane.ERROR_MESSAGE);
	   }


	   l2.display_image_scale=ss;
 	   l2.VO = VO1;
	   l2.HO = HO1;
  	   l2.SetScaledSize();
	   l2.scale_objects(	l2.display_image_scale);

	 }


        // Runs after any branch, failed writes included, because their exceptions are caught.
        finishThread();


 }

 /**
  * Called on this worker thread once the chosen action is done.
  */
 public abstract void finishThread();

}
