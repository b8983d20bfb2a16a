/*
 * When an entity for which hasAnySubTotal reports IsFrightening starts its turn, this applies the
 * "frightened" status effect to nearby entities. An entity qualifies only if it is non-aligned,
 * has a status effect component, is neither underground nor stealthed, and is within line distance
 * 8. FrightenStatusEffectCatch and FrightenStatusEffectRemove use the same key and distance. Catch
 * gives the effect to a player who moves near a frightening monster. Remove takes it off once no
 * frightening monster is within range.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapregion.MapRegionService;
import dot.services.IHasRequirements;

import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class FrightenStatusEffectApply extends EntityProcStartTurn implements IHasRequirements {

    private final GameContextService service;
    /**
     * Bank key of the effect put on victims; checkRequirements asks the bank to verify it.
     */
    public static final String statusEffectKey = "frightened";

    /**
     * Maximum line distance to a victim, inclusive.
     */
    public static final int frightenDistance = 8;

    public FrightenStatusEffectApply(GameContextService service) {
        super("FrightenStatusEffectApply", EntityProcType.PlayerAndMonsters, 11);
        runSemiTurn = true;
        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        MapRegionService mapRegionService = service.mapRegionService;

        StatsComponent statsComponent = entity.statsComponent;

        if (statsComponent == null) {
            return;
        }

        boolean isFrightening = statsComponent.hasAnySubTotal(DefinedStatModifiers.IsFrightening);
        if (!isFrightening) {
            return;
        }

        // Find nearby entities
        MapPosition myPosition = entity.getMapPosition();
        // The region query uses radius 9, and the lineDistanceTo filter then trims candidates back
        // to 8, so that filter decides who is frightened.
        int searchDistance = frightenDistance + 1;
        List<Entity> nearby = mapRegionService.getNearbyEntities(myPosition, searchDistance);
        // Excludes the frightening entity itself, plus every entity it is aligned with when
        // isAligned is called with false.
        List<Entity> toFrighten = nearby.stream()
                .filter(x -> x != entity)
                .filter(x -> x.statusEffectComponent != null)
                .filter(x -> ! x.mapSpatialComponent.isUnderGround)
                .filter(x -> ! x.mapSpatialComponent.isStealth)
                .filter(x -> ! entity.isAligned(x, false))
                .filter(x -> x.lineDistanceTo(myPosition) <= frightenDistance)
                .collect(Collectors.toList());

        // The definition is fetched once per execution and applied to each victim, with this
        // entity passed as the source.
        StatusEffectDefinition frighteningStatusEffect = StatusEffectBank.instance.get(statusEffectKey);

        for (Entity frightenEntity : toFrighten) {
            statusEffectsService.applyEffectsFromDefinition(frightenEntity, entity, frighteningStatusEffect);
        }
    }

    @Override
    public void checkRequirements() {
        // Asks the status effect bank to check the "frightened" key.
        StatusEffectBank.instance.checkRequirement(statusEffectKey);
    }
}
