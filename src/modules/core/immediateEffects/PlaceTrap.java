/*
 * Places one trap feature on a random tile among the eight around the entity, subject to limits on
 * neighbouring traps and blocked tiles. An optional cap limits how many traps go down while the
 * entity is not nearby. tooManyOutOfSightPlacements reads a counter from the entity's behavior
 * data before the tile scan, and updateOutOfSightTracking increments it only after a trap is
 * actually placed. Both helpers treat -1 or less as "cap disabled" and use the same isNearby test.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceTrap implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlaceTrap", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        final String trapFeatureKey = params.getStr("key", "beartrap");
        // A candidate tile is rejected when its orthogonal trap count exceeds max_adjacent
        // (default 0) or its orthogonal blocked count exceeds max_blocked (default 5).
        final int maxAdjacent = params.getInt("max_adjacent", 0);
        final int maxBlocked = params.getInt("max_blocked", 5);
        // A cap of -1, the default, disables out-of-sight limiting; place_anyways_chance is the
        // probability of ignoring a reached cap.
        final int maxPlacedOutOfSight = params.getInt("max_placed_out_of_sight", -1);
        final double placeAnywaysChance = params.getDouble("place_anyways_chance", 0.01);

        final EntityCreationService entityCreationService = service.entityCreationService;
        final EntityPlacerService entityPlacerService = service.entityPlacerService;

        final MapPosition position = entity.getMapPosition();
        final TileMap map = service.activeMap;

        /*
        Get valid surrounding tiles to place trap on.
         */

        final ArrayList<MapPosition> validTiles = new ArrayList<>();
        // The cap is checked before scanning, so a capped entity does no tile work.
        if (tooManyOutOfSightPlacements(entity, maxPlacedOutOfSight, placeAnywaysChance)) {
            return false;
        }

        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                int xCo = position.x + x;
                int yCo = position.y + y;

                // The entity's own tile is never a candidate.
                if (x == 0 && y == 0) {
                    continue;
                }

                // Unwalkable tiles are skipped before isTrap is read, and tiles already marked as
                // traps are skipped too.
                if (!map.isWalkable(xCo, yCo)) {
                    continue;
                } else if (map.isTrap[xCo][yCo]) {
                    continue;
                }

                int trapCount = MapUtil.orthogonalTrapTiles(map, xCo, yCo);
                if (trapCount > maxAdjacent) continue;

                int count = MapUtil.orthogonalBlockedTiles(map, xCo, yCo);
                if (count > maxBlocked) continue;

                MapPosition trapPosition = new MapPosition(xCo, yCo);
                validTiles.add(trapPosition);
            }
        }

        /*
        Pick a random tile.
         */

        MapPosition selected = Utils.randomItem(validTiles);
        // No candidate means nothing is placed and the counter is left unchanged.
        if (selected == null) {
            return false;
        }

        /*
        Try creating the feature.
         */

        Feature trapFeature = Feature.getSafe(trapFeatureKey);
        // An unknown trap key logs but returns true, unlike the no-tile case, which returns false.
        if (trapFeature == null) {
            Logger.information("Failed to find trap " + trapFeatureKey);
            return true;
        }

        Entity trapEntity = entityCreationService.feature(trapFeature, selected);
        entityPlacerService.placeSimpleEntity(trapEntity);

        // The counter advances only after a real placement.
        updateOutOfSightTracking(entity, maxPlacedOutOfSight);

        return true;
    }

    private boolean tooManyOutOfSightPlacements(Entity entity, int maxPlacedOutOfSight, double placeAnywaysChance) {
        if (maxPlacedOutOfSight <= -1) {
            return false;
        }

        boolean isVisibleToPlayer = entity.isNearby();
        if (isVisibleToPlayer) {
            return false;
        }

        // Example with max 3: counts 0, 1 and 2 pass; at 3, placement continues only when the roll
        // succeeds, by default one time in a hundred.
        int trapCount = entity.mapBehaviorComponent.behaviorData.getInt("traps_placed_out_of_sight", 0);
        if (trapCount < maxPlacedOutOfSight) {
            return false;
        }

        if (Utils.roll(placeAnywaysChance)) {
            return false;
        }

        return true;
    }

    private void updateOutOfSightTracking(Entity entity, int maxPlacedOutOfSight) {
        if (maxPlacedOutOfSight <= -1) {
            return;
        }

        boolean isVisibleToPlayer = entity.isNearby();
        if (isVisibleToPlayer) {
            return;
        }

        // The counter is read, incremented and written back under the same key that
        // tooManyOutOfSightPlacements reads. This needs a mapBehaviorComponent whenever the cap is
        // enabled and the entity is not nearby.
        final MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
        int numberPlaced = mapBehaviorComponent.behaviorData.getInt("traps_placed_out_of_sight", 0);
        numberPlaced++;
        mapBehaviorComponent.behaviorData.setInt("traps_placed_out_of_sight", numberPlaced);
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Place Trap");
    }
}
