/*
 * Holds the player's carried items in one list and tracks which of them fill equipment slots, plus
 * a main-hand and off-hand alternate pair that swap() trades with the equipped hands. Equip,
 * unequip and removal keep three things in step: the isEquipped and isAlternate flags on each
 * item, the equippedItem slot array, and the player's EquipmentComponent, which refreshComponent
 * rebuilds. After a change they queue a weight recalculation, which adjusts each stack's weight
 * modifier through stat interceptors, sums the stacks and applies the player's WeightAdjustment
 * stat. Most changes fire EventBus events unless disableEvents has been called. Stacks with amount
 * zero or less are pruned when the query methods run.
 */
package dot.items;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.PlayerAbilities;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.items.SimpleItemStack;
import dot.data.statinterceptors.ItemStatInterceptorType;
import dot.engine.component.Entity;
import dot.engine.component.EquipmentComponent;
import dot.events.InventoryItemRemovedEvent;
import dot.events.ItemFavoriteStateChangeEvent;
import dot.events.PlayerInputSortChangedEvent;
import dot.interaction.events.AlternativeItemRemovedEvent;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.events.ItemPickedUpEvent;
import dot.interaction.events.ItemUnequipEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.events.PlayerInventoryWeightChangedEvent;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.runnablequeue.RunnableQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PlayerInventory{
	private final GameContextService service;

	/**
	 * Every carried item, including equipped and alternate ones. Equipped entries are also
	 * referenced from equippedItem, so the list and the slots must be changed together.
	 */
	public ArrayList<InventoryItem> items = new ArrayList<InventoryItem>();
	/**
	 * Indexed by EquipType.value, and null marks an empty slot. Ring and Satchel each have a
	 * second slot, Ring2 and Satchel2, which takes a new item when the first slot is occupied.
	 */
	public InventoryItem[] equippedItem;

	/**
	 * Alternates stay in items with isAlternate true and isEquipped false. They get no equipped
	 * weight modifier and do not appear in playerEquipment.
	 */
	public InventoryItem alternativeMainHand;
	public InventoryItem alternativeOffHand;
	/**
	 * Its equippedItems list mirrors the non-null stacks of equippedItem, in slot order. It is
	 * rebuilt only by refreshComponent.
	 */
	private EquipmentComponent playerEquipment;
	/**
	 * isEncumbered uses this limit directly, and isOverEncumbered uses it plus 20. With the
	 * default of 60, a weight of 61 is encumbered and a weight above 80 is over-encumbered.
	 */
	public int maxInventoryWeight = 60;
	/**
	 * The last result of runRecalculateWeight. It is not updated when the list changes until that
	 * method runs again.
	 */
	private double calculatedWeight;

	/**
	 * The base weightModifier given to equipped stacks before interceptors run.
	 * setEquippedWeightModifier keeps it at -1 or above.
	 */
	private double equippedWeightModifier;

	public PlayerInventory(GameContextService service, EquipmentComponent playerEquipment){
		this.service = service;
		this.playerEquipment = playerEquipment;

		// The array is sized to the count of EquipType values, so every EquipType.value is a valid
		// index.
		equippedItem = new InventoryItem[EquipType.values().length];
		alternativeMainHand = null;
		alternativeOffHand = null;
		// Starts empty. sortItems passes it to PlayerInventorySortType.setCurrent.
		sortTypes = new ArrayList<PlayerInventorySortType>();
	}

	/**
	 * Trades each hand slot with its alternate. Either side may be null, so an empty alternate
	 * just moves the equipped item into the alternate spot. For example, with a sword in the main
	 * hand and a bow as the alternate, the bow gets an equip event and the sword gets an unequip
	 * event. The off hand is handled the same way on its own.
	 */
	public void swap(){
		InventoryItem mainHand = equippedItem[EquipType.MainHand.value];
		InventoryItem mainHandAlternative = alternativeMainHand;
		equippedItem[EquipType.MainHand.value] = mainHandAlternative;
		alternativeMainHand = mainHand;
		if (mainHandAlternative != null){
			mainHandAlternative.isEquipped = true;
			mainHandAlternative.isAlternate = false;
			if (!eventsDisabled){
				EventBus.fire(new ItemEquipEvent(mainHandAlternative, false));
			}
		}
		if (mainHand != null){
			mainHand.isEquipped = false;
			mainHand.isAlternate = true;
			if (!eventsDisabled){
				EventBus.fire(new ItemUnequipEvent(mainHand, false));
			}
		}

		InventoryItem offHand = equippedItem[EquipType.OffHand.value];
		InventoryItem offHandAlternative = alternativeOffHand;
		equippedItem[EquipType.OffHand.value] = offHandAlternative;
		alternativeOffHand = offHand;
		if (offHandAlternative != null){
			offHandAlternative.isEquipped = true;
			offHandAlternative.isAlternate = false;
			if (!eventsDisabled){
				EventBus.fire(new ItemEquipEvent(offHandAlternative, false));
			}
		}
		if (offHand != null){
			offHand.isEquipped = false;
			offHand.isAlternate = true;
			if (!eventsDisabled){
				EventBus.fire(new ItemUnequipEvent(offHand, false));
			}
		}
		// Runs after both hands are swapped, because equipped and alternate stacks get different
		// weight modifiers in runRecalculateWeight.
		refreshComponent();
		recalculateWeight();
	}

	public double getCalculatedWeight(){
		return calculatedWeight;
	}

	public ArrayList<InventoryItem> getItemListClone(){
		return new ArrayList<InventoryItem>(items);
	}

	/**
	 * Keeps the given list itself rather than a copy. The slot array and the alternates are
	 * rebuilt from the flags stored on each item.
	 */
	public void setItemListFromSaveFile(ArrayList<InventoryItem> items){
		this.items = items;
		refreshEquippedItems();
		refreshComponent();
		recalculateWeight();
	}

	/**
	 * Clears every slot, then rebuilds the slots from the item flags in list order. The second
	 * equipped Ring or Satchel found goes to Ring2 or Satchel2. An alternate whose type is neither
	 * MainHand nor OffHand is ignored.
	 */
	private void refreshEquippedItems(){
		Arrays.fill(equippedItem, null);
		alternativeMainHand = null;
		alternativeOffHand = null;
		for(InventoryItem item : items){
			if (item.isEquipped){
				EquipType equipType = item.itemStack.getEquipType();
				if (equipType == EquipType.Satchel && equippedItem[equipType.value] != null) equipType = EquipType.Satchel2;
				if (equipType == EquipType.Ring && equippedItem[equipType.value] != null) equipType = EquipType.Ring2;
				equippedItem[equipType.value] = item;
			}else if (item.isAlternate){
				EquipType equipType = item.itemStack.itemData.itemType.equipType;
				if (equipType == EquipType.MainHand)
					alternativeMainHand = item;
				else if (equipType == EquipType.OffHand) alternativeOffHand = item;
			}
		}
	}

	public int getMaxWeight(){return maxInventoryWeight;}

	/**
	 * Prunes empty stacks first, which changes items and the slots, and then filters. With
	 * includeAlternate false, alternates are left out as well as equipped items.
	 */
	public Stream<InventoryItem> streamUnequippedItems(boolean includeAlternate){
		removeNullItems();
		return items.stream().filter(x -> x.isEquipped == false)
				.filter(x -> includeAlternate == true || x.isAlternate == false);
	}

	public ArrayList<InventoryItem> getUnequippedItems(boolean includeAlternate){
		return streamUnequippedItems(includeAlternate).collect(Collectors.toCollection(ArrayList::new));
	}

	public Stream<InventoryItem> streamDamagedItems(){
		removeNullItems();
		return items.stream().filter(x -> x.itemStack.isNotGoodCondition());
	}

	public ArrayList<InventoryItem> getDamagedItems(){
		return streamDamagedItems().collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Alternates count as equipped here. When equippedOnly is false, the second filter passes
	 * every damaged item.
	 */
	public ArrayList<InventoryItem> getDamagedItems(boolean equippedOnly){
		removeNullItems();
		return items.stream().filter(x -> x.itemStack.isNotGoodCondition())
				.filter(x -> x.isEquipped || x.isAlternate || !equippedOnly)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Uses two strategies depending on list size. Below 16 items it scans items by flag, in list
	 * order. At 16 or more it reads the slot array in EquipType order and then the main and off
	 * alternates, pruning only those entries. Both give the same set while the flags and slots
	 * agree, but the order differs.
	 */
	public Stream<InventoryItem> streamEquippedItems(boolean includeAlternate){
		if (items.size() < 16){
			removeNullItems();
			Stream<InventoryItem> itemsStream = items.stream();
			Stream<InventoryItem> result;
			if (includeAlternate) result = itemsStream.filter(x -> x.isEquipped || x.isAlternate);
			else result = itemsStream.filter(x -> x.isEquipped);
			return result;
		}else{
			removeNullEquippedAndAlternateItems();
			Stream<InventoryItem> equippedStream = Arrays.stream(equippedItem).filter(Objects::nonNull);
			if (!includeAlternate) return equippedStream;
			Stream.Builder<InventoryItem> alternateStreamBuilder = Stream.builder();
			if (alternativeMainHand != null) alternateStreamBuilder.add(alternativeMainHand);
			if (alternativeOffHand != null) alternateStreamBuilder.add(alternativeOffHand);
			Stream<InventoryItem> equippedAndAlternateStream =
					Stream.concat(equippedStream, alternateStreamBuilder.build());
			return equippedAndAlternateStream;
		}
	}

	public ArrayList<InventoryItem> getEquippedItems(boolean includeAlternate){
		return streamEquippedItems(includeAlternate).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Takes the first weapon in stream order. Because streamEquippedItems changes strategy at 16
	 * items, which hand's weapon comes first can depend on how many items are carried.
	 */
	public InventoryItem getEquippedWeapon(){
		InventoryItem item = streamEquippedItems(false).filter(x -> x.itemStack.itemData.itemType.isWeapon()).findFirst()
				.orElse(null);
		return item;
	}

	/**
	 * Includes jewelry, and covers unequipped items as well as equipped ones.
	 */
	public Stream<InventoryItem> streamWeaponsAndArmor(){
		removeNullItems();
		return items.stream().filter(x -> x.itemStack.itemData.itemType.isWeapon() ||
				x.itemStack.itemData.itemType.isArmor() || x.itemStack.itemData.itemType.isJewelry());
	}

	public ArrayList<InventoryItem> getWeaponsAndArmor(){
		return streamWeaponsAndArmor().collect(Collectors.toCollection(ArrayList::new));
	}

	public ArrayList<InventoryItem> getEquippedWeapons(){
		ArrayList<InventoryItem> result = streamEquippedItems(false).filter(x -> x.itemStack.itemData.itemType
				.isWeapon()).collect(Utils.toArrayList());
		return result;
	}

	public ArrayList<InventoryItem> getEquippedArmor(){
		ArrayList<InventoryItem> result = streamEquippedItems(false).filter(x -> x.itemStack.itemData.itemType
				.isArmor()).collect(Utils.toArrayList());
		return result;
	}

	/**
	 * Returns early when the value is unchanged, so no event fires. calculatedWeight does not
	 * depend on the limit, so no recalculation is queued.
	 */
	public void setMaxWeight(int maxWeight){
		if (maxWeight == maxInventoryWeight){
			return;
		}
		maxInventoryWeight = maxWeight;
		if (!eventsDisabled) EventBus.fire(new PlayerInventoryWeightChangedEvent());
	}

	/**
	 * For example, -1.5 is clamped to -1. An unchanged value returns early so no recalculation is
	 * queued.
	 */
	public void setEquippedWeightModifier(double equippedWeightModifier){
		double adjusted = Math.max(equippedWeightModifier, -1);
		if (adjusted == this.equippedWeightModifier) return;
		this.equippedWeightModifier = adjusted;
		recalculateWeight();
	}

	/**
	 * Hands runRecalculateWeight to RunnableQueue under a fixed name instead of calling it
	 * directly.
	 */
	public void recalculateWeight(){
		RunnableQueue.add("PlayerInventory.recalculateWeight", this::runRecalculateWeight);
	}

	/**
	 * Runs four passes over the stacks, in an order that matters. It resets every modifier to 0,
	 * gives equipped stacks equippedWeightModifier, runs the WeightModifier interceptors with that
	 * value as the base, and only then lets each stack recompute its own weight. Alternate and
	 * unequipped stacks enter the interceptors with a base of 0.
	 */
	public void runRecalculateWeight(){
		for(InventoryItem item : items){
			item.itemStack.weightModifier = 0;
		}
		for(InventoryItem item : equippedItem){
			if (item != null){
				item.itemStack.weightModifier = equippedWeightModifier;
			}
		}

		ItemStatService itemStatService = service.itemStatService;
		for(InventoryItem item : items){
			ItemStack itemStack = item.itemStack;
			double newWeightModifier =
					itemStatService.applyStatInterceptors(itemStack, itemStack.weightModifier, null, ItemStatInterceptorType
							.WeightModifier);
			itemStack.weightModifier = newWeightModifier;
		}
		for(InventoryItem item : items){
			item.itemStack.recalculateWeight();
		}

		// The sum covers equipped and alternate stacks too, since they are all in items.
		double weight = items.stream().mapToDouble(x -> x.itemStack.getWeight()).sum();
		double calculatedWeight =
				calculateFinalWeight(weight);
		// Uses an exact double comparison, so the weight-changed event fires only when the rounded
		// total actually differs.
		if (this.calculatedWeight == calculatedWeight) return;
		this.calculatedWeight = calculatedWeight;
		if (!eventsDisabled) EventBus.fire(new PlayerInventoryWeightChangedEvent());
	}

	/**
	 * Adds the player's WeightAdjustment total, floors the result at 0 and passes it to
	 * Utils.roundUp with 1. For example, a weight of 12.3 with an adjustment of -20 gives -7.7,
	 * which is floored to 0.
	 */
	public double calculateFinalWeight(double weight){
		Entity player = service.player;
		double weightAdjustment = player.statsComponent.getTotal(DefinedStatModifiers.WeightAdjustment);
		double weightTotal = Math.max(weight + weightAdjustment, 0);
		return Utils.roundUp(weightTotal, 1);
	}

	//TODO: return a copy instead
	public InventoryItem getEquipment(EquipType type){
		// Returns the live slot entry, not a copy. A null type gives null.
		if (type == null) return null;
		return equippedItem[type.value];
	}

	/**
	 * Reconciles the unequipped, non-alternate items against a map from stacks to their earlier
	 * amounts, and removes matched keys from the caller's map. An item whose stack is not a key is
	 * dropped, and keys left over become new items. For example, with the map {A:3, C:1} and items
	 * A (now amount 5) and B: A fires a pickup because 5 > 3, B is removed, and C is added. No
	 * weight recalculation is queued.
	 */
	public void swapInventoryUnequippedOnly(HashMap<ItemStack, Integer> newInventoryMap){
		ArrayList<InventoryItem> unequippedItems = getUnequippedItems(false);
		boolean favoriteChanged = false;
		for(InventoryItem unequippedItem : unequippedItems){
			ItemStack itemStack = unequippedItem.itemStack;
			Integer initialAmount = newInventoryMap.remove(itemStack);
			if (initialAmount == null){
				items.remove(unequippedItem);
				if (unequippedItem.isFavorite) favoriteChanged = true;
				if (!eventsDisabled) EventBus.fire(new InventoryItemRemovedEvent(unequippedItem));
			}else{
				// Copies the favorite flag from the stack onto the item. Any change is collected
				// into one favorite event fired at the end.
				if (unequippedItem.isFavorite != itemStack.isFavorite){
					unequippedItem.isFavorite = itemStack.isFavorite;
					favoriteChanged = true;
				}
				if (!eventsDisabled){
					if (itemStack.amount > initialAmount){
						EventBus.fire(new ItemPickedUpEvent(unequippedItem));
					}else if (itemStack.amount < initialAmount){
						EventBus.fire(new InventoryItemRemovedEvent(unequippedItem));
					}
				}
			}
		}
		for(ItemStack newItemStack : newInventoryMap.keySet()){
			InventoryItem inventoryItem = new InventoryItem(newItemStack);
			items.add(inventoryItem);
			if (inventoryItem.isFavorite) favoriteChanged = true;
			if (!eventsDisabled) EventBus.fire(new ItemPickedUpEvent(inventoryItem));
		}
		if (!eventsDisabled && favoriteChanged) EventBus.fire(new ItemFavoriteStateChangeEvent());
	}

	/**
	 * Removes the whole first item whose ItemData is the same object, whatever its amount or
	 * equipped state.
	 */
	public void remove(ItemData toRemove){
		InventoryItem matching = null;
		for(InventoryItem item : items){
			if (item.itemStack.itemData == toRemove){
				matching = item;
				break;
			}
		}
		if (matching != null){
			items.remove(matching);
			if (!eventsDisabled) EventBus.fire(new InventoryItemRemovedEvent(matching));
		}
	}

	//NOTE: does not fire events
	public boolean addItemQuick(InventoryItem item){
		ItemStack itemStack = item.itemStack;
		if (!itemStack.itemData.canStack){
			items.add(item);
			return true;
		}

		for(InventoryItem inventoryItem : items){
			ItemStack inventoryStack = inventoryItem.itemStack;
			if (inventoryStack.isMergeable(itemStack)){
				inventoryStack.amount += itemStack.amount;
				return true;
			}
		}
		items.add(item);
		return true;
	}

	/**
	 * Appends the item without merging and without recalculating weight.
	 */
	private void _addItem(InventoryItem item){
		items.add(item);
		if (!eventsDisabled) EventBus.fire(new ItemPickedUpEvent(item));
	}

	/**
	 * A non-stackable item is added as `amount` separate single stacks, each firing its own pickup
	 * event, so an amount of 3 gives three items and 0 gives none. A stackable item merges into
	 * the first mergeable stack, and the pickup event then names the existing item.
	 */
	private void _addItem(ItemData itemData, int amount){
		if (!itemData.canStack){
			for(int x = 0; x < amount; x++){
				InventoryItem item = new InventoryItem(new ItemStack(itemData));
				_addItem(item);
			}
			return;
		}
		ItemStack itemStack = new ItemStack(itemData, amount);

		for(InventoryItem inventoryItem : items){
			ItemStack inventoryStack = inventoryItem.itemStack;
			if (inventoryStack.isMergeable(itemStack)){
				inventoryStack.amount += itemStack.amount;
				if (!eventsDisabled){
					EventBus.fire(new ItemPickedUpEvent(inventoryItem));
				}
				return;
			}
		}
		InventoryItem item = new InventoryItem(itemStack);
		_addItem(item);
	}

	/**
	 * Looks the key up with getSafe. An unknown key is logged and nothing is added.
	 */
	public void addItem(String itemKey, int amount){
		ItemData item = ItemBank.instance.getSafe(itemKey);
		if (item == null){
			Logger.information("Failed to find item " + itemKey);
			return;
		}
		addItem(new InventoryItem(new ItemStack(item, amount)));
	}

	public void addItem(ItemData item, int amount){addItem(new InventoryItem(new ItemStack(item, amount)));}

	/**
	 * Uses GameContextService.serviceLocator rather than the service field. An amount of exactly 1
	 * chooses the singular message.
	 */
	public void addItem(ItemStack itemStack, boolean showLog){
		GameContextService service = GameContextService.serviceLocator;
		NotificationService notificationService = service.notificationService;
		ItemData item = itemStack.itemData;
		int amount = itemStack.amount;
		addItem(new InventoryItem(itemStack));
		if (showLog){
			if (amount == 1) notificationService.addMessage(GameContextService.L("Received %1$s", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item."), new Object[]{item.nameText}), NotificationType.Standard);
			else notificationService.addMessage(GameContextService.L("Received %1$s %2$s", amount, item.nameText), NotificationType.Standard);
		}
	}

	public void addItemIdentified(ItemData item, int amount, boolean showLog){
		GameContextService service = GameContextService.serviceLocator;
		NotificationService notificationService = service.notificationService;
		ItemStack itemStack = new ItemStack(item, amount);
		// Both flags are set before the stack is handed to addItem.
		itemStack.isIdentified = true;
		itemStack.isIdentityProcessed = true;
		addItem(new InventoryItem(itemStack));
		if (showLog){
			if (amount == 1) notificationService.addMessage(GameContextService.L("Received %1$s", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item."), new Object[]{item.nameText}), NotificationType.Standard);
			else notificationService.addMessage(GameContextService.L("Received %1$s %2$s", amount, item.nameText), NotificationType.Standard);
		}
	}

	/**
	 * Every branch queues a weight recalculation and returns true. When the item merges, the
	 * pickup event names the incoming item, while the stack that grew is the existing one.
	 */
	public boolean addItem(InventoryItem item){
		ItemStack itemStack = item.itemStack;

		if (!itemStack.itemData.canStack){
			_addItem(item);
			recalculateWeight();
			return true;
		}

		for(InventoryItem inventoryItem : items){
			ItemStack inventoryStack = inventoryItem.itemStack;
			if (inventoryStack.isMergeable(itemStack)){
				inventoryStack.amount += itemStack.amount;

				if (!eventsDisabled){
					EventBus.fire(new ItemPickedUpEvent(item));
				}

				recalculateWeight();
				return true;
			}
		}
		_addItem(item);
		recalculateWeight();
		return true;
	}

	//TODO: swap to lookups on map
	public InventoryItem getInventoryItem(ItemData compareItem){
		// Does a linear scan by ItemData identity and returns the first match, or null.
		for(InventoryItem item : items){
			if (item.itemStack.itemData == compareItem) return item;
		}
		return null;
	}

	public ItemStack getItem(String key){
		for(InventoryItem item : items){
			// Matches through ItemData.is and returns the first matching stack, or null.
			if (item.itemStack.itemData.is(key)) return item.itemStack;
		}
		return null;
	}

	//TODO: swap to lookups on map
	public ItemStack getItem(ItemData compareItem){
		for(InventoryItem item : items){
			if (item.itemStack.itemData == compareItem) return item.itemStack;
		}
		return null;
	}

	/**
	 * Suppresses most EventBus fires in this class. unequipItem's event depends only on its
	 * triggerEvent argument.
	 */
	private boolean eventsDisabled;

	public void disableEvents(){eventsDisabled = true;}

	public void enableEvents(){eventsDisabled = false;}

	/**
	 * Returns false for an item type that cannot be equipped, or for a satchel while
	 * basic_satchels is locked. Equipping a two-handed item first unequips the off hand. Equipping
	 * an off-hand item unequips a two-handed main-hand item.
	 */
	public boolean equipItem(InventoryItem item){
		ItemData itemType = item.itemStack.itemData;
		if (itemType.itemType.equipType == EquipType.None){
			return false;
		}

		if (itemType.itemType.equipType == EquipType.Satchel && !satchelUnlocked()) return false;

		if (itemType.twoHand){
			InventoryItem leftHand = equippedItem[EquipType.OffHand.value];
			if (leftHand != null){
				unequipItem(leftHand, true);
			}
		}

		if (itemType.itemType.equipType == EquipType.OffHand){
			InventoryItem rightHand = equippedItem[EquipType.MainHand.value];
			if (rightHand != null && rightHand.itemStack.itemData.twoHand){
				unequipItem(rightHand, true);
			}
		}

		EquipType equipType = itemType.itemType.equipType;

		InventoryItem existing = equippedItem[equipType.value];
		// When the Ring slot is taken, the new ring targets Ring2. If both slots are full, the
		// Ring2 occupant is the one replaced.
		if (existing != null && equipType == EquipType.Ring) equipType = EquipType.Ring2;

		// A second satchel goes to Satchel2 only if advanced_satchels is unlocked. Otherwise it
		// replaces the Satchel occupant.
		if (existing != null && equipType == EquipType.Satchel && satchelAdvancedUnlocked()) equipType
				= EquipType.Satchel2;

		// Read again because equipType may have moved to the second slot.
		existing = equippedItem[equipType.value];
		if (existing != null){
			// The displaced item stays in items as unequipped. Its event is marked isSwap.
			existing.isEquipped = false;
			ItemUnequipEvent unequipEvent = new ItemUnequipEvent(existing);
			unequipEvent.isSwap = true;
			if (!eventsDisabled) EventBus.fire(unequipEvent);
		}

		item.isEquipped = true;
		equippedItem[equipType.value] = item;
		refreshComponent();

		// Tests the item's declared type, so equipping into Satchel2 also refreshes the player's
		// stats.
		if (itemType.itemType.equipType == EquipType.Satchel){
			service.refreshStatsService.refreshStats(service.player);
		}

		recalculateWeight();
		if (!eventsDisabled) EventBus.fire(new ItemEquipEvent(item));

		return true;
	}

	public boolean satchelUnlocked(){
		PlayerAbilities playerAbilities = service.playerAbilities;
		return playerAbilities.isAbilityUnlocked("basic_satchels");
	}

	private boolean satchelAdvancedUnlocked(){
		PlayerAbilities playerAbilities = service.playerAbilities;
		return playerAbilities.isAbilityUnlocked("advanced_satchels");
	}

	/**
	 * Rebuilds the component list from scratch in slot order, skipping empty slots.
	 */
	private void refreshComponent(){
		playerEquipment.equippedItems.clear();
		for(InventoryItem equipmentItem : this.equippedItem){
			if (equipmentItem == null) continue;
			playerEquipment.equippedItems.add(equipmentItem.itemStack);
		}
	}

	/**
	 * Compares by identity. When the item is not an alternate, it returns false and leaves its
	 * flags alone. On success the item stays in items as a plain unequipped item.
	 */
	public boolean removeAlternativeItem(InventoryItem item){
		if (alternativeMainHand == item){
			alternativeMainHand = null;
		}else if (alternativeOffHand == item){
			alternativeOffHand = null;
		}else return false;
		item.isEquipped = false;
		item.isAlternate = false;
		if (!eventsDisabled) EventBus.fire(new AlternativeItemRemovedEvent(item));
		return true;
	}

	public boolean unequipItem(InventoryItem item, boolean triggerEvent){
		// Alternates are never in the slot array, so they are routed to removeAlternativeItem
		// instead.
		if (item.isAlternate) return removeAlternativeItem(item);

		ItemData itemType = item.itemStack.itemData;

		EquipType equipType = itemType.itemType.equipType;

		InventoryItem existing = equippedItem[equipType.value];

		// If the primary Ring or Satchel slot holds a different item, the second slot is checked
		// instead.
		if (existing != item && equipType == EquipType.Ring){
			equipType = EquipType.Ring2;
			existing = equippedItem[EquipType.Ring2.value];
		}

		if (existing != item && equipType == EquipType.Satchel){
			equipType = EquipType.Satchel2;
			existing = equippedItem[EquipType.Satchel2.value];
		}
		// Returns false only when the chosen slot is empty.
		if (existing == null) return false;

		item.isEquipped = false;
		// If a different item fills the slot, the slot is kept but the given item's flag is still
		// cleared and true is returned.
		if (existing != item){
			Logger.information("Unequip error - attempt to unequip an item when a different item is in that slot.");
		}else{
			equippedItem[equipType.value] = null;
			existing.isEquipped = false;
		}
		refreshComponent();

		if (itemType.itemType.equipType == EquipType.Satchel){
			service.refreshStatsService.refreshStats(service.player);
		}

		recalculateWeight();

		if (triggerEvent){
			EventBus.fire(new ItemUnequipEvent(item));
		}
		return true;
	}

	public ItemData removeItem(String itemKey, int amount){
		// An unknown key returns null. Otherwise the amount comes from the first matching stack,
		// and equipped, damaged and cursed stacks all qualify.
		ItemData item = ItemBank.instance.getSafeWithWarning(itemKey);
		if (item == null) return null;

		removeItem(item, amount, true, false, false);
		return item;
	}

	public void removeItem(ItemData item, int amount){
		removeItem(item, amount, true, false, false);
	}

	public boolean removeItem(ItemStack itemStack, boolean events){
		// Matches by stack identity.
		InventoryItem matching =
				items.stream().filter(x -> x.itemStack == itemStack).findFirst().orElse(null);
		if (matching == null) return false;
		return removeOwnItem(matching, events);
	}

	public boolean removeItem(InventoryItem item, boolean events){
		if (!items.contains(item)) return false;
		return removeOwnItem(item, events);
	}

	public boolean removeOwnItem(InventoryItem item, boolean events){
		// Requires the item to be in items, but this is checked only when assertions are enabled.
		assert items.contains(item);

		if (item == alternativeOffHand) alternativeOffHand = null;
		else if (item == alternativeMainHand) alternativeMainHand = null;

		// Captured before the flag is cleared below, because it decides whether to refresh and
		// which events to fire.
		Boolean wasEquipped = item.isEquipped;
		items.remove(item);
		item.isEquipped = false;
		ItemData itemType = item.itemStack.itemData;
		// Checks the declared type's slot first. The scan below catches items held in Ring2 or
		// Satchel2.
		if (equippedItem[itemType.itemType.equipType.value] == item){
			equippedItem[itemType.itemType.equipType.value] = null;
		}else{
			//failsafe
			for(int x = 0; x < equippedItem.length; x++){
				if (equippedItem[x] != null && equippedItem[x] == item){
					equippedItem[x] = null;
				}
			}
		}

		if (wasEquipped) refreshComponent();

		recalculateWeight();
		// When events is true, the unequip event is fired before the removed event.
		if (wasEquipped && events && !eventsDisabled) EventBus.fire(new ItemUnequipEvent(item));
		if (events && !eventsDisabled) EventBus.fire(new InventoryItemRemovedEvent(item));
		return true;
	}

	public boolean removeItem(InventoryItem item){return removeItem(item, true);}

	public boolean removeOwnItem(InventoryItem item){
		return removeOwnItem(item, true);
	}

	public void removeEquipped(){
		// Iterates over a copy because removeOwnItem changes items.
		ArrayList<InventoryItem> clone = new ArrayList<InventoryItem>(items);
		for(InventoryItem item : clone){
			if (!item.isEquipped) continue;
			removeOwnItem(item);
		}
	}

	/**
	 * Alternates have isEquipped false, so they are removed too.
	 */
	public void removeUnequipped(){
		ArrayList<InventoryItem> clone = new ArrayList<InventoryItem>(items);
		for(InventoryItem item : clone){
			if (item.isEquipped) continue;
			removeOwnItem(item);
		}
	}

	/**
	 * For example, removing 2 from a stack of 5 leaves 3 and fires a removed event. Removing 7
	 * from it logs a warning, sets the amount to 0 and drops the whole item through removeOwnItem.
	 */
	public void removeOwnItemAmount(InventoryItem item, int amount, boolean events){
		assert items.contains(item);
		ItemStack itemStack = item.itemStack;

		if (itemStack.amount >= amount){
			itemStack.amount -= amount;
		}else{
			Logger.warning("Trying to remove more items than present (" + amount + "/" + itemStack.amount + ").");
			itemStack.amount = 0;
		}

		if (itemStack.amount <= 0){
			removeOwnItem(item, events);
			return;
		}
		recalculateWeight();
		if (events && !eventsDisabled) EventBus.fire(new InventoryItemRemovedEvent(item));
	}

	public void removeItem(ItemStack itemStack, int amount, boolean events){
		// Matches by identity. If no stack matches, nothing happens.
		for(InventoryItem item : items){
			if (item.itemStack != itemStack) continue;

			removeOwnItemAmount(item, amount, events);
			return;
		}
	}

	public void removeItem(ItemStack itemStack, int amount){
		removeItem(itemStack, amount, true);
	}

	//TODO: optimise. don't search inventory multiple times
	public InventoryItem findItem(ItemStack itemstack, boolean unequippedOnly, boolean goodConditionOnly,
	                              boolean skipCursed){
		for(InventoryItem item : items){
			if (skipCursed && item.itemStack.isCursed()) continue;
			if (goodConditionOnly && !item.itemStack.isGoodCondition()) continue;
			if (unequippedOnly && item.isEquipped) continue;
			if (unequippedOnly && item.isAlternate) continue;
			if ((item.itemStack.enchantment == itemstack.enchantment) &&
					(item.itemStack.condition == itemstack.condition) &&
					(item.itemStack.isStudied == itemstack.isStudied) &&
					StringUtils.isEqual(item.itemStack.nameOverride, itemstack.nameOverride) &&
					(item.itemStack.studyAmount == itemstack.studyAmount) && (item.itemStack.itemData == itemstack.itemData)){
				return item;
			}
		}
		return null;
	}

	public boolean removeItem(ItemStack itemstack, boolean unequippedOnly, boolean goodConditionOnly,
	                          boolean skipCursed){
		InventoryItem item = findItem(itemstack, unequippedOnly, goodConditionOnly, skipCursed);
		if (item == null) return false;
		// Removes the amount carried by the given stack from the found item.
		removeOwnItemAmount(item, itemstack.amount, true);
		return true;
	}

	public void removeItem(ItemData toConsume, int amount, boolean unequippedOnly, boolean goodConditionOnly,
	                       boolean skipCursed){
		// Only the first qualifying stack is used. If it holds less than the requested amount,
		// removeOwnItemAmount clamps the removal to that stack.
		for(InventoryItem item : items){
			if (skipCursed && item.itemStack.isCursed()) continue;
			if (goodConditionOnly && !item.itemStack.isGoodCondition()) continue;
			if (unequippedOnly && item.isEquipped) continue;
			if (unequippedOnly && item.isAlternate) continue;
			if ((item.itemStack.itemData == toConsume)){
				removeOwnItemAmount(item, amount, true);
				return;
			}
		}
	}

	//TODO: optimise. don't search inventory multiple times
	public int itemCount(String itemKey, boolean mustBeUnequipped){
		ItemData itemData = ItemBank.instance.getSafeWithWarning(itemKey);
		if (itemData == null) return 0;
		return itemCount(itemData, mustBeUnequipped);
	}

	//TODO: optimise. don't search inventory multiple times
	public int itemCount(ItemData item, boolean mustBeUnequipped){
		for(InventoryItem compare : items){
			ItemData itemType = compare.itemStack.itemData;
			if (itemType != item) continue;

			if (mustBeUnequipped && compare.isEquipped) continue;

			return compare.itemStack.amount;
		}
		return 0;
	}

	//TODO: optimise. don't search inventory multiple times
	public boolean hasItem(ItemData item, int amount, boolean mustBeUnequipped){
		for(InventoryItem compare : items){
			ItemData itemType = compare.itemStack.itemData;
			if (itemType != item) continue;
			if (mustBeUnequipped && compare.isEquipped) continue;
			if (mustBeUnequipped && compare.isAlternate) continue;
			return compare.itemStack.amount >= amount;
		}
		return false;
	}

	public boolean hasItem(String itemKey, int amount){
		ItemData item = ItemBank.instance.getSafeWithWarning(itemKey);
		if (item == null) return false;
		return hasItem(item, amount, false);
	}

	public boolean hasItem(String itemKey){
		// Passes Integer.MIN_VALUE, so any matching stack passes the amount test.
		return hasItem(itemKey, Integer.MIN_VALUE);
	}

	public boolean hasItem(ItemData item, int amount){
		return hasItem(item, amount, false);
	}

	public boolean isEncumbered(){
		return calculatedWeight > maxInventoryWeight;
	}

	public boolean isOverEncumbered(){
		return calculatedWeight > maxInventoryWeight + 20;
	}

	/**
	 * Matches by stack identity within the equipped stream.
	 */
	public boolean isEquipped(ItemStack itemStack, boolean includeAlternate){
		boolean result = streamEquippedItems(includeAlternate)
				.anyMatch(item -> item.itemStack == itemStack);
		return result;
	}

	public String getDisplayWeight(){
		// A whole number drops its decimal part, so 12.0 shows as "12" and 12.5 as "12.5".
		if (calculatedWeight % 1 == 0){
			return "" + (int) calculatedWeight;
		}else{
			return "" + calculatedWeight;
		}
	}

	/**
	 * An empty list gives true. Each entry is checked on its own, so two entries for the same item
	 * are each compared with the same stack rather than summed.
	 */
	public boolean hasItems(ArrayList<SimpleItemStack> items){
		for(SimpleItemStack item : items){
			if (!hasItem(item.item, item.amount)) return false;
		}
		return true;
	}

	public void removeItems(SimpleItemStack rewardItem){
		ArrayList<SimpleItemStack> list = new ArrayList<>();
		list.add(rewardItem);
		removeItems(list);
	}

	public boolean hasItems(SimpleItemStack item){
		ArrayList<SimpleItemStack> list = new ArrayList<>();
		list.add(item);
		return hasItems(list);
	}

	/**
	 * Removes with equipped stacks allowed, then prunes any stacks left at zero.
	 */
	public void removeItems(ArrayList<SimpleItemStack> rewardItems){
		for(SimpleItemStack item : rewardItems){
			removeItem(item.item, item.amount);
		}
		removeNullItems();
	}

	/**
	 * Uses _addItem so that only one weight recalculation is queued, at the end. The log always
	 * uses the message that includes the amount.
	 */
	public void addItems(ArrayList<SimpleItemStack> rewardItems, boolean showLog){
		GameContextService service = GameContextService.serviceLocator;
		NotificationService notificationService = service.notificationService;
		for(SimpleItemStack item : rewardItems){
			_addItem(item.item, item.amount);
			if (showLog){
				notificationService.addMessage(GameContextService
						.L("Received %1$s %2$s", item.amount, item.item.nameText));
			}
		}
		removeNullItems();
		recalculateWeight();
	}

	/**
	 * Clears the slots and flags of equipped or alternate stacks whose amount is 0 or less. It
	 * leaves items and playerEquipment unchanged.
	 */
	private void removeNullEquippedAndAlternateItems(){
		for(int i = 0; i < this.equippedItem.length; i++){
			InventoryItem equippedItem = this.equippedItem[i];
			if (equippedItem == null) continue;
			if (equippedItem.itemStack.amount <= 0){
				equippedItem.isEquipped = false;
				this.equippedItem[i] = null;
			}
		}
		if (alternativeMainHand != null && alternativeMainHand.itemStack.amount <= 0){
			alternativeMainHand.isAlternate = false;
			alternativeMainHand = null;
		}
		if (alternativeOffHand != null && alternativeOffHand.itemStack.amount <= 0){
			alternativeOffHand.isAlternate = false;
			alternativeOffHand = null;
		}
	}

	private void removeNullItems(){
		removeNullEquippedAndAlternateItems();
		// Runs after the slots are cleared, so pruned stacks no longer sit in any slot.
		items.removeIf(x -> x.itemStack.amount <= 0);
	}

	public ArrayList<PlayerInventorySortType> sortTypes;

	/**
	 * Records the current sort and fires an event. The items list itself is not reordered here.
	 */
	public void sortItems(PlayerInventorySortType sortType){
		PlayerInventorySortType.setCurrent(sortTypes, sortType);
		if (!eventsDisabled) EventBus.fire(new PlayerInputSortChangedEvent(sortType));
	}

	public void giveItem(String itemKey){
		ItemData item = ItemBank.instance.getSafe(itemKey);
		if (item == null){
			Logger.information("Failed to find item " + itemKey);
			return;
		}
		giveItem(item, 1);
	}

	public void giveItem(String itemKey, int amount){
		ItemData item = ItemBank.instance.getSafe(itemKey);
		if (item == null){
			Logger.information("Failed to find item " + itemKey);
			return;
		}
		giveItem(item, amount);
	}

	/**
	 * Goes through addItem, so the item merges, fires events and queues a weight recalculation.
	 */
	public void giveItem(ItemData item, int amount){
		ItemStack itemStack = new ItemStack(item, amount);
		InventoryItem inventoryItem = new InventoryItem(itemStack);
		addItem(inventoryItem);
	}

	/**
	 * Runs the interceptors with a base of 0 for every given stack, so equippedWeightModifier is
	 * not applied. It sets the modifiers but does not recompute stack weights.
	 */
	public void refreshWeightModifiers(ArrayList<? extends ItemStack> items){
		ItemStatService itemStatService = service.itemStatService;

		for(ItemStack itemStack : items){
			double newWeightModifier = itemStatService
					.applyStatInterceptors(itemStack, 0, null, ItemStatInterceptorType.WeightModifier);
			itemStack.weightModifier = newWeightModifier;
		}
	}

	/**
	 * Empties the list and the slot array. The alternate fields, playerEquipment and
	 * calculatedWeight are not touched here.
	 */
	public void clearAll(){
		Arrays.fill(equippedItem, null);
		items.clear();
	}
}
