/*
 * Fires its active trigger when the player attacks an enemy and the attack result meets every
 * enabled requirement. create reads a set of boolean flags (each default false), an optional
 * nonAggressive match and a chance (default 1). consumeEvent returns at the first unmet
 * requirement and rolls the chance last. It then records the attack as the service's lastAttack
 * and lastAttackFromPlayer before executing.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerAttacks extends TriggerInput implements IConsumes<PlayerAttackedEnemyEvent>, TriggerInputFactory {
	private boolean requiresKnockback;
	private boolean requiresCrit;
	private boolean requiresCripple;
	private boolean requiresStun;
	private boolean requiresBleed;
	private boolean requiresHit;
	private boolean requiresWallStun;
	private boolean abilityNotUsed;
	/**
	 * The field is boxed so that null imposes no requirement. Otherwise it must equal
	 * attack.isNonAggressive().
	 */
	private Boolean nonAggressive;
	private double chance;

	public String getKey() {
		return "PlayerAttacks";
	}

	public TriggerInput create(Params params) {
		TriggerInputPlayerAttacks trigger = new TriggerInputPlayerAttacks();
		trigger.requiresKnockback = params.getBoolean("requiresKnockback", false);
		trigger.requiresCrit = params.getBoolean("requiresCrit", false);
		trigger.requiresCripple = params.getBoolean("requiresCripple", false);
		trigger.requiresStun = params.getBoolean("requiresStun", false);
		trigger.requiresBleed = params.getBoolean("requiresBleed", false);
		trigger.requiresHit = params.getBoolean("requiresHit", false);
		trigger.requiresWallStun = params.getBoolean("requiresWallStun", false);
		trigger.abilityNotUsed = params.getBoolean("abilityNotUsed", false);
		trigger.nonAggressive = params.getBoolean("nonAggressive", null);
		trigger.chance = params.getDouble("chance", 1);
		return trigger;
	}

	public void subscribe() {
		EventBus.subscribe(PlayerAttackedEnemyEvent.class, this);
	}

	public void unsubscribe() {
		EventBus.unsubscribe(PlayerAttackedEnemyEvent.class, this);
	}

	public void consumeEvent(PlayerAttackedEnemyEvent event) {
		AttackResult attack = event.attackResult;

		// Only AttemptedDebuffResult.Applied counts. Any other knockback outcome stops here, and
		// the same holds for crit, cripple, stun and bleed below.
		if (requiresKnockback && attack.knockbackResult != AttemptedDebuffResult.Applied) return;

		if (abilityNotUsed && attack.abilityUsed != null) return;

		if (requiresCrit) {
			if (attack.critResult != AttemptedDebuffResult.Applied) {
				return;
			}
		}

		if (requiresCripple && attack.appliedEffects.crippleApplied != AttemptedDebuffResult.Applied) {
			return;
		}

		if (requiresStun && attack.appliedEffects.stunApplied != AttemptedDebuffResult.Applied) {
			return;
		}

		if (requiresBleed && attack.appliedEffects.bleedApplied != AttemptedDebuffResult.Applied) {
			return;
		}

		if (requiresHit && !attack.isHit()) {
			return;
		}

		if (requiresWallStun && !attack.didWallStun) {
			return;
		}

		if (nonAggressive != null && nonAggressive != attack.isNonAggressive()) {
			return;
		}

		// The roll comes after every other check, and a chance of 1 or more never calls
		// Utils.roll.
		if (chance < 1) {
			if (!Utils.roll(chance)) return;
		}

		GameContextService service = GameContextService.serviceLocator;
		// These are stored before execute, so the trigger runs with this attack as the latest one.
		service.lastAttack = attack;
		service.lastAttackFromPlayer = attack;
		activeTrigger.execute(service);
	}
}
