/*
 * Builds a sanctum ruin room whose jagged inset walls surround a plus-shaped block of wall centred
 * on the room. _apply reserves the tiles in front of the doors before laying any wall, then places
 * the plus, then rolls loot. addLoot draws barrels and crates along the edges, and sometimes extra
 * crates near the center, through addFeatureEdge and addFeatureCenter.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tileset.mapselector.JaggedInsetLegacySelector;
import dot.mapgen3.tileset.mapselector.PlusWallSelector;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class SanctumRuinsPlus extends RoomDecorator {
	private static final long serialVersionUID = -1856779730512273107L;

	public SanctumRuinsPlus() {
        super("sanctum_ruins_plus");
	}

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(9, 13);
		// The room is taller than wide unless the width draw is high and the height draw is low,
		// for example 13 by 12.
		int height = Utils.randInt(12, 18);
		
		return new MapSize(width, height);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// This is reserved before the jagged inset and the plus are set as wall.
		roomWalkwayCalculator.reserve2TilesInFrontOfDoor(map, room.mapArea());
		
		new JaggedInsetLegacySelector(12, 0.1, true)
			.over(room.mapArea())
			.select(map, room.mapArea())
			.setAsWall(map);
		
		// The plus is anchored at the room center but selected against the whole room area, so its
		// arms are bounded by the room.
		MapPosition center = room.getCenterMapPosition();
		
		new PlusWallSelector(4, 2)
			.at(center.x, center.y)
			.select(map, room.mapArea())
			.setAsWall(map);
		
		addLoot(map, room);
	}
	
	private void addLoot(MapGenContext map, MapRoom room) {
		
		// If this roll is true the room gets no loot at all. Otherwise barrels and crates are
		// rolled separately, and center crates need edge crates first.
		boolean noLoot = Utils.roll(0.3);
		
		if (noLoot) {
			return ;
		}
		
		//add a barrel
		boolean addBarrels = Utils.roll(0.2);
		if (addBarrels) {
			int amount = Utils.randInt(1, 3);
			addFeatureEdge(map, room, amount, "darkwood_barrel", "darkwood_barrel_broken", "sanctum_barrel");
		}
		
		//add some crates
		boolean addCrates = Utils.roll(0.8);
		if (addCrates) {
			int amount = Utils.randInt(1, 5);
			addFeatureEdge(map, room, amount, "darkwood_crate", "darkwood_crate_broken", "sanctum_crate");
			
			if (Utils.roll(0.4)) {
				amount = Utils.randInt(1, 3);
				addFeatureCenter(map, room, amount, "darkwood_crate", "darkwood_crate_broken", "sanctum_crate");
			}
		}
	}

	private void addFeatureCenter(MapGenContext map, MapRoom room, int amount,
			String regular, String broken, String lootKey) {
		
		// Each broken item lowers the next broken chance by 0.1 and each intact one raises it by
		// 0.1. With at most 3 items: intact, intact gives 0.7 for the third.
		double brokenChance = 0.5;
		
		for (int x=0; x<amount; ++x) {
			boolean isBroken = Utils.roll(brokenChance);
			String selectedFeature = isBroken?broken:regular;
			// A broken crate is placed with a null loot key.
			String selectedLoot = isBroken?null:lootKey;
			
			if (isBroken) {
				brokenChance -= 0.1;
				PlacementRequest.placeFeature(selectedFeature)
				.withLoot(selectedLoot)
				.atLocation(PlacementLocation.Center)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
			} else {
				brokenChance += 0.1;
				PlacementRequest.placeFeature(selectedFeature)
				.withLoot(selectedLoot)
				.atLocation(PlacementLocation.Center)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
			}
		}
		
	}

	private void addFeatureEdge(MapGenContext map, MapRoom room, int amount,
			String regular, String broken, String lootKey) {
		
		// The same drift applies as in addFeatureCenter. Up to 5 edge items let the chance reach
		// 0.1 or 0.9 by the fifth roll.
		double brokenChance = 0.5;
		
		for (int x=0; x<amount; ++x) {
			boolean isBroken = Utils.roll(brokenChance);
			
			if (isBroken) {
				brokenChance -= 0.1;
				// Broken pieces go through the overload without lootKey.
				MapGenUtil.placeFeatureEdge(map, room, broken);
			} else {
				brokenChance += 0.1;
				MapGenUtil.placeFeatureEdge(map, room, regular, lootKey);
			}
		}
		
	}
}
