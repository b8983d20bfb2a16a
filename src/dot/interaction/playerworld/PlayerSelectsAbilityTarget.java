/*
 * Forwards three target-selection inputs to the tile input request service: a chosen tile, a
 * request to cycle the target shape, and a directional key code. Each lambda reads the service
 * from the game context when its event arrives, not at subscribe time.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.events.PlayerInputSelectAbilityTargetEvent;
import dot.events.PlayerInputSelectCycleTargetEvent;
import dot.events.PlayerInputSelectDirectionTargetEvent;
import dot.gui.tileselection.TileInputRequestService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerSelectsAbilityTarget implements ISubscribes {
	private static final long serialVersionUID = 4416883293715677829L;
	private final GameContextService service;

	public PlayerSelectsAbilityTarget(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputSelectAbilityTargetEvent.class, event -> {
			TileInputRequestService tileSelection = service.tileInputRequestService;
			// The event's selected tile is passed on as a click on that tile.
			tileSelection.clickTile(event.selectedTile);
		});

		EventBus.subscribe(PlayerInputSelectCycleTargetEvent.class, event -> {
			TileInputRequestService tileSelection = service.tileInputRequestService;
			// The cycle event carries no data and only switches the target shape. Right-clicks
			// during targeting send this event.
			tileSelection.cycleTargetShape();
		});

		EventBus.subscribe(PlayerInputSelectDirectionTargetEvent.class, event -> {
			TileInputRequestService tileSelection = service.tileInputRequestService;
			// The raw key code is passed on so the service can turn it into a direction.
			tileSelection.keyPressed(event.keyCode);
		});
	}
}
