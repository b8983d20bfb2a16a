/*
 * Listens on the event bus and removes the player's "movement_advantage" status effect through the
 * shared status-effects service. subscribe() must be called before either handler can fire. Both
 * handlers go through the static removal helper, which other code can also call with any service.
 * They print the outcome only when debug and developer modes are both on.
 */
package dot.interaction.statuseffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.events.OverworldEnteredEvent;
import dot.events.PlayerStatsRecalculatedEvent;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

/**
 * Removes the status effect 'Movement Advantage' if the Player has MovementDisabled > 0,
 * or when the Overworld is entered.
 */
public class MovementAdvantageInteraction implements ISubscribes
{
	private static final long serialVersionUID = 20260312L;

	private final GameContextService service;

	public MovementAdvantageInteraction(GameContextService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void subscribe()
	{
		EventBus.subscribe(PlayerStatsRecalculatedEvent.class, this::statsRecalculated);

		// remove accepts Object, so it can serve any event type; here it runs on every Overworld
		// entry whatever the player's stats.
		EventBus.subscribe(OverworldEnteredEvent.class, this::remove);
	}

	/**
	 * Remove 'Movement Advantage'<br>
	 * Return true if a status effect was removed.
	 */
	public static boolean removeMovementAdvantage(GameContextService service)
	{
		Entity player = service.player;
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		// The boolean reports whether an effect with this key was actually present and removed.
		boolean removed = statusEffectsService.removeByKey(player, "movement_advantage");
		return removed;
	}

	private boolean removeMovementAdvantage()
	{
		return removeMovementAdvantage(service);
	}

	public void remove(Object event)
	{
		boolean removed = removeMovementAdvantage();
		// Both flags are required; debug mode alone prints nothing.
		if (GameSettings.debugMode && GameSettings.developerMode)
		{
			Utils.devDebugPrintln(event+" -> "+removed);
		}
	}

	public void statsRecalculated(PlayerStatsRecalculatedEvent event)
	{
		Entity player = service.player;

		double movementDisabled = player.statsComponent.getTotal(DefinedStatModifiers.MovementDisabled);
		// Zero or negative totals keep the effect: a total of 0.0 returns here, while 1.0 goes on
		// to remove it.
		if (movementDisabled <= 0.0)
		{
			return;
		}

		boolean removed = removeMovementAdvantage();
		if (GameSettings.debugMode && GameSettings.developerMode)
		{
			Utils.devDebugPrintln(event+" -> "+removed);
		}
	}
}
