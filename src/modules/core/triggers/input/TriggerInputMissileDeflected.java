/*
 * Fires its active trigger when an enemy's attack on the player comes back deflected. consumeEvent
 * drops any EnemyAttackedPlayerEvent whose attackResult is not deflected. Before executing, it
 * stores the result in the service's lastAttack and lastAttackAgainstPlayer.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.events.EnemyAttackedPlayerEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputMissileDeflected extends TriggerInput implements IConsumes<EnemyAttackedPlayerEvent>, TriggerInputFactory {
	public String getKey() {
		return "MissileDeflected";
	}

	public TriggerInput create(Params params) {
		TriggerInputMissileDeflected trigger = new TriggerInputMissileDeflected();
		return trigger;
	}

	public void subscribe() {
		EventBus.subscribe(EnemyAttackedPlayerEvent.class, this);
	}

	public void unsubscribe() {
		EventBus.unsubscribe(EnemyAttackedPlayerEvent.class, this);
	}

	public void consumeEvent(EnemyAttackedPlayerEvent event) {
		GameContextService service = GameContextService.serviceLocator;
		AttackResult attackResult = event.attackResult;
		if (!attackResult.isDeflected) return;
		// Both fields are set before execute. If they were set after it, the trigger would run
		// while the previous attack was still stored.
		service.lastAttack = attackResult;
		service.lastAttackAgainstPlayer = attackResult;
		activeTrigger.execute(service);
	}
}
