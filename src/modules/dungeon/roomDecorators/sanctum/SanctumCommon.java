/*
 * Decorates a small general-purpose sanctum room through a fixed sequence of random rolls. A
 * straight walkway and inset walls come first, then at most one centerpiece, optional north-wall
 * decorations, at most one standing piece, optional shelves, and crates last. A running
 * decoratedAmount adds a weight for each centerpiece and standing piece, and addCrates turns that
 * total into a lower crate chance. Placements go to the map's tile reservation, some with explicit
 * room coordinates around the centre and some with only a feature key.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.SanctumLargeGardenPlot_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SanctumCommon extends RoomDecorator {
	private static final long serialVersionUID = 220729068320612191L;

	public SanctumCommon() {
		super("sanctum_common");
	}

	@Override
	public MapSize getPreferredSize() {
		
		int width = Utils.randInt(8,12);
		int height = Utils.randInt(8, 10);
		
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkwayStraight(map, room.mapArea());
		MapGenUtil.insetWalls(map, room.mapArea(),true,12,.05);
		

		//The number of "other" features we've added. Used to lower the chance of crates.
		int decoratedAmount = 0;

		// Carpet 35%, farm plot 15%, fountain 10%, columns 10%, braziers 5%, and nothing in the
		// remaining 25%, each adding its own weight.
		double roll = Utils.randDouble();
		if(roll < 0.35) {
			addCarpet(map,room);
			decoratedAmount++;
		} else if(roll < 0.5 ) {
			addFarmPlot(map,room);
			decoratedAmount+=3;
		} else if(roll < 0.60) {
			addFountain(map,room);
			decoratedAmount+=2;
		} else if(roll < 0.7) {
			addColumns(map,room);
			decoratedAmount+=2;
		} else if(roll < 0.75) {
			addBraziers(map,room);
			decoratedAmount+=2;
		}
		
		addWallDecorations(map, room);
		
		// Statue 12%, chest 12%, weapon rack 6%, nothing 70%.
		roll = Utils.randDouble();
		if(roll < 0.12) {
			addStatue(map,room);
			decoratedAmount++;
		} else if (roll < 0.24) {
			addChest(map,room);
			decoratedAmount+=2;
		} else if (roll < 0.30) {
			addWeaponRack(map,room);
			decoratedAmount+=2;
		}
		

		if(Utils.roll(0.25)) {
			possiblyAddShelves(map, room);
		}
		// Crates come last because they read decoratedAmount, so every step above has to update it
		// before this call.
		addCrates(map,room, decoratedAmount);
	}
	
	private void possiblyAddShelves(MapGenContext map, MapRoom room) {
		PlacementRequest.placeFeature("cultist_wall_shelf_narrow")
		.atLocation(PlacementLocation.NorthFittedStrict)
		.againstWallOnly()
		.placeMany(1, 2).withChanceToPlace(0.6)
		.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_wall_shelf_wide")
		.atLocation(PlacementLocation.NorthFittedStrict)
		.againstWallOnly()
		.placeMany(1, 2).withChanceToPlace(0.6)
		.applyTo(map.tileReservation, room);
	}
	
	/**
	 * Adds wall decorations (tapestries or sigils) to the north wall.
	 * Can place multiple decorations with spacing between them.
	 */
	private void addWallDecorations(MapGenContext map, MapRoom room) {
		// Skipped in 35% of rooms; all decorations in one room share a single key.
		if(!Utils.roll(0.65)) {
			return;
		}

		boolean useTapestry = Utils.randBoolean();
		String decorationKey = useTapestry ? "cultist_wall_tapestry" : "cultist_wall_sigil";
		
		//maybe multiple decorations.
		int count = Utils.randInt(1, 3);
		
		MapArea roomArea = room.mapArea();
		int northWallWidth = roomArea.size.width - 2; 
		
		int minSpacing = 3; 
		ArrayList<Integer> positions = new ArrayList<>();

		for(int i = 0; i < count; i++) {
			//try to find a valid position
			int maxAttempts = 10;
			// Each decoration gets up to 10 random tries for an x at least minSpacing from every
			// accepted one; if all fail it is dropped, so fewer than count may appear. Width 10
			// draws x by randInt(1, 7); with 2 accepted, 5 passes (distance 3) but 4 fails.
			for(int attempt = 0; attempt < maxAttempts; attempt++) {
				int x = Utils.randInt(1, northWallWidth - 1);
				//check spacing
				boolean valid = true;
				for(Integer existing : positions) {
					if(Math.abs(x - existing) < minSpacing) {
						valid = false;
						break;
					}
				}
				
				if(valid) {
					positions.add(x);
					break;
				}
			}
		}
		
		// All decorations sit in row 1, restricted by againstWallOnly.
		for(Integer x : positions) {
			PlacementRequest.placeFeature(decorationKey)
			.atLocation(x, 1, true)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		}
	}
	
	
	
	
	private void addColumns(MapGenContext map, MapRoom room) {
		MapArea roomArea = room.mapArea();
		// Integer centre in room coordinates, e.g. 5,4 for a 10 by 8 room.
		int centerX = roomArea.size.width/2;
		int centerY = roomArea.size.height/2;

		int arrangement = Utils.randInt(1, 3);
		if(arrangement == 1) {
			//single column in the center
			PlacementRequest.placeFeature(MapUtil::getPossiblyBrokenColumn)
				.withPadding(1)
				.atLocation(centerX, centerY, true)
				.applyTo(map.tileReservation, room);
		} else if(arrangement == 2) {
			//2 columns, offset diagonally
			int offsetX = Utils.randInt(1, 2);
			int offsetY = Utils.randInt(1, 2);
			PlacementRequest.placeFeature(MapUtil::getPossiblyBrokenColumn)
				.withPadding(1)
				.atLocation(centerX-offsetX, centerY-offsetY, true)
				.applyTo(map.tileReservation, room);
			// The second column gets an extra +1 on x, so centre 5,4 with offsets 1,2 puts the
			// pair at 4,2 and 7,6.
			PlacementRequest.placeFeature(MapUtil::getPossiblyBrokenColumn)
				.withPadding(1)
				.atLocation(centerX + offsetX+1, centerY + offsetY, true)
				.applyTo(map.tileReservation, room);
		} else {
			//3 columns
			int offsetX = Utils.randInt(2,3);
			int offsetY = Utils.randInt(2,3);

			// Triangle of one column above the centre and two below on either side: centre 5,4
			// with offsets 2,2 gives 5,2, then 3,6 and 7,6.
			PlacementRequest.placeFeature(MapUtil::getPossiblyBrokenColumn)
				.withPadding(1)
				.atLocation(centerX, centerY-offsetY, true)
				.applyTo(map.tileReservation, room);
			PlacementRequest.placeFeature(MapUtil::getPossiblyBrokenColumn)
				.withPadding(1)
				.atLocation(centerX-offsetX, centerY+offsetY, true)
				.applyTo(map.tileReservation, room);
			PlacementRequest.placeFeature(MapUtil::getPossiblyBrokenColumn)
				.withPadding(1)
				.atLocation(centerX+offsetX, centerY+offsetY, true)
				.applyTo(map.tileReservation, room);
		}
	}
	
	private boolean addCarpet(MapGenContext map, MapRoom room) {
		MapArea roomArea = room.mapArea();
		int centerX = roomArea.size.width/2;
		int centerY = roomArea.size.height/2;
		
		String carpetKey = Utils.randomItem("desertcrypt_bigcarpet","desertcrypt_bigcarpet_worn","cultist_carpet_00","desertcrypt_carpet");
		
		PlacementRequest.placeFeature(carpetKey)
		.atLocation(centerX, centerY, true)
		.withPadding(1)
		.applyTo(map.tileReservation, room);
		
		return true;
	}
	
	private void addBraziers(MapGenContext map, MapRoom room) {
		MapArea roomArea = room.mapArea();
		int centerX = roomArea.size.width/2;
		int centerY = roomArea.size.height/2;
		
		//around the center, roughly.

		int count = Utils.randInt(1, 2);
		for(int i = 0; i < count; i++) {
			// Offsets are drawn separately for each brazier, within two tiles of the centre on
			// each axis.
			int offsetX = Utils.randInt(-2, 2);
			int offsetY = Utils.randInt(-2, 2);
			PlacementRequest.placeFeature("cultist_brazier")
				.withPadding(1)
				.atLocation(centerX + offsetX, centerY + offsetY, true)
				.applyTo(map.tileReservation, room);

		}
	}

	private void addFarmPlot(MapGenContext map, MapRoom room) {
		// This and the fountain, statue, chest and weapon-rack requests give no location, leaving
		// the spot to PlacementRequest.
		PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
			.applyTo(map.tileReservation, room);	
	}

	private void addFountain(MapGenContext map, MapRoom room) {
		PlacementRequest.placeFeature("cultist_fountain_01")
			.withPadding(1)
			.applyTo(map.tileReservation, room);
	}

	private void addStatue(MapGenContext map, MapRoom room) {
		String statueKey = Utils.randomItem("desertcrypt_statue_warrior","desertcrypt_statue_wizard","desertcrypt_statue_mother");
		PlacementRequest.placeFeature(statueKey)
		.withPadding(1)
		.applyTo(map.tileReservation, room);
	}

	private void addChest(MapGenContext map, MapRoom room) {
		// Same loot table as the classroom chest, but always the north-facing model.
		PlacementRequest.placeFeature("darkwood_chest_1_north")
		.withLoot("sanctum_chest_t1")
		.applyTo(map.tileReservation, room);
	}

	private void addWeaponRack(MapGenContext map, MapRoom room) {
		PlacementRequest.placeFeature("darkwood_weaponrack_1_north")
		.withLoot("sanctum_weaponrack")
		.applyTo(map.tileReservation, room);
	}
	
	private void addCrates(MapGenContext map, MapRoom room, int decoratedAmount) {
		//only place boxes if the room is less decorated.
		double crateChance = Math.max(0.1,0.8 - (decoratedAmount*0.15));
		if(!Utils.roll(crateChance)) {
			return;
		}
		//in groups of 2-5
		int amount = Utils.randInt(2, 5);
		//each broken crate makes the next one less likely to be broken, each whole crate more likely.
		double brokenChance = 0.5;
		for(int i = 0; i < amount; i++) {
			boolean isBroken = Utils.roll(brokenChance);
			if(isBroken) {
				brokenChance -= 0.1;
				// Broken crates carry no loot; whole ones use the sanctum crate table.
				MapGenUtil.placeFeatureEdge(map, room, "darkwood_crate_broken");
			} else {
				brokenChance += 0.1;
				//loot
				MapGenUtil.placeFeatureEdge(map, room, "darkwood_crate", "sanctum_crate");
			}
			
		}
	}
}
