/*
 * Handles a request to pick up a placed map entity. Checks run first, in order: a null entity,
 * distance from the player, then any loot still held. Each failed check returns before anything
 * changes. Only after all checks pass is the entity removed from the map, the item named by its
 * flag added to the inventory, and a sound played.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.events.PlayerInputPickupFeatureEvent;
import dot.interaction.notification.NotificationService;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerPicksUpFeature implements IConsumes<PlayerInputPickupFeatureEvent>, ISubscribes {
	private static final long serialVersionUID = 20250312L;

	private final GameContextService service;

	public PlayerPicksUpFeature(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputPickupFeatureEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputPickupFeatureEvent event) {
		SoundService soundService = service.soundService;
		NotificationService notificationService = service.notificationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		PlayerInventory playerInventory = service.playerInventory;
		Entity player = service.player;

		Entity entity = event.entity;

		// A null entity is ignored, with no notification shown.
		if (entity == null) return;

		// Check entity is in range to pick up.
		if (player.lineDistanceTo(entity) > 5) {
			// The limit is a straight-line distance of 5, so 5.0 passes and 5.1 is rejected.
			notificationService.notifyInvalidAction(GameContextService.L("You are too far away!"));
			return;
		}

		// Check entity does not have contained items.
		ContainsLootComponent containsLootComponent = entity.containsLootComponent;
		// An entity without a loot component skips the emptiness check.
		if (containsLootComponent != null) {
			if (containsLootComponent.hasItems()) {
				notificationService.notifyInvalidAction(GameContextService.L("Must be empty to pick up."));
				return;
			}
		}

		// The entity is removed before its flag is read. If the flag is absent, it leaves the map
		// and no item is given.
		entityPlacerService.removeEntity(entity);

		// Add named item to player's inventory.
		String itemKey = entity.featureComponent.getFlag("player_placed_item");
		if (itemKey != null) {
			playerInventory.addItem(itemKey, 1);
		}

		// Play sound effect.
		soundService.playSound("chest_close_1");
	}
}
