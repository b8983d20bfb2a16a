/*
 * Fires its active trigger when a player attack's animation completes and the event passes every
 * configured filter. create reads a required jump distance (default -1), an exact ability key, an
 * ability root key and an optional isDirectPhysicalAttack flag. consumeEvent checks, in order,
 * that a combat context exists, the TriggerUtil jump test, the ability key, the root key and the
 * physical-attack flag. It returns at the first failure.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.Logger;
import dot.combat.animation.CombatContext;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.interaction.attack.PlayerAttackAnimationCompleteEvent;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerAttackAnimationComplete extends TriggerInput
		implements IConsumes<PlayerAttackAnimationCompleteEvent>, TriggerInputFactory {
	private int requiresJumpDistance;
	private String abilityKey;
	private String abilityRootKey;
	/**
	 * The field is a boxed Boolean so that null means either way. True or false must match
	 * combatContext.isDirectPhysicalAttack().
	 */
	public Boolean isDirectPhysicalAttack;

	@Override
	public String getKey() {
		return "PlayerAttackAnimationComplete";
	}

	@Override
	public TriggerInput create(Params params) {
		TriggerInputPlayerAttackAnimationComplete trigger = new TriggerInputPlayerAttackAnimationComplete();
		trigger.requiresJumpDistance = params.getInt("requiresJumpDistance", -1);
		trigger.abilityKey = params.getStr("ability");
		trigger.abilityRootKey = params.getStr("abilityRoot");
		trigger.isDirectPhysicalAttack = params.getBoolean("isDirectPhysicalAttack", null);
		return trigger;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerAttackAnimationCompleteEvent.class, this);
	}

	@Override
	public void unsubscribe() {
		EventBus.unsubscribe(PlayerAttackAnimationCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerAttackAnimationCompleteEvent event) {
		CombatContext combatContext = event.combatContext;
		if (combatContext == null) {
			Logger.warning("No combat context data.");
			return;
		}

		AbilityData ability = event.ability;

		if (TriggerUtil.doesAbilityJumpCheckFail(ability, combatContext, requiresJumpDistance)) {
			return;
		}

		if (abilityKey != null) {
			AbilityBank.instance.getSafeWithWarning(abilityKey);
			// Once a key is configured, an event that carries no ability fails this filter.
			if (ability == null || !ability.is(abilityKey)) return;
		}
		if (abilityRootKey != null) {
			AbilityBank.instance.getSafeWithWarning(abilityRootKey);
			if (ability == null || !ability.isRoot(abilityRootKey)) return;
		}

		// The null check must come first, because != between a Boolean and a boolean unboxes and
		// would throw on null.
		if (isDirectPhysicalAttack != null && isDirectPhysicalAttack != combatContext.isDirectPhysicalAttack()) return;

		GameContextService service = GameContextService.serviceLocator;
		activeTrigger.execute(service);
	}
}
