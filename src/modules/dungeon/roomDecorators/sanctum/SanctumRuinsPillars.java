/*
 * Builds a ruined sanctum room: jagged walls inset around the room's edge, a grid of pillars
 * inside a smaller inner area, then a random scatter of barrels and crates. getPreferredSize only
 * proposes a size. _apply reserves the tiles in front of the doors, lays both wall layers, and
 * ends with addLoot, which calls addFeatureEdge and addFeatureCenter.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tileset.mapselector.JaggedInsetLegacySelector;
import dot.mapgen3.tileset.mapselector.PillarGridSelector;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class SanctumRuinsPillars extends RoomDecorator {
	private static final long serialVersionUID = 6767821620781347697L;

	public SanctumRuinsPillars() {
        super("sanctum_ruins_pillars");
	}

	@Override
	public MapSize getPreferredSize() {
		int d1 = Utils.randInt(18, 24);
		int d2 = Utils.randInt(14, 17);

		// The long side (18 to 24) comes first when roll(0.55) is true and second otherwise, so
		// the room can come out in either orientation.
		if (Utils.roll(0.55)) {
			return new MapSize(d1, d2);
		} else {
			return new MapSize(d2, d1);
		}
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// This runs before either selector sets walls, so the door reservation is already in place
		// when the walls are laid.
		roomWalkwayCalculator.reserve2TilesInFrontOfDoor(map, room.mapArea());
		
		new JaggedInsetLegacySelector(12, 0.1, true)
			.over(room.mapArea())
			.select(map, room.mapArea())
			.setAsWall(map);
		
		// Both over and select get this shrunk area, so the pillar grid is laid only inside it and
		// kept clear of the jagged edge.
		MapArea pillarArea = room.mapArea().shrink(2);
		
		// Width, height and spacing are drawn separately, so pillars can be uneven, for example 3
		// wide and 2 high with a gap of 2.
		int pillarWidth = Utils.randInt(2, 3);
		int pillarHeight = Utils.randInt(2, 3);
		int pillarSpacing = Utils.randInt(2, 3);
		int wallPadding = 1;

		new PillarGridSelector(pillarWidth, pillarHeight, pillarSpacing, wallPadding)
			.over(pillarArea)
			.select(map, pillarArea)
			.setAsWall(map);
		
		addLoot(map, room);
	}
	
	private void addLoot(MapGenContext map, MapRoom room) {
		
		// A true roll here places nothing. Otherwise barrels and crates are rolled separately, and
		// center crates are only tried after edge crates were placed.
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
		
		// The broken chance moves after each item, down 0.1 after a broken one and up 0.1 after an
		// intact one, so long runs of one outcome grow less likely. With at most 3 items it stays
		// between 0.3 and 0.7; broken then broken leaves 0.3 for the third.
		double brokenChance = 0.5;
		
		for (int x=0; x<amount; ++x) {
			boolean isBroken = Utils.roll(brokenChance);
			String selectedFeature = isBroken?broken:regular;
			// Only intact pieces carry lootKey; broken ones get null.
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
		
		// This shifts the same way as in addFeatureCenter. With up to 5 crates it can reach 0.1 or
		// 0.9 before the last roll.
		double brokenChance = 0.5;
		
		for (int x=0; x<amount; ++x) {
			boolean isBroken = Utils.roll(brokenChance);
			
			if (isBroken) {
				brokenChance -= 0.1;
				// Broken pieces use the overload without a loot key.
				MapGenUtil.placeFeatureEdge(map, room, broken);
			} else {
				brokenChance += 0.1;
				MapGenUtil.placeFeatureEdge(map, room, regular, lootKey);
			}
		}
		
	}
}
