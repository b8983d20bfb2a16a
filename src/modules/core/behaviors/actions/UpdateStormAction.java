/*
 * Per-turn action for a storm feature entity that spawns tornado features inside the storm's own
 * map area. It counts tornadoes of the configured feature key within a radius derived from the
 * storm's size, and that count decides whether to try a spawn. It then picks a 2x2 spot that is
 * valid spawn ground, lies inside the storm area and overlaps no counted tornado. A new tornado is
 * placed there, and the configured sound plays if the player can see the spot. UpdateThunderStorm
 * is a shared, preconfigured instance.
 */
package modules.core.behaviors.actions;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.fieldofview.FieldOfView;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.Random;
import java.util.stream.Collectors;

public class UpdateStormAction implements SimpleAction
{
    private static final long serialVersionUID = 1L;

    /**
     * This key is matched when counting existing tornadoes and looked up in FeatureBank when
     * spawning.
     */
    @NotNull
    private final String tornadoFeatureKey;

    /**
     * Played only when the spawn tile is in the player's field of view.
     */
    @NotNull
    private final String tornadoSoundKey;

    public static UpdateStormAction UpdateThunderStorm = new UpdateStormAction("thunder_tornado", "lightning_spell_11");

    public UpdateStormAction(@NotNull String tornadoFeatureKey, @NotNull String tornadoSoundKey)
    {
        this.tornadoFeatureKey = tornadoFeatureKey;
        this.tornadoSoundKey = tornadoSoundKey;
    }
    
    
    @Override
    public ActionResult execute(Entity owner, GameContextService gameContext)
    {
        TileMap activeMap = gameContext.activeMap;
        MapRegionService mapRegionService = gameContext.mapRegionService;
        MapPosition myPosition = owner.getMapPosition();
        // Without a position or an active map there is nothing to search, so the action reports
        // NotPerformed.
        if(myPosition == null || activeMap == null) { return ActionResult.NotPerformed; }

        // do we have feature component?
        if(owner.featureComponent == null || owner.featureComponent.feature == null){ return ActionResult.NotPerformed; }

        Feature myFeature = owner.featureComponent.feature;

        // The radius grows with the storm's footprint: a 10x6 storm gives 2 + 10/2 = 7.
        int maxDistance = 2 + (Math.max(myFeature.width, myFeature.height) / 2);
        MapSpatialComponent mySpatial = owner.mapSpatialComponent;
        // After the region query, a line-distance check against the same radius keeps only
        // tornadoes within maxDistance of the storm's spatial component.
        ArrayList<Entity> existingNearbyTornadoes = mapRegionService.getNearbyEntities(myPosition, maxDistance)
                .stream()
                .filter(r -> r.featureComponent != null)
                .filter(r -> r.featureComponent.feature.is(tornadoFeatureKey))
                .filter(r -> mySpatial.lineDistanceTo(r.mapSpatialComponent) <= maxDistance)
                .collect(Collectors.toCollection(ArrayList::new));

        // the more tornadoes nearby, the less likely a new one spawns
        int nearbyTornadoCount = existingNearbyTornadoes.size();
        Random r = new Random();
        boolean trySpawnTornado = false;
        // Fewer than 2 nearby tornadoes always tries a spawn, 2 or 3 tries on a Utils.roll of 0.8,
        // and 4 or more on a roll of 0.6.
        if(nearbyTornadoCount < 2)
        {
            trySpawnTornado = true;
        }
        else if(nearbyTornadoCount < 4)
        {
            trySpawnTornado = Utils.roll(0.8);
        }
        else
        {
            trySpawnTornado = Utils.roll(0.6);
        }

        // Skipping the spawn still reports Performed.
        if(!trySpawnTornado)
        {
            return ActionResult.Performed;
        }

        MapPosition spawnPosition = findValidTornadoPosition(gameContext, owner, existingNearbyTornadoes);
        if(spawnPosition != null)
        {
            spawnTornado(gameContext, spawnPosition);
        }

        return ActionResult.Performed;
    }

    private MapPosition findValidTornadoPosition(GameContextService gameContext, Entity owner, ArrayList<Entity> existingTornadoes)
    {
        TileMap map = gameContext.activeMap;

        // Each tornado is treated as covering the 2x2 tiles that start at its map position.
        MapSize tornadoSize = new MapSize(2, 2);

        MapArea area = owner.getMapArea();

        TileSelectionService tileSelectionService = gameContext.tileSelectionService;

        // The occupancy grid is indexed relative to the storm area's corner and is padded by the
        // tornado size on each axis. Marks that fall outside the grid, such as those from
        // tornadoes left of or above the corner, are dropped by the bounds check.
        boolean[][] tornadoOccupied = new boolean[area.size.width + tornadoSize.width][area.size.height + tornadoSize.height];
        for(Entity tornado : existingTornadoes)
        {
            MapPosition position = tornado.getMapPosition();
            for(int xAdd = 0; xAdd < tornadoSize.width; xAdd++)
            {
                for(int yAdd = 0; yAdd < tornadoSize.height; yAdd++)
                {
                    int relativeX = position.x + xAdd - area.position.x;
                    int relativeY = position.y + yAdd - area.position.y;
                    if(!Utils.arrayOutOfBounds(tornadoOccupied, relativeX, relativeY))
                    {
                        tornadoOccupied[relativeX][relativeY] = true;
                    }
                }
            }
        }

        // Accepts (x, y) as a tornado corner only if all four covered tiles are valid spawns,
        // inside the storm area itself rather than the padding, and unmarked. For an area at
        // (10,10) of size 5x5, corner (14,12) covers x = 15, whose relative 5 is at least 5, so it
        // is rejected.
        MapPositionValidator validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {

                // make sure area free of tornadoes
                for(int xAdd = 0; xAdd < tornadoSize.width; xAdd++)
                {
                    for(int yAdd = 0; yAdd < tornadoSize.height; yAdd++)
                    {
                        if(!map.isValidSpawn(x + xAdd, y + yAdd)) { return false; }

                        int relativeX = x + xAdd - area.position.x;
                        int relativeY = y + yAdd - area.position.y;
                        if(relativeX < 0 || relativeY < 0 || relativeX >= area.size.width || relativeY >= area.size.height)
                        {
                            return false;
                        }

                        if(tornadoOccupied[relativeX][relativeY])
                        {
                            return false;
                        }
                    }
                }

                return true;
            }
        };

        // The chosen tile may be null; execute then skips the spawn but still reports Performed.
        return tileSelectionService.selectSpawnTile(map, area, validator);
    }

    private void spawnTornado(GameContextService gameContext, MapPosition position)
    {
        EntityCreationService gameObjectService = gameContext.entityCreationService;

        EntityPlacerService entityPlacerService = gameContext.entityPlacerService;
        SoundService soundService = gameContext.soundService;

        FieldOfView playerFov = gameContext.playerFov;

        // A missing feature key logs a warning and returns before any entity is created.
        Feature feature = FeatureBank.instance.getSafe(tornadoFeatureKey);
        if(feature == null)
        {
            Logger.warning("Failed to find '" + tornadoFeatureKey + "' feature.");
            return;
        }

        // The tornado entity is created first and then placed on the map through the placer
        // service.
        Entity feat = gameObjectService.feature(feature, position);

        entityPlacerService.placeSimpleEntity(feat);

        // Visibility is tested at the spawn position, which is the tornado's top-left corner tile.
        if(playerFov.isVisible(position.x, position.y))
        {
            soundService.playSound(tornadoSoundKey);
        }
    }
}
