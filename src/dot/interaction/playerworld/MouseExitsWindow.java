/*
 * When the mouse leaves the window, clears the mouse state of the service that matches the current
 * mode, overworld or dungeon, and resets the cursor to normal. Only the active mode's service is
 * cleared.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.controls.MouseDungeonService;
import dot.events.MouseNotInWindowEvent;
import dot.gui.CursorService;
import dot.items.IConsumes;
import dot.overworld.input.MouseOverWorldService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class MouseExitsWindow implements IConsumes<MouseNotInWindowEvent>, ISubscribes {

	private static final long serialVersionUID = 5471823838430221499L;
	
	private final GameContextService service;

	public MouseExitsWindow(GameContextService service) {
		this.service = service;
	}

    @Override
	public void subscribe() {
    	EventBus.<MouseNotInWindowEvent>subscribe(MouseNotInWindowEvent.class, this);
    }

    @Override
    public void consumeEvent(MouseNotInWindowEvent event) {
		CursorService cursorService = service.cursorService;
		boolean isOverworld = service.isOverworld;
    	MouseDungeonService mouseDungeonService = service.mouseDungeonService;
    	MouseOverWorldService mouseOverWorldService = service.mouseOverWorldService;
    	
    	// The mode is read from the shared context when the event arrives, so it picks whichever
    	// service is current at that moment.
    	if (isOverworld) {
    		mouseOverWorldService.clearAll();
    	}
    	else {
    		mouseDungeonService.clearAll();
    	}

    	// The cursor reset happens in both modes.
    	cursorService.setAsNormal();
    }
}
