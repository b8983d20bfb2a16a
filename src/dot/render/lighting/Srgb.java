package dot.render.lighting;

/**
 * Integer conversion between 8-bit sRGB and linear light, as lookup tables for the
 * lighting passes.
 *
 * <p>Linear values are plain {@code int}s in {@code [0, {@value #LINEAR_MAX}]}.
 */
public final class Srgb {
    private Srgb() {}

    /** The linear full-scale value (12 bits). */
    public static final int LINEAR_MAX = 4095;

    private static final int[] toLinear = new int[256];
    private static final int[] toSrgb = new int[LINEAR_MAX + 1];

    /** sRGB values multiplied by 16, keeping four fractional bits below the 8-bit value. */
    private static final int[] toSrgb16 = new int[LINEAR_MAX + 1];

    static {
        for (int i = 0; i < 256; i++) {
            double c = i / 255.0;
            // The standard sRGB decoding curve. For example, 128 gives c = 0.502, lin ≈ 0.2159 and
            // table value 884.
            double lin = c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
            toLinear[i] = (int) Math.round(lin * LINEAR_MAX);
        }
        for (int i = 0; i <= LINEAR_MAX; i++) {
            double lin = i / (double) LINEAR_MAX;
            double c = lin <= 0.0031308 ? lin * 12.92 : 1.055 * Math.pow(lin, 1.0 / 2.4) - 0.055;
            toSrgb[i] = (int) Math.round(c * 255.0);
            // The extra factor 16 keeps four fractional bits. Full scale gives 4080, matching the
            // clamp in srgb16.
            toSrgb16[i] = (int) Math.round(c * 255.0 * 16.0);
        }
    }

    /** Convert one 8-bit sRGB channel to linear light. */
    public static int linear(int s) {
        // There is no range check, so s must be 0..255 or the lookup throws.
        return toLinear[s];
    }

    /** Approximate luma of an sRGB pixel, 0..255, with integer Rec.601 weights. */
    public static int luminance(int c) {
        int r = (c >>> 16) & 0xFF, g = (c >>> 8) & 0xFF, b = c & 0xFF;
        // The weights sum to 256, so white (255, 255, 255) maps to exactly 255.
        return (77 * r + 151 * g + 28 * b) >> 8;
    }

    /**
     * Convert a linear value in {@code [0, LINEAR_MAX]} to sRGB <em>multiplied by
     * 16</em>: the top 8 bits are the display value, the low 4 the fraction.
     * Out-of-range input is clamped.
     */
    public static int srgb16(int lin) {
        if (lin < 0) return 0;
        if (lin > LINEAR_MAX) return 0xFF * 16;
        return toSrgb16[lin];
    }

    /**
     * Convert a linear value in {@code [0, LINEAR_MAX]} to an 8-bit sRGB channel,
     * rounded. Out-of-range input is clamped.
     */
    public static int srgb(int lin) {
        if (lin < 0) return 0;
        if (lin > LINEAR_MAX) return 255;
        return toSrgb[lin];
    }
}
