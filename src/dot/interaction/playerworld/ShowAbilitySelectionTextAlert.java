/*
 * When a tile input request is enabled, puts the player into the state of waiting for a target.
 * The handler reads nothing from the event and changes nothing besides the player state.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.gui.tileselection.TileInputRequestEnabledEvent;
import dot.interaction.playerstate.PlayerState;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class ShowAbilitySelectionTextAlert implements IConsumes<TileInputRequestEnabledEvent>, ISubscribes {
    private static final long serialVersionUID = -5885421897560227382L;
    private final GameContextService service;

    public ShowAbilitySelectionTextAlert(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(TileInputRequestEnabledEvent.class, this);
    }

    @Override
    public void consumeEvent(TileInputRequestEnabledEvent event) {
        service.playerStateService.setState(PlayerState.PlayerWaitingForTarget);
    }
}
