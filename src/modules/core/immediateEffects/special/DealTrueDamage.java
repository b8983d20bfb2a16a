/*
 * Deals damage of hit splash type True to a target resolved by TriggerUtil. The amount comes from
 * params, a global flag, the player's highest magic skill level or the player's last hit. It then
 * optionally logs a message with the damage filled in and shows overhead text on the target. Every
 * path returns true.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatService;
import dot.combat.HitSplashType;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.Utils;

public class DealTrueDamage implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("DealTrueDamage", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {
        CombatService combatService = gameContext.combatService;
        NotificationService notificationService = gameContext.notificationService;

        Entity target = TriggerUtil.getTarget(gameContext, entity, params);
        if (target == null)
            return true;

        // The sources below override one another in order, so the last one that applies wins:
        // amount, then use_global_flag, then use_highest_magic_skill_level, then
        // use_last_hit_damage.
        double amount = params.getDouble("amount", 0.0);

        String globalFlagKey = params.getStr("use_global_flag", null);
        if (globalFlagKey != null) {
            // A missing or unparsable flag value gives 0.0, which ends the effect at the damage
            // check.
            double flagValue = Utils.parseDouble(gameContext.flags.get(globalFlagKey), 0.0);
            amount = flagValue;
        }

        if (params.getBoolean("use_highest_magic_skill_level", false)) {
            amount = gameContext.playerSkills.getHighestMagicSkillLevel();
        }

        if (params.getBoolean("use_last_hit_damage", false)) {
            AttackResult lastAttack = gameContext.lastAttackFromPlayer;
            if (lastAttack != null) {
                int hitDamage = lastAttack.realDamage;
                double threshold = params.getDouble("threshold", 0.0);
                // A hit below "threshold" ends the effect with no damage, message or text; with
                // the default of 0.0, any non-negative hit passes.
                if (hitDamage < threshold)
                    return true;
                if (params.getBoolean("use_attacker_min_damage", false)) {
                    amount = lastAttack.attacker.statsComponent.getTotal(DefinedStatModifiers.MinimumDamage);
                }
                else {
                    double multiplier = params.getDouble("multiplier", 1.0);
                    // For example, a last hit of 7 with multiplier 1.5 gives an amount of 10.5
                    // before rounding.
                    amount = hitDamage * multiplier;
                }
            }
        }

        // Zero or negative results stop here, before any message or overhead text.
        int damage = Utils.weightedRound(amount);
        if (damage <= 0)
            return true;

        // Targets without a life component are skipped; a dead target takes no damage but still
        // gets the message and overhead text below.
        if (target.lifeComponent == null)
            return true;

        if (!target.isDead())
            combatService.dealDamage(target, damage, HitSplashType.True, false);

        String message = params.getStr("message", null);
        if (message != null) {
            AttackResult lastAttack = gameContext.lastAttackFromPlayer;
            message = GameContextService.L(message);
            // The placeholder is replaced after localization, so translated strings must keep the
            // literal "{damage}" token.
            message = message.replace("{damage}", "" + damage);
            // Attaches the message to the player's last attack log when one exists, and otherwise
            // posts a combat notification.
            if (lastAttack != null)
                lastAttack.addExtraCombatLogMessage(message);
            else
                notificationService.addMessage(message, NotificationType.Combat);
        }

        String overheadText = params.getStr("overhead_text", null);
        if (overheadText != null)
            gameContext.overheadTextService.createOverheadText(target, GameContextService.L(overheadText));

        return true;
    }
}
