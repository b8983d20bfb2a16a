/*
 * Sets the weight modifier of potions, unidentified potions and poisons from the player's
 * QuartermasteryPotionStacking stat total; other item types and non-positive totals pass through.
 */
package modules.skills.interaction.quartermastery;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;

public class QuartermasteryPotionStacking extends ItemStatInterceptor {

    private final GameContextService service;

    public QuartermasteryPotionStacking(GameContextService service) {
        super("QuartermasteryPotionStacking", ItemStatInterceptorType.WeightModifier);
        this.service = service;
    }

    @Override
    public double update(ItemData item, StatModifierType statModifierType, double currentValue) {
        var player = service.player;

        if( !(item.isType("potion") || item.isType("potion_unidentified") || item.isType("poison"))) {
            return currentValue;
        }

        var potionBonus = player.statsComponent.getTotal("QuartermasteryPotionStacking");

        if( potionBonus <= 0 ) {
            return currentValue;
        }

        // The negated bonus replaces currentValue instead of being combined with it; a total of
        // 0.5 returns -0.5.
        return -potionBonus;
    }
}
