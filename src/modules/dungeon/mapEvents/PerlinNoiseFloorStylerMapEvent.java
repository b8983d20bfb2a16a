/*
 * Paints a floor style over the walkable tiles chosen by noise. Each tile passes only if two
 * simplex layers, summed, reach the threshold. When limiterSize is nonzero, a third layer must
 * also reach limiterThreshold. Painted tiles can also be reserved as Buffer and given a feature
 * placed directly in placedFeatures. If the floor style is unknown, a warning is logged and
 * nothing changes. If the feature key is unknown, the floors are still painted without features.
 */
package modules.dungeon.mapEvents;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.ReserveTileType;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;

public class PerlinNoiseFloorStylerMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -2632226229059741065L;

	private String floorStyle;
	private double layer1Size;
	private double layer2Size;
	private double threshold;
	private double limiterSize;
	private double limiterThreshold;
	private boolean reserveTiles;
	private String tileFeatureKey;

	public PerlinNoiseFloorStylerMapEvent() {
		super("PerlinNoiseFloorStyler");
	}

	@Override
	public MapgenEvent create(Params params) {
		PerlinNoiseFloorStylerMapEvent mapgenEvent = new PerlinNoiseFloorStylerMapEvent();
		mapgenEvent.floorStyle = params.getStr("floorStyle", "cave");
		mapgenEvent.layer1Size = params.getDouble("layer1Size", 0.7);
		mapgenEvent.layer2Size = params.getDouble("layer2Size", 0.1);
		mapgenEvent.threshold = params.getDouble("threshold", 0.6);
		// The default of -1 is nonzero, so the limiter applies unless the parameter is set to 0.
		mapgenEvent.limiterSize = params.getDouble("limiterSize", -1);
		mapgenEvent.limiterThreshold = params.getDouble("limiterThreshold", 0.5);
		mapgenEvent.reserveTiles = params.getBoolean("reserveTiles", false);
		mapgenEvent.tileFeatureKey = params.getStr("tileFeature", null);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {


		EntityCreationService entityCreationService = service.entityCreationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		
		// Each layer gets its own random seed, so the three noise fields vary independently.
		SimplexNoise layer1 = new SimplexNoise(Utils.randLong());
		SimplexNoise layer2 = new SimplexNoise(Utils.randLong());
		SimplexNoise layerLimiter = new SimplexNoise(Utils.randLong());

		FloorTexture floorStyle = FloorTextureBank.instance.getSafe(this.floorStyle);
		if (floorStyle == null) {
			Logger.warning("PerlinNoiseStyleFloorMapEvent failed to find floor style " + this.floorStyle);
			return;
		}
		
		Feature tileFeature = null;
		if(tileFeatureKey != null) {
			tileFeature = FeatureBank.instance.getSafe(tileFeatureKey);
			if(tileFeature == null) {
				Logger.information("Failed to find trap " + tileFeatureKey);				
			}
		}
		
		byte floorStyleId = floorStyle.id;

		byte[][] tileReservation = context.tileReservation;
		byte[][] floorStyleArray = context.floorStyle;
		boolean[][] isBlocked = context.isBlocked;
		byte wall = 3;
		for (int y = 0; y < context.height; y++) {
			for (int x = 0; x < context.width; x++) {
				// Tiles whose reservation equals the wall value, and all blocked tiles, are never
				// painted.
				if (tileReservation[x][y] == wall)
					continue;
				if(isBlocked[x][y]) continue;
				
				if(limiterSize != 0) {
					double limiterValue = layerLimiter.noise(x * limiterSize, y * limiterSize);
					if(limiterValue < limiterThreshold) continue;
				}

				double value = layer1.noise(x * layer1Size, y * layer1Size);

				double value2 = layer2.noise(x * layer2Size, y * layer2Size);				

				// Values of 0.4 and 0.3 sum to 0.7, which meets the default threshold of 0.6, so
				// the tile is painted.
				if ((value + value2) < threshold)
					continue;
				
				floorStyleArray[x][y] = floorStyleId;
				if (reserveTiles) 
					tileReservation[x][y] = ReserveTileType.Buffer;
				
				if(tileFeature != null) {
					// A new PlaceableFeature is made for every painted tile and added straight to
					// the list, without going through tryAdd.
					PlaceableFeature placeable = new PlaceableFeature(tileFeature);
					PlacedItem placedItem = new PlacedItem(placeable, x, y);
					context.placedFeatures.add(placedItem);
				}
			}
		}

	}
}
