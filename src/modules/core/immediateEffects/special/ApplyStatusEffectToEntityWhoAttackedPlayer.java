/*
 * Applies a status effect from StatusEffectBank, chosen by the "key" param, to the attacker in the
 * most recent attack against the player, unless that attacker already has an effect with the same
 * key. Before applying the effect, it copies the optional "textThey" and "textYou" params onto the
 * attack record. Every exit path returns true, including a missing definition, attack or attacker.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class ApplyStatusEffectToEntityWhoAttackedPlayer implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ApplyStatusEffectToAttacker", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {
        String key = params.getStr("key");

        StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe(key);
        if (statusEffect == null) {
            Logger.information("Failed to find status effect " + key);
            return true;
        }

        AttackResult attack = gameContext.lastAttackAgainstPlayer;
        if (attack == null) {
            return true;
        }

        if (attack.attacker == null) {
            return true;
        }

        // don't re-apply existing ones
        boolean exists = gameContext.statusEffectsService.statusEffectWithKeyExists(attack.attacker, key);
        if (exists)
            return true;

        String textThey = params.getStr("textThey", null);
        String textYou = params.getStr("textYou", null);

        // These fields are written only when the effect is new, so a skipped re-application leaves
        // earlier texts on the attack untouched.
        attack.lastAttackEffectTheyText = textThey;
        attack.lastAttackEffectYouText = textYou;

        // The roles are the reverse of the attacked-by-player variant: the attacker receives the
        // effect and the defender is passed second.
        gameContext.statusEffectsService.applyEffectsFromDefinition(attack.attacker, attack.defender, statusEffect);

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        return null;
    }
}
