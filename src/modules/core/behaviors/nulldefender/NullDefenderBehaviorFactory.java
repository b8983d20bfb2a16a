package modules.core.behaviors.nulldefender;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

/**
 * Registered under "null_defender"; create ignores data and params, so each behaviour rolls its
 * own starting mode.
 */
public class NullDefenderBehaviorFactory extends BehaviorFactory {
	
	public NullDefenderBehaviorFactory() {
		super("null_defender");
	}
	
	@Override
	public Behaviour create(GameContextService context, BehaviorData data, Params params) {		
		return new NullDefenderBehavior(context);
	}

}
