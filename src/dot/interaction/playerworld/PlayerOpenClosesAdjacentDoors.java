package dot.interaction.playerworld;

import dot.GameContextService;
import dot.camera.CameraSlideService;
import dot.controls.HighlightPathService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.events.PlayerInputOpenCloseAdjacentDoorsEvent;
import dot.events.PlayerInputUseFeatureEvent;
import dot.gui.TileHoverService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Fired when the Player opens or closes an adjacent door.
 * Opens closed doors first.
 * Closes a door only if no closed doors exist.
 */
public class PlayerOpenClosesAdjacentDoors implements IConsumes<PlayerInputOpenCloseAdjacentDoorsEvent>, ISubscribes {
	private static final long serialVersionUID = 1693130809296946453L;

	private GameContextService service;

	public PlayerOpenClosesAdjacentDoors(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputOpenCloseAdjacentDoorsEvent.class, this);
	}

	/**
	 * Runs only when movement is enabled, the player is in the Waiting state, path highlighting is
	 * on and no InteractionDisabled modifier is active. Every failed check returns without firing
	 * anything.
	 */
	@Override
	public void consumeEvent(PlayerInputOpenCloseAdjacentDoorsEvent event) {
		PlayerMovementService playerMovementService = service.playerMovementService;
		TileHoverService tileHoverService = service.tileHoverService;
		PlayerStateService playerStateService = service.playerStateService;
		HighlightPathService highlightPathService = service.highlightPathService;
		CameraSlideService cameraSlideService = service.cameraSlideService;
		Entity player = service.player;

		if (playerMovementService.isMovementDisabled()) {
			System.out.println("Player attempted to move, but movement is disabled.");
			return;
		}

		if (playerStateService.getState() != PlayerState.Waiting) {
			System.out.println("Player attempted to move, but not his turn.");
			return;	
		}

		// No highlight path = no animations / running / we don't even know if target exists. 
		if (highlightPathService.highlightDisabled) {
			System.out.println("Player attempted to move, but path highlighting is disabled.");
			return;
		}

		// Any positive total of the InteractionDisabled stat blocks the action silently, with no
		// message.
		if (player.statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0) {
			return;
		}

		// Open or close doors.
		List<Entity> adjacentDoors = service.mapRegionService.getNearbyEntities(player.getMapPosition(), 1).stream()
				.filter(x -> x.doorComponent != null)
				.filter(x -> x.lineDistanceTo(player) <= 1)
				.collect(Collectors.toList());

		// The region lookup is narrowed by the line-distance filter, so only doors within 1 tile
		// of the player count. With none, nothing happens.
		if (adjacentDoors.isEmpty()) return;

		Entity selected = null;

		// A lone adjacent door is toggled whatever its state, whether open or closed.
		if (adjacentDoors.size() == 1) {
			selected = adjacentDoors.get(0);
		} else {
			// Find first closed door.
			selected = adjacentDoors.stream()
					.filter(x -> x.doorComponent.isOpen == false)
					.findFirst().orElse(null);
		}

		// If there are no closed doors, then there must be 2+ open doors. Close a random one.
		if (selected == null) {
			// Reached only with two or more doors that are all open. Which one closes is random,
			// not positional.
			selected = Utils.randomItem(adjacentDoors);
		}

		// The open or close itself is left to the handler of the use-feature event.
		EventBus.fire(new PlayerInputUseFeatureEvent(selected));
	}
}
