/*
 * Linear congruential generator: each call sets state = (state · a + c) mod m and returns state /
 * m in [0, 1). The default is m = 2^31, a = 65539, c = 0.
 */
package dalrovel.rand.generators;

import dalrovel.rand.RandomNumberGenerator;
import dalrovel.rand.RandomUtil;

public class LinearCongruentialGenerator implements RandomNumberGenerator {
    private long seed;
    private final long m;
    private final int a;
    private final int c;

    public LinearCongruentialGenerator(long m, int a, int c, int seed) {
        this.m = m;
        this.a = a;
        this.c = c;
        this.seed = seed;
    }

    public LinearCongruentialGenerator(long m, int a, int c) {
        this.m = m;
        this.a = a;
        this.c = c;
        // floorMod gives 0..m-2, so the start lies in 1..m-1; with c = 0 a zero state would repeat
        // forever.
        this.seed = 1 + Math.floorMod(RandomUtil.getSeed(), m - 1);
    }

    public LinearCongruentialGenerator() {
        this.m = 2147483648L;
        this.a = 65539;
        this.c = 0;
        this.seed = 1 + Math.floorMod(RandomUtil.getSeed(), m - 1);
    }

    @Override
    public double getRandom() {
        this.seed = (this.seed * a + c) % m;
        return this.seed / (double)m;
    }
}
