/*
 * Sets the weight modifier of bread items from the player's QuartermasteryBreadPacking stat total,
 * a fraction that the matching tooltip shows as a percent, e.g. 0.7 for 70%.
 */
package modules.skills.interaction.quartermastery;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;

public class QuartermasteryBreadPacking extends ItemStatInterceptor {

    private final GameContextService service;

    public QuartermasteryBreadPacking(GameContextService service) {
        super("QuartermasteryBreadPacking", ItemStatInterceptorType.WeightModifier);
        this.service = service;
    }

    @Override
    public double update(ItemData item, StatModifierType statModifierType, double currentValue) {
        var player = service.player;

        if( !item.is("bread")) {
            return currentValue;
        }

        var breadBonus = player.statsComponent.getTotal("QuartermasteryBreadPacking");

        if( breadBonus <= 0 ) {
            return currentValue;
        }

        // The negated bonus replaces the incoming value rather than adjusting it: a total of 0.7
        // returns -0.7 whatever currentValue was.
        return -breadBonus;
    }
}
