package dot.visibility;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.debug.EnemySightedMovementStopSetting;
import dot.data.debug.GameSettings;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.OnSightComponent;
import dot.engine.component.StatsComponent;
import dot.events.NewCreaturesSpottedEvent;
import dot.events.PlayerFovUpdatedEvent;
import dot.fieldofview.FieldOfView;
import dot.gui.EntityRenderGroupingService;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;

import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Computes the player's field of view and the list of entities the player can currently see.
 * visibleEntities is replaced as a whole on every refresh.
 */
public class PlayerVisionService {

    private final GameContextService service;
    public ArrayList<Entity> visibleEntities;

    public PlayerVisionService(GameContextService service) {
        this.service = service;
        visibleEntities = new ArrayList<>();
    }

    /**
     * Recomputes the player's field of view and updates the newly seen tiles
     */
    public void refreshFieldOfView(){
        Entity player = service.player;
        StatsComponent stats = player.statsComponent;
        TileMap map = service.activeMap;
        FieldOfView playerFov = service.playerFov;
        TileMapService tileMapService = service.tileMapService;

        MapPosition position = player.getMapPosition();
        int viewDistance = 0;
        // Overworld vision ignores light. Elsewhere the smaller stat wins, for example vision 6
        // with light 3 gives radius 3. Stat totals are floored before comparing.
        if(service.isOverworld){
            viewDistance = (int)Math.floor(stats.getTotal(DefinedStatModifiers.OverworldVision));
        }else{
            int visionStat = (int)Math.floor(stats.getTotal(DefinedStatModifiers.Vision));
            int lightStat = (int)Math.floor(stats.getTotal(DefinedStatModifiers.Light));

            // the view distance is limited by both vision and light
            viewDistance = Math.min(visionStat, lightStat);
        }

        // Keep a view radius of at least one
        if(viewDistance < 1){
            viewDistance = 1;
        }

        playerFov.setViewRadius(viewDistance);
        ArrayList<MapPosition> newlySeenTiles = playerFov.update(position, map, true);
        for(MapPosition tile:newlySeenTiles){
            // Only newly seen tiles get their junctions updated. The event fires even when the
            // list is empty.
            tileMapService.updateVisibleJunction(map, tile.x, tile.y);
        }
        EventBus.fire(new PlayerFovUpdatedEvent(newlySeenTiles));
    }

    public void refreshVisibleEntities(){
        CameraManager cameraManager = service.cameraManager;
        boolean revealMap = GameSettings.map_reveal;
        FieldOfView fov = service.playerFov;
        TileMap map = service.activeMap;
        Entity player = service.player;
        Vector2D playerPos = player.getPosition();
        EntityRenderGroupingService entityRenderGroupingService = service.entityRenderGroupingService;
        // Shrouding reads the subtotal, not the total.
        boolean isShrouded = player.statsComponent.getSubTotal(DefinedStatModifiers.IsShrouded) > 0;
        // Only entities on the visible tiles are considered
        MapArea area = cameraManager.getVisibleTiles();

        ArrayList<Entity> entities = EntityManager.instance.getEntities();

        // Do this seperately so we have a reduced set of entities to query
        ArrayList<Entity> entitiesOnScreen = new ArrayList<>();
        for(Entity entity:entities){
            if(entity.mapSpatialComponent == null)
                continue;

            // Entities without a spatial component are skipped here, so later steps can use
            // mapSpatialComponent without null checks.
            if(area.intersects(entity.getMapArea()))
                entitiesOnScreen.add(entity);
        }

        ArrayList<Entity> visibleEntities = new ArrayList<>();
        ArrayList<Entity> newCreaturesSpotted = new ArrayList<>();
        double trapDetection = service.player.statsComponent.getTotal("TrapDetection");

        for (Entity entity:entitiesOnScreen) {
            MapSpatialComponent spatialComponent = entity.mapSpatialComponent;
            // entities drawn over the top are always discovered and visible
            if(spatialComponent.overTop){
                spatialComponent.isDiscovered = true;
                visibleEntities.add(entity);
                continue;
            }

            MapPosition position = entity.getMapPosition();
            // We use the top tile for wallmounts else, we use the first position.
            if(entity.featureComponent != null && entity.featureComponent.feature.isWallMount){
                position.y = position.y - 1;
            }

            Vector2D size = entity.mapSpatialComponent.size;

            // Unless the map is revealed, skip entities on unexplored tiles
            if(!revealMap){
                // An entity counts as explored when any tile of its footprint is explored.
                boolean isExplored = exploredCheck(map, fov, position, size);
                if(!isExplored)
                    continue;
            }

            if(entity.mapSpatialComponent.isUnderGround && !GameSettings.revealUnderground)
                continue;

            // Stealthed entities with stats are seen within StealthRange inclusive, so range 2
            // shows them at distance 2 but not 3. Without stats they are seen only at distance 0.
            if(entity.mapSpatialComponent.isStealth && !revealMap){
                int distance = position.lineDistanceTo(playerPos);
                if(entity.statsComponent != null){
                    double stealthRange = entity.statsComponent.getTotal(DefinedStatModifiers.StealthRange);
                    if(distance > stealthRange)
                        continue;
                }else if(distance >= 1)
                    continue;
            }

            // Discovered features and always-show entities stay visible outside the field of view
            // unless the player is shrouded. This runs before fovCheck, so they skip it.
            if((entity.featureComponent != null ||spatialComponent.showAlwaysOnceDiscovered) && spatialComponent.isDiscovered && !isShrouded){
                visibleEntities.add(entity);
                continue;
            }

            if(!revealMap){
                boolean isVisible = fovCheck(map, fov, position, size);
                if(!isVisible)
                    continue;
            }

            // Undiscovered entities with a minimum discover distance must be close enough, unless traps are revealed
            int playerVisionMinimumDistance = spatialComponent.playerVisionMinimumDiscoverDistance;
            // The allowed distance is the minimum plus trap detection minus one. For example,
            // minimum 3 with detection 0 allows up to 2 tiles, and detection 2 allows up to 4.
            if(playerVisionMinimumDistance != 0 && !GameSettings.revealTraps && !spatialComponent.isDiscovered){
                int distance = position.lineDistanceTo(playerPos);
                double compareTo = playerVisionMinimumDistance + trapDetection - 1;
                if(distance > compareTo){
                    continue;
                }
            }

            // Discovery is set only after every check has passed. A monster is therefore reported
            // as spotted once, on the refresh where it first passes.
            if(!spatialComponent.isDiscovered){
                spatialComponent.isDiscovered = true;
                // Collect newly spotted monsters
                if (entity.monsterComponent != null) {
                    newCreaturesSpotted.add(entity);
                }
            }

            visibleEntities.add(entity);
        }
        // Refresh after we set all the variables in the entities
        entityRenderGroupingService.refresh(visibleEntities);

        if(!newCreaturesSpotted.isEmpty())
            EventBus.fire(new NewCreaturesSpottedEvent(newCreaturesSpotted));


        ImmediateEffectService immediateEffectService = service.immediateEffectService;
        // Execute the OnSightEffects
        for (Entity visible : visibleEntities) {
            OnSightComponent onSightComponent = visible.onSightComponent;
            if (onSightComponent != null) {
                immediateEffectService.execute(onSightComponent.onSightEffects, visible);
            }
        }

        // Replace the list instead of mutating it, as it may be in use elsewhere
        this.visibleEntities = visibleEntities;
    }

    /**
     * Checks the size.x by size.y rectangle whose corner is at position. The break leaves only the
     * inner loop, which does not change the result.
     */
    private boolean exploredCheck(TileMap map, FieldOfView fov, MapPosition position, Vector2D size) {
        boolean isExplored = false;
        for (int x = 0; x < size.x; x++) {
            int xCo = x + position.x;
            for (int y = 0; y < size.y; y++) {
                int yCo = y + position.y;
                if (map.isExplored(xCo, yCo)) {
                    isExplored = true;
                    break;
                }
            }
        }
        return isExplored;
    }

    /**
     * Same rectangle as exploredCheck, tested against the current field of view.
     */
    private boolean fovCheck(TileMap map, FieldOfView fov, MapPosition position, Vector2D size) {
        boolean isVisible = false;
        for (int x = 0; x < size.x; x++) {
            int xCo = x + position.x;
            for (int y = 0; y < size.y; y++) {
                int yCo = y + position.y;
                if (fov.isVisible(xCo, yCo)) {
                    isVisible = true;
                    break;
                }
            }
        }
        return isVisible;
    }

    /**
     * Callers get a copy, so changing it leaves the service's list untouched.
     */
    public ArrayList<Entity> getVisibleEntities() {
        return new ArrayList<>(this.visibleEntities);
    }

    /**
     * Appends to the current list. The next refresh discards it.
     */
    public void add(Entity entity){
        this.visibleEntities.add(entity);
    }

    /**
     * Determines if a position on the map is visible to the player
     * @param x x position on the tilemap
     * @param y y position on the tilemap
     * @return True if visible, False if not
     */
    public boolean isTileVisibleToPlayer(int x, int y) {
        FieldOfView playerFov = service.playerFov;
        return playerFov.isVisible(x, y);
    }

    /**
     * Determines if an entity is visible in the player's FOV
     * @param entity Entity to determine if visible
     * @return True if visible, False if they can't be seen
     */
    public boolean isEntityVisibleToPlayer(Entity entity) {
        FieldOfView playerFov = service.playerFov;
        CameraManager cameraManager = service.cameraManager;
        MapSpatialComponent mapSpatialComponent = entity.mapSpatialComponent;
        if (mapSpatialComponent == null) {
            return false;
        }

        // Only the anchor tile is tested. The rest of the footprint and the wall-mount shift are
        // not considered.
        return playerFov.isVisible(
                mapSpatialComponent.position.x,
                mapSpatialComponent.position.y
        );
    }

    /**
     * Returns the number of visible enemies within the given range
     * @param distance The allowable distance; Pass -1 to get all visible enemies
     * @return the number of enemies matching the description
     */
    public int nearbyEnemies(double distance) {
        return (int)this.nearbyEnemiesStream(distance, true, false).count();
    }

    /**
     * Returns a list of all visible enemies within the given range
     *
     * @param distance The allowable distance; Pass -1 to get all enemies
     * @return a list all enemies matching the description
     */
    public List<Entity> getNearbyEnemies(double distance) {
        return this.nearbyEnemiesStream(distance, true, false).collect(Collectors.toList());
    }

    /**
     * Checks if the player can see any enemies that are not aligned
     * @param allowStealth If false, the additional stealth filter is applied
     * @return true if there are any enemies that are currently visible
     */
    public boolean canSeeEnemies(boolean allowStealth) {
        // Any distance of 0 or less disables the distance filter, not just -1.
        return nearbyEnemiesStream(-1, !allowStealth, false).anyMatch(x -> true);
    }

    /**
     * Checks if the player can see any enemies that are not aligned
     * @param distance The allowable distance; Pass -1 to get all enemies
     * @param allowStealth If false, the additional stealth filter is applied
     * @return true if there are any enemies that are currently visible
     */
    public boolean canSeeEnemies(int distance, boolean allowStealth){
        return nearbyEnemiesStream(distance, !allowStealth, false).anyMatch(x -> true);
    }

    /**
     * Checks if a creature that halts movement is visible
     * @param settings Settings
     * @return True if there is a stopper and false if not
     */
    public boolean canSeeHaltingEnemies(EnemySightedMovementStopSetting settings) {
        if (settings == EnemySightedMovementStopSetting.AnyEnemy) {
            // Halting requires haltPathing on both the monster definition and the component.
            return nearbyEnemiesStream(-1, true, true).anyMatch(x -> true);
        } else if (settings == EnemySightedMovementStopSetting.EnemiesHigherLevel) {
            int playerLevel = service.playerSkills.wisdom;
            // Monster level is compared with the player's wisdom. A monster without a level always
            // counts as halting.
            return nearbyEnemiesStream(-1, true, true).filter(x -> (x.monsterComponent.monster.level == null || x.monsterComponent.monster.level > playerLevel)).anyMatch(x -> true);
        } else if (settings == EnemySightedMovementStopSetting.DoNotStop) {
            return false;
        } else {
            throw new RuntimeException("Unknown movement stop setting " + settings.toString());
        }
    }

    /**
     * Non-feature, non-player monsters with life and a spatial component, above ground and not
     * stealthed, that are hostile by alignment or have visibly aggroed. The stream reads the
     * current list lazily.
     */
    private Stream<Entity> nearbyEnemiesBaseStream() {
        byte playerAlignment = service.player.alignmentComponent.alignment;

        Stream<Entity> result = visibleEntities.stream()
                .filter(x -> x.featureComponent == null)
                .filter(x -> x.playerComponent == null)
                .filter(x -> x.monsterComponent != null)
                .filter(x -> x.lifeComponent != null)
                .filter(x -> x.mapSpatialComponent != null)
                .filter(x -> !x.mapSpatialComponent.isUnderGround)
                .filter(x -> !x.mapSpatialComponent.isStealth)
                .filter(x -> !x.isAligned(playerAlignment) || x.hasVisiblyAggroedToPlayer());
        return result;
    }

    private Stream<Entity> nearbyEnemiesStream(double distance, boolean ignoreStealth, boolean ignoreNonHaltingEnemies) {
        Stream<Entity> baseStream = nearbyEnemiesBaseStream();

        if (distance > 0) {
            Entity player = this.service.player;
            // The distance limit is inclusive.
            baseStream = baseStream.filter(x -> x.lineDistanceTo(player) <= distance);
        }
        if (ignoreStealth) baseStream = baseStream.filter(x -> !x.mapSpatialComponent.isStealth);
        if (ignoreNonHaltingEnemies) {
            baseStream = baseStream.filter(x -> x.monsterComponent.monster.haltPathing);
            baseStream = baseStream.filter(x -> x.monsterComponent.haltPathing);
        }

        return baseStream;
    }
}
