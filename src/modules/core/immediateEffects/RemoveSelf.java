/*
 * Immediate effect that removes the triggering entity from the map through the entity placer
 * service, optionally starting a fade animation. It does nothing to the player, and every path
 * returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;

public class RemoveSelf implements ImmediateEffectFactory {                                  

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("remove_self", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {

		EntityPlacerService entityPlacerService = service.entityPlacerService;

		// The player entity is never removed; the attempt is only logged.
		if (entity.isPlayer()){
			Logger.information("Attempt to remove self on player");
			return true;
		}
		
		boolean fade = params.getBoolean("fade", false);
		// The fade is requested after removal on the same entity reference. With "fade" left at
		// its default of false, the entity just disappears.
		entityPlacerService.removeEntity(entity);
		if (fade) entityPlacerService.animateFade(entity);

		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return null;
	}

}
