/*
 * Places the features listed in the overworld data whose position equals this dungeon's overworld
 * position. _execute filters the special features by that position and hands each match to
 * placeAltar, which places whatever feature the key names. placeAltar looks the key up, picks a
 * spawn tile away from the map border, records the placed item and reserves its footprint. A
 * missing position, key or tile logs a warning and skips placement.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.map.MapSpecialFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/*
	Place special features whose overworld position matches the dungeon's overworld position.
	
*/
public class PlaceSpecialFeaturesMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 2489369461545250173L;
	
	public PlaceSpecialFeaturesMapEvent() {
		super("PlaceSpecialFeatures");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		return new PlaceSpecialFeaturesMapEvent();
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		MapPosition overworldPosition = context.dungeonContext.overworldPosition;
		// Without an overworld position no feature can match, so the event stops here for every
		// special feature kind, not only altars.
		if (overworldPosition == null) {
			Logger.warning("Attempt to place Altars, but dungeon context does not contain an overworld position.");
			return;
		}
		
		ArrayList<MapSpecialFeature> specialFeatures = service.overworldData.specialFeatures;
		// A null list returns silently, unlike the missing position case.
		if (specialFeatures == null) return;
		
		List<MapSpecialFeature> matching = specialFeatures.stream().filter(x -> x.position.isEqualTo(overworldPosition)).collect(Collectors.toList());
		
		for (MapSpecialFeature feature : matching) {
			placeAltar(service, feature, context);
		}
	}
	
	private void placeAltar(GameContextService service, MapSpecialFeature specialFeature, MapGenContext map) {
		TileSelectionService tileSelectionService = service.tileSelectionService;
		Feature feature = FeatureBank.instance.getSafe(specialFeature.key);
		if (feature == null) {
			Logger.warning("Failed to find " + specialFeature.key);
			return;
		}
		
		MapSize featureSize = new MapSize(feature.width, feature.height);
		// Shrinking the map area by 5 keeps the chosen tile off the border; the feature's width
		// and height are passed along with the area.
		MapArea validArea = map.getArea().shrink(5);
		MapPosition position = tileSelectionService.selectSpawnTile(map, validArea, featureSize);
		if (position == null) {
			Logger.warning("Unable to find valid position");
			return;
		}
		
		PlaceableFeature placeable = new PlaceableFeature(feature);
		PlacedItem placedItem = new PlacedItem(placeable, position.x, position.y);
		
		map.placedFeatures.add(placedItem);
		// Reserving the footprint after adding the item lets later placement see these tiles as
		// taken.
		map.reserveArea(feature, position.x, position.y);
	}

}
