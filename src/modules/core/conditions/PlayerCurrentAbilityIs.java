/*
 * Checks the ability from the player's last attack combat context against optional filters in the
 * params: key, isMelee, isMultiTarget, valid_skills and root. Each filter applies only when its
 * param is set, and the first one that fails returns false.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;

public class PlayerCurrentAbilityIs extends Condition {
	@Override
	public String getKey() {
		return "PlayerCurrentAbilityIs";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var context = ctx.lastPlayerAttackCombatContext;
		if (context == null) {
			return false;
		}

		var ability = context.ability;
		if (ability == null) {
			return false;
		}

		// Read without a default, unlike the other params here.
		String key = params.getStr("key");
		if (key != null) {
			if (!ability.is(key)) {
				return false;
			}
		}

		// A boxed null default lets an absent param skip this filter, while true or false must
		// equal ability.isMelee().
		var isMelee = params.getBoolean("isMelee", null);
		if (isMelee != null) {
			boolean result = ability.isMelee();
			if (result != isMelee) {
				return false;
			}
		}

		var isMultiTarget = params.getBoolean("isMultiTarget", null);
		if (isMultiTarget != null) {
			boolean result = ability.isMultiTarget();
			if (GameSettings.debugMode && GameSettings.developerMode) {
				Utils.devDebugPrintln(ability + " .isMultiTarget(): " + result);
			}
			if (result != isMultiTarget) {
				return false;
			}
		}

		var validSkillsParam = params.getStr("valid_skills", null);
		if (validSkillsParam != null) {
			// The list is lowercased and split on pipes, so "Melee|Bow" becomes melee and bow; any
			// one match is enough.
			var validSkills = StringUtils.split(validSkillsParam.toLowerCase(), "\\|");
			// An ability without a skill cannot satisfy a skill list.
			if (ability.skill == null) {
				return false;
			}
			boolean isMatch = false;
			for (String type : validSkills) {
				if (ability.skill.is(type)) {
					isMatch = true;
					break;
				}
			}

			if (!isMatch) {
				return false;
			}
		}

		var root = params.getStr("root", null);
		if (root != null) {
			if (!ability.isRoot(root)) {
				return false;
			}
		}
		// With no filter params given, any ability from the last attack passes.
		return true;
	}
}
