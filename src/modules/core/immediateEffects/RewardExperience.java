/*
 * Builds the "RewardExperience" effect, which grants the player experience in a named skill and
 * describes the grant as plain or localizable text. The "skill" and "xp" params are read the same
 * way by execution and by both descriptions, with xp defaulting to 0. The "reason" param is used
 * only when granting.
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
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.localization.LocalizableText.T;

public class RewardExperience implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("RewardExperience", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity target, Params params) {
        PlayerExperienceService playerExperienceService = gameContext.playerExperienceService;

        // No default is given for "skill", and the key is passed straight through to
        // gainExperience.
        String key = params.getStr("skill");
        double xp = params.getDouble("xp", 0d);
        // The default reason is wrapped in M, and whichever reason is chosen is then passed on as
        // localizable text through T.
        String reason = params.getStr("reason", M("finished study"));

        playerExperienceService.gainExperience(key, xp, T(reason));

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        // The plain description capitalizes the raw skill key instead of looking up the skill's
        // name.
        String skill = StringUtils.capitalizeString(params.getStr("skill"));
        double xp = params.getDouble("xp", 0d);

        String xpString = StringUtils.friendlyDisplay(xp);
        return "+" + xpString + " " + skill + " experience";
    }

    @Override
    public LocalizableText getDescriptionText(GameContextService gameContext, Params params) {

        String skillKey = params.getStr("skill");
        // A known skill supplies its own localized name. An unknown key logs a warning and falls
        // back to the capitalized key, so the description still renders.
        SkillData skill = Skills.safeGet(skillKey);
        LocalizableText skillText;
        if (skill != null) {
            skillText = skill.nameText;
        } else {
            Logger.warning("Failed to find skill '" + skillKey + "'.");
            skillText = T(StringUtils.capitalizeString(skillKey));
        }

        double xp = params.getDouble("xp", 0d);

        // Both descriptions format xp with friendlyDisplay, so they show the amount in the same
        // way.
        String xpString = StringUtils.friendlyDisplay(xp);
        var text = T("+%1$s %2$s experience",
                __description__("""
                        %1$s is the amount of experience, e.g. "22.5".
                        
                        %2$s is the name of the skill, e.g. "Reading".
                        """)
                , xpString
                , skillText);
        return text;
    }
}
