/*
 * Selectable list of the player's damaged items that can be repaired, each priced for the current
 * shop. Items are kept only if they have repair info and are identified, are sorted by the
 * player's inventory sort settings, and are split so equipped or alternate items appear above the
 * rest. Prices come from the repair service and are scaled by the currency multiplier. The owning
 * pane calls recalculateTotal and performRepair to total and repair the selected rows.
 */
package dot.gui.repairshop;

import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.Utils.toArrayList;
import static dalrovel.eventbus.EventBus.fire;
import static java.util.stream.Collectors.partitioningBy;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.gui.inventory.SelectableInventoryItems;
import dot.gui.repairshop.events.RepairShopLeftClickItemEvent;
import dot.gui.sidepanes.inventory.InventoryPaneItems;
import dot.interaction.repair.RepairService;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;
import dot.render.Redrawable;

import dalrovel.localization.LocalizableText;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

public class RepairPaneItems extends SelectableInventoryItems<RepairItemButton> implements Redrawable {

	private final double currencyMultiplier;
	private final LocalizableText currencyText;
	private final String discounts;
	
	public RepairPaneItems(GameContextService service, int x, int y, int width, int height, double currencyMultiplier, LocalizableText currencyText, String discounts) {
		super(service, x, y, width, height);
		
		this.textIfEmpty = M("No repairable items");
		
		PlayerInventory playerInventory = this.service.playerInventory;

		Comparator<InventoryItem> comparator = PlayerInventorySortType.comparator(playerInventory.sortTypes, InventoryPaneItems.sortMap);

		// Partition based on if equipped or not
		Map<Boolean, ArrayList<InventoryItem>> repairableItems = 
				this.service.playerInventory.streamDamagedItems()
				.filter(i -> i.itemStack.itemData.repairInfo != null)
				.filter(i -> i.itemStack.isIdentified)
				.sorted(comparator)
				.collect(
						partitioningBy(
								i -> i.isEquipped || i.isAlternate // Equipped Items should be first
								, toArrayList()));

		// Display equipped items on top, then the rest of items
		this.equippedItems = repairableItems.get(true);
		this.unequippedItems= repairableItems.get(false);
		
		super.checkNeedScrollbar();
		
		this.currencyMultiplier = currencyMultiplier;
		this.currencyText = currencyText;
		this.discounts = discounts;
		
		// The pricing fields that createItemButton reads are assigned before this refresh.
		refresh();
	}
	
	@Override
	protected RepairItemButton createItemButton(int x, int y, InventoryItem item, BufferedImage icon) {
		RepairService repairService = this.service.repairService;
		ItemStack itemStack = item.itemStack;
		int priceRaw = repairService.repairCost(itemStack, discounts);

		// Rounded up: a raw cost of 15 with a multiplier of 1.5 gives 22.5, charged as 23.
		int price = (int) Math.ceil(priceRaw * currencyMultiplier);
		
		RepairItemButton itemButton = new RepairItemButton(x, y, itemEntryWidth, this.service, itemStack, item, icon, null, null, price, currencyText);
		// The click event carries the button itself, whose isSelected flag is what
		// recalculateTotal and performRepair check.
		itemButton.leftClickAction = () -> fire(new RepairShopLeftClickItemEvent(itemButton));
		itemButton.keyboardIdentityWrapper = keyboardIdentityWrapper;
		return itemButton;
	}

	public int recalculateTotal() {
		int total = 0;
		
		// Only selected buttons count; with none selected the result is 0, which RepairShopPane
		// treats as a plain close.
		for (RepairItemButton item : this.itemButtons) {
			if (item.isSelected)
				total += item.price;
		}
		
		return total;
	}

	public void performRepair() {
		for (RepairItemButton item : this.itemButtons) {
			if (item.isSelected)
				item.itemStack.repair(0.0);
		}
	}

}
