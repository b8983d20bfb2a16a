/*
 * Registers under the key "cavewyrm" and builds a new, independent behavior on each call. The
 * behavior data and params passed in are ignored.
 */
package modules.core.behaviors.cavewyrm;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class CaveWyrmCreatureBehaviorFactory extends BehaviorFactory {

	public CaveWyrmCreatureBehaviorFactory() {
		super("cavewyrm");
	}
	
	@Override
	public Behaviour create(GameContextService service, BehaviorData data, Params param) {
		CaveWyrmCreatureBehavior behavior = new CaveWyrmCreatureBehavior(service);
		return behavior;
	}

}
