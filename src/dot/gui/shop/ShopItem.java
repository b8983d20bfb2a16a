package dot.gui.shop;

import dot.data.items.ItemData;
import dot.data.items.ItemStack;

import java.util.Comparator;

/**
 * transient properties do not get saved. The price and priceEach are resolved when the
 * shop pane gathers its items, as they depend on things like the Haggling stat and the
 * shop's price modifiers, so stored values would be outdated.
 */
public class ShopItem extends ItemStack {
	private static final long serialVersionUID = 7992474887695292854L;
	public boolean isMoved = false;

	public transient int priceEach;
	public transient int price;

	public ShopItem(ItemData itemData, int amount) {
		super(itemData, amount);
		isMoved = false;
	}

	/**
	 * Copies the per-stack state so the shop entry matches the inventory stack. isMoved starts
	 * false, and both prices stay 0 until the pane gathers its items.
	 */
	public ShopItem(ItemStack item) {
		super(item.itemData, item.amount);
		enchantment = item.enchantment;
		itemBolster = item.itemBolster;
		studyAmount = item.studyAmount;
		nameOverride = item.nameOverride;
		nameOverrideText = item.nameOverrideText;
		condition = item.condition;
		isStudied = item.isStudied;
	}

	public boolean getIsMoved() {
		return this.isMoved;
	}

	/**
	 * Highest total price comes first.
	 */
	public static final Comparator<ShopItem> priceComparator = Comparator
			.comparing((ShopItem shopItem) -> shopItem.price).reversed();

}
