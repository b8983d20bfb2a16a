/*
 * Takes an entity out of stealth by restoring full image opacity, clearing the map stealth flag
 * and resetting its stealth stats. It touches only the components the entity actually has and
 * returns Performed even when none are present.
 */
package modules.core.actions;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;

public class SetNotStealthy implements SimpleAction {
	private static final long serialVersionUID = -3276765993639984520L;

	@Override
	public ActionResult execute(Entity entity, GameContextService gameContext) {
		if (entity.imageRenderComponent!=null) entity.imageRenderComponent.alpha = 1f;
		if (entity.mapSpatialComponent!=null) entity.mapSpatialComponent.isStealth = false;
		if (entity.statsComponent!=null) {
			// Both values are written as base stats, with IsStealth set to 0 and StealthRange set
			// to 4, each time stealth is cleared.
			entity.statsComponent.setBase(DefinedStatModifiers.IsStealth, 0d);
			entity.statsComponent.setBase(DefinedStatModifiers.StealthRange, 4d);
		}
		return ActionResult.Performed;
	}

}
