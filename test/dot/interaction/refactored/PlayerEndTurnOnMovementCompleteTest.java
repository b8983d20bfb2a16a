package dot.interaction.refactored;

import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.Main;
import dot.data.statuseffects.PlayerCannotEscapeStatusEffect;
import dot.events.PlayerMovementAnimationCompleteEvent;
import dot.gamestate.NewGame;
import dot.gamestate.state.dungeon.DungeonGameState;
import dot.interaction.playerstate.PlayerState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In the starter dungeon, where the player cannot escape yet, a step past the map edge is refused and the turn still
 * ends, so the player gets control back instead of staying in the moving state.
 */
class PlayerEndTurnOnMovementCompleteTest {

    @Test
    void aRefusedEscapeAtTheMapEdgeStillEndsTheTurn() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        NewGame.onGameThread(() -> {
            service.statusEffectsService.add(service.player, new PlayerCannotEscapeStatusEffect());
            service.playerStateService.setState(PlayerState.PlayerMoving);
            MapPosition edge = new MapPosition(-1, service.player.getMapPosition().y);
            EventBus.fire(new PlayerMovementAnimationCompleteEvent(true, edge));
            return null;
        });

        Boolean waiting = NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting) ? true : null, 20_000);
        assertNotNull(waiting, "the player waits for input again");
        assertInstanceOf(DungeonGameState.class, Main.Instance.currentGameState);
    }
}
