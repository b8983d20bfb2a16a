/*
 * Teleports a monster next to the closest enemy it can see. The search area is centred on the
 * enemy and sized from the monster's own footprint, and the tile selection service is asked, in
 * its thorough mode, for a walkable position there for that size. It fails when nothing is
 * visible, when the entity has no monster component, or when no tile fits. Unlike the other
 * teleports it does no camera or vision refresh.
 */
package modules.core.immediateEffects;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.services.tileSelection.TileSelectionMode;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.camera.CameraManager;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class MonsterTeleportTarget implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("monster_teleport_target", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params p) {
        TileMap map = service.activeMap;
        EntityMovementService movementService = service.movementService;
        CameraManager cameraManager = service.cameraManager;
        PlayerVisionService visionService = service.playerVisionService;
        TileSelectionService tileSelectionService = service.tileSelectionService;

        Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);
        if (closestEnemy == null) {
            return false;
        }

        CreatureComponent monsterComponent = entity.monsterComponent;
        if (monsterComponent == null) {
            return false;
        }

        MapPosition enemyPosition = closestEnemy.getMapPosition();
        MapSize mySize = monsterComponent.monster.size;
        // The area reaches one footprint beyond the enemy on each side; for a 1 by 1 monster and
        // an enemy at (5,5) it spans 4 to 6 on both axes, covering the enemy tile and its eight
        // neighbours.
        MapArea validArea = new MapArea(enemyPosition.x - mySize.width, enemyPosition.y - mySize.height, mySize.width * 2 + 1, mySize.height * 2 + 1);

        // On each axis where the footprint is wider than one tile, the area loses one tile at the
        // far end; for a 2 by 2 monster and an enemy at (5,5), each axis goes from 3..7 to 3..6.
        if (mySize.width > 1) {
            validArea.size.width--;
        }

        if (mySize.height > 1) {
            validArea.size.height--;
        }

        MapPosition tile = tileSelectionService.selectWalkableTile(service.activeMap, validArea, mySize, TileSelectionMode.Thorough);
        if (tile == null) {
            return false;
        }

        movementService.moveEntity(map, entity, tile.x, tile.y);

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params p) {
        return JavaScanner.M("Teleport to your current target");
    }

}
