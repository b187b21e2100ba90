/*
 * Holds a fixed pair of double coordinates, set once by the constructor.
 */
package cat.lib.geometry;

public class Point {
	private double x = 0;
	private double y = 0;

	public Point(double _x, double _y) {
		x = _x;
		y = _y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
