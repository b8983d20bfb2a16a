/*
 * Repairs item stacks and works out repair fees and XP. repairItem checks in order that the item
 * has repair info, is below full condition, is at a workbench and has every ingredient reachable.
 * Each failed check posts a notification and an invalid-input sound. Only after all checks pass
 * are ingredients consumed, the stack repaired with the player's repair-bonus stat and a repaired
 * event fired. canRepair runs the same checks silently, while repairCost, getRepairEffort and
 * getRewardXp derive a fee and XP from prices, ingredients and item tier.
 */
package dot.interaction.repair;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.ItemData;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.repair.events.PlayerRepairedItemEvent;
import dot.sound.SoundService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class RepairService {
	
	private final GameContextService service;
	
	public RepairService( GameContextService service ) {
		this.service = service;
	}
	
	/**
	 * Returns true only when the repair happened. On false, no ingredient has been consumed and
	 * the item is unchanged.
	 */
	public boolean repairItem( ItemStack selectedItem, CraftingStationType station ) {
		NotificationService notificationService = this.service.notificationService;
		Entity player = this.service.player;
		SoundService soundService = this.service.soundService;
		
		ItemRepairInfo repairInfo = selectedItem.itemData.repairInfo;
		
		if ( repairInfo == null ) {
			notificationService.addMessage( GameContextService.L("Item is not repairable"), NotificationType.Standard );
			soundService.playSound( "invalid_input" );
			return false;
		}
		
		if ( !needsRepair( selectedItem ) ) {
			notificationService.addMessage( GameContextService.L("Item is already in perfect condition"), NotificationType.Standard );
			soundService.playSound( "invalid_input" );
			return false;
		}
		
		// The station and ingredient checks both come before any consumption, so a failed check
		// leaves the player's materials untouched.
		boolean hasStation = hasStation( station, true );
		if ( !hasStation ) return false;
		
		boolean hasIngredients = hasIngredients( repairInfo, true );
		if ( !hasIngredients ) return false;
		
		// Consume items
		for ( ItemStack ingredient : repairInfo.items ) {
			// Each ingredient's amount is taken through the reachable-items service, the same
			// source hasIngredients just checked.
			this.service.reachableItemsService.consume( ingredient.itemData, ingredient.amount );
		}
		
		// The player's total RepairDurabilityBonus stat is passed to the stack's own repair logic.
		double repairBonus = player.statsComponent.getTotal( "RepairDurabilityBonus" );
		selectedItem.repair( repairBonus );
		
		// Fired after the repair, so listeners see the stack in its repaired state.
		EventBus.fire(new PlayerRepairedItemEvent( selectedItem ) );
		
		String text = GameContextService.L( "%1$s repaired.",
				GameContextService.LocalizationDescription.__description__( "%1$s is the name of the item, e.g. \"Wooden Sword\".\n\nE.g. \"Wooden Sword repaired.\".\n" ),
				new Object[]{ selectedItem.itemData.nameText } );
		notificationService.addMessage( text, NotificationType.Standard );
		
		return true;
	}

	private boolean hasIngredients( ItemRepairInfo repairInfo, boolean showMessage ) {
		NotificationService notificationService = this.service.notificationService;
		SoundService soundService = this.service.soundService;
		
		// Check recipe ingredients
		for ( ItemStack ingredient : repairInfo.items ) {
			
			// The loop stops at the first ingredient that falls short and reports only that one.
			// For example, needing 2 Wood with 1 reachable gives "Repair requires 2 Wood." and
			// false. An empty ingredient list returns true.
			int available = getAvailableAmount( ingredient.itemData );
			if ( available >= ingredient.amount ) continue;
			
			if ( showMessage ) {
				String text = GameContextService.L( "Repair requires %1$s %2$s.",
						GameContextService.LocalizationDescription.__description__( "%1$s is the amount of material, e.g. \"2\".\n\n%2$s is the name of the material item, e.g. \"Wood\".\n\nE.g. \"Repair requires 2 Wood.\".\n" ),
						new Object[]{ ingredient.amount, ingredient.itemData.nameText } );
				notificationService.addMessage( text, NotificationType.Standard );
				soundService.playSound( "invalid_input" );
			}
			return false;								
		}
		return true;
	}

	public boolean canRepair( ItemStack selectedItem, CraftingStationType station ) {
		
		ItemRepairInfo repairInfo = selectedItem.itemData.repairInfo;
		
		// Same checks in the same order as repairItem, but with no messages, sounds or
		// consumption.
		if ( repairInfo == null ) return false;
		if ( !needsRepair( selectedItem ) ) return false;
		
		boolean hasStation = hasStation( station, false );
		if ( !hasStation )  return false;
		
		boolean hasIngredients = hasIngredients( repairInfo, false );
		if ( !hasIngredients ) return false;

		return true;
	}

	public boolean needsRepair( ItemStack selectedItem ) {
		// A condition of 1 counts as perfect, and anything lower needs repair.
		return selectedItem.condition < 1d;
	}

	public boolean hasStation( CraftingStationType station, boolean showMessage ) {
		
		NotificationService notificationService = this.service.notificationService;
		SoundService soundService = this.service.soundService;
		
		// Only the workbench allows repair; every other station type fails.
		if ( station == CraftingStationType.Workbench ) {
			return true;
		}
		
		if ( showMessage ) {
			notificationService.addMessage( GameContextService.L("This item requires a workbench to repair."), NotificationType.Standard );
			soundService.playSound( "invalid_input" );
		}
		return false;
	}

	public int curseCost(ItemStack itemStack) {
		return 8;
	}

	public int repairCost(ItemStack itemStack, String discounts) {
		ItemData itemData = itemStack.itemData;
		
		if ( itemData.repairInfo == null ) return 0;
		
		int standardFee = 5;
		
		// The coefficient is 1.0 at condition 0, 0.7 at condition 0.5 and 0.4 at condition 1, so
		// worse items cost more.
		double conditionPercent = ( 0.5 - itemStack.condition ) / 0.5;
		double conditionCoefficient = ( 0.70 + ( conditionPercent * 0.3 ) );
		
		// Ingredients without price details add nothing. The summed buy prices get a 15% markup.
		double itemSumPrice = itemData.repairInfo.items.stream()
			.filter( x -> x.itemData.priceDetails != null )
			.mapToInt( x -> x.itemData.priceDetails.buyPrice )
			.sum()
			 * 1.15;
		
		double repairedItemPrice = itemData.priceDetails.buyPrice * 0.05 * 1.15;
		
		double price1 = standardFee + itemSumPrice;
		double price2 = standardFee + ( itemSumPrice * 0.50 ) + ( repairedItemPrice * conditionCoefficient );
		double price3 = standardFee + itemSumPrice + ( ( repairedItemPrice * 0.50 ) * conditionCoefficient );
		
		// The fee is the largest of the three formulas. Example: ingredient buy prices summing to
		// 20 give 23, an item buy price of 200 gives 11.5, and condition 0 gives a coefficient of
		// 1.0. That makes price1 = 28, price2 = 28 and price3 = 33.75, so the fee is 33.
		int finalPrice = (int) Utils.max( price1, price2, price3 );
		// The 30% discount applies when the discounts string contains the item type's key. For
		// example, a fee of 33 becomes round(23.1) = 23.
		if ( discounts != null && discounts.contains( itemStack.itemData.itemType.key ) ) {
			finalPrice = (int) Math.round( finalPrice * 0.7 );
		}
		
		return finalPrice;
	}
	

	/**
	 * Amount of effort and resources the player expends in repairing this item.
	 * This is a measure of how much xp reward the player receives from repairing this item.
	 */
	public double getRepairEffort( ItemData item ) {
		// Effort is the sum of four weights: amount times unit price per ingredient, amount times
		// 10 per ingredient, standard price over 10, and 200 per tier above 2. The total is
		// rounded to 2 places. Example: tier 3, standard price 50 and one ingredient of amount 2
		// at unit price 5 give 200 + 5 + 10 + 20 = 235.
		double ingredientPriceWeight = 0;
		double ingredientAmountWeight = 0;
		double itemTierWeight = 0;
		
		if ( item.repairInfo != null ) {
			ArrayList<ItemStack> repairItems = item.repairInfo.items;
			
			for ( ItemStack repairItem : repairItems ) {
				ingredientPriceWeight += repairItem.amount * repairItem.getUnitPrice();
			}
			
			for ( ItemStack repairItem : repairItems ) {
				ingredientAmountWeight += repairItem.amount * 10d;
			}
		}
		
		double priceWeight = 0d;
		if ( item.priceDetails != null )
			priceWeight = item.priceDetails.standardPrice / 10d;		
		
		double tier = item.getTier();
		// Tiers of 2 or below add no tier weight.
		itemTierWeight = Math.max(0d, (tier-2d) * 200d );
		
		return Utils.round( 
				itemTierWeight + priceWeight + ingredientPriceWeight + ingredientAmountWeight
				, 2 );
	}

	/**
	 * Calculates the player XP gained for repairing the item, based on the effort spent to repair it
	 */
	public float getRewardXp( ItemData item ) {
		// The base 1 XP is always granted. The effort-driven part from approachMax is added on top
		// as a float.
		double repairEffort = getRepairEffort( item );
		float baseXp = 1f;
		// NOTE: Reward function approaches max 20 xp
		return baseXp + (float) Utils.approachMax( 20d, 0.006, repairEffort );
	}
	
	
	/**
	 * Returns total amount of the item reachable by the player.
	 */
	public int getAvailableAmount( ItemData item ) {
		// Uses the same reachable-items service that repairItem consumes from, so availability
		// checks and consumption agree.
		return this.service.reachableItemsService.getAvailableAmount( item );
	}
	
}
