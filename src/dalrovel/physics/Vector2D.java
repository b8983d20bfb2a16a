/*
 * Mutable 2D vector of doubles with public x and y fields, used for positions, velocities and
 * steering forces. Methods ending in Me change this instance; the others return a new vector,
 * except round(), which does both. It offers three distance measures: Euclidean length, the
 * largest per-axis gap, and a path cost that weights diagonal steps at 1.1.
 */
package dalrovel.physics;

import dalrovel.map.MapPosition;

import java.awt.Point;
import java.io.Serializable;
import java.text.DecimalFormat;

public class Vector2D implements Serializable {

	private static final long serialVersionUID = 9018128552272836784L;
	public double x, y;

	public Vector2D() {
		x = 0;
		y = 0;
	}

	/**
	 * Takes the larger of the two per-axis gaps, so (0,0) to (3,-5) gives 5; lineDistance() is the
	 * same measure taken from the origin.
	 */
	public double lineDistanceTo(Vector2D compare) {
		final double xDistance = Math.abs(x - compare.x);
		final double yDistance = Math.abs(y - compare.y);
		return Math.max(xDistance, yDistance);
	}
	
	public Vector2D(double x, double y) {

		this.x = x;
		this.y = y;
	}

	public Vector2D(java.awt.Point point2) {
		x = point2.x;
		y = point2.y;
	}

	public Vector2D(Vector2D vector) {
		this.x = vector.x;
		this.y = vector.y;
	}

	/**
	 * Compares components with exact double equality, so there is no tolerance for rounding error.
	 */
	public boolean equals(Object object) {

		if (object instanceof Vector2D) {

			return equalTo((Vector2D) object);
		}

		return false;
	}

	public Vector2D add(double x, double y) {

		return new Vector2D(this.x + x, this.y + y);
	}

	public Vector2D add(Vector2D v1) {

		Vector2D v2 = new Vector2D(x + v1.x, y + v1.y);

		return v2;
	}

	public void addMe(Vector2D v1) {
		x += v1.x;
		y += v1.y;
	}

	public void addMe(double x, double y) {
		this.x += x;
		this.y += y;
	}

	public void subMe(Vector2D v1) {
		x -= v1.x;
		y -= v1.y;
	}


	/**
	 * Builds a fresh vector directly instead of calling super.clone().
	 */
	public Vector2D clone() {

		return new Vector2D(x, y);
	}

	
	public double distance() {

		return Math.sqrt(x * x + y * y);
	}


	public double distanceSq() {

		return x * x + y * y;
	}


	/**
	 * A zero divisor leaves the vector unchanged instead of filling it with infinities or NaN.
	 */
	public void divMe(double amount) {

		if (amount != 0) {

			x /= amount;
			y /= amount;
		}
	}

	
	public double dotProduct(Vector2D v1) {

		return (x * v1.x + y * v1.y);
	}

	public boolean equalTo(Vector2D compare) {

		return (x == compare.x && y == compare.y);
	}

	
	/**
	 * The int casts truncate toward zero, so (-1.7, 2.9) becomes Point(-1, 2).
	 */
	public java.awt.Point getPoint() {

		return new java.awt.Point((int) x, (int) y);
	}

	
	/**
	 * A zero-length vector returns (0,0) instead of dividing by zero.
	 */
	public Vector2D normalize() {

		Vector2D v2 = new Vector2D();
		double length = distance();

		if (length != 0) {

			v2.x = x / length;
			v2.y = y / length;
		}

		return v2;
	}

	public Vector2D flip() {

		return new Vector2D(-y, -x);
	}

	public Vector2D perp() {

		return new Vector2D(-y, x);
	}

	public Vector2D rotate(double radians) {

		double ca = Math.cos(radians), sa = Math.sin(radians);

		return new Vector2D(ca * x - sa * y, sa * x + ca * y);
	}

	public Vector2D scale(double scaleFactor) {

		return new Vector2D(x * scaleFactor, y * scaleFactor);
	} 

	/**
	 * The pattern "#.00" always prints two decimals and drops a leading zero, so 0.5 prints as
	 * ".50".
	 */
	public String simpleString() {
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(x) + ", " + df.format(y);
	}

	public Vector2D sub(Vector2D v1) {

		Vector2D v2 = new Vector2D(x - v1.x, y - v1.y);

		return v2;
	}

	public Vector2D sub(int x, int y) {

		Vector2D v2 = new Vector2D(this.x - x, this.y - y);

		return v2;
	}

	/**
	 * Passing (x, -y) to atan2 makes negative y 0 degrees and positive x 90. For example, (0,-1)
	 * gives 0 and (1,0) gives 90, and negative results are shifted into 0 to 360.
	 */
	public double toDegrees() {
		double degree = Math.atan2(x, -y) * 57.29577957855;

		return degree < 0 ? 360 + degree : degree;
	}

	public String toString() {

		return "Vector(" + x + ", " + y + ")";
	}

	/**
	 * With amount 2, the vector (3,4) has length 5, so it is scaled by 0.4 to (1.2, 1.6); shorter
	 * vectors come back as an unchanged copy.
	 */
	public Vector2D truncate(double amount) {

		if (distance() <= amount)
			return new Vector2D(x, y);

		return scale(amount / distance());
	}

	public void zero() {

		x = 0;
		y = 0;
	}

	/**
	 * Rounds this instance in place and also returns a rounded copy.
	 */
	public Vector2D round() {
		x = (int) Math.round(x);
		y = (int) Math.round(y);
		return new Vector2D(x, y);
	}

	public Vector2D sub(int value) {
		return new Vector2D(x-value, y-value);
	}
	
	public void subMe(int value) {
		x -= value;
		y -= value;
	}

	public double lineDistance() {
		return Math.max(Math.abs(x), Math.abs(y));
	}

	/**
	 * From (0,0) to (3,1), one step is diagonal and two are cardinal, giving 2 + 1.1 = 3.1.
	 */
	public double pathDistanceTo(double px, double py) {
		 final double xDistance = Math.abs(x - px);
		 final double yDistance = Math.abs(y - py);
		 final double lineDistance = Math.max( xDistance, yDistance );
		 final double diagonalPart = Math.min( xDistance, yDistance );
		 final double cardinalPart = lineDistance - diagonalPart;
		    // diagonal steps are weighted slightly more than cardinal ones
		    final double result = cardinalPart + (diagonalPart * 1.1);
		 return ( result );
	}

	public double pathDistanceTo(MapPosition position) {
		return pathDistanceTo(position.x, position.y);
	}

}
