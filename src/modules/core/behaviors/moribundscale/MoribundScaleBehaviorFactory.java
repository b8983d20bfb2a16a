/*
 * Registers the behaviour under the key "moribund_scale" and returns a fresh MoribundScaleBehavior
 * on each create call, ignoring context, data and params.
 */
package modules.core.behaviors.moribundscale;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class MoribundScaleBehaviorFactory extends BehaviorFactory {
	
	public MoribundScaleBehaviorFactory(){
		super("moribund_scale");
	}
	
	@Override
	public Behaviour create(GameContextService context, BehaviorData data, Params params) {				
		return new MoribundScaleBehavior();
	}

}
