/*
 * After the world phase completes, switches to WorldCleanup and runs one batch made only of
 * behavior entities whose map behavior is flagged to run every turn. The state is set first, so
 * the EnemyTurnsBatchCompleteEvent handlers that check for WorldCleanup treat this batch's
 * completion as the point to start the player's turn.
 */
package dot.interaction.turnPhases.interactions;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.interaction.turnPhases.events.TurnPhasePlayerWorldCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class EnterTurnPhaseWorldCleanup implements
		IConsumes<TurnPhasePlayerWorldCompleteEvent>, ISubscribes {

	private static final long serialVersionUID = 2204116218778492200L;

	private GameContextService service;

	public EnterTurnPhaseWorldCleanup(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(TurnPhasePlayerWorldCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(TurnPhasePlayerWorldCompleteEvent event) {
		PlayerStateService playerStateService = service.playerStateService;
		ProcessEnemyTurnsService processEnemyTurnsService = service.processEnemyTurnsService;

		playerStateService.setState(PlayerState.WorldCleanup);

		ArrayList<Entity> entities = EntityManager.instance.getBehaviorEntities();

		ArrayList<Entity> runEveryTurnEntities = new ArrayList<>();

		for(Entity entity : entities)
		{
			// Entities without a map behavior component are skipped, so only explicitly flagged
			// entities act in cleanup.
			if(entity.mapBehaviorComponent != null && entity.mapBehaviorComponent.runEveryTurn)
			{
				runEveryTurnEntities.add(entity);
			}
		}

		processEnemyTurnsService.processBatch(runEveryTurnEntities);
	}

}
