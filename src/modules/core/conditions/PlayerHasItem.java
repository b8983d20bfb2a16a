/*
 * Passes when the player's inventory holds an item matching "key", limited to equipped items when
 * "isEquipped" is true.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

import java.util.ArrayList;

public class PlayerHasItem extends Condition {

    @Override
    public String getKey() {
        return "PlayerHasItem";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        String key = params.getStr("key");
        boolean isEquipped = params.getBoolean("isEquipped", false);

        ArrayList<InventoryItem> playerItems = service.playerInventory.items;
        
        // Equipped items are filtered first, so an unequipped copy of the item does not satisfy
        // this branch. With isEquipped false, any inventory item counts, equipped or not.
        if (isEquipped) {
            return playerItems.stream()
                .filter(x -> x.isEquipped)
                .anyMatch(x -> x.is(key));
        }
        
        return playerItems.stream()
                .anyMatch(x -> x.is(key));
    }

}
