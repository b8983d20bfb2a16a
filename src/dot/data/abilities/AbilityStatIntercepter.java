package dot.data.abilities;

/*This allows an ability that modifies an ability stat to get a modifiable-per-use instance in the current turn
 * and to apply per-ability use steps like applying the attacker's buffs and debuffs.*/
public abstract class AbilityStatIntercepter {
    /**
     * Selects which stat this intercepter adjusts. It is fixed at construction, while key can be
     * reassigned.
     */
    public final AbilityStatIntercepterType type;
    //Used to compare what ability interceptors can be applied together
    public String key;

    public AbilityStatIntercepter(String key, AbilityStatIntercepterType type) {
        this.type = type;
        this.key = key;
    }
    /**Adjusts a stat value of the given ability.
     * @param abilityData the ability whose stat is being calculated
     * @param baseValue the value before this intercepter is applied
     * @return A modified version of the input
     * */
    public abstract double update(AbilityData abilityData, double baseValue);
}
