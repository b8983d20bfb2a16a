/*
 * Teleports the entity to a random tile chosen by the tile selection service inside a six-tile
 * area around it. A tile counts only when its line distance from the current position is above 2
 * and every cell of the entity's footprint, taken from that tile, is walkable for it. When the
 * entity is the player, the camera recentres and vision is refreshed after the move. It fails,
 * leaving the entity in place, when no tile qualifies.
 */
package modules.core.immediateEffects;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.camera.CameraManager;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class MonsterTeleport implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("monster_teleport", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity e, Params p) {

        TileMap map = service.activeMap;
        CameraManager cameraManager = service.cameraManager;
        EntityMovementService movementService = service.movementService;
        PlayerVisionService visionService = service.playerVisionService;

        // The area is built from the current position with a radius argument of 6.
        MapArea area = e.getMapPosition().createArea(6);

        MapPosition position = e.getMapPosition();
        MapSize size = e.getMapSize();
        // Tiles within line distance 2 are rejected; the footprint is then checked with (x, y) as
        // its top-left, so a 2 by 2 entity at (5,5) needs (5,5), (6,5), (5,6) and (6,6) walkable.
        MapPositionValidator validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                if (position.lineDistanceTo(x, y) <= 2) {
                    return false;
                }
                for (int xAdd = 0; xAdd < size.width; xAdd++) {
                    for (int yAdd = 0; yAdd < size.height; yAdd++) {
                        if (!map.isWalkable(x + xAdd, y + yAdd, e)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        };

        MapPosition teleportTile = service.tileSelectionService.selectSpawnTile(map, area, validator);

        if (teleportTile == null) {
            return false;
        }

        movementService.moveEntity(map, e, teleportTile.x, teleportTile.y);
        // Camera and field of view only follow the player; teleported monsters need no view
        // update.
        if (e.isPlayer()) {
            cameraManager.centerCamera(teleportTile.x, teleportTile.y);
            visionService.refreshFieldOfView();
            visionService.refreshVisibleEntities();
        }
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Teleport to a random nearby location");
    }

}
