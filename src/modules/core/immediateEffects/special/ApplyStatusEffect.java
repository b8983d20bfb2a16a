/*
 * Applies the status effect named by "key" to a target that TriggerUtil picks from the triggering
 * entity and params. Before applying, it may refresh an existing instance, enforce a "maximum"
 * count, or add "extend" turns to an existing timed instance. Otherwise it applies the definition,
 * optionally with turns taken from a "turns" range, and refreshes the target's stats. The textThey
 * and textYou params are copied onto the last attack against the player, and every path returns
 * true.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.Logger;
import dot.combat.RefreshStatsService;
import dot.data.StatusEffectDefinition;
import dot.data.debug.GameSettings;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;

public class ApplyStatusEffect implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ApplyStatusEffect", this);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity triggerAt, Params params) {
        StatusEffectsService statusEffectsService = gameContextService.statusEffectsService;
        RefreshStatsService refreshStatsService = gameContextService.refreshStatsService;

        String key = params.getStr("key");

        Entity target = TriggerUtil.getTarget(gameContextService, triggerAt, params);
        if (target == null) {
            // no target found
            return true;
        }
        if (!target.isValidCombatTarget()) {
            // invalid target state, can't apply status effects.
            return true;
        }

        StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafeWithWarning(key);
        if (statusEffect == null) {
            Logger.information("Failed to find status effect '" + key + "'.");
            return true;
        }

        // Refresh if possible
        {
            boolean didRefresh = refresh(gameContextService, target, statusEffect, params, key);
            if (didRefresh) {
                setNextMessage(gameContextService, params);
                return true;
            }
        }

        // Max param on status effects.
        int maximum = params.getInt("maximum", -1);
        // A maximum of zero or below, including the default -1, means no cap; e.g. with maximum 2
        // and two active instances of the key, execution stops here.
        if (maximum > 0) {
            ArrayList<ActiveStatusEffect> existing = statusEffectsService.getByKey(target, key);
            if (existing.size() >= maximum) {
                return true;
            }
        }

        setNextMessage(gameContextService, params);

        int extend = params.getInt("extend", 0);
        // Extend acts only when the key already exists: the first timed instance gains turns and
        // no new instance is added; e.g. 3 turns left plus extend 2 gives 5. If no timed instance
        // is found, nothing changes, but the method still returns here.
        if (extend > 0) {
            boolean exists = statusEffectsService.statusEffectWithKeyExists(target, key);
            if (exists) {
                TurnActiveStatusEffect activeStatusEffect = statusEffectsService.getFirstTurnActiveByKey(target, key);
                if (activeStatusEffect != null) {
                    activeStatusEffect.turns += extend;
                }
                return true;
            }
        }

        // A non-empty "turns" string is parsed by Utils.fromRange into one value, which is written
        // to the result of copy() rather than to the definition returned by the bank.
        String turns = params.getStr("turns", null);
        if (StringUtils.stringExists(turns)) {
            statusEffect = statusEffect.copy();
            statusEffect.turns = Utils.fromRange(turns);
        }

        // Stats are recomputed right after the effect is applied, so the target's stats take the
        // new effect into account.
        statusEffectsService.applyEffectsFromDefinition(target, null, statusEffect);
        refreshStatsService.refreshStats(target);

        // Prints debug output only when both debug mode and developer mode are on.
        if (GameSettings.debugMode && GameSettings.developerMode) {
            String turnsStr;
            if (statusEffect.hasTurns) {
                turnsStr = "" + statusEffect.turns;
            } else {
                turnsStr = "no turns";
            }
            Utils.devDebugPrintln("ApplyStatusEffect: " + target + ": " + statusEffect.key + " [" + turnsStr + "]");
        }

        return true;
    }

    /**
     * Both texts are overwritten, with null when the params are absent, which clears any earlier
     * text on the last attack. When no last attack is recorded, nothing is written.
     */
    private void setNextMessage(GameContextService gameContextService, Params params) {
        String textThey = params.getStr("textThey", null);
        String textYou = params.getStr("textYou", null);

        if (gameContextService.lastAttackAgainstPlayer != null) {
            gameContextService.lastAttackAgainstPlayer.lastAttackEffectTheyText = textThey;
            gameContextService.lastAttackAgainstPlayer.lastAttackEffectYouText = textYou;
        }
    }

    /**
     * Returns true only when "refresh" is set and the service reports that it refreshed an
     * instance. A false result lets execute continue to the cap, extend and normal apply steps.
     */
    private boolean refresh(GameContextService gameContextService, Entity target, StatusEffectDefinition statusEffect, Params params, String key) {
        StatusEffectsService statusEffectsService = gameContextService.statusEffectsService;

        boolean refresh = params.getBoolean("refresh", false);
        if (!refresh) {
            return false;
        }

        boolean didRefresh = statusEffectsService.refresh(target, statusEffect, key);
        if (didRefresh) {
            setNextMessage(gameContextService, params);
            return true;
        }

        return false;
    }
}
