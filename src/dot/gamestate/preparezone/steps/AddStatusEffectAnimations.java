package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectSet;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.services.trackedentities.TrackedEntitiesService;

import java.util.ArrayList;

/**
 * For all entities that have one or more status effects with over top sprites, add them.
 */
public class AddStatusEffectAnimations implements PrepareZoneStep {

    /**
     * Walks a copy of the zone's entity list, so the player can be added for this step without
     * becoming a zone entity.
     */
    @Override
    public void execute(GameContextService service, PrepareZoneContext context)
    {
        GameContextService game = service;
        TrackedEntitiesService trackedEntitiesService = game.trackedEntitiesService;
        Entity player = game.player;
        ArrayList<Entity> entityList = new ArrayList<>(game.currentZone.entities);

        // Don't forget the player
        boolean hasPlayer = entityList.contains(player);
        // The player is added to the copy only, so currentZone.entities is left as it was.
        if (!hasPlayer)
            entityList.add(player);

        for (Entity entity : entityList)
        {
            // Some entities may not have a status effect component,
            // so we can't just assume this is not null.
            StatusEffectComponent statusEffect = entity.statusEffectComponent;
            if (statusEffect == null)
                continue;

            // The set of active status effects may also be null.
            StatusEffectSet activeStatusEffects = statusEffect.activeStatusEffects;
            if (activeStatusEffects == null)
                continue;

            for (ActiveStatusEffect activeStatusEffect : activeStatusEffects.statusEffects)
            {
                // Only effects with an over-top animation key get a tracked animation; one is
                // added per keyed effect.
                if (activeStatusEffect.overTopAnimationKey == null)
                    continue;
                trackedEntitiesService.addTrackedAnimationByKey(entity, activeStatusEffect.overTopAnimationKey);
            }
        }
    }
}
