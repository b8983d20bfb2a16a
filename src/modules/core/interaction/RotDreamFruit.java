/*
 * Responds to every dungeon entry: unless the current zone's dungeon key is "cave_of_dreams", it
 * swaps the whole dreamfruit stack for the same amount of "dreamfruit_rotted" and posts a standard
 * notification naming the fruit.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.items.ItemStack;
import dot.events.DungeonEnteredEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;

import dalrovel.ISubscribes;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;

/**
 * Rots the Dreamfruit item you carry in your inventory when you enter some other dungeon.
 */
public class RotDreamFruit implements ISubscribes {

    private static final long serialVersionUID = 1421457209556755813L;

    @Override
    public void subscribe() {
        EventBus.subscribe(DungeonEnteredEvent.class, this::rotDreamFruit);
    }

    public void rotDreamFruit(DungeonEnteredEvent event) {
        // Services come from the static locator at event time rather than from a constructor.
        GameContextService service = GameContextService.serviceLocator;
        MapZone currentZone = service.currentZone;
        PlayerInventory playerInventory = service.playerInventory;
        NotificationService notificationService = service.notificationService;

        boolean isDream = StringUtils.isEqual(currentZone.dungeonKey, "cave_of_dreams");
        // Inside the dream dungeon the fruit is left as it is.
        if (isDream)
            return;

        ItemStack dreamFruit = playerInventory.getItem("dreamfruit");
        if (dreamFruit == null)
            return;

        int amount = dreamFruit.amount;
        // The whole stack goes at once; carrying 4 dreamfruit yields 4 rotted dreamfruit.
        playerInventory.removeItem(dreamFruit, amount);

        String rottedItemKey = "dreamfruit_rotted";
        playerInventory.addItem(rottedItemKey, amount);

        // The name in the message comes from the removed stack, so it names the fresh fruit rather
        // than the rotted item.
        String text = GameContextService.L("The %1$s in your inventory rot.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item that rots, e.g. \"Apples\".\n\nE.g. \"The Apples in your inventory rot.\".\n"), new Object[]{dreamFruit.getNameText()});
        notificationService.addMessage(text, NotificationType.Standard);
    }
}
