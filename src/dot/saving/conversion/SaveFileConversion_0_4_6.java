/*
 * Adjusts skills when converting older saves: it refunds skill points spent on cooking and alchemy
 * recipes, then raises investment until no unlocked skill sits above its maximum level. Both steps
 * are static and work directly on the GameContextService's player state.
 */
package dot.saving.conversion;

import dot.GameContextService;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;
import dot.data.skills.Skills;
import dot.gui.blinkers.VisibleBlinkerItem;
import dot.player.PlayerExperienceService;

import dalrovel.localization.LocalizableText;

public class SaveFileConversion_0_4_6 {

	private final GameContextService service;

	public SaveFileConversion_0_4_6(GameContextService service) {
		this.service = service;
	}

	public void execute() {
		craftingReset(service);
		overLevelFix(service);
	}

	/**
	 * Each unlocked, non-weapon-mastery skill above getMaxLevel gets its investment raised one at
	 * a time, re-reading the maximum after each step; level 12 against a maximum of 10 keeps
	 * incrementing until the maximum reaches 12.
	 */
	public static void overLevelFix(GameContextService service) {
		PlayerSkills playerSkills = service.playerSkills;
		PlayerExperienceService playerExperienceService = service.playerExperienceService;
		for (SkillData skill : Skills.map.values()) {
			if (!playerSkills.isUnlocked(skill)) continue;
			if (skill.isWeaponMastery) continue;
			
			SkillSet set = playerSkills.getSkillSet(skill);
			
			int maxLevel = playerExperienceService.getMaxLevel(skill);
			while (set.getLevel() > maxLevel) {
				set.investment++;
				maxLevel = playerExperienceService.getMaxLevel(skill);
				// Stops once investment passes 500, so a maximum that never rises cannot loop
				// forever.
				if (set.investment > 500) break;
			}
		}
	}

	/**
	 * Adds one skill point per unlocked recipe tied to cooking or alchemy; recipes without a skill
	 * count toward neither.
	 */
	public static void craftingReset(GameContextService service) {
		long cookingRecipeCount = service.playerRecipes.unlockedRecipes.stream()
				.filter(x -> x.skill != null)
				.filter(x -> x.skill.is("cooking"))
				.count();
		SkillSet cooking = service.playerSkills.getSkillSet(Skills.get("cooking"));
		cooking.skillPoints += cookingRecipeCount;
		
		long alchemyRecipeCount = service.playerRecipes.unlockedRecipes.stream()
				.filter(x -> x.skill != null)
				.filter(x -> x.skill.is("alchemy"))
				.count();
		SkillSet alchemy = service.playerSkills.getSkillSet(Skills.get("alchemy"));
		alchemy.skillPoints += alchemyRecipeCount;
		
		// The notice tooltip appears only when at least one point was refunded.
		if (alchemyRecipeCount > 0 || cookingRecipeCount > 0) {
			LocalizableText titleText = LocalizableText.T("Crafting Reset");
			LocalizableText textText = LocalizableText.T("Your Cooking and Alchemy focus have been refunded. Focus points are no longer needed to unlock recipes.");
			VisibleBlinkerItem blinker = new VisibleBlinkerItem(titleText, textText);
			service.blinkerService.visibleTooltips.add(blinker);
		}
	}
	
	
}
