package dot.data.shops;

import dot.Logger;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentType;
import dot.data.items.AppliedEnchantment;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemPriceDetails;
import dot.gui.shop.ShopItem;

import dalrovel.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// Stores information on pricing for itemKey
public class ShopItemPrice implements Serializable {

    private static final long serialVersionUID = -4673421900929972712L;
    /**
     * Transient: saved as item.key. On load an unknown key falls back to the removed_item entry,
     * and stays null if that is missing too.
     */
    public transient ItemData item;

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // Load all the intended fields that don't need processing
        input.defaultReadObject();

        // We've now loaded a static state - we need to reload dynamic items
        var itemKey = input.readUTF();
        item = ItemBank.instance.getSafe(itemKey);
        if (item == null) {
            // If we failed to find the item, fall back to the placeholder item
            Logger.information("Failed to find item " + itemKey);

            item = ItemBank.instance.getSafe("removed_item");

        }
    }

    private void writeObject(ObjectOutputStream output) throws IOException {
        // Write all the intended fields that don't need processing
        output.defaultWriteObject();
        // item must be non-null when saving.
        output.writeUTF(item.key);
    }

    public void setPrice(ItemData item, ShopPriceModifier priceModifier) {

    }

    // Calculates shop and player prices, adjusted for enchantment, price modifiers and haggling
    public priceResult getPrices(double haggling, ShopPriceModifier priceModifier,
            ShopItem itemStack) {
        ItemPriceDetails priceDetails = item.priceDetails;

        double playerPrice = priceDetails.sellPrice;
        double shopPrice = priceDetails.buyPrice;

        // A null enchantment leaves both base prices unchanged.
        var enchantmentDetails = itemStack.enchantment;

        playerPrice = modifySellPriceForEnchantment(playerPrice, enchantmentDetails);
        shopPrice = modifyBuyPriceForEnchantment(shopPrice, enchantmentDetails);

        // Adjust currency multiplier
        if (priceModifier != null) {
            playerPrice = playerPrice * priceModifier.currencyMultiplier;
            shopPrice = shopPrice * priceModifier.currencyMultiplier;
        }

        if (priceModifier != null) {
            // We'll apply the modifiers to the prices, so that we can observe these in the cross-section of prices in the UI
            playerPrice = playerPrice * (1 + priceModifier.sellIncrease);
            shopPrice = shopPrice * (1 - priceModifier.buyDecrease);
        }

        // Negative haggling raises the shop price
        if (haggling < 0) {
            var multiplier = (1.0 + -haggling);
            shopPrice = shopPrice * multiplier;
        }

        // Positive haggling moves the shop price towards the player price
        if (haggling > 0) {
            // Haggling 1.0 brings a higher shop price all the way down to the player price.
            var difference = Math.abs(shopPrice - playerPrice);

            var discount = difference * haggling;
            shopPrice -= discount;
        }

        var result = new priceResult();
        result.shopPrice = (int) Math.round(shopPrice);
        result.playerPrice = (int) Math.round(playerPrice);
        // Only negative results are lifted to 1. A result of zero stays zero.
        if (result.shopPrice < 0) {
            result.shopPrice = 1;
        }
        if (result.playerPrice < 0) {
            result.playerPrice = 1;
        }

        // The player price is capped one below the rounded shop price, so the shop never pays what
        // it charges. For example, shop 62 and player 70 gives player 61.
        result.shopPrice = Utils.shopRound(result.shopPrice);
        if (result.playerPrice >= result.shopPrice) {
            result.playerPrice = Math.max(0, result.shopPrice - 1);
        }

        return result;
    }

    private double modifyBuyPriceForEnchantment(double buyPrice, AppliedEnchantment enchantmentDetails) {
        if (enchantmentDetails == null) {
            return buyPrice;
        }

        var potency = enchantmentDetails.itemPotency;
        var enchantment = enchantmentDetails.enchantment;

        var baseModifier = getEnchantmentBaseModifier(potency, enchantment);

        buyPrice = buyPrice * baseModifier;

        var baseIncrease = getEnchantmentBaseIncrease(potency, enchantment);
        buyPrice = buyPrice + baseIncrease;

        return buyPrice;
    }

    private double modifySellPriceForEnchantment(double sellPrice, AppliedEnchantment enchantmentDetails) {
        if (enchantmentDetails == null) {
            return sellPrice;
        }

        var potency = enchantmentDetails.itemPotency;
        var enchantment = enchantmentDetails.enchantment;

        var baseModifier = getEnchantmentBaseModifier(potency, enchantment);

        // reduce the modifier to half of its bonus
        var baseModifierForSell = (1 + baseModifier) / 2.0;
        sellPrice = sellPrice * baseModifierForSell;

        var baseIncrease = getEnchantmentBaseIncrease(potency, enchantment);
        var baseIncreaseForSell = Utils.half(baseIncrease);
        sellPrice = sellPrice + baseIncreaseForSell;

        return sellPrice;
    }

    /**
     * Type and potency add independently: Standard potency 3 gives 30 + 60 = 90. Other types or
     * potencies add nothing.
     */
    private double getEnchantmentBaseIncrease(int potency, Enchantment enchantment) {
        var baseIncrease = 0.0;
        if (enchantment.type == EnchantmentType.Standard) {
            baseIncrease += 30.0;
        } else if (enchantment.type == EnchantmentType.Ancient) {
            baseIncrease += 70.0;
        } else if (enchantment.type == EnchantmentType.Legendary) {
            baseIncrease += 110.0;
        }

        if (potency == 2) {
            baseIncrease += 30.0;
        } else if (potency == 3) {
            baseIncrease += 60.0;
        }
        return baseIncrease;
    }

    /**
     * Legendary potency 3 gives 3.4. An unlisted type keeps 1 before the potency bonus.
     */
    private double getEnchantmentBaseModifier(int potency, Enchantment enchantment) {
        var baseModifier = 1d;
        if (enchantment.type == EnchantmentType.Standard) {
            baseModifier = 1.5d;
        } else if (enchantment.type == EnchantmentType.Ancient) {
            baseModifier = 2d;
        } else if (enchantment.type == EnchantmentType.Legendary) {
            baseModifier = 3d;
        }

        if (potency == 2) {
            baseModifier += 0.2d;
        } else if (potency == 3) {
            baseModifier += 0.4d;
        }
        return baseModifier;
    }

    public double getPlayerPrice(double haggling) {
        return 0;
    }

    /**
     * Rounded integer prices, with playerPrice kept below shopPrice unless both are zero.
     */
    public static class priceResult {


        public int shopPrice;
        public int playerPrice;
    }

}
