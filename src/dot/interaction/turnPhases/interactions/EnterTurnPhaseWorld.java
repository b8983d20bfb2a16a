/*
 * Starts the world phase after player cleanup. It sets the state to World and records whether the
 * turn was passed, then lets weariness events and overworld map events take over. If either
 * reports a trigger, the method returns at once and no entity turns are processed in this call.
 * Otherwise it blocks overworld locations, resets the batch counter, and hands the first batch of
 * turn-ready behavior entities to the enemy turn service. Continuation on
 * EnemyTurnsBatchCompleteEvent is handled in TurnPhaseWorldContinue.
 */
package dot.interaction.turnPhases.interactions;

import dot.GameContextService;
import dot.controls.PlayerMovementService;
import dot.data.debug.GameSettings;
import dot.data.overworldevent.OverworldEventService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.OverworldMovementService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.interaction.turnPhases.events.TurnPhasePlayerCleanupCompleteEvent;
import dot.items.IConsumes;
import dot.services.weariness.WearinessService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class EnterTurnPhaseWorld implements
		IConsumes<TurnPhasePlayerCleanupCompleteEvent>, ISubscribes {

	private static final long serialVersionUID = -6136673803538010959L;

	private GameContextService service;

	public EnterTurnPhaseWorld(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(TurnPhasePlayerCleanupCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(TurnPhasePlayerCleanupCompleteEvent event) {
		// This timer is ended in TurnPhaseWorldContinue once no entities remain ready.
		if (GameSettings.showWorldTurnLength) {
			GameSettings.worldTurn.start();
		}

		PlayerStateService playerStateService = service.playerStateService;
		ProcessEnemyTurnsService processEnemyTurnsService = service.processEnemyTurnsService;
		WearinessService wearinessService = service.wearinessService;
		OverworldEventService overworldEventService = service.overworldEventService;
		PlayerMovementService playerMovementService = service.playerMovementService;
		OverworldMovementService overworldMovementService = service.overworldMovementService;

		playerStateService.setState(PlayerState.World);
		playerMovementService.turnWasPassed = event.turnWasPassed;

		// The order matters: weariness is checked before map events, and a weariness trigger means
		// map events are not checked on this turn.
		boolean didTrigger = wearinessService.checkForEvents();
		if (didTrigger) {
			return;
		}

		didTrigger = overworldEventService.checkForMapEvents();
		if (didTrigger) {
			return;
		}

		overworldMovementService.blockOverworldLocations();

		ArrayList<Entity> entities = EntityManager.instance.getBehaviorEntities();

		// The counter is reset before the first selection of the phase; this call passes true as
		// the selection flag, while follow-up selections in TurnPhaseWorldContinue pass false.
		processEnemyTurnsService.resetBatchCount();
		ArrayList<Entity> entitiesToProcess = processEnemyTurnsService.selectTurnReadyEntities(entities, true);

		processEnemyTurnsService.processBatch(entitiesToProcess);
	}

}
