/*
 * Pairs a shop inventory with the room that holds it. Each instance gets a random UUID string as
 * its key, so two shops built from the same inputs still get distinct keys.
 */
package dot.mapgen3;

import dot.data.shops.ShopInventory;

import java.util.UUID;

public class PlacedShop {
	public final Spatial room;
	public final ShopInventory shopInventory;
	public final String shopKey;

	public String eventReference;

	public PlacedShop(ShopInventory shopInventory, Spatial room) {
		this.shopInventory = shopInventory;
		this.room = room;
		UUID uuid = UUID.randomUUID();
		shopKey = uuid.toString();
	}
}
