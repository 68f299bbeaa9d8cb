import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import javax.swing.JPanel;

public class L2 extends JPanel implements KeyListener, MouseListener,
		MouseMotionListener {

	// Zigzag path starting at point1, running along x for the distance between the two points
	public GeneralPath2Draw MakeCrumple(double[] point1, double[] point2) {
		// make marks the first, half-width rising step; down alternates after every full step, so
		// peaks sit at y = +3.5 and -3.5 around the start.
		int make = 1;
		int down = 1;
		// Only the length between the points is used; the angle toward point2 is ignored.
		double distance = Math.sqrt((point2[0] - point1[0])
				* (point2[0] - point1[0]) + (point2[1] - point1[1])
				* (point2[1] - point1[1]));
		double x = 0;
		double y = 0;
		double pix = distance;
		double size = 0;
		double xx = point1[0];
		double yy = point1[1];

		double xinc1 = 1.5, yinc1 = 3.5;
		double xinc2 = 3, yinc2 = 3.5;

		GeneralPath poly = new GeneralPath();
		poly.moveTo((float) point1[0], (float) point1[1]);
		// Always ends, because x grows by at least 1.5 each pass. For distance 10, the points are
		// (1.5,3.5), (4.5,-3.5), (7.5,3.5), and then (10,-2.33) is cut off.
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
				// The first step lies on the same slope, so this also cuts it correctly. For
				// distance 0 the path ends back at point1.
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
		
		GeneralPath2Draw gp = new GeneralPath2Draw(poly);
		return gp;
	}

	public String get_top(int xll, int yll, int xur, int yur) {
		// Ends with an open gsave (GS). fittosize raises the Helvetica size by 0.25 until the
		// marker reaches the given width, then steps back once, so the size is never below 0.75.
		// The drawmn procedures centre the marker vertically on half the height of "X".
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
