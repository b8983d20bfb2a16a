/*
 * Puts an entity into stealth by dimming its image to 0.6 opacity and setting the map stealth
 * flag, skipping any component the entity lacks. Unlike SetNotStealthy, it leaves all stat values
 * unchanged.
 */
package modules.core.actions;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;

public class SetStealthy implements SimpleAction {
	private static final long serialVersionUID = 5896528788163441818L;

	@Override
	public ActionResult execute(Entity entity, GameContextService gameContext) {
		if (entity.imageRenderComponent!=null) entity.imageRenderComponent.alpha = .6f;
		if (entity.mapSpatialComponent!=null) entity.mapSpatialComponent.isStealth = true;
		return ActionResult.Performed;
	}


}
