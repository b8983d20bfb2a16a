/*
 * Unlocks a skill named in the params and grants it experience scaled by an integer tier. create
 * wraps this factory in an ImmediateEffect. execute reads "skill", "tier" (default 0) and "reason"
 * (default "reward"), then calls the player experience service. Both description methods derive
 * the amount through getSkillXpForRewardTier, so the shown and granted experience agree. The
 * localized description falls back to the capitalized key with a warning instead of failing.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.player.PlayerExperienceService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.localization.LocalizableText.T;

/**
 * Grants experience by reward tier and unlocks the skill first.
 */
public class RewardExperienceTier implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("RewardExperienceTier", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity target, Params params) {
        PlayerExperienceService playerExperienceService = gameContext.playerExperienceService;

        String key = params.getStr("skill");
        // A null result here is treated below as an unknown skill.
        SkillData skill = Skills.safeGet(key);

        // Unlike RewardExperience, an unknown skill fails the effect before anything is granted.
        if (skill == null) {
            Logger.warning("Failed to find skill '" + key + "'.");
            return false;
        }

        int tier = params.getInt("tier", 0);
        String reason = params.getStr("reason", "reward");

        // With no tier given, tier is 0, so xp is 40; tier 2 gives 40 + 20 * 4 = 120.
        int xp = getSkillXpForRewardTier(tier);
        // The skill is unlocked and then receives the tier experience.
        playerExperienceService.unlockSkill(skill);
        // Experience is granted by the raw key, not the SkillData, and the reason string is
        // wrapped by T as localizable text.
        playerExperienceService.gainExperience(key, xp, T(reason));

        return true;
    }

    /**
     * 40 + 20 * tier squared, so tier 0 gives 40, 1 gives 60, 2 gives 120 and 3 gives 220.
     * Squaring makes tier -2 give the same as 2.
     */
    private int getSkillXpForRewardTier(int rewardTier) {
        // Math.pow returns a double, so the cast turns the square back into an int before it is
        // scaled.
        return 40 + (20 * (int) Math.pow(rewardTier, 2));
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        // The plain description uses the capitalized key without looking the skill up.
        String skill = StringUtils.capitalizeString(params.getStr("skill"));
        int tier = params.getInt("tier", 0);

        int xp = getSkillXpForRewardTier(tier);

        // With tier 1 this gives "+60 " followed by the capitalized key and " experience".
        return "+" + xp + " " + skill + " experience";
    }

    @Override
    public LocalizableText getDescriptionText(GameContextService gameContext, Params params) {

        String skillKey = params.getStr("skill");
        SkillData skill = Skills.safeGet(skillKey);
        LocalizableText skillText;

        if (skill != null) {
            skillText = skill.nameText;
        } else {
            Logger.warning("Failed to find skill '" + skillKey + "'.");
            skillText = T(StringUtils.capitalizeString(skillKey));
        }

        int tier = params.getInt("tier", 0);

        int xp = getSkillXpForRewardTier(tier);

        // %1$s receives the xp number and %2$s the skill name text, in that argument order.
        var text = T("+%1$s %2$s experience",
                __description__("""
                        %1$s is the amount of experience, e.g. "60".
                        
                        %2$s is the name of the skill, e.g. "Survival".
                        """)
                , xp
                , skillText);
        return text;
    }
}
