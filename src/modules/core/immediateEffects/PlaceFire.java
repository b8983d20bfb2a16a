/*
 * Spreads fire features of a chosen type, "fire" by default, over tiles near a centre position, or
 * onto a single tile. execute picks the centre, can upgrade the requested size from a player stat,
 * and scans a square of offsets. It drops offsets that fail the distance test, the bounds check or
 * the blocking check, then calls tryPlaceFire for each remaining tile. tryPlaceFire merges new
 * fire into an existing fire of the same type by adding size units, capped at large. For a tile
 * with no fire, it asks pickFireToPlace, which rolls the skip chance and the distance odds to
 * choose a size or nothing. checkRequirements declares the three sizes for the "fire" and
 * "spirit_fire" types.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.combat.animation.CombatContext;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapregion.MapRegionService;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.List;

public class PlaceFire implements ImmediateEffectFactory, IHasRequirements {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlaceFire", this);
    }

    @Override
    public boolean execute(GameContextService gcs, Entity source, Params params) {
        TileMap map = gcs.activeMap;

        // With no trigger target, the effect ends as handled and places no fire.
        Entity target = TriggerUtil.getTarget(gcs, source, params);
        if (target == null) {
            return true;
        }

        // The centre defaults to the source entity's own tile.
        MapPosition position = source.getMapPosition();
        String location = params.getStr("location", null);
        if (location != null && StringUtils.isEqual(location, "jumpStartTile")) {
            // In "jumpStartTile" mode the centre comes from the last player attack's combat
            // context; a null jump tile keeps the source position.
            CombatContext combatContext = gcs.lastPlayerAttackCombatContext;
            MapPosition jumpStartTile = combatContext.jumpStartTile;
            if (jumpStartTile != null) {
                position = jumpStartTile;
            }
        }

        if (position == null) {
            return true;
        }

        double size = params.getDouble("size", 2);
        double skipChance = params.getDouble("skipChance", 0);
        String fireSize = params.getStr("fireSize", "mix");
        double farOdds = params.getDouble("farOdds", 0.6);
        boolean singleTile = params.getBoolean("singleTile", false);
        String sizeIncreaseStat = params.getStr("sizeIncreaseStat", null);
        String type = params.getStr("type", "fire");
        String eventReference = params.getStr("eventReference", null);
        boolean skipCenter = params.getBoolean("skipCenter", false);

        // Each positive stat amount steps the size up one stage. With "small", a stat of 1 gives
        // "medium" and a stat of 2 gives "large". "mix" and "large" are never changed.
        if (sizeIncreaseStat != null) {
            double increaseAmount = gcs.player.statsComponent.getTotal(sizeIncreaseStat);
            if (increaseAmount > 0 && StringUtils.isEqual(fireSize, "small")) {
                increaseAmount -= 1;
                fireSize = "medium";
            }
            if (increaseAmount > 0 && StringUtils.isEqual(fireSize, "medium")) {
                increaseAmount -= 1;
                fireSize = "large";
            }
        }

        Vector2D center = new Vector2D(0, 0);
        // Single-tile mode uses the centre as the fire tile, so the distance inside
        // pickFireToPlace is zero.
        if (singleTile) {
            tryPlaceFire(gcs, position, position, farOdds, skipChance, size, fireSize, eventReference, type);
            return true;
        }

        // Rounded up so fractional sizes still reach their edge tiles. With size 2, x offsets run
        // from -3 to 3 and y offsets from -3 to 2.
        int ceilSize = (int) Math.ceil(size);
        for (int x = -ceilSize - 1; x <= ceilSize + 1; x++) {
            for (int y = -ceilSize - 1; y < ceilSize + 1; y++) {
                int xCo = position.x + x;
                int yCo = position.y + y;

                // skipCenter leaves the origin tile without fire.
                if (skipCenter && x == 0 && y == 0) {
                    continue;
                }

                if (center.add(x, y).distance() > size) {
                    continue;
                }

                // Tiles off the map or blocked never receive fire.
                if (!map.isInBounds(xCo, yCo) || map.isBlocked(xCo, yCo)) {
                    continue;
                }

                MapPosition firePosition = new MapPosition(xCo, yCo);
                tryPlaceFire(gcs, position, firePosition, farOdds, skipChance, size, fireSize, eventReference, type);
            }
        }
        return true;
    }

    private void tryPlaceFire(GameContextService gcs, MapPosition centerPosition, MapPosition firePosition, double farOdds, double skipChance, double size, String fireSize, String eventReference, String type) {
        EntityPlacerService entityPlacerService = gcs.entityPlacerService;
        EntityCreationService entityCreationService = gcs.entityCreationService;
        MapRegionService mapRegionService = gcs.mapRegionService;

        // Feature keys are built as type plus "_small", "_medium" or "_large", so the given type
        // must have all three in the bank.
        Feature fire_small = FeatureBank.instance.get(type + "_small");
        Feature fire_medium = FeatureBank.instance.get(type + "_medium");
        Feature fire_large = FeatureBank.instance.get(type + "_large");

        List<Entity> entities = mapRegionService.getEntitiesAtPosition(firePosition);

        // Fire sizes count as units (small 1, medium 2, large 3);
        // the combined size on a tile is capped at large.

        int existingUnits = 0;
        Entity existingFireEntity = null;
        // Only the first fire-tagged feature on the tile is considered; the loop breaks after it.
        for (Entity entityCompare : entities) {
            Feature feature = entityCompare.getFeature();
            if (feature == null || !feature.hasTag("fire")) {
                continue;
            }

            // A fire of a different type on the tile blocks placement here entirely.
            if (!feature.key.startsWith(type)) {
                return;
            }

            existingFireEntity = entityCompare;

            // A fire feature that matches none of the three sizes leaves existingUnits at 0 but
            // still counts as the existing entity.
            if (feature.is(fire_small.key)) {
                existingUnits = 1;
            } else if (feature.is(fire_medium.key)) {
                existingUnits = 2;
            } else if (feature.is(fire_large.key)) {
                existingUnits = 3;
            }

            break;
        }

        // "mix" or any unrecognised fireSize counts as one unit for merging.
        int incomingUnits = 0;
        if (fireSize.equals("small")) {
            incomingUnits = 1;
        } else if (fireSize.equals("medium")) {
            incomingUnits = 2;
        } else if (fireSize.equals("large")) {
            incomingUnits = 3;
        } else {
            incomingUnits = 1;
        }

        // For example, an existing medium fire (2) plus an incoming medium (2) is capped at 3,
        // which becomes large.
        int newTotalUnits = Math.min(existingUnits + incomingUnits, 3);
        Feature targetFeature = null;
        if (newTotalUnits == 3) {
            targetFeature = fire_large;
        } else if (newTotalUnits == 2) {
            targetFeature = fire_medium;
        } else {
            targetFeature = fire_small;
        }

        // On a tile that already has fire, the skip chance, far odds and event reference do not
        // apply; the fire only grows or has its count reset.
        if (existingFireEntity != null) {
            // A larger total replaces the entity. Otherwise, such as adding to a large fire, the
            // existing entity stays and only its count is cleared.
            if (newTotalUnits > existingUnits) {
                Entity newEntity = entityCreationService.feature(targetFeature, firePosition);
                entityPlacerService.replaceEntity(existingFireEntity, newEntity);
                resetFireCooldown(newEntity);
            } else {
                resetFireCooldown(existingFireEntity);
            }

            return;
        }

        // For an empty tile the merged size is not used; pickFireToPlace chooses the size from
        // distance and odds.
        Feature fireToPlace = pickFireToPlace(centerPosition, firePosition, size, farOdds, skipChance, fireSize, type, fire_small, fire_medium, fire_large);
        if (fireToPlace == null) {
            return;
        }

        Entity fireEntity = entityCreationService.feature(fireToPlace, firePosition);
        if (eventReference != null) {
            // The event reference is attached only to fires newly placed on empty tiles.
            fireEntity.eventReferenceComponent = new EventReferenceComponent(eventReference);
        }

        entityPlacerService.placeSimpleEntity(fireEntity);
    }

    private Feature pickFireToPlace(MapPosition center, MapPosition target, double size, double farOdds, double skipChance, String fireSize, String type, Feature small, Feature medium, Feature large) {
        // The integer distance is compared with size - 1. With size 2, any tile at distance 1 or
        // more counts as far.
        int distance = target.lineDistanceTo(center);

        // Consider skipping placement.
        if (skipChance > 0 && Utils.roll(skipChance)) {
            return null;
        }

        // Attempt to directly place the designated fire.
        if (!fireSize.equals("mix")) {
            // If the named size is not in the bank, this falls through to the mixed-size rules
            // below.
            Feature specific = FeatureBank.instance.getSafe(type + "_" + fireSize);
            if (specific != null) {
                // A requested size on a far tile still has to pass the farOdds roll.
                if (distance >= size - 1 && !Utils.roll(farOdds)) {
                    return null;
                }

                // Return the requested size.
                return specific;
            }
        }

        // Consider the odds of appearing, based on distance from the center location.
        if (distance >= size - 1) {
            // Far tiles that fail the farOdds roll get no fire at all.
            if (!Utils.roll(farOdds)) {
                return null;
            }

            // Far tiles get small or medium fires.
            if (Utils.roll(0.3)) {
                return medium;
            }

            return small;
        }

        // Near tiles get medium or large fires.
        if (Utils.roll(0.5)) {
            return medium;
        }

        return large;
    }

    /**
     * Clears the "count" entry in the entity's behaviour data. Entities without a map behaviour
     * component are left unchanged.
     */
    private void resetFireCooldown(Entity entity) {
        MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
        if (mapBehaviorComponent == null) {
            return;
        }
        BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
        behaviorData.clear("count");
    }

    @Override
    public String getDescription(GameContextService gcs, Params params) {
        return JavaScanner.M("Fire Damage");
    }

    @Override
    public void checkRequirements() {
        // Only the "fire" and "spirit_fire" types are declared here, although execute accepts any
        // "type" param.
        Feature.checkRequirement("fire_small");
        Feature.checkRequirement("fire_medium");
        Feature.checkRequirement("fire_large");

        Feature.checkRequirement("spirit_fire_small");
        Feature.checkRequirement("spirit_fire_medium");
        Feature.checkRequirement("spirit_fire_large");
    }
}
