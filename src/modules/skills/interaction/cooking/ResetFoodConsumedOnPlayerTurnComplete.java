/*
 * At the end of each player turn, sets the base value of the player's FoodsConsumedThisTurn stat
 * back to zero, so the count covers a single turn; subscribe must run first to register for
 * PlayerTurnCompleteEvent.
 */
package modules.skills.interaction.cooking;

import dot.GameContextService;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class ResetFoodConsumedOnPlayerTurnComplete implements IConsumes<PlayerTurnCompleteEvent>, ISubscribes{
	private static final long serialVersionUID = 6870950766775335875L;

	private final GameContextService service;
	public ResetFoodConsumedOnPlayerTurnComplete(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerTurnCompleteEvent event) {
		var player = service.player;
		var foodsConsumedThisTurn = player.statsComponent.get("FoodsConsumedThisTurn");
		// Only the base field is reset; nothing else on the stat is written.
		foodsConsumedThisTurn.base = 0;
	}
}
