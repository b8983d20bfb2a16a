/*
 * Turns each player attack on enemies into skill experience. consumeEvent sends magic attacks and
 * attacks with the NonPhysical modifier to the skill of the ability used, and every other attack
 * to the equipped weapon's skills. Both paths first total the damage dealt to targets not aligned
 * with the player, then convert it with getBaseXp, and stop if either result is not positive. The
 * physical path also discovers and unlocks the weapon skills before awarding. It then credits
 * either unarmed combat or the main-hand weapon's mastery and group skills. It reads the player,
 * inventory, skills and experience service from the shared context.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityBaseType;
import dot.data.abilities.AbilityData;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;
import dot.data.skills.SkillState;
import dot.data.skills.Skills;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.items.IConsumes;
import dot.player.GainExperienceRequest;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * Awards skill experience when the player damages enemies: weapon skills for physical attacks,
 * the ability's skill for magic and non-physical attacks.
 */
public class PlayerGainsExperienceFromCombat implements IConsumes<PlayerAttackedEnemyEvent>, ISubscribes{

	private static final long serialVersionUID = 9179415147115198284L;

	/**
	 * Shared game context that supplies the player entity, inventory, skills and experience
	 * service on every event.
	 */
	private GameContextService service;

	public PlayerGainsExperienceFromCombat(GameContextService service){
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		// Registers this instance as the consumer of PlayerAttackedEnemyEvent on the event bus.
		EventBus.subscribe(PlayerAttackedEnemyEvent.class, this);
	}
	
	@Override
	public void consumeEvent(PlayerAttackedEnemyEvent event) {
		var data = event.attackResult;
		
		// magic goes to the skill of the ability used
		if (data.isMagic){
			this.handleNonPhysicalOrMagic(event);
		} else {		
			// A non-magic attack with the NonPhysical modifier is still credited to its ability's
			// skill. Only attacks with neither flag take the weapon path.
			boolean isNonPhysical = data.hasSpecialModifier(AbilityAttackSpecialModifierType.NonPhysical);
			if (isNonPhysical){
				this.handleNonPhysicalOrMagic(event);
			} else {
				this.handlePhysical(event);
			}
		}
	}

	//either magic or special modifier nonphysical
	private void handleNonPhysicalOrMagic(PlayerAttackedEnemyEvent event){
		// The checks run from cheapest to costliest, and each failure ends the award silently
		// except a missing ability definition. The order is damage, base experience, ability on
		// the attack, ability lookup, then the ability's skill.
		var experienceService = this.service.playerExperienceService;
		
		AttackResult result = event.attackResult;
		
		// we don't account for attacks on allies or friendly.
		int experienceDamage = this.getExperienceDamage(result);
		if (experienceDamage <= 0){
			return;
		}
		
		// Passing false leaves out the player's WeaponXpGained stat, so only the feature or
		// structure reduction changes the damage scaling here.
		double baseWeaponXp = this.getBaseXp(event.attackResult, experienceDamage, false);
		if (baseWeaponXp <= 0d){
			return;
		}
		
		AbilityBaseType abilityInfo = event.attackResult.abilityUsed;
		if (abilityInfo == null){
			return;
		}
		
		// getSafe returns null for an unknown key. That case is logged rather than thrown, so a
		// bad ability key cannot interrupt combat.
		AbilityData abilityData = AbilityBank.instance.getSafe(abilityInfo.key);
		if (abilityData == null){
			Logger.information("Cannot reward XP. Ability '" + abilityInfo.key + "' not found.");
			return;
		}
		
		// Non-physical hits reuse the weapon-hit reason text, built from the same damage total.
		LocalizableText experienceText = experienceService.getWeaponHitReason(experienceDamage);

		SkillData skill = abilityData.skill;
		if (skill == null){
			//does not have a valid school of study, so we don't make an entry for this.
			return;
		}
		
		experienceService.gainExperience(skill, baseWeaponXp, experienceText);
	}
	
	//non special modifier
	private void handlePhysical(PlayerAttackedEnemyEvent event){
		// Uses the same damage and base-experience gates as the ability path. Passing true adds
		// the player's WeaponXpGained stat into the multiplier.
		var experienceService = this.service.playerExperienceService;
		var playerInventory = this.service.playerInventory;
		
		AttackResult attackResult = event.attackResult;
		
		// we don't account for attacks on allies or friendly.
		int experienceDamage = this.getExperienceDamage(attackResult);
		if (experienceDamage <= 0){
			return;
		}
		
		double baseWeaponXp = this.getBaseXp(attackResult, experienceDamage, true);
		if (baseWeaponXp <= 0d){
			return;
		}
		
		// Runs before any award, so a weapon or unarmed skill that is not yet unlocked is
		// discovered and unlocked first, then receives experience from this same hit.
		this.discoverMasteries();
		
		LocalizableText experienceText = experienceService.getWeaponHitReason(experienceDamage);

		// An empty main hand or an unarmed-type weapon counts as unarmed only when the off hand is
		// also empty. Anything in the off hand ends the award here.
		if (this.isPlayerUnarmedCombat()){
			//test for second InventoryItem.
			var offHand = playerInventory.getEquipment(EquipType.OffHand);
			if (offHand != null){
				//something is held in the off hand, so this is not unarmed combat. End here... 
				return;
			}

			// Unarmed fighting earns 10% extra. For example, a base of 2.94 becomes 3.234
			// experience in the unarmed skill.
			double unarmedBonus = 1.1d;
			double unarmedXp = baseWeaponXp * unarmedBonus;
			experienceService.gainExperience(Skills.UnarmedWeapons, unarmedXp, experienceText);
		} else {
			//main hand weapon is non empty, so let's see if we fight with a sword or something...
			var weapon = playerInventory.getEquipment(EquipType.MainHand);
			// The main hand is non-null here, because isPlayerUnarmedCombat returns true for an
			// empty slot. Both skill grants go into one list and are applied together in a single
			// call.
			var experienceGains = new ArrayList<GainExperienceRequest>();

			{
				var weaponSkill = weapon.getWeaponMasterySkillSafe();
				if (weaponSkill != null){
					float multiplier = this.getWeaponMultiplier(weaponSkill);
					double weaponSkillXp = baseWeaponXp * multiplier;
					experienceGains.add(new GainExperienceRequest(weaponSkill, weaponSkillXp));
				}
			}

			{
				// determine weapon group skill 
				var weaponGroupSkill = weapon.getWeaponSkill();
				if (weaponGroupSkill != null){
					// The group skill earns at most 75% of its own multiplier. For example, with a
					// service multiplier of 0.2, the mastery skill gets base × 1.2 and the group
					// skill gets base × 0.9.
					float weaponGroupMultiplier = this.getWeaponGroupMultiplier(weaponGroupSkill);
					double weaponGroupXp = baseWeaponXp * weaponGroupMultiplier;
					experienceGains.add(new GainExperienceRequest(weaponGroupSkill, weaponGroupXp));				
				}
			}

			// One call with both requests and one reason text. If the weapon has neither skill,
			// the list is empty.
			experienceService.gainExperience(experienceGains, experienceText);
		}
	}
	
	/**
	 * Returns 1 plus the experience service's per-skill weapon multiplier for this skill, or
	 * exactly 1.0 for a null skill.
	 */
	private float getWeaponMultiplier(SkillData weaponSkill){
		var experienceService = this.service.playerExperienceService;
		
		if (weaponSkill == null){
			return 1.0f;
		}
		
		float multiplier = 1f + experienceService.getWeaponXpMultiplier(weaponSkill);
		
		return multiplier;
	}
	
	/**
	 * Starts at 0.75 and scales it by (1 + the service's multiplier for the group skill), so group
	 * skills always get three quarters of the rate a mastery skill would.
	 */
	private float getWeaponGroupMultiplier(SkillData weaponGroupSkill){
		var experienceService = this.service.playerExperienceService;
		
		float multiplier = 0.75f;
		if (weaponGroupSkill == null){
			return multiplier;
		}
		
		float weaponSkillMultiplier = 1f + experienceService.getWeaponXpMultiplier(weaponGroupSkill);
		multiplier *= weaponSkillMultiplier;
		return multiplier;		
	}

	/**
	 * The result is 0.3 plus damage × 0.11 × multiplier. The multiplier starts at 1, takes the
	 * feature or structure reduction, and for physical attacks adds WeaponXpGained. For example,
	 * 20 damage on a creature with a stat of 0.2 gives 0.3 + 20 × 0.11 × 1.2 = 2.94. The same
	 * damage on a feature gives 0.3 + 20 × 0.11 × 0.5 = 1.4.
	 */
	private double getBaseXp(AttackResult result, int experienceDamage, boolean isPhysical){
		// assume full damage of each attack
		
		Entity player = this.service.player;
		StatsComponent playerStats = player.statsComponent;
		
		double baseXp = 0.3D;
		double damageMultiplier = 0.11D;
		
		double multiplier = 1.0D;
		multiplier += this.getBonusFeatureReduction(result);
		if (isPhysical){
			multiplier += playerStats.getTotal(DefinedStatModifiers.WeaponXpGained);
		}
		
		double xpFromDamage = experienceDamage * damageMultiplier * multiplier;
		
		return baseXp + xpFromDamage;
	}
	
	/**
	 * Adds realDamage from the main defender and from each sub-attack, skipping targets aligned
	 * with the player. For example, 12 on an enemy plus sub-attacks of 5 on an enemy and 7 on an
	 * ally gives 17. A null main defender contributes nothing, and the sub-attacks still count.
	 */
	private int getExperienceDamage(AttackResult result){
		var defender = result.defender;
		
		Entity player = this.service.player;
		
		int experienceDamage = 0;
		
		if (defender != null && !defender.isAligned(player, false)){
			experienceDamage += result.realDamage;
		}
		
		for (var subAttack : result.subAttacks){
			if (!subAttack.defender.isAligned(player)) experienceDamage += subAttack.realDamage;
		}

		return experienceDamage;
	}
	
	private boolean isPlayerUnarmedCombat(){
		var playerInventory = this.service.playerInventory;
		
		//test for my main InventoryItem.
		var weapon = playerInventory.getEquipment(EquipType.MainHand);
		if (weapon == null){
			return true;
		}
		
		return weapon.isUnarmedWeapon();
	}

	/**
	 * Uses the same unarmed test as handlePhysical, including the early return when the off hand
	 * holds something. Discovery therefore matches the skills that will receive experience.
	 */
	private void discoverMasteries(){
		var experienceService = this.service.playerExperienceService;
		var playerSkills = this.service.playerSkills;
		var playerInventory = this.service.playerInventory;
		
		if (this.isPlayerUnarmedCombat()){
			//test for second InventoryItem.
			var offHand = playerInventory.getEquipment(EquipType.OffHand);
			if (offHand != null){
				//something is held in the off hand, so this is not unarmed combat. End here... 
				return;
			}

			SkillData unarmed = Skills.get("unarmed");
			SkillSet weaponSkillSet = playerSkills.getSkillSet(unarmed);
			
			// Discovers and unlocks only when the skill set is not already Unlocked, so repeated
			// hits do not repeat the unlock.
			if (weaponSkillSet.state != SkillState.Unlocked){
				experienceService.discoverSkill(unarmed);
				experienceService.unlockSkill(unarmed, false);
			}
		} else {
			//main hand weapon is non empty, so let's see if we fight with a sword or something...
			InventoryItem weapon = playerInventory.getEquipment(EquipType.MainHand);

			SkillData weaponSkill = weapon.getWeaponMasterySkillSafe();
			SkillSet weaponSkillSet = weaponSkill != null ? playerSkills.getSkillSet(weaponSkill) : null;
			// Each weapon skill is looked up only if the weapon defines it. A weapon can unlock
			// its mastery skill, its group skill, both or neither.
			if (weaponSkillSet != null && weaponSkillSet.state != SkillState.Unlocked){
				experienceService.discoverSkill(weaponSkill);
				experienceService.unlockSkill(weaponSkill, false);
			}

			// determine weapon group skill 
			SkillData weaponGroup = weapon.getWeaponSkill();
			SkillSet weaponGroupSkillSet = weaponGroup != null ? playerSkills.getSkillSet(weaponGroup) : null;

			if (weaponGroupSkillSet != null && weaponGroupSkillSet.state != SkillState.Unlocked){
				experienceService.discoverSkill(weaponGroup);
				experienceService.unlockSkill(weaponGroup, false);
			}
		}
	}
	
	/**
	 * Returns a value added to the damage multiplier: −0.5 for features or creatures tagged
	 * "structure", otherwise 0. A null defender also gives 0.
	 */
	private double getBonusFeatureReduction(AttackResult attackResult){
		if (attackResult.defender == null){
			return 0D;
		}
		
		if (attackResult.defender.isFeature()){
			return -0.5D;
		}
		
		CreatureComponent creatureComponent = attackResult.defender.monsterComponent;
		if (creatureComponent != null && creatureComponent.hasTag("structure")){
			return -0.5D;
		}
		
		return 0D;
	}
}
