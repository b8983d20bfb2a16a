/*
 * Door-unlock condition that looks in the player's inventory for the first item whose data key
 * equals the "key" param. If no such item exists, the door service is told the door is locked and
 * the test fails. If one exists, it is removed when "removeKey" is set, an unlock message naming
 * the item is posted, and the door service is told the door is unlocked. These side effects happen
 * inside the test itself.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.triggers.conditions.Condition;
import dot.items.PlayerInventory;
import dot.services.door.DoorService;

import dalrovel.Params;

public class HasDoorKey extends Condition {

    @Override
    public String getKey() {
        return "HasDoorKey";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        DoorService doorService = service.doorService;
        NotificationService notificationService = service.notificationService;
        PlayerInventory playerInventory = service.playerInventory;

        String itemKey = params.getStr("key", null);
        if (itemKey == null) {
            Logger.warning("key type missing for HasDoorKey effect.");
            return false;
        }

        // The comparison is itemKey.equals(...), so an item whose data key is null simply does not
        // match.
        InventoryItem playerKey = playerInventory.items
                .stream()
                .filter(x -> itemKey.equals(x.itemStack.itemData.key))
                .findFirst().orElse(null);

        if (playerKey == null) {
            doorService.notifyLocked();
            return false;
        }

        boolean removeKey = params.getBoolean("removeKey",false);
        if (removeKey){
            playerInventory.removeItem(playerKey, true);
        }
        // The %1$s placeholder receives the item's display name. The description argument
        // documents that placeholder for localization.
        notificationService.addMessage(GameContextService.L("You use %1$s to unlock the door."
        ,GameContextService.LocalizationDescription.__description__("%1$s is the name of the item.")
        ,playerKey.itemStack.getNameText()));

        doorService.notifyUnlocked();
        return true;
    }
}
