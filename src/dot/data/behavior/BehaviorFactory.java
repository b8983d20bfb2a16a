package dot.data.behavior;

import dot.GameContextService;
import dot.behavior.BehaviorData;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

// Responsible for creating a behaviour based on behaviour data and optional params
public abstract class BehaviorFactory
{
	public final String key;
	
	public BehaviorFactory(String key)
	{
		this.key = key;
	}
	
	/**
	 * Builds a new behaviour from the shared behaviour data plus per-creature params.
	 */
	public abstract Behaviour create(GameContextService gameContext, BehaviorData behaviorData, Params creatureParams);
}
