package dot.data.shops;

import dot.data.dates.WorldTime;
import dot.data.items.AppliedEnchantment;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

// Stores contents of a specific shop on a given point in time
public class ShopInventory implements Serializable {

    /**
     * Changing this makes existing serialized inventories fail to load.
     */
    private static final long serialVersionUID = 4456038602714843527L;

    // Mapping of itemkey to pricing
    public HashMap<String, ShopItemPrice> priceList = new HashMap<>();

    /**
     * Transient: written as shop.key after the default fields and looked up from ShopBank on read,
     * so saves hold no Shop data.
     */
    public transient Shop shop;

    public ArrayList<String> hideItems = new ArrayList<>();

    public ArrayList<ShopItemStack> items = new ArrayList<>();

    // Currency information stored against the merchant
    public int currencyAvailable;
    public int desiredCurrency;
    public long lastCurrencyRefreshTime;
    public ArrayList<ShopQueuedRestock> queuedRestocks = new ArrayList<>();
    private final String currencyType;
    public byte shopVersionId;

    /**
     * Must read in the same order writeObject writes: default fields first, then the shop key.
     */
    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // Load all the intended fields that don't need processing
        input.defaultReadObject();

        // We've now loaded a static state - we need to reload dynamic items
        var itemKey = input.readUTF();
        shop = ShopBank.instance.get(itemKey);

        // Respect daysPerYear in custom world configs
        lastCurrencyRefreshTime = WorldTime.adjustTicksToNewDaysPerYear(lastCurrencyRefreshTime);
    }

    private void writeObject(ObjectOutputStream output) throws IOException {
        // Write all the intended fields that don't need processing
        output.defaultWriteObject();
        // shop and its key must be non-null here, since writeUTF cannot write null.
        output.writeUTF(shop.key);
    }

    public ShopInventory(Shop shop, int currencyAvailable, String currencyType) {
        this.shop = shop;
        this.currencyType = currencyType;
        // The merchant starts with exactly the currency it wants to hold.
        desiredCurrency = currencyAvailable;
        this.currencyAvailable = currencyAvailable;
    }

    public void addItem(ItemStack itemStack, long removeDateInTicks) {
        // Non-stackable items always get their own entry and are never merged.
        if (!itemStack.itemData.canStack) {
            var shopItemStack = new ShopItemStack(itemStack, removeDateInTicks);
            items.add(shopItemStack);
            return;
        }
        var matchingItem = items.stream().filter(i -> i.itemStack.isMergeable(itemStack)).findFirst().orElse(null);
        // Set on the incoming stack whether it is merged or added. The ShopItemStack overload does
        // not set it.
        itemStack.isIdentityProcessed = true;
        if (matchingItem == null) {
            var shopItemStack = new ShopItemStack(itemStack, removeDateInTicks);
            items.add(shopItemStack);
            return;
        }
        matchingItem.itemStack.amount += itemStack.amount;
        // A merged stack keeps the later removal time, so adding stock never shortens how long
        // existing stock stays.
        matchingItem.removeDateInTicks = Math.max(matchingItem.removeDateInTicks, removeDateInTicks);
    }

    public void addItem(ShopItemStack shopItemStack) {
        var itemStack = shopItemStack.itemStack;
        if (!itemStack.itemData.canStack) {
            items.add(shopItemStack);
            return;
        }
        var matchingItem = items.stream().filter(i -> i.itemStack.isMergeable(itemStack)).findFirst().orElse(null);
        if (matchingItem == null) {
            items.add(shopItemStack);
            return;
        }
        matchingItem.itemStack.amount += itemStack.amount;
        matchingItem.removeDateInTicks = Math.max(matchingItem.removeDateInTicks, shopItemStack.removeDateInTicks);
    }

    /**
     * Matches itemData and enchantment by reference. The amount is taken from matching entries in
     * order until used up, and emptied entries are removed after the loop so the list is not changed mid-iteration.
     */
    public void consumeItem(ItemData itemData, int amount, AppliedEnchantment enchantment) {
        var toRemove = new ArrayList<ShopItemStack>();
        for(var compareItem : items) {
            if (amount <= 0) {
                break;
            }
            var compareStack = compareItem.itemStack;
            if (compareStack.itemData == itemData && compareStack.enchantment == enchantment) {
                var taken = Math.min(amount, compareStack.amount);
                compareStack.amount -= taken;
                amount -= taken;
                if (compareStack.amount <= 0) {
                    toRemove.add(compareItem);
                }
            }
        }

        items.removeAll(toRemove);
    }

    // Determine if the merchant will trade for this type of item
    public boolean isTradeable(ItemStack item) {
        var itemData = item.itemData;

        var itemKey = itemData.key;
        // Only items with a price entry for their key are considered. Every later check rejects
        // outright.
        if (!priceList.containsKey(itemKey)) {
            return false;
        }

        // Can't sell poisoned items
        if (item.hasPoison()) {
            return false;
        }

        // Can't trade cursed items
        if (item.isCursed()) {
            return false;
        }

        // Reject any unidentified items
        if (!item.isIdentified) {
            return false;
        }

        // Reject items that are not in good condition
        if (item.isNotGoodCondition()) {
            return false;
        }

        return true;
    }
}
