/*
 * Outcome of applying on-hit effects: one attempted-debuff result per debuff kind, plus two
 * extra-effect flags and the energy drained.
 */
package dot.combat;

public class ApplyEffectsResult {
    /**
     * Each debuff field stays null until an outcome for that kind is assigned.
     */
    public AttemptedDebuffResult bleedApplied;
    public AttemptedDebuffResult crippleApplied;
    public AttemptedDebuffResult poisonApplied;
    public AttemptedDebuffResult burnApplied;
    public AttemptedDebuffResult frostbiteApplied;
    public AttemptedDebuffResult stunApplied;
    public AttemptedDebuffResult snareApplied;
    public AttemptedDebuffResult slowApplied;
    public AttemptedDebuffResult blightApplied;

    public boolean bleedDoubleApplied = false;
    public boolean woundApplied = false;

    public int energyDrained;
}
