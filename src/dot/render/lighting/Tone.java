/*
 * Maps linear light values, with up to four times headroom above full scale, through a tone curve
 * to sRGB using a lookup table. The table is rebuilt only when the knee changes, and the class
 * also supplies a 4x4 ordered-dither offset. configure must run before srgb16 returns non-zero
 * values.
 */
package dot.render.lighting;

public final class Tone {
    private static final int headroom = 4;
    private static final int[] table = new int[4095 * headroom + 1];
    
    private static final int[] bayer = {
         0,  8,  2, 10,
        12,  4, 14,  6,
         3, 11,  1,  9,
        15,  7, 13,  5
    };
    
    private static double builtKnee = Double.NaN;
    
    private Tone() {
    }
    
    /**
     * Returns -8 to 7 from the Bayer matrix, indexed by the low two bits of x and y.
     */
    public static int dither(int x, int y) {
        return bayer[(y & 3) * 4 + (x & 3)] - 8;
    }
    
    public static void configure(double knee) {
        // builtKnee starts as NaN, which equals nothing, so the first call always builds.
        if (knee == builtKnee) {
            return;
        }
        
        for (int i = 0; i < table.length; ++i) {
            double linear = i / 4095.0;
            double mapped = rolloff(linear, knee);
            
            table[i] = Srgb.srgb16((int) Math.round(mapped * 4095.0));
        }
        
        builtKnee = knee;
    }
    
    // Linear below the knee, then an exponential shoulder that approaches 1.
    private static double rolloff(double linear, double knee) {
        // With knee 0.8, linear 2.0 gives 0.8 + 0.2 · (1 - e^-6) ≈ 0.9995, and the shoulder leaves
        // the knee with slope 1.
        if (knee >= 1.0) {
            return Math.min(linear, 1.0);
        }
        
        if (linear <= knee) {
            return linear;
        }
        
        double room = 1.0 - Math.max(0.0, knee);
        
        return knee + room * (1.0 - Math.exp(-(linear - knee) / room));
    }
    
    public static int srgb16(int linear) {
        if (linear < 0) {
            return 0;
        }
        
        if (linear >= table.length) {
            return 4080;
        }
        
        return table[linear];
    }
}
