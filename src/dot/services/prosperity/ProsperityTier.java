/*
 * Ordered prosperity levels, from None up to Flourishing, in declaration order.
 */
package dot.services.prosperity;

public enum ProsperityTier
{
    None,
    Destitute,
    Poor,
    Stable,
    Wealthy,
    Flourishing
}
