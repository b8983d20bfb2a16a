/*
 * Ties a shop inventory to a string key. The first constructor draws a random UUID string as the
 * key; the second uses the given key without checking it.
 */
package dot.data.overworld;

import dot.data.shops.ShopInventory;

import java.io.Serializable;
import java.util.UUID;

public class ShopComponent implements Serializable {
    private static final long serialVersionUID = 9100853095451873436L;

    public String shopKey;
    public ShopInventory inventory;

    public ShopComponent(ShopInventory inventory) {
        this.inventory = inventory;
        UUID uuid = UUID.randomUUID();
        this.shopKey = uuid.toString();
    }

    public ShopComponent(ShopInventory inventory, String shopKey) {
        this.inventory = inventory;
        this.shopKey = shopKey;
    }
}
