/*
 * Builds the "RewardKnowledge" effect, which adds an integer amount to one of the player's three
 * knowledge counters, chosen by the "type" param. It also describes the reward as plain or
 * localizable text.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import static dalrovel.localization.LocalizableText.T;
import static dalrovel.localization.LocalizableText.Tc;

public class RewardKnowledge implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("RewardKnowledge", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity target, Params params) {
        String type = params.getStr("type", "");
        int amount = params.getInt("amount", 0);

        // The type must exactly match "philosophy", "mysticism" or "worldlore". Any other type
        // changes nothing, but the method still returns true. A negative amount lowers the
        // counter.
        if (type.equals("philosophy")) {
            gameContext.playerKnowledge.philosophy += amount;
        }
        if (type.equals("mysticism")) {
            gameContext.playerKnowledge.mysticism += amount;
        }
        if (type.equals("worldlore")) {
            gameContext.playerKnowledge.worldlore += amount;
        }

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        String type = params.getStr("type", "");
        int amount = params.getInt("amount", 0);

        return "+ " + amount + " " + StringUtils.titleParse(type);
    }

    @Override
    public LocalizableText getDescriptionText(GameContextService gameContext, Params params) {
        String type = params.getStr("type", "");
        int amount = params.getInt("amount", 0);

        // Tc joins the untranslated "+N " prefix with the translated, title-parsed type. Unlike
        // getDescription, this text has no space after the plus sign.
        return Tc("+" + amount + " ", T(StringUtils.titleParse(type)));
    }
}
