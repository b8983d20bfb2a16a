/*
 * Bridges the event bus to the overworld mouse handling. Once subscribe has registered this object
 * for WorldMouseMovedEvent, each such event's x and y go to the MouseOverWorldService held in the
 * shared context.
 */
package dot.overworld.interactions;

import dot.GameContextService;
import dot.events.WorldMouseMovedEvent;
import dot.items.IConsumes;
import dot.overworld.input.MouseOverWorldService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class MouseMovesOverworld implements IConsumes<WorldMouseMovedEvent>, ISubscribes {

    private static final long serialVersionUID = 337093525254093332L;
    private final GameContextService service;

    public MouseMovesOverworld(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(WorldMouseMovedEvent.class, this);
    }

    @Override
    public void consumeEvent(WorldMouseMovedEvent event) {
        // The service is looked up per event from the context rather than stored.
        final MouseOverWorldService mouseOverWorldService = service.mouseOverWorldService;
        mouseOverWorldService.mouseMove(event.x, event.y);
    }
}
