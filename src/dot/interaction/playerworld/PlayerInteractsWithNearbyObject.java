package dot.interaction.playerworld;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.events.PlayerInputInteractEvent;
import dot.events.PlayerInputUseFeatureEvent;
import dot.interaction.playerstate.PlayerState;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Interacts with a selected, nearby map feature.
 */
public class PlayerInteractsWithNearbyObject implements IConsumes<PlayerInputInteractEvent>, ISubscribes {

	private static final long serialVersionUID = -3998443924265238795L;

	// Provides references to services, queries, etc.
	private GameContextService service;

	public PlayerInteractsWithNearbyObject(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputInteractEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputInteractEvent event) {
		var playerMovementService = service.playerMovementService;
		var playerStateService = service.playerStateService;
		var highlightPathService = service.highlightPathService;
		var mapRegionService = service.mapRegionService;
		var tileInputRequestService = service.tileInputRequestService;
		var player = service.player;

		if (playerMovementService.isMovementDisabled()) {
			return;
		}

		if (playerStateService.getState() != PlayerState.Waiting) {
			return;
		}

		// Highlighting is disabled below while a choice is open, so this ignores further interact
		// presses during that selection.
		if (highlightPathService.highlightDisabled) {
			return;
		}

		// Stop if player interaction is disabled
		if (player.statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0d) {
			return;
		}

		// Look for neighbors with interaction components
		ArrayList<Entity> nearbyInteractionEntities = mapRegionService.getNearbyEntities(player.getMapPosition(), 1)
				.stream().filter(x -> x.featureComponent != null)
				// Must be able to interact
				.filter(x -> x.playerInteractionComponent != null)
				// Can't be furthest cell diagonal
				.filter(x -> x.lineDistanceTo(player) <= 1d)
				// Result
				.collect(Collectors.toCollection(ArrayList::new));

		// If nothing can be interacted with, do nothing
		if (nearbyInteractionEntities.isEmpty()) {
			// The filters above keep only entities on the player's cell or an orthogonal
			// neighbour, since a diagonal fails the distance limit of 1.
			return;
		}

		// If only one item has interaction, use
		if (nearbyInteractionEntities.size() == 1) {
			var selected = nearbyInteractionEntities.get(0);

			EventBus.fire(new PlayerInputUseFeatureEvent(selected));
			return;
		}

		// Otherwise, select which item to interact with
		highlightPathService.clearHighlightPath();
		highlightPathService.disableHighlighting();
		// Only the first chosen target is used.
		tileInputRequestService.selectKeyboardCustomTile((position, result) -> {
			var first = result.targets.targets.get(0);

			EventBus.fire(new PlayerInputUseFeatureEvent(first.entity));
		}, nearbyInteractionEntities, "interact");

	}
}
