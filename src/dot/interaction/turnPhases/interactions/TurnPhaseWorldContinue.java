/*
 * Moves the world phase forward each time an enemy batch finishes, choosing the action by player
 * state. In WorldCleanup it starts the player's turn. In World it reselects ready entities from
 * the finished batch and processes them as another batch. If none remain, it ends the world-turn
 * timer and fires TurnPhasePlayerWorldCompleteEvent, which EnterTurnPhaseWorldCleanup consumes.
 * Any other state ignores the event.
 */
package dot.interaction.turnPhases.interactions;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.interaction.processEnemyTurns.events.EnemyTurnsBatchCompleteEvent;
import dot.interaction.turnPhases.events.TurnPhasePlayerWorldCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class TurnPhaseWorldContinue implements
		IConsumes<EnemyTurnsBatchCompleteEvent>, ISubscribes {

	private static final long serialVersionUID = 7509533114667166469L;

	private GameContextService service;

	public TurnPhaseWorldContinue(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(EnemyTurnsBatchCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(EnemyTurnsBatchCompleteEvent event) {
		// if we were in world cleanup:
		//  start the player's turn.
		// if we were in the world:
		//  get the entities that still need to act
		//  if none:
		//    fire TurnPhasePlayerWorldCompleteEvent
		//  if still some:
		//    process turns

		PlayerStateService playerStateService = service.playerStateService;
		ProcessEnemyTurnsService processEnemyTurnsService = service.processEnemyTurnsService;

		if (playerStateService.inState(PlayerState.WorldCleanup)) {
			playerStateService.startTurn();
			return;
		}

		if (playerStateService.inState(PlayerState.World)) {
			// Only entities from the batch just finished are reconsidered, with false as the flag;
			// for example, a batch of three in which one entity is still ready yields a one-entity
			// batch.
			ArrayList<Entity> entitiesToProcess = processEnemyTurnsService.selectTurnReadyEntities(event.batch, false);

			if (entitiesToProcess.isEmpty()) {
				if (GameSettings.showWorldTurnLength) {
					GameSettings.worldTurn.end();
				}
				
				// Fired only when selection comes back empty, so the cleanup phase begins only
				// after every ready entity has acted.
				EventBus.fire(new TurnPhasePlayerWorldCompleteEvent());
				return;
			}

			processEnemyTurnsService.processBatch(entitiesToProcess);
			return;
		}
	}

}
