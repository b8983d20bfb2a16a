/*
 * Builds a fresh PlantSpriteRefresher and has it update the plant sprites for the current zone's
 * entities.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.botany.PlantSpriteRefresher;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

public class IdentifyPlants implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context) {
        GameContextService game = service;

        // Refresh the plant sprites for all entities in the zone.
        PlantSpriteRefresher plantAssigner = new PlantSpriteRefresher();
        // Only currentZone.entities is passed, so the player is covered only if listed there.
        plantAssigner.updateMap(game, game.currentZone.entities);
    }
}
