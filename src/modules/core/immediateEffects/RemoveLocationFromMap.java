/*
 * Immediate effect that removes an event placement from the wilderness location the player is
 * standing on in the overworld zone. execute loads the overworld zone from the zone cache and
 * finds the wilderness location entity at the stored player position. It then looks for a
 * removable placement whose result references "eventReference". On a match, removeLocation flags
 * the placement, strips the owner's feature, hover and render components, and clears the influence
 * on its tile. The effect returns true only when a placement was found.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.map.ZoneCache;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.factions.FactionTile;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class RemoveLocationFromMap implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("remove_location_from_map", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {

		int overworldZoneId = service.overworldData.overworldZoneId;
		MapZone zone = ZoneCache.instance.get(overworldZoneId);
		TileMap map = zone.map;
		String eventReference = params.getStr("eventReference");
		// Without an eventReference there is nothing to match, so the effect reports false before
		// any search.
		if (eventReference == null) return false;
		
		MapPosition position = service.overworldData.playerPosition;
		
		Entity locationEntity = null;
		
		// Entities without a location component or location are skipped, as are non-wilderness
		// locations. The scan stops at the first location whose position equals the player's.
		for(Entity zoneEntity : zone.entities) {
			OverworldLocationComponent locationComponent = zoneEntity.overworldLocationComponent;
			if (locationComponent == null) continue;
			OverworldLocation location = locationComponent.overworldLocation;
			if (location == null) continue;
			if (!location.isWilderness) continue;
			if (location.getPosition().isEqualTo(position)) {
				locationEntity = zoneEntity;
				break;
			}
		}
		
		if (locationEntity == null) return false;
		OverworldLocationComponent locationComponent = locationEntity.overworldLocationComponent;
		if (locationComponent == null) return false;
		
		OverworldLocation location = locationComponent.overworldLocation;
		if (location == null) return false;
		
		ArrayList<LocationPlacementReference> removeablePlacements = location.removeablePlacements;
		if (removeablePlacements == null) return false;
		
		// Placements without a result are skipped. The first one whose result's entityReference
		// equals the parameter is removed and the method returns true at once, so any later
		// placement with the same reference is left in place.
		for(LocationPlacementReference eventPlacement : removeablePlacements) {
			if (eventPlacement.result == null) continue;
			if (eventPlacement.result.entityReference.equals(eventReference)){
				removeLocation(service, location, eventPlacement);
				return true;
			}
		}
		
		return false;
	}
	
	private void removeLocation(GameContextService service, OverworldLocation location, LocationPlacementReference eventPlacement) {

		// The placement is only marked through queueRemove; the removeablePlacements list itself
		// is not changed here.
		eventPlacement.queueRemove = true;
		
		// Without an owner entity there are no components to strip and no position to find the
		// tile by, so the influence grid is left untouched.
		if (location.owner == null) return;
		
		// Nulling these components takes away the owner's feature, hover handling and every render
		// path, while the entity itself stays in the zone's entity list.
		location.owner.featureComponent = null;
        location.owner.mouseHoverComponent = null;
        location.owner.imageRenderComponent = null;
        location.owner.customRendererComponent = null;
        location.owner.animationRenderComponent = null;
        location.owner.shapeRenderComponent = null;

		MapPosition position = location.owner.getMapPosition();
		if (location.owner.overworldLocationComponent != null)
		    location.owner.overworldLocationComponent.factionInfluence = null;
		
		// The owner's map position indexes the influence grid as [x][y], and only that single
		// tile's influence is cleared.
		FactionTile[][] influenceGrid = service.factionInfluenceService.factionGrid.grid;
		FactionTile tile = influenceGrid[position.x][position.y];
		tile.clearInfluence();
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return null;
	}

}
