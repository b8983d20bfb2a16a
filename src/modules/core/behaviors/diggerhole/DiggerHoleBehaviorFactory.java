package modules.core.behaviors.diggerhole;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

/**
 * The factory for creating a DiggerHoleBehavior.
 */
public class DiggerHoleBehaviorFactory extends BehaviorFactory {
	/**
	 * Create a DiggerHole behavior factory.
	 */
	public DiggerHoleBehaviorFactory() {
		super("DiggerHole");
	}
	
	/**
	 * Create a DiggerHoleBehavior.
	 */
	@Override
	public Behaviour create(GameContextService gameContext, BehaviorData data, Params params) {
		// Data and params are ignored, so every hole gets the same fixed limit of 30.
		DiggerHoleBehavior behavior = new DiggerHoleBehavior(gameContext);
		return behavior;
	}
}
