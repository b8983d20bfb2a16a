/*
 * Walls the acting entity and its target inside a two-tile-thick ring of features, using
 * "disappearing_rock" unless "key" names another feature. execute finds the target and takes the
 * bounding box of both positions. It pads that box by two tiles on each side and collects the
 * positions of its outline, plus the outline one tile further out. Finally it creates and places
 * the feature on each collected tile the map reports as walkable.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceRockPrison implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlaceRockPrison", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        final EntityCreationService entityCreationService = service.entityCreationService;
        final EntityPlacerService entityPlacerService = service.entityPlacerService;
        final TileMap activeMap = service.activeMap;

        // The target is resolved from the params relative to the acting entity; if there is no
        // target, the effect fails before anything is placed.
        final Entity target = TriggerUtil.getTarget(service, entity, params);
        if (target == null) {
            return false;
        }

        final MapPosition attackerPos = entity.getMapPosition();
        final MapPosition targetPos = target.getMapPosition();

        int minX = Math.min(attackerPos.x, targetPos.x);
        int maxX = Math.max(attackerPos.x, targetPos.x);
        int minY = Math.min(attackerPos.y, targetPos.y);
        int maxY = Math.max(attackerPos.y, targetPos.y);

        // Example: an attacker at (5,5) and a target at (7,5) give an inner ring spanning x 3..9
        // and y 3..7, leaving a one-tile gap between each of them and the wall.
        int prisonMinX = minX - 2;
        int prisonMaxX = maxX + 2;
        int prisonMinY = minY - 2;
        int prisonMaxY = maxY + 2;

        /*
        Prevent 1x1 prisons being possible.
         */

        if (prisonMaxX - prisonMinX < 2) {
            prisonMinX--;
            prisonMaxX++;
        }
        if (prisonMaxY - prisonMinY < 2) {
            prisonMinY--;
            prisonMaxY++;
        }

        /*
        Loop through edges and try to place features.
         */

        final String featureKey = params.getStr("key", "disappearing_rock");
        final Feature feature = FeatureBank.instance.getSafe(featureKey);
        // An unknown feature key logs a warning and returns false, so nothing is placed.
        if (feature == null) {
            Logger.warning("PlaceRockPrison - Feature with key " + featureKey + " not found");
            return false;
        }

        // The first two loops build the inner ring: the full top and bottom rows, including
        // corners, then the side columns without their ends, so no tile is listed twice.
        final ArrayList<MapPosition> positions = new ArrayList<>();
        for (int x = prisonMinX; x <= prisonMaxX; x++) {
            positions.add(new MapPosition(x, prisonMinY));
            positions.add(new MapPosition(x, prisonMaxY));
        }

        for (int y = prisonMinY + 1; y < prisonMaxY; y++) {
            positions.add(new MapPosition(prisonMinX, y));
            positions.add(new MapPosition(prisonMaxX, y));
        }

        // The outer ring follows the same scheme one tile further out: its rows include the
        // corners at prisonMinY-1 and prisonMaxY+1, and its columns cover only
        // prisonMinY..prisonMaxY.
        for (int x = prisonMinX - 1; x <= prisonMaxX + 1; x++) {
            positions.add(new MapPosition(x, prisonMinY - 1));
            positions.add(new MapPosition(x, prisonMaxY + 1));
        }

        for (int y = prisonMinY; y <= prisonMaxY; y++) {
            positions.add(new MapPosition(prisonMinX - 1, y));
            positions.add(new MapPosition(prisonMaxX + 1, y));
        }

        for (MapPosition pos : positions) {
            // Tiles that are not walkable get no rock, which leaves gaps in the wall there.
            if (!activeMap.isWalkable(pos.x, pos.y)) {
                continue;
            }
            Entity rockEntity = entityCreationService.feature(feature, pos);
            entityPlacerService.placeSimpleEntity(rockEntity);
        }

        // The effect reports success even if every ring tile was unwalkable and no rock was
        // placed.
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return "Create a rock prison around target";
    }
}
