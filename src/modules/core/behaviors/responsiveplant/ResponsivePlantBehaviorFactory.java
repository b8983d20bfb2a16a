/*
 * Registers the responsive plant behavior under "ResponsivePlant" and builds it from parameters:
 * two animation names and a trigger distance.
 */
package modules.core.behaviors.responsiveplant;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

public class ResponsivePlantBehaviorFactory extends BehaviorFactory {

	public ResponsivePlantBehaviorFactory() {
		super("ResponsivePlant");
	}


	@Override
	public Behaviour create(GameContextService service, BehaviorData data, Params parameters) {
		// A missing animation only logs a warning; construction still proceeds and the null is
		// passed into SetAnimationAction.
		String animation = parameters.getStr("animation", null);
		if (animation == null) {
			Logger.warning("'animation' is required for responsive plant behavior");
		}
		
		String animationNear = parameters.getStr("animationNearby", null);
		if (animationNear == null) {
			Logger.warning("'animationNearby' is required for responsive plant behavior");
		}
		// Distance defaults to 1 when absent, so only a monster within that distance triggers the
		// nearby animation.
		int distance = parameters.getInt("distance", 1);
		
		return new ResponsivePlantBehavior(service, animation, animationNear, distance);
	}

}
