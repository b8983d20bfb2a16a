/*
 * Immediate effect that removes the feature entities with a given key that lie within a radius of
 * the triggering entity. It asks the map region service for nearby entities and keeps features
 * whose key equals "featureKey" and whose straight-line distance is within the radius. It then
 * removes each match through the entity placer service. A missing key logs a warning and returns
 * false; otherwise it returns true even when nothing matched.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class RemoveFeaturesInArea implements ImmediateEffectFactory {                                  

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("RemoveFeaturesInArea", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
		
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		
		MapPosition position = entity.getMapPosition();
		String featureKey = params.getStr("featureKey", null);
		// The radius defaults to 7, in the same units that the nearby query and lineDistanceTo
		// use.
		int radius = params.getInt("radius", 7);
		
		if (featureKey == null){
			Logger.warning("RemoveFeaturesInArea - No featureKey specified");
			return false;
		}
		
		// Each candidate is re-checked with lineDistanceTo, so only entities inside the radius are
		// removed, whatever area the nearby query covers. The matches are collected into a list
		// before any removal starts.
		List<Entity> nearbyFeatures = service.mapRegionService.getNearbyEntities(position, radius)
				.stream()
				.filter(x -> x.featureComponent != null)
				.filter(x -> x.featureComponent.feature != null)
				.filter(x -> x.featureComponent.feature.key.equals(featureKey))
				.filter(x -> x.lineDistanceTo(position) <= radius)
				.collect(Collectors.toList());
		
		for(Entity feature : nearbyFeatures){
			entityPlacerService.removeEntity(feature);
		}

		return true;
	}
	
	@Override
	public String getDescription(GameContextService service, Params params) {
		return "Remove features in area";
	}

}
