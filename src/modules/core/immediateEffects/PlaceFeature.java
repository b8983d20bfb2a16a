/*
 * Places a bank feature either on one tile or on every tile of a square around that tile, and can
 * delay the placement. execute gets its position from the trigger target when "positionSource" is
 * "entity", or from the "x" and "y" params otherwise. It then checks the feature key and passes
 * each tile to placeFeature. placeFeature applies the skip roll, optional centering and a bounds
 * check, then creates the entity and places it either at once or through the timer service.
 * Missing coordinates or features are logged and still return true, so a missing target entity is
 * the only case that returns false.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.TimerService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class PlaceFeature implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlaceFeature", this);
    }

    @Override
    public boolean execute(GameContextService gcs, Entity source, Params params) {
        TileMap activeMap = gcs.activeMap;

        // -1 marks an unset coordinate, so a position of -1 cannot be requested and is rejected as
        // missing by the checks below.
        int x = -1;
        int y = -1;

        String type = params.getStr("positionSource", null);
        if (StringUtils.isEqual(type, "entity")) {
            Entity target = TriggerUtil.getTarget(gcs, source, params);
            if (target == null) {
                return false;
            }
            MapPosition position = target.getMapPosition();
            x = position.x;
            y = position.y;
        } else {
            x = params.getInt("x", -1);
            y = params.getInt("y", -1);
        }


        if (x == -1) {
            Logger.warning("Attempt to PlaceFeature with no X coordinate specified.");
            // Returns true even though nothing was placed, so callers treat this misconfiguration
            // as a handled effect.
            return true;
        }

        if (y == -1) {
            Logger.warning("Attempt to PlaceFeature with no Y coordinate specified.");
            return true;
        }

        String featureKey = params.getStr("key", null);
        if (featureKey == null) {
            Logger.warning("Attempt to PlaceFeature with no feature specified.");
            return true;
        }

        Feature feature = FeatureBank.instance.getSafe(featureKey);
        if (feature == null) {
            Logger.warning("Attempt to PlaceFeature, but feature with key " + featureKey + " does not exist.");
            return true;
        }

        boolean shouldCenter = params.getBoolean("center", false);
        int delay = params.getInt("delay", 0);
        // With the default of -1, no skip roll happens, because placeFeature only rolls when
        // skipChance is above zero.
        double skipChance = params.getDouble("skipChance", -1);
        // A negative radius means a single tile. A radius of 0 still takes the area path, with a
        // 1x1 square that visits only (x, y).
        int radius = params.getInt("aoeRadius", -1);

        if (radius < 0) {
            placeFeature(gcs, feature, skipChance, x, y, shouldCenter, delay);
            return true;
        }

        // A square with side 2r+1 around the centre. For example, radius 2 at (10,10) starts at
        // (8,8) and is 5x5. It is clamped to the map before the loops run.
        MapArea area = new MapArea(x - radius, y - radius, 1 + radius * 2, 1 + radius * 2);
        area.clamp(0, 0, activeMap.width, activeMap.height);

        for (int yy = area.y1(); yy < area.y2(); yy++) {
            for (int xx = area.x1(); xx < area.x2(); xx++) {
                // Each tile gets its own skip roll and its own new entity.
                placeFeature(gcs, feature, skipChance, xx, yy, shouldCenter, delay);
            }
        }
        return true;
    }

    private void placeFeature(GameContextService gcs, Feature feature, double skipChance, int x, int y, boolean shouldCenter, int delay) {
        final TileMap activeMap = gcs.activeMap;
        final EntityCreationService entityCreationService = gcs.entityCreationService;
        final EntityPlacerService entityPlacerService = gcs.entityPlacerService;
        final TimerService timerService = gcs.timerService;

        if (skipChance > 0 && Utils.roll(skipChance)) {
            return;
        }

        // Moves the origin back by half the extra size so the feature's middle covers the given
        // tile. Width 3 shifts x by 1, and width 4 also shifts by 1 because (4-1)/2 is 1 in
        // integer division.
        if (shouldCenter) {
            if (feature.width > 1) {
                x -= (feature.width - 1) / 2;
            }
            if (feature.height > 1) {
                y -= (feature.height - 1) / 2;
            }
        }

        // The bounds check comes after centering, so a shift past the map edge drops this
        // placement.
        if (!activeMap.isInBounds(x, y)) {
            return;
        }

        MapPosition position = new MapPosition(x, y);

        // The entity is created now even when delayed; only its placement into the map waits.
        final Entity placeFeature = entityCreationService.feature(feature, position);
        if (delay > 0) {
            // delay is in milliseconds; for example, 500 becomes 0.5 seconds for the timer.
            double seconds = delay / 1000.0;
            timerService.executeAfter(seconds, () -> {
                // The callback reads gcs.entityPlacerService when the timer fires, not the local
                // captured above.
                gcs.entityPlacerService.placeSimpleEntity(placeFeature);
            });
        } else {
            entityPlacerService.placeSimpleEntity(placeFeature);
        }
    }

    @Override
    public String getDescription(GameContextService gcs, Params params) {
        return null;
    }
}
