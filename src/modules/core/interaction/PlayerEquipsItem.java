/*
 * Handles a request to equip an inventory item. consumeEvent rejects the request unless the player
 * is waiting, interaction is enabled, and the stack is not empty or broken; the inventory then
 * performs the equip. Only if that succeeds does it unlock the item's weapon mastery and weapon
 * skill where they are still locked. It then runs the item's equip effects on the player and
 * refreshes status-effect stat modifiers. No turn is ended here.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.combat.RefreshStatsService;
import dot.data.DefinedStatModifiers;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemData;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;
import dot.data.skills.SkillState;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.events.PlayerInputEquipItemEvent;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.player.PlayerExperienceService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class PlayerEquipsItem implements IConsumes<PlayerInputEquipItemEvent>, ISubscribes
{
	private static final long serialVersionUID = -1240679785382113258L;

	private GameContextService service;

	public PlayerEquipsItem(GameContextService service)
	{
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputEquipItemEvent.class, this);
	}
	
	@Override
	public void consumeEvent(PlayerInputEquipItemEvent event)
	{
		
		ImmediateEffectService immediateEffectService = this.service.immediateEffectService; 
		PlayerInventory inventory = this.service.playerInventory; 
		NotificationService notificationService = this.service.notificationService;
		
		Entity player = this.service.player;
		PlayerExperienceService playerExperienceService = this.service.playerExperienceService;
		PlayerSkills playerSkills = this.service.playerSkills;
		
		PlayerStateService playerStateService = this.service.playerStateService;
		RefreshStatsService refreshStatsService = this.service.refreshStatsService;
		
		
		
		// Equipping is only allowed while the player is waiting for input, that is, on their turn.
		if (!playerStateService.inState(PlayerState.Waiting)) { 
			notificationService.addMessage(GameContextService.L("Items can only be equipped on your turn."),NotificationType.InvalidAction);
			return; 
		}
		
		StatsComponent statsComponent = player.statsComponent;
		if(statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0) {
			
			// The message names the disabling source when one is known, and uses a generic phrase
			// otherwise.
			LocalizableText source = statsComponent.getSourceText(DefinedStatModifiers.InteractionDisabled);
			if(source == null) source = LocalizableText.T("interaction is disabled");
			
			String notification = GameContextService.L("Cannot equip items while %1$s", source);
			notificationService.notifyInvalidAction(notification);
			return;
		}
		
		InventoryItem item = event.item;
		// An empty stack is refused before any condition or equip check.
		if (item.itemStack.amount == 0) {
			notificationService.addMessage(GameContextService.L("Attempt to equip non-existing item."), NotificationType.InvalidAction);
			return;
		}

		ItemCondition condition = item.itemStack.getItemCondition();
		// Only the Broken condition blocks equipping; every other condition is allowed through.
		if (condition == ItemCondition.Broken) {
			notificationService.addMessage(GameContextService.L("Cannot equip broken items"), NotificationType.InvalidAction);
			return;
		}

		// equip
		boolean success = inventory.equipItem(item);
		// A refused equip posts no message here and skips the skill unlocks and effects below.
		if (!success) {
			return;
		}
		
		{
			// Non-weapon items may yield null. A skill is unlocked only when its state is not
			// Unlocked, so equipping the same weapon again does not unlock it twice.
			SkillData weaponMastery = item.getWeaponMasterySkillSafe();
			if(weaponMastery != null) {
				SkillSet skillSetMastery = playerSkills.getSkillSet(weaponMastery);
				boolean isLocked = skillSetMastery.state != SkillState.Unlocked; 
				if(isLocked) {
					playerExperienceService.unlockSkill(weaponMastery);
				}				
			}

			// The weapon skill is checked separately from the mastery, so either one can be
			// unlocked without the other.
			SkillData weaponSkill = item.getWeaponSkill();
			if(weaponSkill != null) {
				SkillSet skillSetSkill = playerSkills.getSkillSet(weaponSkill);
				boolean isLocked = skillSetSkill.state != SkillState.Unlocked; 
				if(isLocked) {
					playerExperienceService.unlockSkill(weaponSkill);
				}
			}
		}
		
		ItemData itemData = item.itemStack.itemData;
		
		
		//equip effects
		if(itemData.equipInfo != null) {
			
			immediateEffectService.executeConditionals(itemData.equipInfo.equipEffects, player);
			
		}
		
		// Runs last, after the equip and its effects, so the refreshed modifiers include whatever
		// those steps changed.
		refreshStatsService.refreshStatusEffectModifiers(player);
	}
}
