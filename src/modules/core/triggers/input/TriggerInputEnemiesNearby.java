package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerTurnStartEvent;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

/**
 * Fires its active trigger at the start and at the end of the player's turn when enough enemies
 * are close. create reads "enemies" and "distance", both defaulting to 1. subscribe builds two
 * lambda listeners that both call consume, and consume asks PlayerVisionService for the nearby
 * count.
 */
public class TriggerInputEnemiesNearby extends TriggerInput implements TriggerInputFactory {
	private int enemies;
	private int distance;
	/**
	 * The listeners are kept in fields so unsubscribe can pass the same instances. They are built
	 * once and reused if subscribe runs again.
	 */
	private IConsumes<PlayerTurnStartEvent> turnStart;
	private IConsumes<PlayerTurnCompleteEvent> turnEnd;

	public String getKey() {
		return "EnemiesNearby";
	}

	public TriggerInput create(Params params) {
		TriggerInputEnemiesNearby trigger = new TriggerInputEnemiesNearby();
		trigger.enemies = params.getInt("enemies", 1);
		trigger.distance = params.getInt("distance", 1);
		return trigger;
	}

	public void subscribe() {
		if (turnStart == null) {
			turnStart = event -> consume();
		}
		if (turnEnd == null) {
			turnEnd = event -> consume();
		}

		EventBus.subscribe(PlayerTurnStartEvent.class, turnStart);
		EventBus.subscribe(PlayerTurnCompleteEvent.class, turnEnd);
	}

	public void unsubscribe() {
		EventBus.unsubscribe(PlayerTurnStartEvent.class, turnStart);
		EventBus.unsubscribe(PlayerTurnCompleteEvent.class, turnEnd);
	}

	public void consume() {
		GameContextService service = GameContextService.serviceLocator;
		int nearby = service.playerVisionService.nearbyEnemies(distance);
		// Example: with enemies=2 and distance=3, the trigger fires when nearbyEnemies(3) returns
		// 2 or more. It can fire twice in one turn.
		if (nearby >= enemies) {
			activeTrigger.execute(service);
		}
	}
}
