/*
 * Immediate effect that removes monster entities near the triggering entity whose monster key
 * equals the "key" parameter, within "distance" (default 3). Nearby entities from the map region
 * service are narrowed to monsters with that exact key and a straight-line distance no greater
 * than the radius. Each is then removed through the entity placer service, and every path returns
 * true.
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
import dalrovel.StringUtils;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class RemoveNearbyMonster implements ImmediateEffectFactory {                                  

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("RemoveNearbyMonster", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {

		MapRegionService mapRegionService = service.mapRegionService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		
		MapPosition entityPosition = entity.getMapPosition();
		int distance = params.getInt("distance", 3);
		String key = params.getStr("key", null);
		
		// A missing key is logged at information level rather than as a warning, and the effect
		// still reports true.
		if (key == null){
			Logger.information("RemoveNearbyMonster requires monster key");
			return true;
		}
		
		// Unlike the nearby-feature effect, the key must match in full rather than as a prefix,
		// and distance is measured through the entity's own lineDistanceTo.
		List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(entityPosition, distance).stream()
				.filter(x -> x.monsterComponent != null)
				.filter(x -> StringUtils.isEqual(key, x.monsterComponent.monster.key))
				.filter(x -> x.lineDistanceTo(entityPosition) <= distance)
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
