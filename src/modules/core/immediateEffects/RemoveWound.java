/*
 * Builds the "removewound" immediate effect, which strips wound status effects from a target and
 * describes that removal both as plain English and as localizable text. All three behaviours read
 * the same four params with the same defaults: count 1, type null, chance 0 and removeAll false. A
 * new param or a changed default therefore has to be updated in execute, getDescription and
 * getDescriptionText together. The removal itself is handed to the game context's status effects
 * service, and this class only picks which of its calls to make.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.localization.LocalizableTitleParse;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.GameContextService.LocalizationValue.__value__;
import static dalrovel.localization.LocalizableText.T;

public class RemoveWound implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        // Each call yields a new ImmediateEffect named "removewound" that refers back to this
        // factory for execution and descriptions.
        return new ImmediateEffect("removewound", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity target, Params params) {

        StatusEffectsService statusEffectsService = gameContext.statusEffectsService;
        int count = params.getInt("count", 1);
        String type = params.getStr("type", null);
        double chance = params.getDouble("chance", 0d);
        boolean removeAll = params.getBoolean("removeAll", false);

        // A chance of 0 or below skips the roll, so the removal always goes ahead. A positive
        // chance, such as 0.3, makes removal depend on Utils.roll.
        if (chance > 0) {
            if (!Utils.roll(chance)) {
                // A failed roll still returns true with nothing removed, so the caller sees the
                // effect as having run.
                return true;
            }
        }

        // removeAll takes precedence over count: count is ignored, -1 is passed in its place, and
        // the type is passed unchanged, even when it is null.
        if (removeAll) {
            return statusEffectsService.removeByKey(target, -1, type);
        }

        // With a type and no removeAll, removal goes by that key with the configured count.
        // Without a type, the fallback call removes by the generic "wound" type rather than by
        // key.
        if (type != null) {
            return statusEffectsService.removeByKey(target, count, type);
        }

        return statusEffectsService.removeByType(target, count, "wound");
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        int count = params.getInt("count", 1);
        String type = params.getStr("type", null);
        double chance = params.getDouble("chance", 0d);
        boolean removeAll = params.getBoolean("removeAll", false);

        // The text starts as "Removes ", and a positive chance replaces this prefix entirely. For
        // example, 0.25 becomes "25% chance to remove " through %.0f applied to 25.0.
        String description = "Removes ";
        if (chance > 0) {
            description = StringUtils.format("%.0f%% chance to remove ", chance * 100d);
        }

        if (removeAll) {
            description += "all ";
            if (type == null) {
                description += "wounds.";
            } else {
                // The raw type key is title-parsed before display, so the text shows a formatted
                // name rather than the config key.
                type = StringUtils.titleParse(type);
                description += type + " wounds.";
            }
        } else {
            if (type == null) {
                // The count goes to pluralize together with the noun, so the number and its word
                // form are built in one call. In the typed branch the noun is the title-parsed
                // type followed by " wound".
                description += StringUtils.pluralize(count, " wound");
            } else {
                type = StringUtils.titleParse(type);
                description += StringUtils.pluralize(count, type + " wound");
            }
        }
        return description;
    }

    @Override
    public LocalizableText getDescriptionText(GameContextService gameContext, Params params) {
        int count = params.getInt("count", 1);
        String type = params.getStr("type", null);
        double chance = params.getDouble("chance", 0d);
        boolean removeAll = params.getBoolean("removeAll", false);

        // typeText is built before the branches even when type is null. Only the branches with a
        // non-null type pass it on.
        LocalizableTitleParse typeText = T(type).titleParse();

        // Eight outcomes come from three choices: no chance or a positive chance, removeAll or
        // not, and type given or not. Each outcome returns a whole sentence as its own text key
        // instead of joining fragments.
        if (chance <= 0) {
            if (removeAll) {
                if (type == null) {
                    return T("Removes all wounds");
                } else {
                    return T("Removes all %1$s wounds",
                            __description__("%1$s is the wound type, e.g. \"Burn\".")
                            , typeText);
                }
            } else {

                if (type == null) {
                    // Keys with a _::_ suffix are paired with a __value__ argument that carries
                    // the sentence text. The count arrives as a pluralized "wound" text, so the
                    // number and noun form a single argument.
                    return T("Removes %1$s_::_N_wounds",
                            __value__("Removes %1$s")
                            , __description__("%1$s is text of the number of wounds, e.g. \"1 wound\" or \"2 wounds\".\n")
                            , T("wound").pluralize(count));
                } else {
                    // The typed noun is built first as "%1$s wound" around the type text and then
                    // pluralized by count, which gives a form like the "2 Burn wounds" example in
                    // the note.
                    var woundText = T("%1$s wound",
                            __description__("%1$s is the wound type, e.g. \"Burn\".")
                            , typeText);
                    return T("Removes %1$s_::_N_type_wounds",
                            __value__("Removes %1$s")
                            , __description__("%1$s is text of the number of wounds of a particular type, e.g. \"2 Burn wounds\".\n")
                            , woundText.pluralize(count));
                }
            }
        } else {
            // Unlike getDescription, this text takes its percentage from
            // StringUtils.displayAsPercent rather than from a %.0f format.
            var textChance = StringUtils.displayAsPercent(chance);
            if (removeAll) {
                if (type == null) {
                    return T("%1$s chance to remove all wounds",
                            __description__("%1$s is the chance to remove, e.g. \"50%\".")
                            , textChance);
                } else {
                    return T("%1$s chance to remove all %2$s wounds",
                            __description__("""
                                    %1$s is the chance to remove, e.g. "50%".

                                    %2$s is the wound type, e.g. "Burn".
                                    """)
                            , textChance
                            , typeText);
                }
            } else {

                if (type == null) {
                    return T("%1$s chance to remove %2$s_::_N_wounds",
                            __value__("%1$s chance to remove %2$s")
                            , __description__("""
                                    %1$s is the chance to remove, e.g. "50%".
                                    
                                    %2$s is text of the number of wounds, e.g. "2 wounds".
                                    """)
                            , textChance
                            , T("wound").pluralize(count));
                } else {
                    var woundText = T("%1$s wound",
                            __description__("%1$s is the wound type, e.g. \"Burn\".")
                            , typeText);
                    return T("%1$s chance to remove %2$s_::_N_type_wounds",
                            __value__("%1$s chance to remove %2$s")
                            , __description__("""
                                    %1$s is the chance to remove, e.g. "50%".
                                    
                                    %2$s is text of the number of wounds of a particular type, e.g.
                                    "2 Burn wounds".
                                    """)
                            , textChance
                            , woundText.pluralize(count));
                }
            }
        }
    }
}
