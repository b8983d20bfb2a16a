/*
 * Gives the player the item named by the "item" param, in the amount set by "amount", and may then
 * post a notification. The key is looked up in ItemBank first. An absent key or an unknown item is
 * logged, and nothing is given. Every path returns true.
 */
package modules.core.immediateEffects.shared;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;

public class GivePlayerItem implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("give_player_item", this);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity interactable, Params params) {
        String itemKey = params.getStr("item");
        if (itemKey == null) {
            Logger.information("item key not present for give_player_item event.");
            return true;
        }
        ItemData item = ItemBank.instance.getSafe(itemKey);
        if (item == null) {
            Logger.information("Failed to find item " + itemKey);
            return true;
        }

        // Amount defaults to 1 when the param is absent, and the same value is passed to giveItem
        // and to the message.
        int amount = params.getInt("amount", 1);

        gameContextService.playerInventory.giveItem(item, amount);

        logPickup(gameContextService, item, amount, params);
        return true;
    }

    /**
     * Posts nothing when showMessage is false. A custom "message" template is read without param
     * replacement and is formatted with the amount as %1$s and the item name as %2$s. Otherwise
     * the default text reads, for example, "Collected 3 Wood.".
     */
    private void logPickup(GameContextService gameContextService, ItemData item, int amount, Params params) {
        boolean showMessage = params.getBoolean("showMessage", true);
        if (!showMessage) {
            return;
        }
        NotificationService notificationService = gameContextService.notificationService;

        String message = params.getStrNoParamReplace("message", null);
        if (message != null) {
            notificationService.addMessage(GameContextService.L(message, amount, item.nameText), NotificationType.Standard);
            return;
        }

        message = GameContextService.L("Collected %1$s %2$s.",
                GameContextService.LocalizationDescription.__description__("%1$s is the number of items collected, e.g. \"1\".\n\n%2$s is the name of the item, e.g. \"Wood\".\n\nE.g. \"Collected 1 Wood.\".\n"), amount, item.nameText);
        notificationService.addMessage(message, NotificationType.Standard);
    }


}
