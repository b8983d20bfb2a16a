package dot.render.lighting;

import dalrovel.graphics.NormalArt;

import java.awt.image.BufferedImage;
import java.util.WeakHashMap;

/**
 * The normal maps the relighting pass reads. A twin is baked once per art image and
 * cached. When {@link NormalArt} supplies a painted normal map of matching size it is
 * taken as authored; otherwise relief is synthesised from the art itself, its
 * brightness read as height and differentiated into a slope.
 *
 * <p>Every twin is <b>cropped</b> to the opaque bounding box of its art, and the offset
 * records where the crop sits in the source. A <em>sprite</em> twin is additionally
 * <b>bevelled</b> by the width set in {@link #configure}: pixels near the silhouette get
 * a normal tilted toward the transparent side. A <em>wall</em> twin ({@link #wall}) is
 * never bevelled.
 *
 * <p>Height is smoothed ({@link #smoothHeight}) before it is differentiated, so a slope
 * comes from a small neighbourhood rather than from single pixels. The twin keeps the
 * source's alpha and replaces its colour with the encoded normal.
 */
public final class NormalMaps {
    private NormalMaps() {}

    /** A usable normal map and where it sits against the source it was baked from. */
    public static final class Twin {
        public final BufferedImage image;
        public final int offsetX;
        public final int offsetY;

        private Twin(BufferedImage image, int offsetX, int offsetY) {
            this.image = image;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    /** Neutral encoding: slope 0 everywhere. */
    private static final int neutral = 128;

    /** Encoding scale: a slope of 1.0 sits this many steps from neutral. */
    private static final double scale = 127.0;

    /** Blue-channel value marking a pixel whose normal was taken from a painted map. */
    private static final int paintedMark = 255;

    /** Amplitude applied to the slope derived from brightness. */
    private static final double gain = 1.5;

    /** The slope the bevel tilts toward at the silhouette. */
    private static final double bevelDepth = 0.6;

    /** Scales the coverage gradient into the bevel's weight. */
    private static final double edgeGain = 2.5;

    private static final WeakHashMap<BufferedImage, Twin> spriteTwins = new WeakHashMap<BufferedImage, Twin>();
    private static final WeakHashMap<BufferedImage, Twin> wallTwins = new WeakHashMap<BufferedImage, Twin>();
    private static double builtBevel = Double.NaN;

    /**
     * Sets the bevel width every sprite twin is baked with, clearing all cached twins
     * when the value changes. Cheap to call each frame: an unchanged value touches nothing.
     */
    public static void configure(double bevel) {
        // builtBevel starts as NaN, which never equals anything, so the first call always clears
        // and records. Later calls return here when the value repeats.
        if (bevel == builtBevel) return;
        spriteTwins.clear();
        wallTwins.clear();
        builtBevel = bevel;
    }

    /** The cropped, bevelled twin a sprite is lit by, or null when it has no opaque pixels. */
    public static Twin sprite(BufferedImage art) {
        // Before the first configure call sprites bake with no bevel.
        return twin(spriteTwins, art, Double.isNaN(builtBevel) ? 0.0 : builtBevel);
    }

    /** The unbevelled twin a wall face is lit by, or null when it has no opaque pixels. */
    public static Twin wall(BufferedImage art) {
        return twin(wallTwins, art, 0.0);
    }

    /**
     * Twins are cached per art object, and WeakHashMap drops an entry once its art is no longer
     * referenced elsewhere.
     */
    private static Twin twin(WeakHashMap<BufferedImage, Twin> cache, BufferedImage art, double bevel) {
        if (art == null) return null;

        Twin twin = cache.get(art);
        // A fully transparent art caches a null twin. containsKey tells that cached null apart
        // from a missing entry, so such art is baked only once.
        if (twin == null && !cache.containsKey(art)) {
            twin = bake(art, bevel);
            cache.put(art, twin);
        }
        return twin;
    }

    private static Twin bake(BufferedImage source, double bevel) {
        int width = source.getWidth();
        int height = source.getHeight();

        int[] pix = source.getRGB(0, 0, width, height, null, 0, width);

        // Sentinels: right stays below left only when no pixel has nonzero alpha. Rows are scanned
        // top-down, so the last opaque row seen is the bottom.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                if ((pix[row + x] & 0xFF000000) == 0) continue;
                if (x < left) left = x;
                if (x > right) right = x;
                if (y < top) top = y;
                bottom = y;
            }
        }

        // Fully transparent: nothing to light.
        if (right < left) return null;

        // A painted map is taken as authored.
        int[] painted = paintedNormals(source, width, height);
        // The blue channel marks where relief came from: 255 for painted, 0 for synthesised.
        // painted() splits them at 128.
        int mark = painted != null ? paintedMark : 0;

        // Without a painted map, height and coverage are smoothed before they are
        // differentiated (see smoothHeight and smoothAlpha).
        float[] height32 = null;
        float[] alpha32 = null;
        if (painted == null) {
            height32 = smoothHeight(pix, width, height);
            alpha32 = smoothAlpha(pix, width, height);
        }

        int cropWidth = right - left + 1;
        int cropHeight = bottom - top + 1;
        int[] out = new int[cropWidth * cropHeight];

        for (int y = top; y <= bottom; y++) {
            int src = y * width;
            // Subtracting left lets dst + x address the cropped row. With left = 3, x = 3 lands in
            // column 0.
            int dst = (y - top) * cropWidth - left;
            for (int x = left; x <= right; x++) {
                double sx, sy;
                if (painted != null) {
                    int rgb = painted[src + x];
                    // Painted slopes decode as (channel - 128) / 127. Green is read with its sign
                    // flipped, while slopeY reads back without a flip.
                    sx = (((rgb >>> 16) & 0xFF) - neutral) / 127.0;
                    sy = -(((rgb >>> 8) & 0xFF) - neutral) / 127.0;
                } else {
                    // On a ramp rising 0.1 per pixel, Sobel gives 0.8. Times 0.25 that is 0.2,
                    // times gain 0.3, which encodes as 128 + 38 = 166.
                    sx = sobelX(height32, width, height, x, y) * 0.25 * gain;
                    sy = sobelY(height32, width, height, x, y) * 0.25 * gain;

                    if (bevel > 0.0) {
                        // The coverage gradient points toward the opaque side, so its negation,
                        // used below, tilts toward the transparent side.
                        double cx = sobelX(alpha32, width, height, x, y) * 0.25;
                        double cy = sobelY(alpha32, width, height, x, y) * 0.25;
                        double len = Math.sqrt(cx * cx + cy * cy);
                        // Where coverage is flat the gradient is near zero. Skipping it there
                        // avoids dividing by a vanishing length and leaves the interior
                        // unbevelled.
                        if (len > 0.0001) {
                            // Example: bevel 1.0 and len 0.2 give weight min(1, 0.5) = 0.5, an
                            // even blend of relief and bevel tilt.
                            double wgt = Math.min(1.0, len * edgeGain) * bevel;
                            double tx = (-cx / len) * bevelDepth;
                            double ty = (-cy / len) * bevelDepth;
                            sx = sx * (1.0 - wgt) + tx * wgt;
                            sy = sy * (1.0 - wgt) + ty * wgt;
                        }
                    }
                }

                // Alpha is copied from the source, so the twin covers exactly the art's pixels.
                out[dst + x] = (pix[src + x] & 0xFF000000)
                        | (encode(sx) << 16) | (encode(sy) << 8) | mark;
            }
        }

        BufferedImage map = new BufferedImage(cropWidth, cropHeight, BufferedImage.TYPE_INT_ARGB);
        map.setRGB(0, 0, cropWidth, cropHeight, out, 0, cropWidth);
        // The offset is the crop's top-left in source pixels, used to line the twin up with its
        // art.
        return new Twin(map, left, top);
    }

    /** The painted normal map from {@link NormalArt}, or null when there is none or its size differs. */
    private static int[] paintedNormals(BufferedImage source, int width, int height) {
        BufferedImage normals = NormalArt.of(source);
        // A painted map of another size is ignored and relief is synthesised instead.
        if (normals == null || normals.getWidth() != width || normals.getHeight() != height) return null;

        return normals.getRGB(0, 0, width, height, null, 0, width);
    }

    /**
     * The smoothed height: luminance weighted by coverage, blurred, then divided by the
     * blurred coverage so transparent pixels do not pull the edge toward zero. Pixels
     * with almost no coverage nearby come back zero.
     */
    private static float[] smoothHeight(int[] pix, int width, int height) {
        int n = width * height;
        float[] estimate = new float[n];
        float[] coverage = new float[n];
        for (int i = 0; i < n; i++) {
            float inside = (pix[i] >>> 24) / 255f;
            coverage[i] = inside;
            // Luminance is premultiplied by coverage and scaled to 0..1.
            estimate[i] = inside * Srgb.luminance(pix[i]) * (1f / 255f);
        }

        float[] lit = blur(estimate, width, height);
        float[] inside = blur(coverage, width, height);
        for (int i = 0; i < n; i++) {
            // Dividing by blurred coverage undoes the dilution by transparent neighbours. A
            // half-covered pixel of brightness 0.8 blurs to 0.4 lit over 0.5 coverage, which gives
            // 0.8 back.
            estimate[i] = inside[i] > 0.001f ? lit[i] / inside[i] : 0f;
        }
        return estimate;
    }

    /** Coverage for the bevel, blurred so the edge has a measurable gradient. */
    private static float[] smoothAlpha(int[] pix, int width, int height) {
        float[] coverage = new float[width * height];
        for (int i = 0; i < coverage.length; i++) {
            coverage[i] = (pix[i] >>> 24) / 255f;
        }
        return blur(coverage, width, height);
    }

    /**
     * A 3x3 binomial blur — two separable 1-2-1 passes, edges clamped so a border
     * pixel does not borrow an imaginary 0.
     */
    private static float[] blur(float[] src, int width, int height) {
        // The weights sum to 1 in each pass, so a flat field comes through unchanged.
        float[] mid = new float[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                mid[y * width + x] = at(src, width, height, x - 1, y) * 0.25f
                        + at(src, width, height, x, y) * 0.5f
                        + at(src, width, height, x + 1, y) * 0.25f;
            }
        }

        float[] blurred = new float[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                blurred[y * width + x] = at(mid, width, height, x, y - 1) * 0.25f
                        + at(mid, width, height, x, y) * 0.5f
                        + at(mid, width, height, x, y + 1) * 0.25f;
            }
        }
        return blurred;
    }

    /** Unnormalised Sobel gradient along x. */
    private static double sobelX(float[] f, int width, int height, int x, int y) {
        return at(f, width, height, x + 1, y - 1) + 2.0F * at(f, width, height, x + 1, y) + at(f, width, height, x + 1, y + 1)
                - at(f, width, height, x - 1, y - 1) - 2.0F * at(f, width, height, x - 1, y) - at(f, width, height, x - 1, y + 1);
    }

    /** Unnormalised Sobel gradient along y. */
    private static double sobelY(float[] f, int width, int height, int x, int y) {
        return at(f, width, height, x - 1, y + 1) + 2.0F * at(f, width, height, x, y + 1) + at(f, width, height, x + 1, y + 1)
                - at(f, width, height, x - 1, y - 1) - 2.0F * at(f, width, height, x, y - 1) - at(f, width, height, x + 1, y - 1);
    }

    /** Field lookup with coordinates clamped to the edge. */
    private static float at(float[] f, int width, int height, int x, int y) {
        if (x < 0) x = 0; else if (x >= width) x = width - 1;
        if (y < 0) y = 0; else if (y >= height) y = height - 1;
        return f[y * width + x];
    }

    private static int encode(double value) {
        // Slopes beyond about ±1 saturate. Slope 1.0 encodes as 255 and -1.0 as 1.
        int encoded = neutral + (int) Math.round(value * scale);
        if (encoded < 0) return 0;
        if (encoded > 255) return 255;
        return encoded;
    }

    /** A normal pixel read back: slope about -1..1, and whether the pixel's relief is painted. */
    public static double slopeX(int normal) { return (((normal >>> 16) & 0xFF) - neutral) / 127.0; }
    public static double slopeY(int normal) { return (((normal >>> 8) & 0xFF) - neutral) / 127.0; }
    public static boolean painted(int normal) { return (normal & 0xFF) >= neutral; }
}
