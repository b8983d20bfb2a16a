package dalrovel;

import java.util.Random;

/**
 * Seeded two dimensional simplex noise. Values lie roughly in -1..1 and change smoothly, so
 * sampling at x * rate, y * rate gives features about 1 / rate tiles across. The same seed always
 * gives the same field.
 */
public class SimplexNoise {

	// Skew and unskew factors between the square grid and the triangle grid.
	private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
	private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;

	// Twelve gradient directions; only their x and y parts are used in 2D.
	private static final int[][] GRADIENTS = {
			{1, 1}, {-1, 1}, {1, -1}, {-1, -1},
			{1, 0}, {-1, 0}, {1, 0}, {-1, 0},
			{0, 1}, {0, -1}, {0, 1}, {0, -1}
	};

	/** A shuffled 0..255, stored twice so that index sums need no wrapping */
	private final int[] perm = new int[512];

	public SimplexNoise(long seed) {
		int[] p = new int[256];
		for (int i = 0; i < 256; i++) {
			p[i] = i;
		}
		Random random = new Random(seed);
		for (int i = 255; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = p[i];
			p[i] = p[j];
			p[j] = t;
		}
		for (int i = 0; i < 512; i++) {
			perm[i] = p[i & 255];
		}
	}

	/**
	 * The noise value at (x, y), roughly in -1..1.
	 */
	public double noise(double x, double y) {
		// Find the triangle cell: skew into square space, take the floor, and unskew back.
		double s = (x + y) * F2;
		int i = fastFloor(x + s);
		int j = fastFloor(y + s);
		double t = (i + j) * G2;
		double x0 = x - (i - t);
		double y0 = y - (j - t);

		// The lower or upper triangle of the square, depending on which offset is larger.
		int i1, j1;
		if (x0 > y0) {
			i1 = 1;
			j1 = 0;
		} else {
			i1 = 0;
			j1 = 1;
		}

		// Offsets from the other two corners.
		double x1 = x0 - i1 + G2;
		double y1 = y0 - j1 + G2;
		double x2 = x0 - 1.0 + 2.0 * G2;
		double y2 = y0 - 1.0 + 2.0 * G2;

		int ii = i & 255;
		int jj = j & 255;
		int g0 = perm[ii + perm[jj]] % 12;
		int g1 = perm[ii + i1 + perm[jj + j1]] % 12;
		int g2 = perm[ii + 1 + perm[jj + 1]] % 12;

		double n = corner(g0, x0, y0) + corner(g1, x1, y1) + corner(g2, x2, y2);
		// Scales the sum so the result spans about -1..1.
		return 70.0 * n;
	}

	/**
	 * One corner's contribution, falling to zero at distance sqrt(0.5).
	 */
	private static double corner(int gradient, double x, double y) {
		double t = 0.5 - x * x - y * y;
		if (t < 0) {
			return 0.0;
		}
		t *= t;
		return t * t * (GRADIENTS[gradient][0] * x + GRADIENTS[gradient][1] * y);
	}

	private static int fastFloor(double value) {
		int i = (int) value;
		return value < i ? i - 1 : i;
	}
}
