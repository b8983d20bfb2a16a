/*
 * Abstraction over a source of random double values, read via getRandom().
 */
package dalrovel.rand;

public interface RandomNumberGenerator {
    public double getRandom();
}
