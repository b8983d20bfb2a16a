/*
 * Runs its trigger once the player's movement animation completes, filtered by whether that move
 * ends the turn. create reads endTurn with a default of true, so a trigger configured without it
 * fires only for moves whose event has endTurn true.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerMovementAnimationCompleteEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerMoved extends TriggerInput implements IConsumes<PlayerMovementAnimationCompleteEvent>, TriggerInputFactory {

    @Override
    public String getKey() {
        return "PlayerMoved";
    }

    /**
     * Must equal the event's endTurn for the trigger to fire; a null value skips the comparison.
     */
    private Boolean endTurn;

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerMoved trigger = new TriggerInputPlayerMoved();
        trigger.endTurn = params.getBoolean("endTurn", true);
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerMovementAnimationCompleteEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerMovementAnimationCompleteEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerMovementAnimationCompleteEvent event) {

        GameContextService service = GameContextService.serviceLocator;

        if (endTurn != null) {
            // With the default of true, a move whose event has endTurn false returns here without
            // firing.
            if (event.endTurn != endTurn) {
                return;
            }
        }

        activeTrigger.execute(service);
    }
}
