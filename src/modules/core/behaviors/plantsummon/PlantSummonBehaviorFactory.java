package modules.core.behaviors.plantsummon;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class PlantSummonBehaviorFactory extends BehaviorFactory {
	
	public PlantSummonBehaviorFactory() {
		super("PlantSummon");
	}
	
	@Override
	public Behaviour create(GameContextService context, BehaviorData data, Params params) {
		// Both bounds default to 5 when the params omit them, giving a fixed five-turn lifetime.
		int min = params.getInt("MinimumTurns", 5);
		int max = params.getInt("MaximumTurns", 5);

		String bonusStat = params.getStr("Bonus");

		// The bonus is read from the player's stats, not from the summoner. It is added to both
		// bounds and truncated by the int cast: a min of 5 with a bonus of 2.7 gives (int)7.7 = 7.
		if(bonusStat != null){
			double bonus = context.player.statsComponent.getTotal(bonusStat);
			min = (int)(min + bonus);
			max = (int)(max + bonus);
		}

		PlantSummonBehavior behaviour = new PlantSummonBehavior(context, min, max);		
		return behaviour;
	}

}
