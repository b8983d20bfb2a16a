/*
 * Starts the player's turn when an enemy batch finishes, but only while the player state is
 * WorldCleanup, which EnterTurnPhaseWorldCleanup sets before running its every-turn batch. In any
 * other state the event is ignored.
 */
package dot.interaction.turnPhases.interactions;

import dot.GameContextService;
import dot.data.overworldevent.OverworldEventService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.interaction.processEnemyTurns.events.EnemyTurnsBatchCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class EnterTurnPhaseWaiting implements
		IConsumes<EnemyTurnsBatchCompleteEvent>, ISubscribes {

	private static final long serialVersionUID = -6422023600911553589L;

	private GameContextService service;

	public EnterTurnPhaseWaiting(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(EnemyTurnsBatchCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(EnemyTurnsBatchCompleteEvent event) {
		PlayerStateService playerStateService = service.playerStateService;
		ProcessEnemyTurnsService processEnemyTurnsService = service.processEnemyTurnsService;
		OverworldEventService mapEventService = service.overworldEventService;

		// Batches that finish during the World phase raise this same event; this guard leaves them
		// alone so that a mid-world batch cannot start the player's turn early.
		if (!playerStateService.inState(PlayerState.WorldCleanup)) {
			return;
		}

		playerStateService.startTurn();
	}

}
