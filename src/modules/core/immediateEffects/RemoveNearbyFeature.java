/*
 * Immediate effect that removes feature entities near the triggering entity whose feature key
 * starts with the "key" parameter, within "distance" (default 3). Candidates come from the map
 * region service. Each is re-checked by straight-line distance measured through its spatial
 * component, then removed through the entity placer service. A missing position or key only logs a
 * warning, and every path returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class RemoveNearbyFeature implements ImmediateEffectFactory {                                  

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("RemoveNearbyFeature", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {

		MapRegionService mapRegionService = service.mapRegionService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		
		MapPosition entityPosition = entity.getMapPosition();
		// An entity without a map position cannot anchor the search, so the effect stops here but
		// still reports true.
		if (entityPosition == null){
			Logger.warning("RemoveNearbyFeature: entity has no map position");
			return true;
		}

		int distance = params.getInt("distance", 3);
		String key = params.getStr("key", null);
		
		if (key == null){
			Logger.warning("RemoveNearbyFeature requires feature key");
			return true;
		}
		
		// Keys match as prefixes, so a key "rock" would also remove features keyed "rock_large".
		// The distance filter keeps only candidates whose straight-line distance is 3 or less
		// under the default.
		List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(entityPosition, distance).stream()
				.filter(x -> x.featureComponent != null && x.featureComponent.feature != null)
				.filter(x -> x.mapSpatialComponent.lineDistanceTo(entityPosition.x, entityPosition.y) <= distance)
				.filter(x -> x.featureComponent.feature.key.startsWith(key))
				.collect(Collectors.toList());
		
		for(Entity nearbyEntity : nearbyEntities)
			entityPlacerService.removeEntity(nearbyEntity);
		
		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return null;
	}

}
