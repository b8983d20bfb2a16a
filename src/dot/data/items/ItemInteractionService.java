/*
 * Handles what the player does with items: tidying lists of item stacks, dropping stacks onto the
 * map, applying item effects, checking whether an item may be used, refreshing identification and
 * studied flags, building inventory context menus, cursing items and choosing icons. Every
 * subsystem it touches, such as map regions, notifications, player state, the inventory and player
 * books, is reached through the shared GameContextService. Menu entries do not act on their own:
 * each command hides the context menu and fires an EventBus event for other handlers. Dropping an
 * item and identifying inventory items both end by condensing the affected list, so stacks that
 * have become equal merge.
 */
package dot.data.items;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.ItemIdentifyCheck;
import dot.data.ItemIdentifyChecks;
import dot.data.ItemUseExtender;
import dot.data.ItemUseExtenders;
import dot.data.StatusEffectDefinition;
import dot.data.events.PlayerInputUseItemEvent;
import dot.data.skills.PlayerBooks;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.data.statuseffects.curses.CurseOfGreedStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.events.InventoryItemIdentifiedEvent;
import dot.events.ItemFavoriteStateChangeEvent;
import dot.events.PlayerInputAddItemToHotBarEvent;
import dot.gui.DefinedColors;
import dot.gui.GuiCreationService;
import dot.gui.contextmenu.ContextMenuOption;
import dot.interaction.events.PlayerInputConsumeItemEvent;
import dot.interaction.events.PlayerInputDropItemEvent;
import dot.interaction.events.PlayerInputEquipItemEvent;
import dot.interaction.events.PlayerInputRemoveAlternateItemEvent;
import dot.interaction.events.PlayerInputUnequipItemEvent;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.execution.EffectExecutionResultStatus;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.ItemFactory;
import dot.items.PlayerInventory;
import dot.mapregion.MapRegionService;

import dalrovel.ICommand;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class ItemInteractionService
{
	/**
	 * Context through which every subsystem and the player entity are reached; set once in the
	 * constructor.
	 */
	private final GameContextService service;

	public ItemInteractionService(GameContextService service)
	{
		this.service = service;
	}


	// Merge stackable items into single stacks and split non-stackable items into stacks of one
	public void condenseInventoryStack(ArrayList<InventoryItem> items)
	{
		// Group the stackable inventory items via InventoryItem.stackabilityComparator
		TreeMap<InventoryItem, ArrayList<InventoryItem>> grouping = new TreeMap<>(InventoryItem.stackabilityComparator);

		for (InventoryItem item : items)
		{
			ItemStack itemStack = item.itemStack;
			if (!itemStack.itemData.canStack)
			{
				continue;
			}

			if (itemStack.amount <= 0)
			{
				continue;
			}

			grouping.computeIfAbsent(item, o -> new ArrayList<>())
				.add(item);
		}

		// Incorporate the first inventory item's amount with the rest in the inventory group and only keep the first
		// inventory item in the list.  (condenseStack)
		ArrayList<InventoryItem> itemsPacked = new ArrayList<>();

		for (InventoryItem item : items)
		{
			ItemStack itemStack = item.itemStack;

			// Stacks with zero or negative amounts are dropped from the result, with a warning.
			if (itemStack.amount <= 0)
			{
				Logger.warning("Non-existent item stack '" + item + "'.");
				continue;
			}

			if (itemStack.itemData.canStack)
			{
				// Removing the group means later members of the same group get null and are
				// skipped, so only the first one encountered is kept.
				ArrayList<InventoryItem> group = grouping.remove(item);

				if (group == null)
				{
					continue;
				}

				if (group.size() == 1)
				{
					itemsPacked.add(item);
					continue;
				}

				InventoryItem first = group.getFirst();
				ItemStack firstStack = first.itemStack;

				// Accumlate the amounts for all other inventory items in the group
				for (int i = 1; i < group.size(); i++)
				{
					InventoryItem groupItem = group.get(i);
					ItemStack groupStack = groupItem.itemStack;

					firstStack.amount += groupStack.amount;
				}

				itemsPacked.add(first);
				continue;
			}

			// A non-stackable stack of n keeps its original object, now of amount 1, plus n-1 new
			// copies of 1. For example, 3 becomes three entries.
			itemsPacked.add(item);

			if (itemStack.amount == 1)
			{
				continue;
			}

			// Make each item an individual stack
			for (int i = 1; i < itemStack.amount; i++)
			{
				ItemStack stackCopy = itemStack.copy(1);
				InventoryItem itemCopy = new InventoryItem(stackCopy);

				itemsPacked.add(itemCopy);
			}

			itemStack.amount = 1;
		}

		// The caller's list is rebuilt in place. Weights are recalculated because merging and
		// splitting changed the amounts.
		items.clear();

		for (InventoryItem itemPacked : itemsPacked)
		{
			itemPacked.itemStack.recalculateWeight();

			items.add(itemPacked);
		}
	}


	// Merge stackable items into single stacks and split non-stackable items into stacks of one
	public <Item_Stack_T extends ItemStack> void condenseStack(ArrayList<Item_Stack_T> items)
	{
		// Works like condenseInventoryStack, but on bare stacks and building new objects: merged
		// groups become a fresh copy holding the summed amount.
		TreeMap<ItemStack, ArrayList<ItemStack>> grouping = new TreeMap<>(ItemStack::stackabilityCompare);

		for (Item_Stack_T item : items)
		{
			if (!item.itemData.canStack)
			{
				continue;
			}

			if (item.amount <= 0)
			{
				continue;
			}

			grouping.computeIfAbsent(item, o -> new ArrayList<>()).add(item);
		}

		ArrayList<Item_Stack_T> itemsPacked = new ArrayList<>();

		for (Item_Stack_T item : items)
		{
			if (item.amount <= 0)
			{
				Logger.warning("Non-existent item stack '" + item + "'.");
				continue;
			}

			if (item.itemData.canStack)
			{
				ArrayList<ItemStack> group = grouping.remove(item);

				if (group == null)
				{
					continue;
				}

				if (group.size() == 1)
				{
					itemsPacked.add(item);
					continue;
				}
				
				// The sum includes the kept item itself, since the loop covers the whole group.
				// For example, 2 + 5 + 1 gives one copy of 8.
				int amount = 0;
				
				for (ItemStack groupItem : group)
				{
					amount += groupItem.amount;
				}
				
				itemsPacked.add((Item_Stack_T) item.copy(amount));

				continue;
			}

			// A non-stackable stack of n is replaced by n new copies of amount 1. Unlike the
			// inventory version, the original object is not kept.
			if (item.amount == 1)
			{
				itemsPacked.add(item);
				continue;
			}

			for (int i = 0; i< item.amount; i++)
			{
				itemsPacked.add((Item_Stack_T) item.copy(1));
			}
		}

		items.clear();

		for (Item_Stack_T itemPacked : itemsPacked)
		{
			itemPacked.recalculateWeight();

			items.add(itemPacked);
		}
	}


	/**
	 * Adds the stack to the first entity on the tile that has a loot component. If there is none,
	 * it creates a loot entity there and registers it with both the entity manager and the map
	 * region.
	 */
	public void dropItem(MapPosition mapPosition, ItemStack item)
	{
		MapRegionService mapRegionService = service.mapRegionService;

		// find existing container entity at the position
		List<Entity> onTileEntities = mapRegionService.getEntitiesAtPosition(mapPosition);
		Entity entity = null;

		for (Entity onTileEntity : onTileEntities)
		{
			if (onTileEntity.containsLootComponent != null)
			{
				entity = onTileEntity;
				break;
			}
		}

		// if no container found, create new entity
		if (entity == null)
		{
			entity = ItemFactory.Create(mapPosition);

			EntityManager.instance.addEntity(entity);
			mapRegionService.addEntity(entity);
		}

		entity.containsLootComponent.items.add(item);
		// Condensing merges the dropped stack with any equal stack already lying on that tile.
		condenseStack(entity.containsLootComponent.items);

	}


	/**
	 * Runs one effect against the entity and reports it as a (type key, success) pair. Any result
	 * other than Fail counts as success. An effect with no type is skipped, which gives an empty
	 * list.
	 */
	public ArrayList<Tuple<String, Boolean>> applyImmediateEffects(ImmediateEffectReference immediateEffect, Entity entity)
	{
		ArrayList<Tuple<String, Boolean>> effectResults = new ArrayList<>();

		if (immediateEffect.type != null)
		{
			EffectExecutionResultStatus result = service.immediateEffectService.execute(immediateEffect, entity);
			boolean isSuccess = result != EffectExecutionResultStatus.Fail;

			effectResults.add(new Tuple<>(immediateEffect.type.key, isSuccess));
		}

		return effectResults;
	}


	/**
	 * Runs each typed effect of the item in order and returns one (type key, success) pair per
	 * effect executed. Effects with a null type produce no entry.
	 */
	public ArrayList<Tuple<String, Boolean>> applyImmediateEffects(ItemData itemData, Entity entity)
	{
		ArrayList<Tuple<String, Boolean>> effectResults = new ArrayList<>();

		if (itemData.immediateEffects.size() > 0)
		{
			for (ImmediateEffectReference immediateEffect : itemData.immediateEffects)
			{
				if (immediateEffect.type != null)
				{
					EffectExecutionResultStatus result = service.immediateEffectService.execute(immediateEffect, entity);
					boolean isSuccess = result != EffectExecutionResultStatus.Fail;

					effectResults.add(new Tuple<>(immediateEffect.type.key, isSuccess));
				}
			}
		}

		return effectResults;
	}


	/**
	 * Returns false, after posting a notification, when the player is not in the Waiting state or
	 * when the InteractionDisabled stat total is above zero. Otherwise returns true.
	 */
	public boolean useItemChecks()
	{
		NotificationService notificationService = service.notificationService;
		PlayerStateService playerStateService = service.playerStateService;
		Entity player = service.player;

		if (!playerStateService.inState(PlayerState.Waiting))
		{
			notificationService.addMessage(GameContextService.L("Items can only be used on your turn."), NotificationType.InvalidAction);
			return false;
		}

		if (player.statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0)
		{
			LocalizableText source = player.statsComponent.getSourceText(DefinedStatModifiers.InteractionDisabled);

			// The message names the cause when the stat reports a source text, and falls back to a
			// generic message otherwise.
			if (source == null)
			{
				notificationService.notifyInvalidAction(GameContextService.L("Cannot consume item while interaction is disabled."));
			}
			else
			{
				notificationService.notifyInvalidAction(GameContextService.L("Cannot consume item while %1$s.", source));
			}

			return false;
		}

		return true;
	}


	/**
	 * Order matters: stacks not yet identity-processed are first reset to their unidentified form,
	 * and then any stack passing an identify check is swapped for its identified form.
	 * Replacements happen in place, so the list keeps its size and order.
	 */
	public <Item_Stack_T extends ItemStack> void refreshItemIdentification(ArrayList<Item_Stack_T> items)
	{
		unidentifyItems(items);
		identifyItems(items);
	}


	private <Item_Stack_T extends ItemStack> void identifyItems(ArrayList<Item_Stack_T> items)
	{
		Collection<ItemIdentifyCheck> itemIdentifyChecks = ItemIdentifyChecks.instance.items.values();
		int itemCount = items.size();

		for (int i = 0; i < itemCount; i++)
		{
			Item_Stack_T item = items.get(i);

			// Already identified stacks are left as they are. Otherwise the first passing check is
			// enough to identify.
			if (item.isIdentified)
			{
				continue;
			}

			boolean shouldIdentify = false;

			for (ItemIdentifyCheck itemIdentifyCheck : itemIdentifyChecks)
			{
				if (itemIdentifyCheck.check(item))
				{
					shouldIdentify = true;
					break;
				}
			}

			if (shouldIdentify)
			{
				ItemStack identifiedItem = item.getIdentifiedItem();

				items.set(i, (Item_Stack_T)identifiedItem);
			}
		}
	}


	private <Item_Stack_T extends ItemStack> void unidentifyItems(ArrayList<Item_Stack_T> items)
	{
		int itemCount = items.size();

		for (int i = 0; i < itemCount; i++)
		{
			Item_Stack_T item = items.get(i);

			if (item.isIdentityProcessed)
			{
				continue;
			}

			ItemStack unidentifiedItem = item.getUnidentifiedItem();

			// A null from getUnidentifiedItem means the stack has no unidentified form, so the
			// entry is kept.
			if (unidentifiedItem == null)
			{
				continue;
			}

			items.set(i, (Item_Stack_T)unidentifiedItem);
		}
	}


	/**
	 * Returns true if at least one inventory stack became studied during this pass.
	 */
	public boolean refreshInventoryItemRead()
	{
		PlayerInventory playerInventory = service.playerInventory;
		ArrayList<InventoryItem> playerItems = playerInventory.getItemListClone();
		PlayerBooks playerBooks = service.playerBooks;

		boolean didChange = false;

		for (InventoryItem playerItem : playerItems)
		{
			boolean updated = refreshItemRead(playerItem.itemStack);

			if (updated)
			{
				didChange = true;
			}
		}

		return didChange;
	}


	/**
	 * Equipped and already identified items are skipped. The InventoryItem receives a new stack
	 * object when any identify check passes.
	 */
	public boolean checkIdentifyInventoryItems()
	{
		PlayerInventory playerInventory = service.playerInventory;
		ArrayList<InventoryItem> playerItems = playerInventory.getItemListClone();
		Collection<ItemIdentifyCheck> itemIdentifyChecks = ItemIdentifyChecks.instance.items.values();

		boolean didIdentify = false;

		for (InventoryItem item : playerItems)
		{
			if (item.isEquipped)
			{
				continue;
			}

			ItemStack itemStack = item.itemStack;

			if (itemStack.isIdentified)
			{
				continue;
			}

			boolean shouldIdentify = false;

			for (ItemIdentifyCheck itemIdentifyCheck : itemIdentifyChecks)
			{
				if (itemIdentifyCheck.check(itemStack))
				{
					shouldIdentify = true;
					break;
				}
			}

			if (shouldIdentify)
			{
				didIdentify = true;
				item.itemStack = itemStack.getIdentifiedItem();
			}
		}

		// The event fires and the inventory is condensed only when something was identified.
		// Condensing lets newly identified stacks merge with equal ones.
		if (!didIdentify)
		{
			return false;
		}

		EventBus.fire(InventoryItemIdentifiedEvent.theEvent);
		condenseInventoryStack(playerInventory.items);

		return true;
	}


	public void refreshItemRead(ArrayList<? extends ItemStack> items)
	{
		for (ItemStack item : items)
		{
			refreshItemRead(item);
		}
	}


	/**
	 * Returns true only when this call newly marks the stack as studied. Stacks already studied
	 * return false, so each stack is reported at most once.
	 */
	private boolean refreshItemRead(ItemStack item)
	{
		if (item.isStudied)
		{
			return false;
		}

		PlayerBooks playerBooks = service.playerBooks;
		ItemBookInfo bookInfo = item.itemData.bookInfo;

		// Items without book info are still checked if they are of type recipe or
		// enchanting_scroll. All others return false.
		if (bookInfo == null)
		{
			if (!item.isType("recipe") && !item.isType("enchanting_scroll"))
			{
				return false;
			}
		}

		if (playerBooks.isStudied(item.itemData.key))
		{
			item.isStudied = true;
			return true;
		}

		return false;
	}


	/**
	 * Builds the options in a fixed order: Activate, Apply and Add to Hotbar, Unequip or Remove,
	 * Equip, entries from the use extenders, the item's own actions, Favorite or Unfavorite, and
	 * the drop entries last. The lambdas capture this item and target, so the commands act on them
	 * when chosen.
	 */
	public ArrayList<ContextMenuOption> getInventoryMenuOptions(InventoryItem item, Entity target)
	{
		GuiCreationService guiCreationService = service.guiCreationService;
		PlayerInventory playerInventory = service.playerInventory;

		ArrayList<ContextMenuOption> options = new ArrayList<>();
		ItemData itemData = item.itemStack.itemData;
		ItemType itemType = itemData.itemType;

		if (itemData.isType("artifact") && itemData.immediateEffects.size() > 0)
		{
			ICommand command = () ->
			{
				guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputConsumeItemEvent(item, target));
			};

			options.add(new ContextMenuOption(LocalizableText.T("Activate"), command));
		}

		if (item.isType("poison"))
		{
			ICommand command = () ->
			{
				guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputConsumeItemEvent(item, target));
			};

			options.add(new ContextMenuOption(LocalizableText.T("Apply"), command));

			ICommand hotbarCommand = () ->
			{
				guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputAddItemToHotBarEvent(item));
			};

			options.add(new ContextMenuOption(LocalizableText.T("Add to Hotbar"), hotbarCommand));
		}

		if (item.isEquipped)
		{
			ICommand command = () ->
			{
				guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputUnequipItemEvent(item));
			};

			options.add(new ContextMenuOption(LocalizableText.T("Unequip"), command));
		}
		else if (item.isAlternate)
		{
			ICommand command = () ->
			{
				guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputRemoveAlternateItemEvent(item));
			};

			options.add(new ContextMenuOption(LocalizableText.T("Remove"), command));
		}

		if (!item.isEquipped)
		{
			// A satchel can only be offered for equipping once the inventory reports the satchel
			// as unlocked.
			if (itemType.equipType == EquipType.Satchel)
			{
				if (playerInventory.satchelUnlocked())
				{
					ICommand command = () ->
					{
						guiCreationService.hideContextMenu();
						EventBus.fire(new PlayerInputEquipItemEvent(item));
					};

					options.add(new ContextMenuOption(LocalizableText.T("Equip"), command));
				}
			}
			else if (itemType.equipType != EquipType.None)
			{
				ICommand command = () ->
				{
					guiCreationService.hideContextMenu();
					EventBus.fire(new PlayerInputEquipItemEvent(item));
				};

				options.add(new ContextMenuOption(LocalizableText.T("Equip"), command));
			}
		}

		// Extenders receive the list built so far and may change it before the item actions are
		// appended.
		for (ItemUseExtender itemUseExtender : ItemUseExtenders.instance.map.values())
		{
			itemUseExtender.update(item, options, target);
		}

		for (ItemAction action : itemData.itemActions)
		{
			ICommand command = () ->
			{
				guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputUseItemEvent(item, action));
			};

			options.add(new ContextMenuOption(action.labelText, command));
		}

		if (!item.isEquipped)
		{
			if (!item.isFavorite)
			{
				ICommand command = () ->
				{
					guiCreationService.hideContextMenu();
					item.isFavorite = true;

					EventBus.fire(new ItemFavoriteStateChangeEvent());
				};

				options.add(new ContextMenuOption(LocalizableText.T("Favorite"), command));
			}
			else // unfavorite
			{
				ICommand command = () ->
				{
					guiCreationService.hideContextMenu();
					item.isFavorite = false;

					EventBus.fire(new ItemFavoriteStateChangeEvent());
				};

				options.add(new ContextMenuOption(LocalizableText.T("Unfavorite"), command));
			}
		}

		addDropOptions(item, options);

		return options;
	}


	/**
	 * A single item gets a plain Drop. Larger stacks get each preset amount up to the stack size,
	 * then Drop All. For example, 12 gives Drop 1, Drop 5, Drop 10 and Drop All.
	 */
	private void addDropOptions(InventoryItem item, ArrayList<ContextMenuOption> options)
	{
		int amount = item.itemStack.amount;

		if (amount == 1)
		{
			ICommand command = () ->
			{
				service.guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputDropItemEvent(item, 1));
			};

			options.add(new ContextMenuOption(LocalizableText.T("Drop"), command));

			return;
		}

		String dropFormat = JavaScanner.M("Drop %1$s", GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"5\".\nE.g. \"Drop 5\".\n"));

		for (int dropAmount : new int[]{1, 5, 10, 25, 100})
		{
			// The presets are ascending, so the first one larger than the stack ends the loop.
			if (amount < dropAmount)
			{
				break;
			}

			LocalizableText text = LocalizableText.T(dropFormat, dropAmount);
			options.add(new ContextMenuOption(text, () ->
			{
				service.guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputDropItemEvent(item, dropAmount));
			}));
		}

		// Drop Half appears only above 300 and rounds half up. For example, 301 gives round(150.5)
		// = 151.
		if (amount > 300)
		{
			int half = (int)Math.round(amount / 2.0);

			LocalizableText text = LocalizableText.T("Drop Half (%1$s)", GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"153\".\nE.g. \"Drop Half (153)\".\n"), half);
			options.add(new ContextMenuOption(text, () ->
			{
				service.guiCreationService.hideContextMenu();
				EventBus.fire(new PlayerInputDropItemEvent(item, half));
			}));
		}

		// Drop All uses the amount captured when the menu was built, not the amount when the
		// option is chosen.
		options.add(new ContextMenuOption(LocalizableText.T("Drop All"), () ->
		{
			service.guiCreationService.hideContextMenu();
			EventBus.fire(new PlayerInputDropItemEvent(item, amount));
		}));
	}


	/**
	 * Adds a single toggle entry for a bare stack. It flips isFavorite and fires
	 * ItemFavoriteStateChangeEvent, as the inventory menu does.
	 */
	public void addFavoriteOptions(ItemStack item, ArrayList<ContextMenuOption> options)
	{
		GameContextService service = this.service;

		if (!item.isFavorite)
		{
			ICommand command = () ->
			{
				service.guiCreationService.hideContextMenu();
				item.isFavorite = true;

				EventBus.fire(new ItemFavoriteStateChangeEvent());
			};

			options.add(new ContextMenuOption(LocalizableText.T("Favorite"), command));
		}
		else
		{
			ICommand command = () ->
			{
				service.guiCreationService.hideContextMenu();
				item.isFavorite = false;

				EventBus.fire(new ItemFavoriteStateChangeEvent());
			};

			options.add(new ContextMenuOption(LocalizableText.T("Unfavorite"), command));
		}
	}


	/**
	 * Built lazily on the first curseItem call and shared by all instances. It holds curse
	 * definitions tagged randomItemCurse, excluding curse_greed.
	 */
	private static ArrayList<StatusEffectDefinition> randomItemCurseDefinitions = null;


	public void curseItem(ItemStack itemStack)
	{
		// A stackable stack or an amount other than 1 only logs a warning; the curse is still
		// applied.
		if (itemStack.itemData.canStack || itemStack.amount != 1)
		{
			Logger.warning("Cursing stackable or non-existent item '" + itemStack + "'.");
		}

		if (randomItemCurseDefinitions == null)
		{
			randomItemCurseDefinitions =  StatusEffectBank.instance.items.values().stream()
				.filter(definition -> definition.isType("curse") && definition.hasTag("randomItemCurse") && !"curse_greed".equals(definition.key) )
				.collect(Utils.toArrayList());
		}

		int definitionCount = randomItemCurseDefinitions.size();

		// The roll size counts curse_greed alongside the cached definitions, because greed is left
		// out of the list and handled here.
		if (Utils.roll(definitionCount + 1)) // give the randomness a bonus of 1 since 1 is manually added
		{
			itemStack.itemCurse = new CurseOfGreedStatusEffect(service);
			return;
		}

		// With no cached definitions and no greed roll, the item stays uncursed.
		if (randomItemCurseDefinitions.isEmpty())
		{
			return;
		}

		StatusEffectDefinition curseDefinition = Utils.randomItem(randomItemCurseDefinitions);

		itemStack.itemCurse = new TurnActiveStatusEffect(curseDefinition);
	}


	/**
	 * All three getIcon variants resolve the same amount-dependent key. They differ only in the
	 * ImageBank lookup: UI-scaled alias, raw image, or the safe lookup.
	 */
	public BufferedImage getIcon(ItemStack item)
	{
		String iconKey = getIconKey(item.itemData, item.amount);
		return ImageBank.instance.getImageUIScaledAlias(iconKey);
	}


	public BufferedImage getIconNoScale(ItemStack item)
	{
		String iconKey = getIconKey(item.itemData, item.amount);
		return ImageBank.instance.getImage(iconKey);
	}


	public BufferedImage getIconNoScaleSafe(ItemStack item)
	{
		String iconKey = getIconKey(item.itemData, item.amount);
		return ImageBank.instance.getImageSafe(iconKey);
	}


	/**
	 * Picks the swap with the highest threshold not above the amount, keeping the first on ties.
	 * For example, with swaps at 5 and 20: amount 12 gives the 5 icon, 25 gives the 20 icon, and 3
	 * keeps the base icon. A threshold of 0 or less is never chosen.
	 */
	public String getIconKey(ItemData itemData, int amount)
	{
		String selected = itemData.icon;
		ArrayList<ItemIconSwap> itemIconSwaps = itemData.itemIconSwaps;

		if (itemIconSwaps == null)
		{
			return selected;
		}

		int currentHighest = 0;

		for (ItemIconSwap itemIconSwap : itemIconSwaps)
		{
			if (amount >= itemIconSwap.amount)
			{
				if (currentHighest < itemIconSwap.amount)
				{
					currentHighest = itemIconSwap.amount;
					selected = itemIconSwap.iconImageKey;
				}
			}
		}

		return selected;
	}


	/**
	 * Returns null when the safe lookup finds no image. Otherwise scales it to a square of
	 * uiScale(40) over a transparent black background.
	 */
	public BufferedImage getIconLarge(ItemStack item)
	{
		BufferedImage icon = getIconNoScaleSafe(item);

		if (icon == null)
		{
			return null;
		}

		final int size = Utils.uiScale(40);
		return GraphicsUtility.scaleImage(icon, size, size, DefinedColors.BLACK_TRANSPARENT);
	}


	/**
	 * Same scaling as the stack version, for an item definition and an explicit amount.
	 */
	public BufferedImage getIconLarge(ItemData itemData, int amount)
	{
		String iconKey = getIconKey(itemData, amount);
		BufferedImage icon = ImageBank.instance.getImageSafe(iconKey);

		if (icon == null)
		{
			return null;
		}

		final int size = Utils.uiScale(40);
		return GraphicsUtility.scaleImage(icon, size, size, DefinedColors.BLACK_TRANSPARENT);
	}
}
