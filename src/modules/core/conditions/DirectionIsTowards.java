/*
 * Passes when any entity the player can see is a valid combat target, carries a given status
 * effect, and lies on the "to" side of "from". The test reads the from and to positions plus a
 * status key from the params. A missing param logs a warning and fails, and an unknown status
 * definition also fails. Visible entities are scanned in order, and the first one matching all
 * checks returns true.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.Logger;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.conditions.Condition;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class DirectionIsTowards extends Condition {

    @Override
    public String getKey() {
        return "DirectionIsTowards";
    }


    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        PlayerVisionService playerVisionService = service.playerVisionService;

        MapPosition from = params.getObject("from", MapPosition.class);
        MapPosition to = params.getObject("to", MapPosition.class);

        if(from == null)
        {
            Logger.warning("Direction origin is not specified.");
            return false;
        }

        if(to == null)
        {
            Logger.warning("Direction target is not specified.");
            return false;
        }

        String statusKey = params.getStr("status");
        if(statusKey == null)
        {
            Logger.warning("Status effect key is not specified.");
            return false;
        }
        StatusEffectDefinition statusDefinition = StatusEffectBank.instance.getSafeWithWarning(statusKey);
        if(statusDefinition == null){
            return false;
        }

        // Only entities the player can currently see are scanned, so an empty list gives false.
        ArrayList<Entity> entities = playerVisionService.getVisibleEntities();
        for(Entity entity: entities)
        {
            // Entities that fail the combat-target or status-effect check are skipped before their
            // position is read.
            if(!entity.isValidCombatTarget()) {
                continue;
            }

            if(!statusEffectsService.hasStatusEffect(entity, statusDefinition)) {
                continue;
            }

            MapPosition position = entity.getMapPosition();
            // This is the dot product of the from-to vector with the from-entity vector, in
            // integer tile units. With from (0,0) and to (1,0), an entity at (3,2) gives 1*3 + 0*2
            // = 3 and passes. An entity at (0,5) gives 0 (sideways) and one at (-2,1) gives -2
            // (behind), and both are skipped.
            int dotProduct =
                    (to.x - from.x) * (position.x - from.x) +
                    (to.y - from.y) * (position.y - from.y);

            // A positive dot product means the entity lies in the direction of 'to'.
            if(dotProduct > 0)
            {
                return true;
            }
        }

        return false;
    }
}
