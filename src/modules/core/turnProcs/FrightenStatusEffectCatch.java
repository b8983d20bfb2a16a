/*
 * Applies "frightened" to the player when a non-aligned monster with the IsFrightening stat stands
 * within line distance 8 and the player is not already frightened. It is the player-side
 * counterpart of FrightenStatusEffectApply. Apply pushes the effect outward from a frightening
 * entity, while this pulls it onto the player from the first qualifying monster found. Here the
 * searcher's own stats are never read; only the presence of the component is checked.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapregion.MapRegionService;
import dot.services.IHasRequirements;

import dalrovel.map.MapPosition;

import java.util.stream.Stream;

public class FrightenStatusEffectCatch extends EntityProcStartTurn implements IHasRequirements {

    private final GameContextService service;
    private static final String statusEffectKey = "frightened";
    private static final int frightenDistance = 8;

    public FrightenStatusEffectCatch(GameContextService service) {
        super("FrightenStatusEffectCatch", EntityProcType.PlayerOnly, 11);
        // With runFullTurn false and runSemiTurn true, this proc runs on semi-turns only.
        this.runFullTurn = false;
        this.runSemiTurn = true;
        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        MapRegionService mapRegionService = service.mapRegionService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        // Find nearby frightening entities
        StatsComponent statsComponent = entity.statsComponent;
        if (statsComponent == null) {
            return;
        }

        // A player who already has the effect is left as is, so the effect is not reapplied here.
        boolean isFrightened = statusEffectsService.hasStatusEffect(entity, statusEffectKey);
        if (isFrightened) {
            return;
        }

        // Find nearby entities
        MapPosition myPosition = entity.getMapPosition();
        int searchDistance = frightenDistance + 1;
        // A lazy stream suffices because one match is enough; findAny stops at the first monster
        // that passes every filter.
        Stream<Entity> nearbyEntityStream = mapRegionService.streamNearbyEntities(myPosition, searchDistance);

        // Only entities with a monster component count as sources, and the search radius of 9 is
        // cut back to 8 by the last filter.
        Entity frighteningEnemyNearby = nearbyEntityStream
                .filter(x -> x != entity)
                .filter(x -> x.monsterComponent != null)
                .filter(x -> x.statsComponent != null)
                .filter(x -> x.statsComponent.hasAnySubTotal(DefinedStatModifiers.IsFrightening))
                .filter(x -> ! entity.isAligned(x, false))
                .filter(x -> x.lineDistanceTo(myPosition) <= frightenDistance)
                .findAny()
                .orElse(null);

        // When several monsters qualify, which one becomes the effect's source is not specified by
        // findAny.
        if (frighteningEnemyNearby != null) {
            // Passes the key string rather than a looked-up definition, unlike
            // FrightenStatusEffectApply.
            statusEffectsService.applyEffectsFromDefinition(entity, frighteningEnemyNearby, statusEffectKey);
        }
    }

    @Override
    public void checkRequirements() {
        StatusEffectBank.instance.checkRequirement(statusEffectKey);
    }

}
