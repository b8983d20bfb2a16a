/*
 * Reports how far the player jumped during the last recorded player attack. It measures the line
 * distance from the jump start tile to the jump tile and ignores source and params.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.combat.animation.CombatContext;
import dot.engine.component.Entity;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class LastTurnJumpDistance implements Quantifier {

    @Override
    public String getKey() {
        return "last_turn_jump_distance";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        // Any missing piece (no recorded attack, no start tile or no landing tile) is treated as
        // no jump and yields 0.
        CombatContext combatContext = game.lastPlayerAttackCombatContext;
        if (combatContext == null) {
            return 0;
        }

        MapPosition jumpStartTile = combatContext.jumpStartTile;
        if (jumpStartTile == null) {
            return 0;
        }

        MapPosition jumpTile = combatContext.jumpTile;
        if (jumpTile == null) {
            return 0;
        }

        return jumpStartTile.lineDistanceTo(jumpTile);
    }

}
