/*
 * Unlocks a named door using a named key item. The effect looks for the first door feature near
 * the target entity whose key matches the "door" param, and checks the player's inventory for an
 * item whose key matches the "key" param. If the item is found, it posts a message, tells the door
 * service the door was unlocked, and removes the door entity. If the item is missing, the door
 * service reports the door locked instead. Every path returns true, including missing params and a
 * door that can't be found.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class PlayerOpensDoorWithKey implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("PlayerOpensDoorWithKey", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
        String doorKey = params.getStr("door", null);
        if (doorKey == null) {
        	Logger.information("Door type missing for PlayerOpensDoorWithKey effect.");
        	return true;
        }
        
        String itemKey = params.getStr("key", null);
        if (itemKey == null) {
        	Logger.information("key type missing for PlayerOpensDoorWithKey effect.");
        	return true;
        }
        
        MapPosition position = entity.getMapPosition();
        // Only entities with a feature component are considered. The first match in the order the
        // region service returns wins, so one of several same-keyed doors in range is chosen
        // arbitrarily.
        Entity lockedDoor = service.mapRegionService.getNearbyEntities(position, 6)
        		.stream()
        		.filter(x -> x.featureComponent != null)
        		.filter(x -> doorKey.equals(x.featureComponent.feature.key))
        		.findFirst()
        		.orElse(null);
        
        if (lockedDoor == null) {
        	Logger.information("Unable to find door " + doorKey);
        	return true;
        }
        
        // Matches on the item's data key, so any stack of that item counts. The key item is not
        // removed from the inventory here.
        InventoryItem playerKey = service.playerInventory.items
        		.stream()
        		.filter(x -> itemKey.equals(x.itemStack.itemData.key))
        		.findFirst()
        		.orElse(null);
        if (playerKey == null) {
        	service.doorService.notifyLocked();
        	return true;
        }
        
        service.notificationService.addMessage(
        		GameContextService.L("You use %1$s to unlock the door.", 
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the item."),
                playerKey.itemStack.getNameText()));
        
        service.doorService.notifyUnlocked();
        
        // Opening the door means removing its entity from the map; no open-door entity is put in
        // its place.
        service.entityPlacerService.removeEntity(lockedDoor);
	    return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return null;
	}
}
