/*
 * Keeps service.lastAttacksAgainstPlayer as a record of the attacks landed on the player since the
 * last completed player turn. Attack results arriving through NearbyEnemyAttackedEvent are
 * appended when their defender is the player, and the whole list is cleared when a
 * PlayerTurnCompleteEvent arrives. Nothing is recorded until subscribe has registered both
 * handlers.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.events.NearbyEnemyAttackedEvent;
import dot.engine.component.Entity;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class AttacksAgainstPlayerTracker implements ISubscribes {

	private static final long serialVersionUID = -8280112055790148646L;

	private final GameContextService service;

	public AttacksAgainstPlayerTracker(final GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(NearbyEnemyAttackedEvent.class, this::updateTrackedAttackers);
		EventBus.subscribe(PlayerTurnCompleteEvent.class, this::resetTrackedAttackers);
	}

	private void resetTrackedAttackers(final PlayerTurnCompleteEvent event) {
		service.lastAttacksAgainstPlayer.clear();
	}

	private void updateTrackedAttackers(final NearbyEnemyAttackedEvent event) {
		final AttackResult result = event.attackResult;
		if (result == null) {
			return;
		}

		final Entity defender = result.defender;
		if (defender == null) {
			return;
		}

		// Attacks on any other entity are dropped, so the list holds only results aimed at the
		// player.
		if (!defender.isPlayer()) {
			return;
		}

		service.lastAttacksAgainstPlayer.add(result);
	}

}
