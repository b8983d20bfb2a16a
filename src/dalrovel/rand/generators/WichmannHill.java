/*
 * Three multiplicative generators with moduli 30269, 30307 and 30323 step independently, and their
 * fractions are summed and reduced mod 1 to give a value in [0, 1).
 */
package dalrovel.rand.generators;

import dalrovel.rand.RandomNumberGenerator;
import dalrovel.rand.RandomUtil;

public class WichmannHill implements RandomNumberGenerator {
    private int s1;
    private int s2;
    private int s3;

    public WichmannHill(int s1, int s2, int s3) {
        assert(s1 >= 1);
        assert(s1 <= 30_000);
        assert(s2 >= 1);
        assert(s2 <= 30_000);
        assert(s3 >= 1);
        assert(s3 <= 30_000);
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
    }

    public WichmannHill() {
        this.s1 = getSeed();
        this.s2 = getSeed();
        this.s3 = getSeed();
    }

    private int getSeed() {
        // floorMod yields 0..29998, so each seed lands in 1..29999, inside the range the other
        // constructor asserts.
        int seed = (int)Math.floorMod(RandomUtil.getSeed(), 29_999L);
        seed = 1 + (seed % 29_999);
        return seed;
    }

    @Override
    public double getRandom() {
        s1 = (171 * s1) % 30_269;
        s2 = (172 * s2) % 30_307;
        s3 = (170 * s3) % 30_323;
        return ((s1 / 30_269.0) + (s2 / 30_307.0) + (s3 / 30_323.0)) % 1.0;
    }
}
