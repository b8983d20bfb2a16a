/*
 * Collects same-key effects for StatusEffectsDisplay and orders groups by the smallest player-list
 * index added, so sorting them keeps first-appearance order.
 */
package dot.gui.statuseffects;

import dot.data.statuseffects.ActiveStatusEffect;

import java.util.ArrayList;

class WoundGroup implements Comparable<WoundGroup>{
    public ArrayList<ActiveStatusEffect> woundEffects = new ArrayList<>();
    /**
     * Starts at the maximum so the first add always sets it.
     */
    public int minimalIndex = Integer.MAX_VALUE;

    public void add(ActiveStatusEffect effect, int index) {
        woundEffects.add(effect);
        minimalIndex = Math.min(minimalIndex, index);
    }

    @Override
    public int compareTo(WoundGroup other) {
        return Integer.compare(this.minimalIndex, other.minimalIndex);
    }
}
