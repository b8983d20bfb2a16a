/*
 * Breaks inventory items down into their salvage materials. salvageItem checks for salvage info, a
 * suitable station and the item's presence in the inventory. It then expands each salvage entry
 * into single-unit stacks, may drop one unit as a condition penalty, grants the rest, removes the
 * salvaged item, notifies the player and fires a salvaged event. A workbench always counts as a
 * suitable station, and other stations do when the item doesn't require a bench. getRewardXp
 * derives XP from the item's price.
 */
package dot.interaction.salvage;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemData;
import dot.data.items.ItemSalvageInfo;
import dot.data.items.ItemStack;
import dot.interaction.notification.NotificationType;
import dot.interaction.salvage.events.PlayerSalvagedItemEvent;
import dot.items.PlayerInventory;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class SalvageService {

	private final GameContextService service;

	public SalvageService( GameContextService service ) {
		this.service = service;
	}

	public boolean salvageItem( InventoryItem item, CraftingStationType station ) {
		PlayerInventory playerInventory = service.playerInventory;

		ItemSalvageInfo salvageInfo = item.itemStack.itemData.salvageInfo;

		if ( salvageInfo == null ) {
			service.notificationService.addMessage( GameContextService.L("Item is not salvageable"), NotificationType.InvalidAction );
			service.soundService.playSound( "invalid_input" );
			return false;
		}

		// The station is checked before inventory presence, so a missing bench is reported even if
		// the item isn't held.
		boolean hasStation = hasStation( station, item, true );
		if ( !hasStation ) return false;

		if ( !playerInventory.hasItem( item.itemStack.itemData, 1, true ) ) {
			service.notificationService.addMessage( GameContextService.L("Item is not in your inventory") , NotificationType.InvalidAction );
			service.soundService.playSound( "invalid_input" );
			return false;
		}

		// Create the salvage items
		ArrayList<ItemStack> salvageItems = new ArrayList<>();
		for ( ItemStack salvageInfoItem : salvageInfo.items ) {
			// An entry of amount n becomes n stacks of 1; for example, 3 Wood becomes three
			// stacks. This lets the penalty remove a single unit.
			for ( int x = 0; x < salvageInfoItem.amount; x++ ) {
				salvageItems.add( new ItemStack( salvageInfoItem.itemData, 1 ) );
			}
		}

		// The penalty is applied before anything is granted, so a removed unit never reaches the
		// inventory.
		durabilityPenalty( item, salvageItems );

		// Give items to the player
		for ( ItemStack salvageItem : salvageItems ) {
			playerInventory.addItem( new InventoryItem( salvageItem ) );
		}

		// Remove salvaged item
		playerInventory.removeItem( item.itemStack, true );

		service.notificationService.addMessage(
				GameContextService.L( "%1$s salvaged.",
						GameContextService.LocalizationDescription.__description__( "%1$s is the name of the item, e.g. \"Wooden Sword\"." ),
						new Object[]{ item.itemStack.itemData.nameText } ),
				NotificationType.Standard );

		EventBus.fire(new PlayerSalvagedItemEvent( item.itemStack ) );

		return true;
	}

	private void durabilityPenalty( InventoryItem item, ArrayList<ItemStack> salvageItems ) {
		// Any positive IgnoreSalvagePenalty stat skips the penalty entirely.
		double ignorePenalty = service.player.statsComponent.getTotal( "IgnoreSalvagePenalty" );
		if ( ignorePenalty > 0 ) return;

		ItemCondition condition = item.itemStack.getItemCondition();
		// Items in Good condition lose nothing.
		if ( condition == ItemCondition.Good ) {
			return;
		}

		// Degrade
		if ( salvageItems.size() > 1 ) {
			// With two or more units, one unit picked at random is always lost.
			ItemStack removeItem = Utils.randomItem( salvageItems );
			salvageItems.remove( removeItem );
			return;
		}

		// With a single unit, it is lost on a coin flip.
		if ( Utils.randBoolean() ) {
			salvageItems.remove( 0 );
		}
	}

	public boolean canSalvage( InventoryItem selectedItem, CraftingStationType station ) {
		// Only the station rule is checked here. Salvage info and inventory presence are checked
		// in salvageItem.
		boolean hasStation = hasStation( station, selectedItem, false );
		if ( !hasStation )  return false;

		return true;
	}

	
	public boolean hasStation( CraftingStationType station, InventoryItem item, boolean showMessage ) {
		
		if ( station == CraftingStationType.Workbench ) {
			return true;
		}

		// An item without salvage info fails at any station other than a workbench.
		ItemSalvageInfo salvageInfo = item.itemStack.itemData.salvageInfo;

		if ( salvageInfo != null && !salvageInfo.requiresBench ) {
			return true;
		}
		
		if ( showMessage ) {
			service.notificationService.addMessage( GameContextService.L("This item requires a workbench to salvage"), NotificationType.InvalidAction );
			service.soundService.playSound( "invalid_input" );
		}
		return false;
	}

	/**
	 * Calculates the player XP gained for salvaging the item, based on value of the item
	 */
	public float getRewardXp( ItemData item ) {
		float baseXp = 1f;
		// NOTE: Reward function approaches max 10 xp
		double price = item.getPrice();
		// The base 1 XP is always granted, plus a part that grows with item price along
		// approachMax with rate 0.001.
		return baseXp + (float) Utils.approachMax( 10d, 0.001, price );
	}
	
}
