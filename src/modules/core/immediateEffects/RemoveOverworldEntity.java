/*
 * Immediate effect that deletes entities from the cached overworld zone by their Id. It always
 * returns true and has no description.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.map.ZoneCache;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class RemoveOverworldEntity implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("remove_overworld_entity", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {

		// A value of -1 marks a missing id, so the effect then does nothing. Otherwise every
		// entity whose Id equals the value is dropped straight from the zone's entity list,
		// without going through the entity placer service.
		int id = params.getInt("id", -1);
		if (id == -1) return true;
		
		int overworldZoneId = service.overworldData.overworldZoneId;
		MapZone overworldZone = ZoneCache.instance.get(overworldZoneId);
		overworldZone.entities.removeIf(x -> x.Id == id);

		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return null;
	}

}
