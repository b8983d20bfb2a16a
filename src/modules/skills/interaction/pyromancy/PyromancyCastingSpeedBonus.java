/*
 * Shortens the speed value of pyromancy abilities by the player's PyromancyCastingSpeedBonus stat
 * total, acting as an AbilitySpeed intercepter; abilities with no skill or another skill keep
 * their value.
 */
package modules.skills.interaction.pyromancy;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepterType;

public class PyromancyCastingSpeedBonus extends AbilityStatIntercepter {

    private final GameContextService service;

    public PyromancyCastingSpeedBonus( GameContextService service ) {
        super("PyromancyCastingSpeedBonus", AbilityStatIntercepterType.AbilitySpeed);
        this.service = service;
    }

    @Override
    public double update( AbilityData ability, double currentValue ) {
        var player = service.player;

        // The skill is only read after this null check, so skill-less abilities never reach the
        // stat lookup.
        if( ability.skill == null )
            return currentValue;

        var isPyromancy = ability.skill.is("pyromancy");

        if( !isPyromancy )
            return currentValue;

        var castingSpeedBonus = player.statsComponent.getTotal("PyromancyCastingSpeedBonus");

        if( castingSpeedBonus == 0 )
            return currentValue;

        // The bonus is a flat subtraction, not a percentage: a current value of 2.0 with a bonus
        // of 0.5 gives 1.5.
        var updatedValue = currentValue - castingSpeedBonus;
        
        return updatedValue;
    }
}
