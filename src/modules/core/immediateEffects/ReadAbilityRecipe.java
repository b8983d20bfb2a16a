/*
 * Teaches the player an ability from a recipe item. The "item" param names the item being read,
 * and the "ability" param names the ability it holds. Checks run in a fixed order: item use
 * allowed this turn, item present in ItemBank, ability present, the ability's skill unlocked, and
 * the ability neither discovered nor already known. Each failed check returns false, and only full
 * success removes one copy of the item and fires PlayerAbilityLearnedEvent, then
 * PlayerConsumedItemEvent. A blank scroll and every outcome past the skill check mark the item as
 * studied, even when nothing is learned.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.PlayerAbilities;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.skills.PlayerBooks;
import dot.data.skills.PlayerSkills;
import dot.engine.component.Entity;
import dot.events.PlayerAbilityLearnedEvent;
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

public class ReadAbilityRecipe implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ReadAbilityRecipe", this);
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
		PlayerAbilities playerAbilities = gc.playerAbilities;
		PlayerBooks playerBooks = gc.playerBooks;
		PlayerInventory playerInventory = gc.playerInventory;
		PlayerSkills playerSkills = gc.playerSkills;
		
		//checks if the player can use an item this turn
		boolean playerCanUseItem = itemInteractionService.useItemChecks();
		// Returning false here leaves the item in the inventory untouched.
		if (!playerCanUseItem)
			return false;
		
		String itemKey = params.getStr("item");
		if (itemKey == null)
			return false;
		
		ItemData item = ItemBank.instance.get(itemKey);
		if (item == null)
			return false;
		
		String abilityKey = params.getStr("ability");
		
		// A missing "ability" param and an unknown ability key both count as a blank scroll. The
		// item is marked studied but not removed.
		if (abilityKey == null) {
			notificationService.addMessage(GameContextService.L("The scroll is blank! There is nothing to learn."), NotificationType.Standard);
			playerBooks.markAsStudied(item.key);
			return false;
		}
		
		AbilityData abilityData = AbilityBank.instance.getSafe(abilityKey);
		if (abilityData == null) {
			notificationService.addMessage(GameContextService.L("The scroll is blank! There is nothing to learn."), NotificationType.Standard);
			playerBooks.markAsStudied(item.key);
			return false;
		}

		boolean isUnlocked = playerSkills.isUnlocked(abilityData.skill);
		// This check returns before markAsStudied, so a locked skill leaves the scroll unrecorded.
		// The skill's nameText fills the %1$s slot of the message.
		if (!isUnlocked) {
			notificationService.addMessage(GameContextService.L("Requires the %1$s skill to be unlocked.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the skill, e.g. \"Cooking\"."), new Object[]{abilityData.skill.nameText}), NotificationType.Standard);
			return false;
		}
		
		playerBooks.markAsStudied(item.key);
		
		// Discovered and already-known abilities are checked separately, and either one stops the
		// read after the scroll has been marked studied.
		boolean alreadyDiscovered = playerAbilities.isAbilityDiscovered(abilityKey);
		if (alreadyDiscovered) {
			notificationService.addMessage(GameContextService.L("You've already discovered this ability."), NotificationType.Standard);
			return false;	
		}
		
		boolean alreadyUnlocked = playerAbilities.isAbilityUnlocked(abilityKey);
		if (alreadyUnlocked) {
			notificationService.addMessage(GameContextService.L("You already know this ability."), NotificationType.Standard);
			return false;	
		}
		
		// Success adds the ability to discoveredAbilities; it does not mark it unlocked.
		playerAbilities.discoveredAbilities.add(abilityData);
		EventBus.fire(new PlayerAbilityLearnedEvent(abilityData));
		notificationService.addMessage(GameContextService.L("You add the %1$s ability to your book of abilities.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the ability, e.g. \"Mordhau Bash\"."), new Object[]{abilityData.nameText}), NotificationType.Standard);
		overheadTextService.createOverheadText(GameContextService.L(abilityData.nameText), new Color(0xEE6CFC));
		
		//mark the book as known then delete it
		playerBooks.markAsStudied(item.key);
		// Exactly one copy is removed, so a stack of identical recipes goes down by one per read.
		playerInventory.removeItem(item, 1);

		EventBus.fire(new PlayerConsumedItemEvent(item, player));
		
		return true;
	}

}
