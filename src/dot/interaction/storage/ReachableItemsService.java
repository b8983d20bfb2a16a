package dot.interaction.storage;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.items.PlayerInventory;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Counts and spends an item from the carried inventory together with nearby storage.
 */
public class ReachableItemsService
{
	private final GameContextService service;

	public ReachableItemsService(GameContextService service)
	{
		this.service = service;
	}

	/** Total amount of the item the player carries that can be spent: not equipped and not alternate. */
	public int getCarriedAmount(ItemData item)
	{
		if (item == null) { return 0; }

		int amount = 0;
		for (InventoryItem inventoryItem : service.playerInventory.items)
		{
			if (!isSpendable(inventoryItem, item)) { continue; }

			amount += inventoryItem.itemStack.amount;
		}

		return amount;
	}

	/** Total amount of the item in nearby storage. Global stores are only counted once. */
	public int getNearbyAmount(ItemData item)
	{
		return service.nearbyStorageService.itemCount(item);
	}

	public int getAvailableAmount(ItemData item)
	{
		// Example: 3 carried plus 5 in unlocked nearby storage gives 8. consume can take at most
		// this much.
		return getCarriedAmount(item) + getNearbyAmount(item);
	}

	/** true when an unlocked storage entity is within {@link NearbyStorageService#searchRange}. */
	public boolean hasNearbyStorage()
	{
		return !service.nearbyStorageService.getStorageEntities().isEmpty();
	}

	/**
	 * Removes up to {@code amount} of the item, carried items first, then nearby storage.<br>
	 * * Skips equipped or alternate carried items.
	 *
	 * @return the amount actually removed.
	 */
	public int consume(ItemData item, int amount)
	{
		if (item == null || amount <= 0) { return 0; }

		int remaining = amount;

		remaining -= consumeCarried(item, remaining);
		// Nearby storage is touched only when the carried items fall short.
		if (remaining <= 0) { return amount; }

		remaining -= service.nearbyStorageService.removeItem(item, remaining);

		// Example: asking for 10 with 4 carried and 3 stored removes 7 and returns 7.
		return amount - remaining;
	}

	private int consumeCarried(ItemData item, int amount)
	{
		PlayerInventory playerInventory = service.playerInventory;

		//Collect stacks first: removal modifies the underlying list
		ArrayList<InventoryItem> candidates = new ArrayList<>();
		for (InventoryItem inventoryItem : playerInventory.items)
		{
			if (!isSpendable(inventoryItem, item)) { continue; }
			candidates.add(inventoryItem);
		}

		//Plain stacks first
		candidates.sort(Comparator.comparing(x -> x.itemStack, ItemStack.PLAIN_FIRST));

		int remaining = amount;
		for (InventoryItem candidate : candidates)
		{
			if (remaining <= 0) { break; }

			// Never takes more than the stack holds or more than is still needed.
			int taken = Math.min(candidate.itemStack.amount, remaining);
			playerInventory.removeOwnItemAmount(candidate, taken, true);
			remaining -= taken;
		}

		return amount - remaining;
	}

	/** Carried items of this kind that are neither equipped nor alternate. */
	private boolean isSpendable(InventoryItem inventoryItem, ItemData item)
	{
		if (inventoryItem.itemStack.itemData != item) { return false; }
		// A null flag counts as false, so an item with no equipped or alternate value can be
		// spent.
		if (Boolean.TRUE.equals(inventoryItem.isEquipped)) { return false; }
		return !Boolean.TRUE.equals(inventoryItem.isAlternate);
	}
}
