/*
 * Keeps a single weapon-clumsiness status effect on the player in step with the equipped weapon
 * and the player's mastery. weaponCheck is rerun on weapon equip or unequip, on level-up and on
 * skill unlock. Each run first clears the existing effect and then re-adds it only if the weapon's
 * level requirement exceeds the player's total in the weapon skill's mastery stat.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemData;
import dot.data.skills.SkillData;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.events.PlayerLevelUpEvent;
import dot.events.SkillUnlockedEvent;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.events.ItemUnequipEvent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import modules.core.statusEffects.WeaponClumsinessActiveStatusEffect;

/** Applies clumsiness when the player does not meet the weapon level requirements. */
public class PlayerWeaponClumsiness implements ISubscribes {
	
	private static final long serialVersionUID = -7185136454039567975L;
	private GameContextService service;
	public PlayerWeaponClumsiness(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		// The anonymous consumers call back into this instance through parent.
		final PlayerWeaponClumsiness parent = this;
		EventBus.subscribe(ItemEquipEvent.class, new IConsumes<ItemEquipEvent>() {
			@Override
			public void consumeEvent(ItemEquipEvent event) {
				// Equipping or unequipping a non-weapon leaves the clumsiness state untouched.
				if (event.item.isWeapon()) {
					parent.weaponCheck();
				}
			}
		});
		EventBus.subscribe(ItemUnequipEvent.class, new IConsumes<ItemUnequipEvent>() {
			@Override
			public void consumeEvent(ItemUnequipEvent event) {
				if (event.item.isWeapon()) {
					parent.weaponCheck();
				}
			}
		});
		EventBus.subscribe(PlayerLevelUpEvent.class, new IConsumes<PlayerLevelUpEvent>() {
			@Override
			public void consumeEvent(PlayerLevelUpEvent event) {
				parent.weaponCheck();
			}
		});
		EventBus.subscribe(SkillUnlockedEvent.class, new IConsumes<SkillUnlockedEvent>() {
			@Override
			public void consumeEvent(SkillUnlockedEvent event) {
				parent.weaponCheck();
			}
		});
	}
	
	public void weaponCheck() {
		Entity player = this.service.player;
		StatsComponent playerStats = player.statsComponent;
		StatusEffectsService statusEffectsService = this.service.statusEffectsService;
		
		// Removal comes first, so every early return below leaves the player without the effect.
		// This covers having no weapon, no requirement, no skill or no mastery stat.
		statusEffectsService.removeByKeyOrName(player, "weapon_clumsiness");
		
		ItemData weapon = player.getWeapon();
		if (weapon == null) { return; }
		
		int levelRequirement = weapon.levelRequirement;
		// A negative levelRequirement marks a weapon with no requirement; zero still counts as a
		// requirement.
		if (levelRequirement < 0) { return; }
		
		SkillData skill = weapon.getWeaponSkill();
		if(skill == null) return;
		String weaponMasteryStat = skill.associatedMasteryStat;
		if(weaponMasteryStat == null) {
			Logger.information("Skill " + skill.name + " has no associated mastery stat.");
			return;
		}
		
		double weaponMasteryLevel = playerStats.getTotal(weaponMasteryStat);
		// The requirement is met when mastery reaches it: requirement 5 with mastery 5 gives no
		// penalty, while mastery 3 adds the effect built from 5, 3 and the skill.
		if (levelRequirement <= weaponMasteryLevel) { return; }
		
		// apply penalties!
		statusEffectsService.add(player, new WeaponClumsinessActiveStatusEffect(levelRequirement, weaponMasteryLevel, skill));
	}

}
