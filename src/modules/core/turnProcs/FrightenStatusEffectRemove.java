/*
 * At the start of a turn, removes "frightened" from any entity that has it when no qualifying
 * source is near. A qualifying source is a non-aligned monster with the IsFrightening stat within
 * line distance 8. The search matches FrightenStatusEffectCatch, but it runs anyMatch over a
 * fetched list. Because only monsters count here, a frightening non-monster does not keep the
 * effect alive.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapregion.MapRegionService;
import dot.services.IHasRequirements;

import dalrovel.map.MapPosition;

import java.util.List;

public class FrightenStatusEffectRemove extends EntityProcStartTurn implements IHasRequirements {

    private final GameContextService service;
    private static final String statusEffectKey = "frightened";
    private static final int frightenDistance = 8;

    public FrightenStatusEffectRemove(GameContextService service) {
        super("FrightenStatusEffectRemove", EntityProcType.PlayerAndMonsters, 12);
        runSemiTurn = true;
        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        MapRegionService mapRegionService = service.mapRegionService;
        // Find nearby frightening entities
        StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
        // An entity without a status effect component cannot hold the effect, so no search is
        // made.
        if (statusEffectComponent == null) {
            return;
        }

        boolean isFrightened = statusEffectsService.hasStatusEffect(entity, statusEffectKey);
        if (!isFrightened) {
            return;
        }

        // Find nearby entities
        MapPosition myPosition = entity.getMapPosition();
        int searchDistance = frightenDistance + 1;
        // The query radius is one tile past the frighten distance; the exact cut is made by
        // lineDistanceTo inside anyMatch.
        List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(myPosition, searchDistance);
        boolean frighteningEnemyNearby = nearbyEntities.stream()
                .filter(x -> x != entity)
                .filter(x -> x.monsterComponent != null)
                .filter(x -> x.statsComponent != null)
                .filter(x -> x.statsComponent.hasAnySubTotal(DefinedStatModifiers.IsFrightening))
                .filter(x -> ! entity.isAligned(x, false))
                .anyMatch(x -> x.lineDistanceTo(myPosition) <= frightenDistance);

        // Removal goes by key. While any qualifying monster is within 8, this proc leaves the
        // effect in place.
        if (! frighteningEnemyNearby) {
            statusEffectsService.removeByKey(entity, statusEffectKey);
        }
    }

    @Override
    public void checkRequirements() {
        StatusEffectBank.instance.checkRequirement(statusEffectKey);
    }
}
