/*
 * Entity condition that passes when any valid combat target lies within a line distance of the
 * entity. It finds targets by querying map regions and never consults the entity's line of sight.
 */
package modules.core.entityconditions;

import dot.GameContextService;
import dot.behavior.rules.EntityCondition;
import dot.engine.component.Entity;
import dot.mapregion.MapRegionService;

import dalrovel.map.MapArea;

public class MonsterNearbyNoVision implements EntityCondition {
	private static final long serialVersionUID = 7802646664216535580L;
	
	private final int distance;
	
	public MonsterNearbyNoVision(int distance) {	
		this.distance = distance;
	}
	
	@Override
	public boolean test(Entity entity, GameContextService service) {
		MapRegionService mapRegionService = service.mapRegionService;
		
		MapArea area = entity.getMapArea();
		// Grows the entity's own area by the distance so the region query covers every candidate;
		// the stream then drops any entity whose line distance exceeds the limit.
		area = area.expand(this.distance);
		
		// Find valid combat targets within distance
		boolean isNearby = mapRegionService.getEntitiesAtArea(area).stream()
			.filter(x -> x.isValidCombatTarget())
			.anyMatch(x -> x.lineDistanceTo(entity) <= this.distance);
		
		return isNearby;
	}
	
}
