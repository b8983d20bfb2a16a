/*
 * Consumes the Smasher's Delight tally that SmashersDelightKill builds up in global data: a
 * pending count and a list of recorded damage values. It clears both entries, then reduces the
 * cooldown of each unlocked player ability whose skill is a blunt-weapon skill by that count. It
 * then shows overhead text and a combat notification, listing the recorded values as percentages
 * when a list was stored. Both entries are reset before the early return, so a tally is consumed
 * only once.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.PlayerAbilities;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.gui.abilities.AbilityService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.services.data.GlobalDataService;

import dalrovel.Params;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SmashersDelightProcess implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("SmashersDelightProcess", this);
	}
	
	@Override
	public boolean execute(GameContextService context, Entity actor, Params params) {
		AbilityService abilityService = context.abilityService;
		GlobalDataService globalDataService = context.globalDataService;
		NotificationService notificationService = context.notificationService;
		OverheadTextService overheadTextService = context.overheadTextService;
		PlayerAbilities playerAbilities = context.playerAbilities;
		
		// Fetch count and reset
		int count = globalDataService.getInt("smashers_delight_count", 0);
		ArrayList<?> chances = globalDataService.getData("smashers_delight_chances", ArrayList.class);
		// The reset comes before the count check, so a zero or negative count still clears a
		// leftover chances list.
		globalDataService.setData("smashers_delight_count", 0);
		globalDataService.setData("smashers_delight_chances", null);
		if (count <= 0) {
			return true;
		}
		
		// Reduce to ability's cool downs
		Set<SkillData> skills = Arrays.stream( new String[] {"bludgeons","maces","staffs","flails"} )
				.map((s) -> Skills.safeGet(s))
				.filter(s -> s != null)
				.collect(Collectors.toSet());
		List<AbilityData> abilities =
			playerAbilities.unlockedAbilities.stream()
			.filter(a -> skills.contains(a.skill))
			.toList();
		for (AbilityData each : abilities) {
			// Every matching ability gets the full count, e.g. a count of 3 calls reduceCoolDown
			// with 3 for each mace or flail ability.
			abilityService.reduceCoolDown(each, count);
		}

		// Show user this happened
		String text = GameContextService.L("Smasher's Delight");
		// Example: count 3 gives "Smasher's Delight x3", while count 1 leaves the localized name
		// alone.
		if (count > 1) {
			text += " x"+count;
		}
		overheadTextService.createOverheadText(text);
		
		if (chances == null) {
			notificationService.addMessage(text + ".", NotificationType.Combat);
			return true;
		}
		StringBuilder list = new StringBuilder();
		for (Object each : chances) {
			// Entries that are not Integers are skipped, and the rest are joined with commas, e.g.
			// [150, 40] becomes "150%, 40%".
			if (each instanceof Integer i) {
				if (!list.isEmpty()) {
					list.append(", ");
				}
				list.append(i).append("%");
			}
		}
		notificationService.addMessage(text + " (" + list + ").", NotificationType.Combat);
		return true;
	}

}
