package dot.render.effects;

import dot.Logger;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Tints an int ARGB frame in place through per-channel lookup tables. Time is cut into 12 s
 * segments, and the seed decides which segments are active. The tables are rebuilt at most once
 * per 1/30 s tick.
 */
public final class DreamTintFx implements RenderFx {
    private final int seed;

    // LUTs + cache
    private final int[] lutR = new int[256];
    private final int[] lutG = new int[256];
    private final int[] lutB = new int[256];
    private int lastTick = Integer.MIN_VALUE;

    public DreamTintFx(int seed) {
        this.seed = seed;
        rebuildLUTs(0.0, 0.0);
    }

    @Override
    public BufferedImage apply(BufferedImage frame, double tSec) {
        int type = frame.getType();
        // Other image types have no int pixel buffer for the cast below, so the frame is returned
        // unchanged.
        if (type != BufferedImage.TYPE_INT_ARGB && type != BufferedImage.TYPE_INT_ARGB_PRE) {
            Logger.warningOnce("TYPE_INT_ARGB or TYPE_INT_ARGB_PRE required.");
            return frame;
        }

        double segLen = 12.0;
        double fadeLen = 3.0;

        // floor keeps localT in [0, 12) for negative times too, e.g. tSec = -1 gives seg -1 and
        // localT 11.
        int seg = (int) Math.floor(tSec / segLen);
        double localT = tSec - seg * segLen;

        // 30% chance to run in a segment
        float u = hashToUnitFloat(seg * 8191 + 17, seed);
        // The same segment and seed always give the same u, so a segment is either tinted for its
        // whole length or not at all. About 30% of segments pass.
        if (u < 0.7f) return frame;

        double strength = smoothPulse(localT, segLen, fadeLen);
        if (strength <= 0.0001) return frame;

        // Update LUTs at ~30 Hz (deterministic)
        int tick = (int) Math.floor(tSec * 30.0);
        // lastTick starts at MIN_VALUE, so the first active frame always builds tables. strength
        // is captured per tick, and later frames in the same tick reuse it.
        if (tick != lastTick) {
            lastTick = tick;
            rebuildLUTs(tSec, strength);
        }

        int[] pixels = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();

        // Apply LUT-based tint
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];

            int a = argb & 0xFF000000; // keep (whatever premultiplication state it’s in)
            int r = (argb >>> 16) & 0xFF;
            int g = (argb >>> 8) & 0xFF;
            int b = (argb) & 0xFF;

            pixels[i] = a
                | (lutR[r] << 16)
                | (lutG[g] << 8)
                | (lutB[b]);
        }

        return frame;
    }

    private void rebuildLUTs(double tSec, double strength) {
        // Slow drift
        double n = hashToUnitFloat((int) (tSec * 2.0), seed) - 0.5;
        double drift = Math.sin(tSec * 0.35) + 0.25 * Math.sin(tSec * 1.7 + 1.234) + 0.15 * n;

        // Tint strength
        double k = 0.12 * strength;

        // Multipliers in 8-bit fixed point
        int mulR = (int) Math.round(256.0 * (1.0 + k * drift));
        int mulG = (int) Math.round(256.0 * (1.0 - 0.5 * k * drift));
        int mulB = (int) Math.round(256.0 * (1.0 - 0.5 * k * drift));

        // Small additive offsets (8-bit)
        int addR = (int) Math.round(6.0 * strength * Math.sin(tSec * 0.50 + 0.2));
        int addG = (int) Math.round(4.0 * strength * Math.sin(tSec * 0.47 + 2.1));
        int addB = (int) Math.round(6.0 * strength * Math.sin(tSec * 0.53 + 4.0));

        // Very subtle nonlinearity ("dream" bump)
        // Blend: 0.0 = pure multiply/add, 1.0 = fully curved
        double bend = 0.02 + 0.22 * strength; // increase strength => more dream

        for (int v = 0; v < 256; v++) {
            lutR[v] = applyCurve(v, mulR, addR, bend);
            lutG[v] = applyCurve(v, mulG, addG, bend);
            lutB[v] = applyCurve(v, mulB, addB, bend);
        }
    }

    private static int applyCurve(int v, int mul, int add, double bend) {
        // Linear-ish tint first (8-bit fixed point multiply)
        int x = ((v * mul) >> 8) + add;
        if (x < 0) x = 0;
        if (x > 255) x = 255;

        // Mix in a quadratic curve, which pulls mid tones toward darker values
        int x2 = (x * x + 127) / 255; // x^2 normalized to 0..255
        int out = (int) Math.round(x + (x2 - x) * bend);

        if (out < 0) return 0;
        if (out > 255) return 255;
        return out;
    }

    /** Deterministic 0..1 float from integer input and seed (no java.util.Random). */
    private static float hashToUnitFloat(int t, int seed) {
        int x = t ^ seed;
        x ^= (x >>> 16);
        x *= 0x7FEB352D;
        x ^= (x >>> 15);
        x *= 0x846CA68B;
        x ^= (x >>> 16);

        int u24 = (x >>> 8) & 0x00FF_FFFF; // 24 bits
        // The top 24 bits over 2^24 are exact in a float, so the result is never 1.0.
        return u24 / 16777216f; // [0,1)
    }

    /** Pulse 0..1 (1 in the middle) with smooth fade-in/out. */
    private static double smoothPulse(double t, double total, double fade) {
        // The result is 0 at t = 0 and t = total, and 1 between fade and total - fade. With 12 and
        // 3, t = 1.5 gives 0.5.
        if (fade <= 0.0) return 1.0;
        double in = smoothstep(0.0, fade, t);
        double out = 1.0 - smoothstep(total - fade, total, t);
        double s = in * out;
        return (s < 0.0) ? 0.0 : (s > 1.0) ? 1.0 : s;
    }

    /** Cubic Hermite smoothstep: 3x^2 - 2x^3 */
    private static double smoothstep(double a, double b, double x) {
        if (x <= a) return 0.0;
        if (x >= b) return 1.0;
        double t = (x - a) / (b - a);
        return t * t * (3.0 - 2.0 * t);
    }
}
