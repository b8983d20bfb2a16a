/*
 * Forwards each world mouse-move event's x and y to the dungeon mouse service.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.controls.MouseDungeonService;
import dot.events.WorldMouseMovedEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class MouseMoves implements IConsumes<WorldMouseMovedEvent>, ISubscribes {

	private static final long serialVersionUID = -5643976594205899959L;
	
	private final GameContextService service;
	
	public MouseMoves(GameContextService service) {
		this.service = service;
	}

    @Override
	public void subscribe() {
    	EventBus.<WorldMouseMovedEvent>subscribe(WorldMouseMovedEvent.class, this);
    }

    @Override
    public void consumeEvent(WorldMouseMovedEvent event) {
    	// There is no overworld check, so the dungeon service receives every move whatever the
    	// current mode.
    	MouseDungeonService mouseWorldService = service.mouseDungeonService;

    	mouseWorldService.mouseMove(event.x, event.y);
    }
}
