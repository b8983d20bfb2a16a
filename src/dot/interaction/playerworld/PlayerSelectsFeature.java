/*
 * Acts on a selected feature. If the player is outside the feature's interaction area, it starts a
 * move with the feature as the path's end target. Otherwise it fires a use event for the feature
 * straight away. The distance test uses the feature's position and size, so multi-tile features
 * are measured from their whole footprint.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.controls.PlayerMovementService;
import dot.engine.component.Entity;
import dot.events.PlayerInputMoveEvent;
import dot.events.PlayerInputSelectFeatureEvent;
import dot.events.PlayerInputUseFeatureEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

/**
 * Enqueues an event to have player path to a feature or use it.
 * 
 */
public class PlayerSelectsFeature implements IConsumes<PlayerInputSelectFeatureEvent>, ISubscribes {
	private static final long serialVersionUID = 4977438599788720420L;

	private final GameContextService service;

	public PlayerSelectsFeature(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputSelectFeatureEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputSelectFeatureEvent event) {
		Entity player = service.player;
		PlayerMovementService playerMovementService = service.playerMovementService;

		Entity feature = event.feature;

		// If player isn't where he needs to be, path there. 
		MapPosition playerPosition = player.getMapPosition();
		// The area is built from the feature's position and size, then widened by one, so the
		// player must stand within one tile of the footprint to use the feature directly.
		MapArea interactArea = new MapArea(feature.getMapPosition(), feature.getMapSize());
		interactArea = interactArea.expand(1);

		if (!interactArea.contains(playerPosition)) {
			// The feature is stored on the movement service before the move event fires, so it is
			// set when that event is handled.
			playerMovementService.endPathUseEntity = feature;
			EventBus.fire(new PlayerInputMoveEvent());
			return;
		}

		// This passes the same feature on, reached only when the player already stands inside the
		// widened area.
		EventBus.fire(new PlayerInputUseFeatureEvent(event.feature));
	}
}
