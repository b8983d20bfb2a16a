package dot.interaction.storage;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.engine.component.PlayerInteractionComponent;
import dot.interaction.immediateeffects.IGlobalStorageAccessEffect;
import dot.interaction.immediateeffects.ILocalStorageAccessEffect;
import dot.interaction.immediateeffects.IStorageAccessEffect;
import dot.mapregion.MapRegionService;
import dot.services.storage.GlobalStorageService;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Finds storage entities near the player, and counts or removes items in them. Scans are reused
 * while the zone and position stay the same; invalidate forces a fresh scan on the next call.
 */
public class NearbyStorageService
{
	public static final int searchRange = 20;

	private final GameContextService service;
	private ArrayList<Entity> cachedEntities;
	private MapZone cachedZone;
	private MapPosition cachedPosition;

	public NearbyStorageService(GameContextService service)
	{
		this.service = service;
	}

	public void invalidate()
	{
		this.cachedEntities = null;
		this.cachedZone = null;
		this.cachedPosition = null;
	}

	/** Whether this entity has an interaction effect that opens a storage. */
	public boolean opensStorage(Entity entity)
	{
		return hasEffect(entity, IStorageAccessEffect.class);
	}

	/** Whether this entity has an interaction effect that opens a local storage. */
	public boolean isLocalStorage(Entity entity)
	{
		return hasEffect(entity, ILocalStorageAccessEffect.class);
	}

	/** Whether this entity has an interaction effect that opens the global storage. */
	public boolean isGlobalStorage(Entity entity)
	{
		return hasEffect(entity, IGlobalStorageAccessEffect.class);
	}

	private boolean hasEffect(Entity entity, Class<? extends IStorageAccessEffect> effectType)
	{
		if (entity == null) { return false; }

		PlayerInteractionComponent playerInteractionComponent = entity.playerInteractionComponent;
		if (playerInteractionComponent == null) { return false; }

		// Checks every output of every conditional effect. isInstance also accepts subtypes and
		// implementers of effectType.
		boolean hasMatch = playerInteractionComponent.conditionalEffects
			.stream()
			.flatMap(x->x.outputs.stream().map(y->y.type))
			.anyMatch(x->effectType.isInstance(x.command));

		return hasMatch;
	}

	/**
	 * Entities that currently open a storage within {@link #searchRange} of the player.<br>
	 * * Ordered by scan order, not by distance.<br>
	 * * Locked entities are excluded; their containers are off-limits until unlocked.
	 */
	public ArrayList<Entity> getStorageEntities()
	{
		// Lock filtering runs after the cache, so unlocking a container shows up without a rescan.
		return getScannedEntities().stream()
			.filter(x -> !isLocked(x))
			.collect(Utils.toArrayList());
	}

	/** Raw scan within {@link #searchRange}, before lock filtering. Cached until the player's position or zone changes. */
	private ArrayList<Entity> getScannedEntities()
	{
		Entity player = service.player;
		MapZone currentZone = service.currentZone;

		// These early returns give a new empty list that is not cached.
		if (player == null || service.isOverworld)
		{
			return new ArrayList<>();
		}

		MapPosition playerPosition = player.getMapPosition();
		if (playerPosition == null)
		{
			return new ArrayList<>();
		}

		boolean isCacheValid = cachedEntities != null
			&& cachedZone == currentZone
			&& cachedPosition != null && cachedPosition.isEqualTo(playerPosition);
		if (isCacheValid)
		{
			// The cached list is pruned in place. Entities added since the scan appear only after
			// the player moves or the zone changes.
			cachedEntities.removeIf(x -> x.isRemoved);//Drop entities removed since the scan
			return cachedEntities;
		}

		MapRegionService mapRegionService = service.mapRegionService;
		if (mapRegionService == null)
		{
			return new ArrayList<>();
		}

		ArrayList<Entity> entities = mapRegionService
			.getNearbyEntities(playerPosition, searchRange)
			.stream()
			.filter(x -> !x.isRemoved)
			.filter(x -> x.featureComponent != null)
			.filter(x -> isLocalStorage(x) || isGlobalStorage(x))
			.filter(x -> x.lineDistanceTo(player) <= searchRange)
			.collect(Utils.toArrayList());
		cachedEntities = entities;
		cachedZone = currentZone;
		cachedPosition = playerPosition;
		return entities;
	}

	/** Locked = can't be withdrawn from until unlocked. */
	private boolean isLocked(Entity entity)
	{
		ContainsLootComponent lootComponent = entity.containsLootComponent;
		if (lootComponent == null) { return false; }
		return lootComponent.isLocked;
	}

	/**
	 * Total amount of this item across all nearby storage.
	 * Global stores are only counted once, no matter how many are in range.
	 */
	public int itemCount(ItemData item)
	{
		if (item == null) { return 0; }

		int count = 0;

		// Two global chests in range share one store. Counting it per chest would double the
		// total.
		boolean countedGlobalStore = false;
		for (Entity entity : getScannedEntities())
		{
			if (isLocked(entity)) { continue; }//Don't count these

			if (isGlobalStorage(entity))
			{
				if (countedGlobalStore) { continue; }//The global store would be counted more than once
				ArrayList<ItemStack> globalItems = getGlobalItems();
				// A missing global storage service contributes nothing.
				if (globalItems == null) { continue; }//We don't know what it has yet
				countedGlobalStore = true;
				count += countIn(globalItems, item);
			}
			else
			{
				// Any storage entity that is not global is read through its loot component.
				ContainsLootComponent lootComponent = entity.containsLootComponent; //Should be local storage
				if (lootComponent == null) { continue; }
				count += countIn(lootComponent.items, item);
			}
		}

		return count;
	}

	private int countIn(ArrayList<ItemStack> items, ItemData item)
	{
		int count = 0;
		for (ItemStack itemStack : items)
		{
			if (itemStack.itemData != item) { continue; }

			count += itemStack.amount;
		}

		return count;
	}

	/**
	 * Removes up to {@code amount} of the item from nearby storage.<br>
	 * * Prefers plain stacks first, then local storage over global storage.
	 *
	 * @return the amount actually removed.
	 */
	public int removeItem(ItemData item, int amount)
	{
		if (item == null || amount <= 0) { return 0; }

		// Stacks are gathered before any removal, so emptying a stack does not disturb a list
		// being iterated.
		ArrayList<StoredStack> candidates = getStacksOf(item);
		// Boolean ordering puts false first, so local stacks go before global ones among equally
		// plain stacks.
		candidates.sort(Comparator.comparing(StoredStack::stack, ItemStack.PLAIN_FIRST)
			.thenComparing(StoredStack::isGlobal));

		int remaining = amount;
		for (StoredStack candidate : candidates)
		{
			if (remaining <= 0) { break; }

			ItemStack itemStack = candidate.stack;
			int taken = Math.min(itemStack.amount, remaining);
			itemStack.amount -= taken;
			remaining -= taken;
			if (itemStack.amount <= 0)
			{
				// owner is the list the stack came from, so an emptied stack is dropped from the
				// right place.
				candidate.owner.remove(itemStack);
			}
		}

		// Example: asking for 10 when 6 are available removes 6 and returns 6.
		return amount - remaining;
	}

	/** Matching item stacks in nearby storage, each paired with the list it lives in. */
	private ArrayList<StoredStack> getStacksOf(ItemData item)
	{
		ArrayList<StoredStack> stacks = new ArrayList<>();

		boolean tookGlobalStore = false;
		// Locked entities are excluded here, matching the lock check in itemCount.
		for (Entity entity : getStorageEntities())
		{
			if (isGlobalStorage(entity))
			{
				if (tookGlobalStore) { continue; }//The global store would be scanned more than once
				ArrayList<ItemStack> globalItems = getGlobalItems();
				if (globalItems == null) { continue; }//We don't know what it has yet
				tookGlobalStore = true;
				collectStacks(globalItems, item, true, stacks);
			}
			else
			{
				ContainsLootComponent lootComponent = entity.containsLootComponent;
				if (lootComponent == null) { continue; }
				collectStacks(lootComponent.items, item, false, stacks);
			}
		}

		return stacks;
	}

	private void collectStacks(ArrayList<ItemStack> items, ItemData item, boolean isGlobal,
		ArrayList<StoredStack> stacks)
	{
		for (ItemStack itemStack : items)
		{
			if (itemStack.itemData != item) { continue; }

			stacks.add(new StoredStack(items, itemStack, isGlobal));
		}
	}

	private ArrayList<ItemStack> getGlobalItems()
	{
		GlobalStorageService globalStorageService = service.globalStorageService;
		if (globalStorageService == null) { return null; }
		return globalStorageService.items;
	}

	private record StoredStack(ArrayList<ItemStack> owner, ItemStack stack, boolean isGlobal) {}
}
