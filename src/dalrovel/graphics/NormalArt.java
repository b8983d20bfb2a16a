package dalrovel.graphics;

import dot.Logger;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class NormalArt {

	public static final String suffix = "_n";

	private NormalArt() {
	}

	/**
	 * The art path of the normal map for art at path {@code file}.
	 *
	 * @param file The path of the art.
	 * @return The path of the normal map.
	 */
	public static String fileOf(String file) {
		// For example, "a/b.png" becomes "a/b_n.png" and "tree" becomes "tree_n".
		int dot = file.lastIndexOf('.');
		if (dot < 0) {
			return file + suffix;
		}
		return file.substring(0, dot) + suffix + file.substring(dot);
	}

	/**
	 * Weak keys let entries vanish once the art image is unreachable. The synchronized wrapper
	 * allows access from several threads.
	 */
	private static final Map<BufferedImage, BufferedImage> pairs = Collections
			.synchronizedMap(new WeakHashMap<BufferedImage, BufferedImage>());

	public static void pair(BufferedImage art, BufferedImage normal) {
		// A null image on either side is ignored without a message.
		if (art != null && normal != null) {
			// Expect normal map to have the same width/height as the art it belongs to.
			if (art.getWidth() != normal.getWidth() || art.getHeight() != normal.getHeight()) {
				// A mismatched normal map is dropped and any earlier pairing for this art stays.
				Logger.warning("A normal map is " + normal.getWidth() + "x" + normal.getHeight()
						+ " but the art it belongs to is " + art.getWidth() + "x" + art.getHeight() + ". It is ignored.");
			} else {
				pairs.put(art, normal);
			}
		}
	}

	public static BufferedImage of(BufferedImage art) {
		if (art == null)
			return null;
		// Lookup uses the same image object, since BufferedImage keeps Object's equality.
		return pairs.get(art);
	}
	
	public static void flipHorizontal(BufferedImage art, BufferedImage flipped) {
		var normal = of(art);
		if (normal == null || flipped == null) {
			return;
		}
		int width = normal.getWidth(), height = normal.getHeight();
		int[] pixels = normal.getRGB(0, 0, width, height, null, 0, width);
		int[] turned = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				// Reads the mirrored column, so x = 0 takes column width - 1.
				int pixel = pixels[row + width - 1 - x];
				// Mirrored along X, so red must be inverted while green and
				// blue stay unchanged.
				int red = 255 - (pixel >>> 16 & 0xFF);
				// Clears bits 16 to 23 and writes the inverted red. Alpha, green and blue pass
				// through. For example, red 200 becomes 55.
				turned[row + x] = pixel & ~0xFF_00_00 | red << 16;
			}
		}
		// TYPE_INT_ARGB stores the packed values from setRGB as they are.
		var image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, turned, 0, width);
		// The new map pairs with the flipped art. pair rejects it if the sizes differ.
		pair(flipped, image);
	}

	public static BufferedImage subImage(BufferedImage art, int x, int y, int width, int height) {
		// getSubimage shares pixel data with art. The normal map is cut at the same rectangle so
		// the two stay aligned.
		var piece = art.getSubimage(x, y, width, height);
		var normal = of(art);
		if (normal != null) {
			pair(piece, normal.getSubimage(x, y, width, height));
		}
		return piece;
	}
}
