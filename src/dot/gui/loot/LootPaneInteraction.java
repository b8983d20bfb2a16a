/*
 * Builds the event consumers that drive a loot pane. Each static factory takes the pane and
 * returns a lambda that reads shared services from GameContextService.serviceLocator and acts on
 * the pane's lootComponent, lootedItems and didLoot. Clicks on items in the list arrive here as
 * selected or right-clicked events, and a right click opens a context menu of fixed amounts. Every
 * loot path ends in the pane's lootItem or in lootAll, which empties the component into the player
 * inventory and closes the pane. Key presses map to item comparison, loot all, a debug
 * regeneration of the loot, or keyboard navigation.
 */
package dot.gui.loot;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.controls.KeyboardNavigationService;
import dot.data.debug.GameSettings;
import dot.data.items.InventoryItem;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.ContainsLootComponent;
import dot.events.CameraMovedEvent;
import dot.events.KeyPressedEvent;
import dot.gui.GuiCreationService;
import dot.gui.contextmenu.ContextMenuOption;
import dot.gui.inventory.ScrollableStackItems;
import dot.gui.loot.events.LootPaneLootAllEvent;
import dot.gui.loot.events.LootPaneLootItemRightClickedEvent;
import dot.gui.loot.events.LootPaneLootItemSelectedEvent;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.services.placement.EntityPlacerService;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class LootPaneInteraction {

	
	public static IConsumes<CameraMovedEvent> cameraMoved(LootPane parent) {
		return (e) -> parent.resize();
	}
	
	public static IConsumes<LootPaneLootAllEvent> lootAll(LootPane parent) {
		return (e) -> {
			ContainsLootComponent lootComponent = parent.lootComponent;
			
			GameContextService serviceLocator = GameContextService.serviceLocator;
			PlayerInventory playerInventory = serviceLocator.playerInventory;
			EntityPlacerService entityPlacerService = serviceLocator.entityPlacerService;

			// mark as looted
			if (lootComponent.items.size() >0) {
				// didLoot is only set when there was something to take, so looting an empty
				// container leaves the flag unchanged.
				parent.didLoot=true;
			}

			// Iterates over a copy because each stack is removed from lootComponent.items inside
			// the loop, and removing from the list being iterated would break the for-each
			// iterator.
			ArrayList<ItemStack> itemsClone = new ArrayList<ItemStack>(lootComponent.items);
			for(ItemStack stack: itemsClone) {
				InventoryItem inventoryItem = new InventoryItem(stack);
				playerInventory.addItem(inventoryItem);
				// Each stack moves from the container into lootedItems, the pane's record of what
				// was taken, while the inventory receives a new InventoryItem wrapping it.
				lootComponent.items.remove(stack);
				
				parent.lootedItems.add(stack);
			}
			// By this point the container is empty, so a container flagged killWhenEmpty has its
			// entity removed from the world.
			if (lootComponent.killWhenEmpty) {
				entityPlacerService.removeEntity(parent.entity);
			}
			
			//this hides the Tool Tip
			GuiManager.Instance.clearTooltip();

			//close loot
			parent.close();
		};
	}
	
	public static IConsumes<LootPaneLootItemSelectedEvent> itemSelected(LootPane parent) {
		return (e) -> {
			GameContextService serviceLocator = GameContextService.serviceLocator;
			ItemStack stack = e.itemStack;
			// The count comes from the scrollable list's shared stack helper, so a plain click
			// takes whatever amount that helper decides; the pane's lootItem does the transfer.
			int amount = ScrollableStackItems.howManyToTakeFromStack(serviceLocator, stack);
			parent.lootItem(stack, amount);
		};
	}
	
	/**
	 * Options for a right-clicked stack. amount is read once here, so every option captures the
	 * stack size at the time the menu is created, and each action hides the context menu before
	 * calling lootItem.
	 */
	private static ArrayList<ContextMenuOption> getLootOptions(LootPane loot, ItemStack item){
		GameContextService serviceLocator = GameContextService.serviceLocator;
		
		ArrayList<ContextMenuOption> options = new ArrayList<ContextMenuOption>();
		int amount = item.amount;
		
		// A single item gets one plain Loot entry instead of the list of counts.
		if(amount == 1) { //an item, just loot it
			options.add(new ContextMenuOption(
					LocalizableText.T("Loot")
			,	() -> {
					serviceLocator.guiCreationService.hideContextMenu();
					loot.lootItem(item, 1);
				}
			));
		}else { //multiple items
			String format = JavaScanner.M("Loot %1$s", GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"5\".\nE.g. \"Loot 5\".\n"));
			// The thresholds ascend, so the first one larger than the stack ends the loop. For
			// example, amount 12 adds Loot 1, Loot 5 and Loot 10, then stops at 25. An amount of 0
			// or less adds none of them, and only Loot All remains.
			for(int itemLoot:new int[] {1, 5, 10, 25, 100}) {
				if(amount >= itemLoot) {
					LocalizableText t = LocalizableText.T(format, itemLoot);
					options.add(new ContextMenuOption(
							t
					,	() -> {
							serviceLocator.guiCreationService.hideContextMenu();
							loot.lootItem(item, itemLoot);
						}
					));		
				}else{
					break;
				}
			}
			// Half is offered only above 300 and is rounded half up, so 301 gives 150.5, which
			// becomes 151.
			if (amount > 300) {
				int itemsLootHalf = (int) Math.round(amount / 2d);
				LocalizableText t = LocalizableText.T("Loot Half (%1$s)", GameContextService.LocalizationDescription.__description__("%1$s is the number of items, e.g. \"153\".\nE.g. \"Loot Half (153)\".\n"), itemsLootHalf);
				options.add(new ContextMenuOption(
						t
				,	() -> {
						serviceLocator.guiCreationService.hideContextMenu();
						loot.lootItem(item, itemsLootHalf);
					}
				));
			}

			//add a loot all once again:
			options.add(new ContextMenuOption(
					LocalizableText.T("Loot All")
			,	() -> {
					serviceLocator.guiCreationService.hideContextMenu();
					loot.lootItem(item, amount);
				}
			));

		}
		return options;
	}
	public static IConsumes<LootPaneLootItemRightClickedEvent> itemRightClicked(LootPane parent) {
		return (e) -> {
			GameContextService serviceLocator = GameContextService.serviceLocator;
			GuiCreationService guiCreationService = serviceLocator.guiCreationService;
			
			// The option list is built fresh on each right click from the stack carried by the
			// event.
			ArrayList<ContextMenuOption> options = getLootOptions(parent, e.itemStack);
			guiCreationService.showContextMenu(options);
		};	
	}
	
	
	
	
	
	public static IConsumes<KeyPressedEvent> keyPressed(LootPane parent){
		return (e) -> {
			GameContextService serviceLocator = GameContextService.serviceLocator;
			ItemInteractionService itemInteractionService = serviceLocator.itemInteractionService;
			KeyBindings keyBindings = serviceLocator.keyBindings;
			KeyboardNavigationService keyboardNavigationService = serviceLocator.keyboardNavigationService;
			
			int key = e.keyEvent.getKeyCode();
			// Comparison toggles the keyboard tooltip and returns, so this key never reaches loot
			// all, the debug check or navigation.
			if(keyBindings.isMatch("compareItems", key)) {
				parent.checkKeyboardInfoTooltip();
				return;
			}
			if(keyBindings.isMatch("uiPrimary", key)){
				// Loot all goes through the event bus rather than a direct call. There is no
				// return here, so the key still falls through to the debug check and to
				// navigation.
				EventBus.fire(new LootPaneLootAllEvent());
			}
			// debug: regenerate the loot with the R key
			if(GameSettings.debugMode && GameSettings.developerMode && key == 82){
				ContainsLootComponent lootComponent = parent.lootComponent;
				String lootTableName = lootComponent.lootTable;
				// An unknown table name yields null; regeneration is then skipped and the key
				// falls through to navigation.
				LootTable lootTable = LootTableBank.instance.getSafeWithWarning(lootTableName);
				if(lootTable != null) {
					// The item list is replaced wholesale, then identification, read state and
					// stack condensing are reapplied to the new items before the pane is
					// repositioned and redrawn. Returning here skips navigation.
					lootComponent.items = lootTable.generateLoot();
					itemInteractionService.refreshItemIdentification(lootComponent.items);
					itemInteractionService.refreshItemRead(lootComponent.items);
					itemInteractionService.condenseStack(lootComponent.items);
					parent.choosePlacement();
					parent.refresh();
					return;
				}
				
			} 
			keyboardNavigationService.handleKeyboardNavigation(e, parent) ;
		}; 
	}
	  
}
