/*
 * A JButton whose type code, fixed at construction, selects the outline that creatShape builds;
 * painting is left to JButton. Every outline is computed from w alone, with h not read, so shapes
 * fit a w-by-w square. Compound outlines are unions built with Area from polygons and, in one
 * case, an ellipse. Type codes matching none of the constants, including the default 0, return
 * null.
 */
package peer.player.controlbar;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JButton;

public class ShapeButton extends JButton {

	private static final long serialVersionUID = -7990676242826888884L;
	Shape shap;
	/**
	 * Type codes matched by equality against type in creatShape.
	 */
	static int shap_Play = 334;
	static int shap_PlayC = 123;
	static int shap_Stop = 122;
	static int shap_Previous = 121;
	static int shap_Next = 128;
	static int shap_Volume = 125;
	static double pi = 3.1415926;
	int type = 0;

	ShapeButton(int type) {
		this.type = type;
	}

	public void paint(Graphics g) {
		super.paint(g);
	}

	public Shape creatShape(double w, double h) {
		Shape shape = null;
		if (type == shap_Play) {
			double xg = w * .1;
			// Play triangle: w2 = (w - 2·xg) / (2·tan(pi/6)). With w 20, xg is 2 and w2 is about
			// 13.86, giving the points (2,0), (15,10) and (2,20) after truncation.
			double w2 = (w - 2 * xg) / (2 * Math.tan(pi / 6));

			double x1 = xg;
			double x2 = x1 + w2;

			int x[] = { (int) x1, (int) x2, (int) x1 };
			int y[] = { 0, (int) (w / 2), (int) w };
			shape = new Polygon(x, y, 3);

		} else if (type == shap_PlayC) {
			// A circle of diameter w/5 at the left edge, centered vertically, joined with a
			// triangle. With w 26 the circle's top is y 10.4, and the triangle runs from x 7 to x
			// 24, with y 2, 13 and 23.
			double rw = w / 5;
			Shape s2 = new Ellipse2D.Double(0, (w - rw) / 2, rw, rw);
			double r2 = w / 13;
			double y2 = (w * .1f);
			double w2 = (w * .55);
			double x1 = (w * .3);
			double x2 = x1 + w2 + r2;

			Shape s1 = new Polygon(new int[] { (int) x1, (int) x2, (int) x1 },
					new int[] { (int) (w * .1), (int) (w * .5),
							(int) (w * .9) }, 3);
			Area a = new Area();
			a.add(new Area(s1));
			a.add(new Area(s2));
			shape = a;

		} else if (type == shap_Stop) {
			// A square inset 15% on each side; with w 20 it spans (3,3) to (17,17).
			double xg = w * .15;

			shape = new Polygon(new int[] { (int) xg, (int) (w - xg),
					(int) (w - xg), (int) xg }, new int[] { (int) xg,
					(int) (xg), (int) (w - xg), (int) (w - xg) }, 4);
		} else if (type == shap_Previous) {
			// A bar 0.2w wide from x 0.15w, then a left-pointing triangle whose tip lies n = 0.05w
			// left of the bar's right edge, so the two overlap into one outline. With w 20 the bar
			// spans x 3 to 7 and the triangle runs from tip (6,10) to base x 18, y 3 to 17.
			double xg = w * .15;
			double w0 = w * .2;
			double x0 = xg;
			double x1 = xg + w0;
			double w1 = w * .6;
			Shape s1 = new Polygon(new int[] { (int) (xg), (int) (xg + w0),
					(int) (xg + w0), (int) (xg) }, new int[] { (int) (xg),
					(int) (xg), (int) (w - xg), (int) (w - xg) }, 4);

			double n = w * 0.05;
			Shape s2 = new Polygon(
					new int[] { (int) (x1 - n), (int) (x1 + w1 - n),

							(int) (x1 + w1 - n) },
					new int[] {  (int) (w / 2),   (int) (xg), 
							(int) (w - xg) }, 3);
			Area a = new Area();
			a.add(new Area(s1));
			a.add(new Area(s2));
			shape = a;
		} else if (type == shap_Next) {
			// A right-pointing triangle from x 0.15w to 0.8w, then a bar 0.2w wide starting n left
			// of its tip. With w 20 the triangle is (3,3), (16,10), (3,17) and the bar spans x 15
			// to 19.
			double xg = w * .15;
			double w0 = w * .65;
			double x0 = xg;
			double x1 = xg + w0;
			double w1 = w * .2;
			double n = w * 0.05;

			Shape s1 = new Polygon(new int[] { (int) (xg), (int) (xg + w0),
					(int) (xg) }, new int[] { (int) (xg), (int) w / 2,
					(int) (w - xg) }, 3);

			Shape s2 = new Polygon(
					new int[] { (int) (xg + w0 - n),
							(int) (xg + w0 + w1 - n),
							(int) (xg + w0 + w1 - n), (int) (xg + w0 - n) },
					new int[] { (int) (xg), (int) (xg), (int) (w - xg),
							(int) (w - xg) }, 4);
			Area a = new Area();
			a.add(new Area(s1));
			a.add(new Area(s2));
			shape = a;
		} else if (type == shap_Volume) {
			// Built by the same triangle-plus-bar construction as shap_Next.
			double xg = w * .15;
			double w0 = w * .65;
			double x0 = xg;
			double x1 = xg + w0;
			double w1 = w * .2;
			double n = w * 0.05;
			Shape s1 = new Polygon(new int[] { (int) (xg), (int) (xg + w0),
					(int) (xg) }, new int[] { (int) (xg), (int) w / 2,
					(int) (w - xg) }, 3);
			Shape s2 = new Polygon(
					new int[] { (int) (xg + w0 - n),
							(int) (xg + w0 + w1 - n),
							(int) (xg + w0 + w1 - n), (int) (xg + w0 - n) },
					new int[] { (int) (xg), (int) (xg), (int) (w - xg),
							(int) (w - xg) }, 4);
			Area a = new Area();
			a.add(new Area(s1));
			a.add(new Area(s2));
			shape = a;
		}
		return shape;
	}

}
