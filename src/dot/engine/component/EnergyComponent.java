/*
 * Tracks an entity's energy pool in fixed point: energy and total are integers scaled by
 * MULTIPLIER (100), so two decimal places survive the arithmetic. Public methods take and return
 * unscaled values and round at the boundary. Adding is capped at the pool unless overridden,
 * removing stops at zero, and isOverEnergy records after each change whether energy exceeds the
 * total. readObject rescales values that were saved with a different multiplier.
 */
package dot.engine.component;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class EnergyComponent implements Serializable {

    private static final long serialVersionUID = -5725880190703181292L;

    private int energy;
    private int totalEnergy;
    /**
     * The scale the stored values were written with, kept so readObject can convert them.
     */
    private int multiplier;

    public static final int MULTIPLIER = 100;
    public static final int DEFAULT_ENERGY = 100;

    public boolean isOverEnergy;

    public EnergyComponent(int totalEnergy) {
        // For example, new EnergyComponent(50) stores 5000 for both energy and total.
        energy = totalEnergy * MULTIPLIER;
        this.totalEnergy = totalEnergy * MULTIPLIER;
        multiplier = MULTIPLIER;
    }

    public EnergyComponent() {
        this(DEFAULT_ENERGY);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A stored multiplier of 0 is treated as 10 before rescaling.
        if (multiplier == 0) {
            multiplier = 10;
        }

        if (multiplier == MULTIPLIER) {
            return;
        }

        // rescale stored values to the current multiplier
        energy = energy * (MULTIPLIER) / multiplier;
        totalEnergy = totalEnergy * (MULTIPLIER) / multiplier;
        multiplier = MULTIPLIER;
    }

    public int getEnergy() {
        // Rounds to the nearest whole unit: a stored 3450 gives 35, since 34.5 rounds up.
        return (int) Math.round((double) energy / MULTIPLIER);
    }

    /**
     * Gives current energy percent to total energy pool. If totalEnergy is zero, or
     * negative... 0 or Double.MAX_VALUE will be returned.
     */
    public double getEnergyPercent() {
        if (totalEnergy <= 0) {
            if (energy <= 0)
                return 0;
            else
                return Double.MAX_VALUE;
        }

        return (double) energy / totalEnergy;
    }

    public double getAccurateEnergy() {
        return (double) energy / MULTIPLIER;
    }

    public int getTotalEnergy() {
        return (int) Math.round((double) totalEnergy / MULTIPLIER);
    }

    public double getAccurateTotalEnergy() {
        return (double) totalEnergy / MULTIPLIER;
    }

    public void fillEnergy() {
        // Only raises energy; a pool that is already over-full is left as it is.
        if (energy < totalEnergy) {
            energy = totalEnergy;
        }
    }

    /**
     * Sets energy without worrying about total
     */
    public boolean setEnergy(double energy) {
        // For example, 12.5 is stored as 1250. The value may exceed the total, and isOverEnergy
        // then becomes true.
        var newEnergy = (int) Math.round(energy * MULTIPLIER);
        var old = this.energy;

        this.energy = newEnergy;
        isOverEnergy = (this.energy > totalEnergy);

        // Reports whether the stored value changed, so an amount under one hundredth that rounds
        // to 0 returns false.
        return old != newEnergy;
    }

    public boolean addEnergy(double energy, boolean overridePool) {
        // A negative amount is handed to removeEnergy.
        if (energy < 0)
            return removeEnergy(-energy);

        // The cap is the larger of total and current energy, so adding to an over-full pool keeps
        // its excess. For example, with total 10000 and energy 12000, adding 5 caps at 12000 and
        // leaves energy at 12000.
        var totalNum = Math.max(totalEnergy, this.energy);
        var addNum = (int) Math.round(energy * MULTIPLIER);
        var newEnergy = this.energy + addNum;

        if (newEnergy >= totalNum && !overridePool) {
            newEnergy = totalNum;
        }

        // Clamps at 0, for example when setEnergy left a negative value that this addition did not
        // lift.
        if (newEnergy < 0) {
            newEnergy = 0;
        }

        var old = this.energy;

        this.energy = newEnergy;
        isOverEnergy = (this.energy > totalEnergy);

        return old != newEnergy;
    }

    public boolean removeEnergy(double energy) {
        // A negative amount is flipped and removed, so removeEnergy(-5) also takes 5 away.
        if (energy < 0) {
            return removeEnergy(-energy);
        }

        var num = (int) Math.round(energy * MULTIPLIER);
        var newEnergy = this.energy - num;

        // Energy never goes below 0 here; a larger removal simply empties the pool.
        if (newEnergy < 0) {
            newEnergy = 0;
        }

        var old = this.energy;

        this.energy = newEnergy;
        isOverEnergy = (this.energy > totalEnergy);

        return old != newEnergy;
    }

    public void setMaxEnergy(double totalEnergy) {
        var total = (int) Math.round(totalEnergy * MULTIPLIER);

        if (total < 0) {
            total = 0;
        }

        // max holds the change in the total, and it is negative when the pool shrinks.
        var max = total - this.totalEnergy;
        this.totalEnergy = total;

        if (isOverEnergy) {
            if (max < 0) {
                // While over-full and shrinking, energy drops by the same amount but not below the
                // new total. For example, when the total goes from 10000 to 8000, energy 12000
                // becomes max(10000, 8000) = 10000, still over.
                energy = Math.max(energy + max, this.totalEnergy);
            }
            isOverEnergy = (energy > this.totalEnergy);
            return;
        }

        // Otherwise energy is clipped to the new total; raising the total leaves energy unchanged.
        if (this.energy > this.totalEnergy) {
            this.energy = this.totalEnergy;
        }
    }
}
