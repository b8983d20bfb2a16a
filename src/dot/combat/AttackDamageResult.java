/*
 * Breakdown of one damage type in an attack: rolled range, resistance before and after
 * penetration, and damage before and after resists.
 */
package dot.combat;

import dot.data.damagetypes.DamageType;

public class AttackDamageResult {
    public DamageType type;

    public double minimum;
    public double maximum;

    public double resistedAmountBeforePen;
    public double penetrationPercent;
    public double resistedAmountAfterPen;

    public double damageBeforeResists;
    /**
     * Stored as a whole number, while the pre-resist damage stays fractional.
     */
    public int damageAfterResists;

    public AttackDamageResult(DamageType type) {
        this.type = type;
    }
}
