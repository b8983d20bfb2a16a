/*
 * Centers the camera on the player's current map coordinates as one step of preparing a zone.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

import dalrovel.map.MapPosition;

public class CenterCamera implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context)
    {
        GameContextService game = service;

        // Make the camera follow the player
        Entity player = game.player;
        // The position is read straight from the player entity, so the view lands wherever the
        // player stands when this step runs.
        MapPosition playerPosition = player.getMapPosition();
        game.cameraManager.centerCamera(playerPosition.x, playerPosition.y);
    }
}
