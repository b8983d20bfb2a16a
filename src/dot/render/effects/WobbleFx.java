/*
 * Shifts horizontal 3-pixel bands of a frame sideways by sine-driven amounts, giving a wavy wobble
 * drawn back into the same image. Time is cut into 12-second segments. A seeded hash decides
 * whether each segment is active, and a pulse fades the effect in and out over 3 seconds at each
 * end. The frame is first copied into a reused scratch image, and bands are then drawn from that
 * copy, so every band reads unshifted pixels.
 */
package dot.render.effects;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class WobbleFx implements RenderFx {
    private final int seed;
    /**
     * Scratch copy of the frame, kept between calls and replaced only when the frame size changes.
     */
    private BufferedImage temp;

    public WobbleFx(int seed) {
        this.seed = seed;
    }

    @Override
    public BufferedImage apply(BufferedImage frame, double tSec) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        double segLen = 12.0;
        double fadeLen = 3.0;

        int seg = (int) Math.floor(tSec / segLen);
        double localT = tSec - seg * segLen;

        // The hash depends only on the segment index and seed, so a given seed always activates
        // the same segments; values below 0.7 leave the frame untouched.
        float u = hashToUnitFloat(seg * 8191 + 17, seed);
        if (u < 0.7f) return frame;

        // At localT 1.5 the fade-in gives 0.5, so amp below becomes 2.5 px; strength reaches 1
        // only between 3 and 9 seconds into the segment.
        double strength = smoothPulse(localT, segLen, fadeLen);
        if (strength <= 0.0001) return frame;

        ensureTemp(frame);

        // Copy current frame into temp
        Graphics2D gt = temp.createGraphics();
        // The copy must finish before banding: bands are drawn into the frame itself, and later
        // bands would otherwise read rows that are already shifted.
        gt.drawImage(frame, 0, 0, null);
        gt.dispose();

        // knobs
        Graphics2D g = frame.createGraphics();

        int bandH = 3;            // smaller = smoother, larger = more chunky
        double amp = 5.0 * strength;       // max shift in px
        double freq = 0.07;       // spatial frequency across Y
        double speed = 1.1;       // time speed

        for (int y = 0; y < h; y += bandH) {
            // Clips the last band to the remaining rows when the height is not a multiple of 3.
            int bh = Math.min(bandH, h - y);

            // shift varies by band row + time
            double base = Math.sin(y * freq + tSec * speed);
            double wob2 = 0.35 * Math.sin(y * freq * 0.37 + tSec * speed * 1.7 + 1.23);

            // deterministic noise offset per band
            double noise = (hashToUnitFloat((int)(tSec * 8.0) + y * 131, seed) - 0.5) * 0.6 * strength;

            // The sines sum to at most 1.35 in size and the noise stays under 0.3 times strength,
            // so at full strength dx stays within 8 px. Columns that a shifted band leaves
            // uncovered keep the frame's own pixels.
            int dx = (int) Math.round((base + wob2 + noise) * amp);

            // draw one band from temp into frame (shifted)
            g.drawImage(
                temp,
                dx, y, dx + w, y + bh,   // dest
                0,  y, w,      y + bh ,  // src
                null
            );
        }

        g.dispose();
        return frame;
    }

    private static double smoothPulse(double t, double total, double fade) {
        if (fade <= 0.0) return 1.0;
        double in = smoothstep(0.0, fade, t);
        double out = 1.0 - smoothstep(total - fade, total, t);
        double s = in * out;
        return (s < 0.0) ? 0.0 : (s > 1.0) ? 1.0 : s;
    }

    private static double smoothstep(double a, double b, double x) {
        if (x <= a) return 0.0;
        if (x >= b) return 1.0;
        double t = (x - a) / (b - a);
        return t * t * (3.0 - 2.0 * t);
    }
    
    private void ensureTemp(BufferedImage frame) {
        if (temp == null || temp.getWidth() != frame.getWidth() || temp.getHeight() != frame.getHeight()) {
            temp = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_ARGB);
        }
    }

    /**
     * Mixes the input with the seed, keeps the top 24 bits and divides by 2^24, so the result lies
     * in [0, 1).
     */
    private static float hashToUnitFloat(int t, int seed) {
        int x = t ^ seed;
        x ^= (x >>> 16);
        x *= 0x7FEB352D;
        x ^= (x >>> 15);
        x *= 0x846CA68B;
        x ^= (x >>> 16);
        int u24 = (x >>> 8) & 0x00FF_FFFF; // 24 bits
        return u24 / 16777216f; // [0,1)
    }
}
