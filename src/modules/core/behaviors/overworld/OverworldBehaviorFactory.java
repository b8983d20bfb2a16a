/*
 * Registers under the key "overworld" and returns a new OverworldBehavior for each create call;
 * data and params are unused.
 */
package modules.core.behaviors.overworld;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class OverworldBehaviorFactory extends BehaviorFactory {
	
	public OverworldBehaviorFactory(){
		super("overworld");
	}
	
	@Override
	public Behaviour create(GameContextService context, BehaviorData data, Params params) {				
		return new OverworldBehavior(context);
	}

}
