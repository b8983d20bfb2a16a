/*
 * Returns the player's level in the skill named by the "key" param, or 0 when the key does not
 * resolve to a skill.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;

public class SkillLevel implements Quantifier {

    @Override
    public String getKey() {
        return "skill_level";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        PlayerSkills playerSkills = game.playerSkills;

        String skillKey = params.getStr("key", null);
        // An unresolved key is left to the warning lookup, and its null result ends the call with
        // 0.
        SkillData skill = Skills.getSafeWithWarning(skillKey);
        if (skill == null) {
            return 0;
        }

        int result = playerSkills.getSkillLevel(skill);
        return result;
    }

}
