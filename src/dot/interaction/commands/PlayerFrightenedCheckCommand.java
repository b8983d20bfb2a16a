/*
 * Keeps the player's "frightened" status effect in step with nearby monsters. Entities returned by
 * the map region service around the player are filtered to monsters whose IsFrightening stat total
 * is positive and that lie within a straight-line distance of 8. If any match, the effect is
 * applied from its StatusEffectBank definition, unless one is already active. If none match, every
 * active "frightened" effect on the player is removed.
 */
package dot.interaction.commands;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.ICommand;

import java.util.ArrayList;
import java.util.List;

public class PlayerFrightenedCheckCommand implements ICommand
{
	private static final long serialVersionUID = -1304099122770158533L;
	private GameContextService service;

	public PlayerFrightenedCheckCommand(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void execute()
	{
		String statusEffectKey = "frightened";
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		Entity player = service.player;

		// The query radius of 10 only narrows the candidates; whether an enemy counts is decided
		// by the line-distance test of 8.0 below.
		List<Entity> nearbyEntities = service.mapRegionService.getNearbyEntities(player.getMapPosition(),10);

		boolean frighteningEnemyNearby = nearbyEntities.stream()
				.filter(x -> x.monsterComponent != null)
				.filter(x -> x.statsComponent != null)
				.filter(x -> x.statsComponent.getTotal(DefinedStatModifiers.IsFrightening) > 0.0)
				.anyMatch(x -> x.lineDistanceTo(player) <= 8.0);

		ArrayList<ActiveStatusEffect> statusEffects = statusEffectsService.getByKey(player,statusEffectKey);

		if (frighteningEnemyNearby)
		{
			// Applying the effect only when none is active keeps repeated checks from stacking
			// duplicate effects.
			if (statusEffects.isEmpty())
			{
				StatusEffectDefinition frightening = StatusEffectBank.instance.get(statusEffectKey);
				statusEffectsService.applyEffectsFromDefinition(player,null,frightening);
			}

			return;
		}

		// Every matching effect is removed, not just the first, so a duplicate cannot keep the
		// player frightened.
		if (!statusEffects.isEmpty())
		{
			for (ActiveStatusEffect statusEffect : statusEffects)
			{
				statusEffectsService.remove(player,statusEffect);
			}
		}
	}
}
