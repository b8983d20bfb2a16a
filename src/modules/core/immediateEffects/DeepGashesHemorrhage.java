/*
 * Turns the bleeds on enemies hit by the player's last attack into hemorrhages. It collects the
 * hit results from the last player attack context. For each defender not aligned with the player,
 * it doubles the bleed damage of every bleed not already hemorrhaging and rewrites that bleed's
 * name and description. It then applies the cleanup status named by the cleanupStatus param and
 * shows overhead text. It returns false when the attack context or its results are missing, or
 * when the cleanup status param is absent or unknown. Otherwise it returns true, including when
 * nothing was hit.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.combat.animation.AttackResultWrapper;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.wounds.SevereBleedActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class DeepGashesHemorrhage implements ImmediateEffectFactory
{
    public ImmediateEffect create()
    {
        return new ImmediateEffect("DeepGashesHemorrhage", this);
    }

    public DeepGashesHemorrhage()
    {
    }

    @Override
    public boolean execute(
        GameContextService gameContextService,
        Entity entity,
        Params params)
    {
        var combatContext = gameContextService.lastPlayerAttackCombatContext;
        if (combatContext == null)
        {
            return false;
        }

        var results = combatContext.results;
        if (results == null)
        {
            return false;
        }

        // Unwraps each result, drops nulls and misses, and removes repeated result objects. A
        // defender appearing in two different results is still processed twice; the second pass
        // finds its bleeds already named Hemorrhage, counts zero and returns before reapplying the
        // cleanup status.
        var hitResults = results.stream()
            .map(AttackResultWrapper::get)
            .filter(x -> x != null)
            .filter(AttackResult::isHit)
            .distinct()
            .collect(Collectors.toList());
        // An empty hit list returns before the params are read, so a missing cleanupStatus is only
        // reported when something was hit.
        if (hitResults.isEmpty())
        {
            return true;
        }

        var cleanupStatusEffectKey = params.getStr("cleanupStatus", null);
        if (cleanupStatusEffectKey == null)
        {
            Logger.warning("DeepGashesHemorrhage: No cleanup status specified.");
            return false;
        }

        var cleanupStatusEffect = StatusEffectBank.instance.getSafe(cleanupStatusEffectKey);
        if (cleanupStatusEffect == null)
        {
            Logger.warning("DeepGashesHemorrhage: Cleanup status " + cleanupStatusEffectKey + " not found.");
            return false;
        }

        // Alignment is judged against the player, so allies caught in the attack keep their
        // ordinary bleeds.
        var source = gameContextService.player;
        for (var hitResult : hitResults)
        {
            var target = hitResult.defender;
            if (target == null)
            {
                continue;
            }

            if (source.isAligned(target))
            {
                continue;
            }

            applyHemorrhage(gameContextService, target, cleanupStatusEffect);
        }

        return true;
    }

    private void applyHemorrhage(GameContextService gameContextService, Entity entity, StatusEffectDefinition cleanupStatusEffect)
    {
        var statusEffectsService = gameContextService.statusEffectsService;
        var overheadTextService = gameContextService.overheadTextService;
        if (entity == null)
        {
            return;
        }

        var bleedsHemorrhaged = 0;
        var bleedEffects = statusEffectsService.getBleeds(entity);
        for (ActiveStatusEffect bleedEffect : bleedEffects)
        {
            if (startHemorrhage(bleedEffect))
            {
                bleedsHemorrhaged++;
            }
        }

        // The cleanup status is applied only when at least one bleed was converted on this entity.
        if (bleedsHemorrhaged == 0)
        {
            return;
        }

        statusEffectsService.applyOrRefreshEffects(
            entity,
            null,
            cleanupStatusEffect);

        // Overhead text is shown only for nearby entities; three converted bleeds read "Hemorrhage
        // x3".
        if (entity.isNearby())
        {
            // 14187387 == 0xD87B7B, a light red
            Color color = new Color(14187387);

            var text = GameContextService.L("Hemorrhage");
            if (bleedsHemorrhaged > 1)
            {
                text = GameContextService.L("Hemorrhage") + " x" + bleedsHemorrhaged;
            }

            overheadTextService.createOverheadText(entity, text, color);
        }
    }

    private static boolean startHemorrhage(ActiveStatusEffect bleedEffect_)
    {
        // The name check makes conversion happen once per bleed; without it, every later trigger
        // would double the damage again.
        if (bleedEffect_.name.contains("Hemorrhage"))
        {
            return false;
        }

        double increment = 2;
        // The doubling is done in place before the check, so a bleed with BleedDamage 1.5 now
        // holds 3.0. A bleed with no BleedDamage modifier returns 0 and is left unchanged.
        double bleedEffect = DeepGashesHemorrhage.multiplyBleedDamage(bleedEffect_.modifiers, increment);
        if (bleedEffect <= 0)
        {
            Logger.warning("startHemorrhage: Bleed has no bleed damage modifier.");
            return false;
        }

        // Severe bleeds also carry a follow-up bleed, which is hemorrhaged as well
        if (bleedEffect_.key.contains("severe"))
        {
            var msg = JavaScanner.M("Hemorrhage (severe)");
            bleedEffect_.name = msg;
            bleedEffect_.nameText = LocalizableText.T(msg);

            // For severe bleeds the value is shown as per-turn damage. For regular bleeds it is
            // shown as a percent chance, so a doubled 0.05 reads "10% chance".
            var effectText = Utils.displayRound(bleedEffect);
            var alternateMessage = JavaScanner.M(
                    "Deals %1$s damage every turn. Becomes a regular bleed wound after 10 turns.\n" +
                    "[p]\n" +
                    "Cauterize with bandages or other medicine to heal immediately.\n");
            bleedEffect_.description = StringUtils.format(alternateMessage,effectText);
            bleedEffect_.descriptionText = LocalizableText.T(alternateMessage, effectText);

            // The cast requires every bleed whose key contains "severe" to be a
            // SevereBleedActiveStatusEffect. Its follow-up bleed is converted too, but that result
            // is not added to the count.
            startHemorrhage(((SevereBleedActiveStatusEffect)bleedEffect_).postEffectAlt);
        }
        else
        {
            var msg = JavaScanner.M("Hemorrhage");
            bleedEffect_.name = msg;
            bleedEffect_.nameText = LocalizableText.T(msg);

            var effectText = Utils.displayRound(bleedEffect * 100.0);
            var alternateMessage = JavaScanner.M(
                    "Has a %1$s%% chance to deal 1 damage every turn, and a small chance to remove itself\n" +
                    "over time.\n" +
                    "[p]\n" +
                    "Cauterize with bandages or other medicine to heal immediately.\n");
            bleedEffect_.description = StringUtils.format(alternateMessage, effectText);
            bleedEffect_.descriptionText = LocalizableText.T(alternateMessage, effectText);
        }

        return true;
    }

    /**
     * Multiplies every BleedDamage modifier in the list in place and returns the sum of the new
     * amounts. For example, modifiers 0.5 and 1.0 with increment 2 become 1.0 and 2.0, and the
     * method returns 3.0. Other modifier types are left untouched.
     */
    public static double multiplyBleedDamage(ArrayList<StatModifier> modifiers, double increment)
    {
        double currentBleedDamage = 0.0;

        for (var modifier : modifiers)
        {
            var isBleedDamage = modifier.type == DefinedStatModifiers.BleedDamage;
            if (!isBleedDamage)
            {
                continue;
            }

            modifier.amount *= increment;

            currentBleedDamage += modifier.amount;
        }

        return currentBleedDamage;
    }

    public String getDescription(GameContextService gameContextService, Params params)
    {
        return null;
    }
}
