/*
 * Removes nyris vines near the source entity that no longer have a nyris seed close enough to
 * support them. The queen seed skips the check entirely; it is identified by an id stored in the
 * map's shared behavior data. For any other source, it gathers vines within the vine growth range
 * and seeds within a wider range. It then queues removal of each vine with no seed inside the
 * safety range, fades out removed vines that are nearby, and applies every queued removal in one
 * removeQueued call at the end.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapPosition;
import modules.core.behaviorpackages.nyris.GrowPlantAction;

import java.util.List;
import java.util.stream.Collectors;

public class NyrisVineCheckRemoval implements ImmediateEffectFactory {

    public ImmediateEffect create() {
        return new ImmediateEffect("nyris_vine_check_removal", this);
    }

    public boolean execute(GameContextService serviceLocator, Entity sourceEntity, Params params) {
        EntityPlacerService entityPlacerService = serviceLocator.entityPlacerService;
        MapRegionService mapRegionService = serviceLocator.mapRegionService;
        TileMap map = serviceLocator.activeMap;
        BehaviorData sharedBehaviorData = map.sharedBehaviorData;

        // A missing key reads as -1, so with no recorded queen every seed runs the removal check.
        int queenSeedId = sharedBehaviorData.getInt("nyris_queen_seed_id", -1);
        var weAreQueen = queenSeedId == sourceEntity.Id;
        if (weAreQueen){
            return true;
        }

        MapPosition position = sourceEntity.getMapPosition();

        int vineGrowthRange = GrowPlantAction.VINE_GROWTH_RANGE;
        // Seeds are searched farther out than vines so that a seed supporting an edge vine is
        // still found. For example, with a growth range of 5, vines are taken within 5 and seeds
        // within 11, and the safety range is 3, so a supporting seed sits at most about 8 away.
        int seedCheckRange = 1 + vineGrowthRange * 2;
        List<Entity> vinesToCheck =  mapRegionService.getNearbyEntities(position, seedCheckRange).stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.is("nyris_vine"))
                .filter(x -> x.lineDistanceTo(position) <= vineGrowthRange)
                .collect(Collectors.toList());

        List<Entity> seeds = mapRegionService.getNearbyEntities(position, seedCheckRange).stream()
                .filter(x -> x.monsterComponent != null)
                .filter(x -> x.monsterComponent.monster.is("nyris_seed"))
                .filter(x -> x.lineDistanceTo(position) <= seedCheckRange)
                .collect(Collectors.toList());

        // A vine survives only if some seed lies within VINE_GROWTH_RANGE - 2 of it. With a range
        // of 2, only a seed on the vine's own tile counts; below 2, no vine can survive.
        int safetyRange = vineGrowthRange - 2;
        for (Entity vine : vinesToCheck) {
            MapPosition vinePosition = vine.getMapPosition();
            boolean hasNearbySeed = seeds.stream().anyMatch(x -> x.lineDistanceTo(vinePosition) <= safetyRange);
            if (!hasNearbySeed) {
                // The vine is only queued here, so the vine list is not changed while the loop
                // runs. Nothing leaves the map until removeQueued after the loop.
                entityPlacerService.queueRemoveEntity(vine);
                if (vine.isNearby()){
                    entityPlacerService.animateFade(vine);
                }
            }
        }
        entityPlacerService.removeQueued();
        // Reports success whether or not any vine was removed.
        return true;
    }

    public String getDescription(GameContextService serviceLocator, Params params) {
        return null;
    }
}
