/*
 * Checks and performs the bolstering of an item stack at a crafting station, and scores its effort
 * and experience reward. getRequiredBolsterItems sets the material cost: it uses the item's
 * explicit bolster list if there is one, and otherwise doubles the repair materials. bolsterItem
 * checks the item, then the station, then the materials, then consumes the materials through the
 * reachable items service, marks the stack bolstered and fires PlayerBolsteredItemEvent.
 * canBolster repeats only the station and material checks, with no messages. getBolsterEffort
 * turns cost, amounts, price and tier into one number, and getRewardXp feeds it to
 * Utils.approachMax.
 */
package dot.interaction.bolster;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.ItemBolsterInfo;
import dot.data.items.ItemData;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemStack;
import dot.interaction.bolster.events.PlayerBolsteredItemEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.sound.SoundService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class BolsterService {
    private final GameContextService service;

    public BolsterService(GameContextService service) {
        this.service = service;
    }


    /**
     * Always returns a new list, which is empty when the item has no repair info, even if bolster
     * items are defined. An explicit bolster list is added by reference, so the returned stacks
     * are the same objects held by bolsterInfo.
     */
    public ArrayList<ItemStack> getRequiredBolsterItems(ItemData itemData) {
        ArrayList<ItemStack> requiredItems = new ArrayList<>();
        ItemRepairInfo repairInfo = itemData.repairInfo;
        if (repairInfo == null) {
            return requiredItems;
        }
        ItemBolsterInfo bolsterInfo = itemData.bolsterInfo;
        if (bolsterInfo != null && bolsterInfo.items.size() > 0) {
            requiredItems.addAll(bolsterInfo.items);
            return requiredItems;
        }
        // Without explicit bolster items, bolstering costs a multiple of the repair materials
        final int bolsterMultiplier = 2;
        for (ItemStack ingredient : repairInfo.items) {
            // Example: a repair needing 3 Wood makes bolstering cost 6 Wood.
            var itemStack = new ItemStack(ingredient.itemData, ingredient.amount * bolsterMultiplier);
            requiredItems.add(itemStack);
        }
        return requiredItems;
    }

    public boolean bolsterItem(ItemStack selectedItem, CraftingStationType station) {
        NotificationService notificationService = service.notificationService;
        SoundService soundService = service.soundService;

        // The item is rejected, with a message and the invalid_input sound, when it has no repair
        // info, no equip type, or is already bolstered.
        ItemRepairInfo repairInfo = selectedItem.itemData.repairInfo;
        if (repairInfo == null ||
            selectedItem.getEquipType() == null ||
            selectedItem.isBolstered()) {
            notificationService.addMessage(GameContextService.L("Item cannot be bolstered."), NotificationType.InvalidAction);

            soundService.playSound("invalid_input");
            return false;
        }
        boolean hasStation = hasStation(station, true);
        if (!hasStation) {
            return false;
        }
        boolean hasIngredients = hasIngredients(selectedItem, true);
        if (!hasIngredients) {
            return false;
        }
        var requiredItems = getRequiredBolsterItems(selectedItem.itemData);
        // All amounts were checked above, so consumption starts only after every material was
        // found available in full.
        for (ItemStack requiredItem : requiredItems) {
            service.reachableItemsService.consume(requiredItem.itemData, requiredItem.amount);
        }
        selectedItem.bolster();
        EventBus.fire(new PlayerBolsteredItemEvent(selectedItem));
        var text = GameContextService.L(
            "%1$s bolstered.",
            GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Wooden Sword\".\nE.g. \"Wooden Sword bolstered.\".\n"),
            new Object[]{selectedItem.itemData.nameText}
        );
        notificationService.addMessage(text, NotificationType.Standard);
        return true;
    }

    /**
     * Stops at the first material that falls short, so only that one is reported; with showMessage
     * false it just returns the result.
     */
    private boolean hasIngredients(ItemStack selectedItem, boolean showMessage) {
        NotificationService notificationService = service.notificationService;
        SoundService soundService = service.soundService;

        var requiredItems = getRequiredBolsterItems(selectedItem.itemData);

        for (ItemStack requiredItem : requiredItems) {
            int available = service.reachableItemsService.getAvailableAmount(requiredItem.itemData);
            if (available >= requiredItem.amount) {
                continue;
            }
            if (showMessage) {
                var text =
                    GameContextService.L("Bolster requires %1$s %2$s.",
                        GameContextService.LocalizationDescription.__description__(
                            "%1$s is the amount of material, e.g. \"4\".\n" +
                                "\n" +
                                "%2$s is the name of the material item, e.g. \"Wood\".\n" +
                                "\n" +
                                "E.g. \"Bolster requires 4 Wood.\".\n"
                        ),
                        new Object[]{requiredItem.amount, requiredItem.itemData.name}
                    );
                notificationService.addMessage(text, NotificationType.InvalidAction);
                soundService.playSound("invalid_input");
            }
            return false;
        }
        return true;
    }

    public boolean canBolster(ItemStack selectedItem, CraftingStationType station) {
        boolean hasStation = hasStation(station, false);
        if (!hasStation) {
            return false;
        }
        boolean hasIngredients = hasIngredients(selectedItem, false);
        if (!hasIngredients) {
            return false;
        }
        return true;
    }

    /**
     * Only a Workbench passes; any other station, null included, fails, and a message plus sound
     * follow only when showMessage is set.
     */
    public boolean hasStation(CraftingStationType station, boolean showMessage) {
        NotificationService notificationService = service.notificationService;
        SoundService soundService = service.soundService;

        if (station == CraftingStationType.Workbench) {
            return true;
        }
        if (showMessage) {
            notificationService.addMessage(
                GameContextService.L("This item requires a workbench to bolster."),
                NotificationType.InvalidAction
            );
            soundService.playSound("invalid_input");
        }
        return false;
    }

    /**
     * Example: repair info of 3 Wood at unit price 2 needs 6 Wood, giving 12 for ingredient price
     * and 60 for amount. A standard price of 100 adds 10 and tier 3 adds (3-2)*200 = 200. With
     * base -10 the total is 272, which Utils.round then rounds with 2. Tiers of 2 or lower add
     * nothing, and any total of 2 or less is raised to 2.
     */
    public double getBolsterEffort(ItemData item) {
        var ingredientPriceWeight = 0d;
        var ingredientAmountWeight = 0d;
        var priceWeight = 0d;
        var itemTierWeight = 0d;
        var requiredItems = getRequiredBolsterItems(item);
        for (ItemStack requiredItem : requiredItems) {
            ingredientPriceWeight += requiredItem.amount * requiredItem.getUnitPrice();
        }
        for (ItemStack requiredItem : requiredItems) {
            ingredientAmountWeight += requiredItem.amount * 10d;
        }
        if (item.priceDetails != null) {
            priceWeight = item.priceDetails.standardPrice / 10d;
        }
        double tier = item.getTier();
        itemTierWeight = Math.max(0, (tier - 2) * 200);
        var baseEffort = -10d;
        var total = priceWeight + itemTierWeight + ingredientPriceWeight + ingredientAmountWeight + baseEffort;
        if (total <= 2) {
            total = 2;
        }
        return Utils.round(total, 2);
    }

    /**
     * Effort is passed to Utils.approachMax with a maximum of 80 and lambda 0.003, and its result,
     * cast to float, is the reward.
     */
    public float getRewardXp(ItemData itemData) {
        float baseXp = 0;
        var bolsterEffort = getBolsterEffort(itemData);
        final int maxXp = 80;
        final double lambda = 0.003;
        baseXp += (float) Utils.approachMax(maxXp, lambda, bolsterEffort);
        return baseXp;
    }
}
