/*
 * Attaches the "gremlin_chief_death" immediate effect to the gremlin chief on a generated map, so
 * that killing the chief runs that effect. create returns a fresh instance that is flagged to run
 * on every floor. _execute finds the first placed monster keyed "gremlin_chief" and appends a
 * reference to the effect on that monster's on-death list. checkRequirements declares the effect
 * and an item that this content depends on.
 */
package modules.quests.fixed.gremlinchief;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.services.IHasRequirements;

import dalrovel.Params;

import java.util.ArrayList;

public class AssignGremlinKingDeath extends MapgenEvent implements IHasRequirements
{
	private static final long serialVersionUID = 1777101398779338518L;

	public AssignGremlinKingDeath()
	{
		super("AssignGremlinKingDeath");
	}

	@Override
	public MapgenEvent create(Params params)
	{
		var copy = new AssignGremlinKingDeath();
		// The returned copy is flagged to run on every floor, not this template instance, and
		// params are ignored.
		copy.everyFloor = true;
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map)
	{
		var gremlinChief = map.placedMonsters
				.stream()
				.filter(x -> x.monster != null)
				.filter(x -> x.monster.key.equals("gremlin_chief"))
				.findFirst()
				.orElse(null);

		// Floors without the chief are left untouched, and if several chiefs are placed only the
		// first match gets the effect.
		if (gremlinChief == null)
		{
			return;
		}

		var onDeathEffects = gremlinChief.onDeathEffects;
		// The list is created lazily so the effect is appended without replacing any effects
		// already attached.
		if (onDeathEffects == null)
		{
			onDeathEffects = new ArrayList<>();
			gremlinChief.onDeathEffects = onDeathEffects;
		}

		var effect = ImmediateEffectBank.instance.get("gremlin_chief_death");
		var effectReference = new ImmediateEffectReference(effect);
		onDeathEffects.add(effectReference);
	}

	@Override
	public void checkRequirements()
	{
		ImmediateEffectBank.instance.checkRequirement("gremlin_chief_death");
		ItemBank.instance.checkRequirement("decay_orb");
	}
}
