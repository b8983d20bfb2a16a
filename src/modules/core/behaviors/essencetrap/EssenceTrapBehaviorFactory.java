package modules.core.behaviors.essencetrap;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

/**
 * Creates traps that react to movement with limited activations.
 */
public class EssenceTrapBehaviorFactory extends BehaviorFactory {
	/**
	 * Creates an Essence Trap behaviour factory.
	 */
	public EssenceTrapBehaviorFactory() {
		super("essencetrap");
	}
	
	@Override
	public Behaviour create(GameContextService gameContext, BehaviorData data, Params params) {
		// The defaults give 2 to 3 charges and a range of 1, which checks the eight surrounding
		// tiles. Params are not written to data.
		int minCharges = params.getInt("minCharges", 2);
		int maxCharges = params.getInt("maxCharges", 3);
		int range = params.getInt("range", 1);
		return new EssenceTrapBehavior(gameContext, minCharges, maxCharges, range);
	}
}
