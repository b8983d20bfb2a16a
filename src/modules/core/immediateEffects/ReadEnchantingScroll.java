package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.enchantments.PlayerEnchantments;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.skills.PlayerBooks;
import dot.data.skills.PlayerSkills;
import dot.engine.component.Entity;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.items.PlayerInventory;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import java.awt.Color;

import modules.core.events.PlayerEnchantmentLearnedEvent;

/**
 * Teaches the enchantment named by the enchantment param. The scroll is consumed only when the
 * enchantment is new.
 */
public class ReadEnchantingScroll implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ReadEnchantingScroll", this);
	}
	
	@Override
	public String getDescription(GameContextService gc, Params params) {
		return null;
	}
	
	@Override
	public boolean execute(GameContextService gc, Entity entity, Params params) {
		
		ItemInteractionService itemInteractionService = gc.itemInteractionService;
		NotificationService notificationService = gc.notificationService;
		OverheadTextService overheadTextService = gc.overheadTextService;
		Entity player = gc.player;
		PlayerBooks playerBooks = gc.playerBooks;
		PlayerEnchantments playerEnchantments = gc.playerEnchantments;
		PlayerInventory playerInventory = gc.playerInventory;
		PlayerSkills playerSkills = gc.playerSkills;
		
		//checks if the player can use an item this turn
		boolean playerCanUseItem = itemInteractionService.useItemChecks();
		if (!playerCanUseItem)
			return false;
		
		//get the item key from the parameters
		String itemKey = params.getStr("item");
		if (itemKey == null)
			return false;
		
		//get the item itself
		ItemData item = ItemBank.instance.getSafeWithWarning(itemKey);
		// An unknown item key fails with no message to the player.
		if (item == null)
			return false;
		
		//get the enchantment from the parameters
		String enchantmentKey = params.getStr("enchantment");
		
		//if there is no enchantment then say it is blank
		if (enchantmentKey == null) {
			// A blank scroll is marked as studied but stays in the inventory.
			notificationService.addMessage(GameContextService.L("The enchantment is blank! There is nothing to learn."), NotificationType.Standard);
			playerBooks.markAsStudied(item.key);
			return false;
		}
		
		//get the actual enchantment
		Enchantment enchantment = EnchantmentBank.instance.getSafeWithWarning(enchantmentKey);
		if (enchantment == null) {
			//the enchantment is unknown so is blank as well
			notificationService.addMessage(GameContextService.L("The enchantment is blank! There is nothing to learn."), NotificationType.Standard);
			playerBooks.markAsStudied(item.key);
			return false;
		}

		//player must have the enchanting skill unlocked
		boolean isUnlocked = playerSkills.isUnlocked("enchanting");
		// Every scroll requires the enchanting skill, whichever enchantment it holds. This check
		// runs before the scroll is marked as studied, so a locked player can read it again later.
		if (!isUnlocked) {
			notificationService.addMessage(GameContextService.L("Requires the enchanting skill to be unlocked."), NotificationType.Standard);
			return false;
		}
		
		//mark the scroll as studied
		playerBooks.markAsStudied(item.key);
		
		//the player already knows this one
		boolean alreadyUnlocked = playerEnchantments.enchantments.contains(enchantment);
		// Duplicates are detected with contains on the enchantment list, so equality of
		// Enchantment objects decides what counts as already known.
		if (alreadyUnlocked) {
			notificationService.addMessage(GameContextService.L("You already know this enchantment."), NotificationType.Standard);
			return false;	
		}
		
		//teach the enchantment and announce it
		playerEnchantments.enchantments.add(enchantment);
		// The event fires after the enchantment is added to the list, so listeners see it as
		// known.
		EventBus.fire(new PlayerEnchantmentLearnedEvent(enchantment));
		notificationService.addMessage(GameContextService.L("You learn the %1$s enchantment.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the enchantment, e.g. \"Accuracy\"."), new Object[]{enchantment.nameText}), NotificationType.Standard);
		overheadTextService.createOverheadText(GameContextService.L("Enchantment learned"), new Color(0xEE6CFC));
		
		//delete the scroll
		playerInventory.removeItem(item, 1);
		
		//fire an event for the item getting used 
		EventBus.fire(new PlayerConsumedItemEvent(item, player));
		
		// Success is the only path that removes the scroll.
		return true;
	}

}
