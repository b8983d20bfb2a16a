/*
 * Lowers the speed value of fulmination abilities by the player's FulminationCastingSpeedBonus
 * stat total, acting as an ability-speed intercepter that passes every other ability through
 * unchanged.
 */
package modules.skills.interaction.fulmination;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepterType;
import dot.engine.component.Entity;

public class FulminationCastingSpeedBonus extends AbilityStatIntercepter {

    private final GameContextService service;

    public FulminationCastingSpeedBonus(GameContextService service) {
        super("FulminationCastingSpeedBonus", AbilityStatIntercepterType.AbilitySpeed);
        this.service = service;
    }

    @Override
    public double update(AbilityData ability, double currentValue) {
        Entity player = service.player;

        // An ability with no skill cannot be fulmination, so it keeps its value.
        if (ability.skill == null)
            return currentValue;

        boolean isFulmination = ability.skill.is("fulmination");

        if (!isFulmination)
            return currentValue;

        double castingSpeedBonus = player.statsComponent.getTotal("FulminationCastingSpeedBonus");

        if (castingSpeedBonus == 0)
            return currentValue;

        // The bonus is subtracted, not scaled: a current value of 10 with a bonus of 2 becomes 8,
        // and a negative total would raise it instead.
        double updatedValue = currentValue - castingSpeedBonus;

        return updatedValue;
    }

}
