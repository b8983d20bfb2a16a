/*
 * Sets the weight modifier of one item type to the player's total for one stat, both chosen at
 * construction, letting one class serve several satchel bonuses.
 */
package modules.skills.interaction.quartermastery;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;

public class QuartermasterySatchelWeightReduction extends ItemStatInterceptor {

    private final GameContextService service;
    private String type;
    private String statName;

    public QuartermasterySatchelWeightReduction(GameContextService service, String statName, String itemType) {
        // The stat name doubles as the interceptor name.
        super(statName, ItemStatInterceptorType.WeightModifier);
        this.service = service;
        this.statName = statName;
        this.type = itemType;
    }

    @Override
    public double update(ItemData item, StatModifierType statModifierType, double currentValue) {
        var player = service.player;

        if( !item.isType(type)) {
            return currentValue;
        }

        var bonus = player.statsComponent.getTotal(statName);

        if( bonus == 0 ) {
            return currentValue;
        }

        // Unlike the bread and potion interceptors, the total is returned as is, not negated, and
        // replaces currentValue; a total of -0.4 returns -0.4.
        return bonus;
    }
}
