package dot.interaction;

import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;
import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.TriggerComponent;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In the starter dungeon, the player, carrying a trigger of its own, sets off a one-time trigger tile under it: the
 * tile is used up and removed, and the player's own trigger stays.
 */
class TriggerServiceTest {

    @Test
    void aOneTimeTriggerIsUsedUpAndTheSourcesOwnTriggerStays() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        Entity tile = NewGame.onGameThread(() -> {
            Entity player = service.player;
            MapPosition position = player.getMapPosition();
            Entity trigger = new Entity();
            trigger.mapSpatialComponent = new MapSpatialComponent();
            trigger.mapSpatialComponent.position = new Vector2D(position.x, position.y);
            trigger.triggerComponent = new TriggerComponent();
            trigger.triggerComponent.eventRemoveReference = "one_time_test_trigger";
            service.entityPlacerService.placeSimpleEntity(trigger, false);
            player.triggerComponent = new TriggerComponent();

            service.triggerService.CheckTriggers(player);
            return trigger;
        });

        assertNotNull(service.player.triggerComponent, "the player's own trigger stays");
        assertNull(tile.triggerComponent, "the tile's trigger is used up");
        assertTrue(tile.isRemoved, "the one-time trigger tile is removed");
    }
}
