/*
 * Builds a selectable list of the player's cursed items whose curse is known, split into
 * equipped-or-alternate items and the rest, each priced at the cost of lifting its curse. The
 * constructor filters and sorts the inventory, then calls checkNeedScrollbar and refresh.
 * recalculateTotal sums the prices of selected buttons, and performCurseRemove strips the curses
 * from selected stacks.
 */
package dot.gui.curseshop;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.gui.curseshop.events.CurseShopLeftClickItemEvent;
import dot.gui.inventory.SelectableInventoryItems;
import dot.gui.sidepanes.inventory.InventoryPaneItems;
import dot.items.PlayerInventorySortType;
import dot.render.Redrawable;

import dalrovel.eventbus.EventBus;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * List of the player's identified cursed items, categorized into Equipped and Unequipped
 */
public class CursePaneItems extends SelectableInventoryItems<CurseItemButton> implements Redrawable {

	/**
	 * Instantiates the list of identified cursed items in the player's inventory.
	 */
	public CursePaneItems(GameContextService service, int x, int y, int width, int height)
	{
		super(service, x, y, width, height);

		textIfEmpty = JavaScanner.M("No cursed items");

		var inventory = this.service.playerInventory;
		var comparator = PlayerInventorySortType.comparator(inventory.sortTypes, InventoryPaneItems.sortMap);

		var cursedItems = inventory.items.stream()
				.filter(item -> item.itemStack.isCursed())
				.filter(item -> item.itemStack.isIdentified) // Player knows curse
				.sorted(comparator)
				.collect(Collectors.partitioningBy(
						item -> item.isEquipped || item.isAlternate,
						Collectors.toCollection(ArrayList::new)));

		// partitioningBy always yields both the true and false keys, so both lists are set even
		// when one group is empty.
		equippedItems = cursedItems.get(true);
		unequippedItems = cursedItems.get(false);

		super.checkNeedScrollbar();
		refresh();
	}

	/**
	 * Creates the button for a cursed item, priced at the cost of removing its curse.
	 */
	@Override
	protected CurseItemButton createItemButton(int x, int y, InventoryItem item, BufferedImage icon) {
		var repairService = service.repairService;
		var itemStack = item.itemStack;
		var price = repairService.curseCost(itemStack);
		var itemButton = new CurseItemButton(x, y, itemEntryWidth, service, itemStack, item, icon, null, null, price);
		// The action is assigned after construction because the lambda must capture the finished
		// button, so null is passed to the constructor in its place.
		itemButton.leftClickAction = () -> EventBus.fire(new CurseShopLeftClickItemEvent(itemButton));
		itemButton.keyboardIdentityWrapper = keyboardIdentityWrapper;
		return itemButton;
	}

	/**
	 * Adds the price of each selected button, so prices 12 and 30 give 42; an empty selection
	 * gives 0, which the shop's accept treats as nothing to buy.
	 */
	public int recalculateTotal() {
		int total = 0;
		for (var item : itemButtons) {
			if (item.isSelected)
				total += item.price;
		}
		return total;
	}

	public Set<ActiveStatusEffect> performCurseRemove() {
		var curseEffectSet = new HashSet<ActiveStatusEffect>();
		for (var item : itemButtons) {
			if (!item.isSelected)
				continue;
			var curseEffect = item.itemStack.itemCurse;
			// Every selected stack loses its curse, but only effects whose isCurse() holds are
			// returned for removal from the player, and the set collapses duplicates.
			item.itemStack.itemCurse = null;
			if (curseEffect != null && curseEffect.isCurse())
				curseEffectSet.add(curseEffect);
		}
		return curseEffectSet;
	}
}
