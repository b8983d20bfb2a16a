package dalrovel.rand;

import dalrovel.Utils;

/**
 * This class can be used when rolling for various chances. It's a simpler
 * alternative to the ChanceRange class. Whereas with ChanceRange you specify a
 * range of values and must then test each with a condition - with ChancePicker
 * you can do it in one chained statement. For example, to pick one of four
 * different melee damage results:
 *
 * <pre>
 * final Damage dealtDamage = ChancePicker.&lt;Damage>begin()
 * <br> .chance(0.10, Damage.LIMB_BREAK)
 * <br> .chance(0.20, Damage.LIMB_WOUND)
 * <br> .chance(0.40, Damage.NORMAL)
 * <br> .or(Damage.LIGHT);
 * </pre>
 *
 * A single roll from 0.0 to 1.0 is shared by all chances. Each chance takes
 * the next slice of that range, so the weights add up. The first slice that
 * contains the roll gets selected, and or() returns the default value when
 * none did.
 *
 * <b>Once the weights add up to 1.0 or more, the later values and the default
 * are never picked.</b>
 */
public class ChancePicker<T> {

    /**
     * One roll is drawn when the picker is created, so each picker serves a single pick.
     */
    private final double roll = Utils.randDouble();
    private double consumed = 0d;
    private T result = null;
    private boolean matched = false;

    public static <T> ChancePicker<T> begin() {
        return new ChancePicker<>();
    }

    public ChancePicker<T> chance(double weight, T value) {
        // After a match, later chances change nothing and just keep the chain going.
        if (matched)
            return this;
        final double next = consumed + weight;
        // Slices are half-open. With weights 0.10 then 0.20, a roll from 0.10 up to but not
        // including 0.30 picks the second value.
        if (roll < next) {
            // chance matched
            this.result = value;
            this.matched = true;
        }
        consumed = next;
        return this;
    }

    public T or(T defaultValue) {
        return matched ? result : defaultValue;
    }
}
