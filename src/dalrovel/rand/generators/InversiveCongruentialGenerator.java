/*
 * Inversive congruential generator: each call sets state = (a · inverse(state) + c) mod q and
 * returns state / q, a fraction in [0, 1). modInverse finds the inverse by the extended Euclidean
 * algorithm, reducing products through multiplyMod; the state is the only field that changes.
 */
package dalrovel.rand.generators;

import dalrovel.rand.RandomNumberGenerator;
import dalrovel.rand.RandomUtil;

public class InversiveCongruentialGenerator implements RandomNumberGenerator {
    private long seed;
    private final long q;
    private final long a;
    private final long c;

    public InversiveCongruentialGenerator(long q, long a, long c, long seed) {
        this.q = q;
        this.a = a;
        this.c = c;
        this.seed = seed;
    }

    public InversiveCongruentialGenerator(long q, long a, long c) {
        this.q = q;
        this.a = a;
        this.c = c;
        // Maps the shared seed into 1..q-1 so the first step normally takes the inverse branch
        // rather than the zero case.
        this.seed = 1 + (Math.abs(RandomUtil.getSeed()) % (q - 1));
    }

    public InversiveCongruentialGenerator() {
        this.q = 2_147_483_629L;
        this.a = 23;
        this.c = 797;
        this.seed = 1 + (Math.abs(RandomUtil.getSeed()) % (q - 1));
    }

    @Override
    public double getRandom() {
        // Zero has no inverse mod q, so the zero state steps straight to c.
        if (this.seed == 0) {
            this.seed = this.c;
        } else {
            long modInverse = modInverse(seed, q);
            this.seed = (multiplyMod(a, modInverse, q) + c) % q;
        }

        return this.seed / (double)q;
    }

    private long modInverse(long a, long m) {
        long m0 = m;
        long t, q;
        long x0 = 0, x1 = 1;

        if (m == 1)
            return 0;

        // Runs Euclid on (a, m) while x1 carries the coefficient of a; once a reaches 1, x1 · a ≡
        // 1 mod m0 when a and m0 are coprime.
        while (a > 1) {
            q = a / m;
            t = m;

            m = a % m;
            a = t;
            t = x0;

            x0 = x1 - multiplyMod(q, x0, m0);
            x1 = t;
        }

        if (x1 < 0)
            x1 += m0;

        return x1;
    }

    // reduces both factors by the modulus before multiplying
    private long multiplyMod(long a, long b, long mod) {
        return ((a % mod) * (b % mod)) % mod;
    }
}
