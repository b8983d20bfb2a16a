/*
 * Runs per-creature end-of-turn work: each CreatureTurnCompleteEvent received after subscribe is
 * passed to the aggression alert service and then to the enemy-turn service's end-turn procs, both
 * for the creature named in the event.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.gametick.CreatureTurnCompleteEvent;
import dot.interaction.AggressionAlertService;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class CreatureEndTurnCleanup implements IConsumes<CreatureTurnCompleteEvent>, ISubscribes {

	private static final long serialVersionUID = -6769652300104228543L;

	private final GameContextService service;

	public CreatureEndTurnCleanup(final GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(CreatureTurnCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(final CreatureTurnCompleteEvent event) {
		final ProcessEnemyTurnsService processEnemyTurnsService = service.processEnemyTurnsService;
		final AggressionAlertService aggressionAlertService = service.aggressionAlertService;

		// The alert check runs first, before end-turn procs are applied to the same entity.
		aggressionAlertService.checkAndDisplayAlert(event.entity);

		processEnemyTurnsService.applyEndTurnProcs(event.entity);
	}
}
