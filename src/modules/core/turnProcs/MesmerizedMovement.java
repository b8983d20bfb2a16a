/*
 * Moves any mesmerized player or monster one step onto a randomly chosen neighbouring tile at the
 * start of each turn. It skips entities without stats, monsters tagged "structure", dead entities
 * and those whose MovementDisabled total is above zero. The shared
 * playerStateService.wasMesmerizedLastTurn flag limits the player to a forced move at most every
 * other call. The player's move goes through the player movement service, with path clearing, a
 * state change and a camera slide, while a monster's move goes through the general movement
 * service on the active map.
 */
package modules.core.turnProcs;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.camera.CameraSlideService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class MesmerizedMovement extends EntityProcStartTurn {
    private final GameContextService service;

    public MesmerizedMovement(GameContextService service) {
        // Registers the proc for both the player and monsters, and sets the inherited runSemiTurn
        // flag.
        super("MesmerizedMovement", EntityProcType.PlayerAndMonsters, 11);
        this.runSemiTurn = true;

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        EntityMovementService movementService = this.service.movementService;
        PlayerMovementService playerMovementService = this.service.playerMovementService;
        OverheadTextService overheadTextService = this.service.overheadTextService;
        CameraSlideService cameraSlideService = this.service.cameraSlideService;
        PlayerStateService playerStateService = this.service.playerStateService;

        var stats = entity.statsComponent;
        if (stats == null) return;

        var creature = entity.monsterComponent;
        if (creature != null && creature.hasTag("structure")) return;

        // Player shouldn't move twice in a row due to being mesmerized
        if (entity.isPlayer() && playerStateService.wasMesmerizedLastTurn) {
            playerStateService.wasMesmerizedLastTurn = false;
            return;
        }

        // Check if being mesmerized
        double isMesmerized = stats.getSubTotal(DefinedStatModifiers.IsMesmerized);
        if (isMesmerized <= 0) return;

        // Move randomly
        var listTiles = new ArrayList<MapPosition>();
        var map = this.service.activeMap;
        var position = entity.getMapPosition();
        // Scans the eight tiles around the entity and skips its own tile; only tiles the map
        // reports as valid spawns become candidates.
        for (int x = -1; x <= 1; x++) {
            int xAt = position.x + x;
            for (int y = -1; y <= 1; y++) {
                if (x == 0 && y == 0) continue;
                int yAt = position.y + y;
                if (map.isValidSpawn(xAt, yAt)) listTiles.add(new MapPosition(xAt, yAt));
            }
        }
        // With no free neighbour nothing happens, and the player flag is left as it is.
        if (listTiles.isEmpty()) return;

        if (entity.isDead()) return;

        double movementDisabled = entity.statsComponent.getTotal(DefinedStatModifiers.MovementDisabled);
        if (movementDisabled > 0) return;

        var randomTile = Utils.randomItem(listTiles);

        // Do effects for player
        if (entity.isPlayer()) {
            // Set before moving so that the next call takes the early return above.
            playerStateService.wasMesmerizedLastTurn = true;
            playerMovementService.clearPath();
            playerStateService.setState(PlayerState.PlayerMesmerized);
            playerMovementService.moveEntity(entity, randomTile, false);
            cameraSlideService.slideCamera(randomTile.x, randomTile.y);
            overheadTextService.createOverheadText(entity, GameContextService.L("Mesmerized"));
        }
        // Do effects for monsters
        else {
            movementService.moveEntity(map, entity, randomTile.x, randomTile.y, false);
            // A monster shows the text only when isNearby() holds, and its move does not slide the
            // camera.
            if (entity.isNearby()) overheadTextService.createOverheadText(entity, GameContextService.L("Mesmerized"));
        }
    }
}
