/*
 * Handles feature-use input for entities that carry a feature and a door component. The same event
 * is also consumed by PlayerUsesFeature, and entities missing either component are ignored here. A
 * locked door is tried with didUnlock and the player is notified of the outcome, which never ends
 * the turn. An unlocked door is opened or closed through DoorService, and the turn ends only when
 * that service reports success. didUnlock first looks for a matching key, then falls back to a
 * directional unlock.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.InventoryItem;
import dot.engine.component.DoorComponent;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.events.PlayerInputUseFeatureEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.mapgen3.Feature;
import dot.services.door.DoorService;

import dalrovel.ISubscribes;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

public class PlayerUsesDoor implements IConsumes<PlayerInputUseFeatureEvent>, ISubscribes
{
	private static final long serialVersionUID = 6927689823672960143L;
	private final GameContextService service;
	
	public PlayerUsesDoor(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputUseFeatureEvent.class, this);
	}
	
	@Override
	public void consumeEvent(final PlayerInputUseFeatureEvent event) {
		DoorService doorService = this.service.doorService;
		PlayerStateService playerStateService = this.service.playerStateService;
		
		final Entity entity = event.entity;
		if(entity == null) {
			Logger.warning("Trying to use non-existent feature.");
			return;
		}
		
		FeatureComponent featureComponent = entity.featureComponent;
		// Silent returns here let non-door features pass through without a warning; only a null
		// entity is logged.
		if(featureComponent == null) return;
		
		Feature feature = featureComponent.feature;
		if(feature == null) return;
		
		DoorComponent doorComponent = entity.doorComponent;
		if(doorComponent == null) return;
		
		// handle opening
		if(doorComponent.isLocked) {
			// Both branches return after a notification, so unlocking never ends the turn and
			// never changes isOpen; a second use is needed to open the door.
			boolean didUnlock = didUnlock(entity);
			if(!didUnlock) {
				doorService.notifyLocked();
				return;
			} else {
				// did unlock
				doorService.notifyUnlocked();
				return;
			}
		} else {
			boolean didClose = false;
			// Despite its name, the flag holds the result of either openDoor or closeDoor, and a
			// true result from either one ends the turn with the Door reason.
			if(!doorComponent.isOpen) didClose = doorService.openDoor(entity);
			else didClose = doorService.closeDoor(entity, true);
			
		    if(didClose) playerStateService.endTurn(EndTurnReason.Door);
		}
	}

	/**
	 * Unlocks the door by clearing isLocked and returns true, or returns false with the lock left
	 * as it was. When doorKey is set, only the key path is tried and the direction rule is never
	 * reached.
	 */
	private boolean didUnlock(final Entity entity) {
		NotificationService notificationService = this.service.notificationService;
		Entity player = this.service.player;
		PlayerInventory playerInventory = this.service.playerInventory;
		
		DoorComponent doorComponent = entity.doorComponent;
		if(doorComponent.doorKey != null) {
			// A key matches on either the stack's keyReference or its item data key, and the first
			// matching inventory item is used.
			InventoryItem playerKey = playerInventory.items
					.stream()
					.filter(x -> StringUtils.isEqual(doorComponent.doorKey, x.itemStack.keyReference) || StringUtils.isEqual(doorComponent.doorKey, x.itemStack.itemData.key))
					.findFirst()
					.orElse(null);
			if(playerKey != null) {
				// The matching key is removed from the inventory, so each key is spent on one
				// door.
				playerInventory.removeOwnItem(playerKey);
				notificationService.addMessage(GameContextService.L("You use %1$s to unlock the door.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item."), new Object[]{playerKey.itemStack.getNameText()}));
				doorComponent.isLocked = false;
				return true;
			} else {
				return false;
			}
		}
		
		// check if special direction
		String unlockDirectionStr = doorComponent.unlockDirection;
		// Doors with neither a key nor an unlock direction can't be unlocked by the player here.
		if(unlockDirectionStr == null) return false;
		
		Direction unlockDirection = Direction.from(unlockDirectionStr);
		if(unlockDirection == null) {
			Logger.information("invalid door unlock direction " + unlockDirectionStr);
			return false;
		}
		
		MapPosition playerPosition = player.getMapPosition();
		MapPosition doorPosition = entity.getMapPosition();
		// The direction runs from the door toward the player, so the player must stand on the
		// unlockDirection side of the door, within the same quadrant, to open it.
		Direction directionTo = doorPosition.directionToSimple(playerPosition.x, playerPosition.y);
		boolean isSame = Direction.isSameQuadrant(directionTo, unlockDirection);
		if(!isSame) return false;
		else {
			doorComponent.isLocked = false;
			return true;
		}
	}

}
