/*
 * Fills a room with a random spread of furniture: a cave-in, a bench chosen from five options, one
 * or two barrel groups, two crate groups, optional wall torches, a possible center carpet and
 * debris. _apply fixes the order of these steps, and every placement goes through the shared
 * map.tileReservation, so each step only gets the space that earlier steps left. Barrels and
 * crates are chosen by shuffling a list of PlacementRequests and applying the one at index 0.
 * checkRequirements registers the feature ids and loot table ids with their registries.
 */
package modules.dungeon.roomDecorators.crypt;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Barrels1_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Barrels2_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Barrels3_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Barrels4_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Crates1_Dark_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Crates2_Dark_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Crates3_Dark_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Crates4_Dark_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class Crypt_Sparse_Room extends RoomDecorator implements IHasRequirements {

	private static final long serialVersionUID = 6470427367533225315L;

	public Crypt_Sparse_Room() {
		super("CryptSparse");
		// Sets the inherited avoidDoors flag for every instance; this class never reads it itself.
		this.avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Width and height are drawn independently, width from 7 to 13 and height from 6 to 10, so
		// each call can return a different size.
		final int width = Utils.randInt(7, 13);
		final int height = Utils.randInt(6, 10);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(final MapGenContext map, final MapRoom room, final Params params) {
		final RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Runs before any placement, so the reservation already exists when the benches, barrels,
		// crates and carpet below are requested.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		// The cave-in, with 0.25 as its argument, runs ahead of the furniture calls, so whatever
		// it places is already on the map when they are requested.
		MapUtil.placeCaveIn(map, room, 0.25);
		
		// Order matters here: each call works on the same map.tileReservation, so benches get
		// first choice of space, then barrels, then crates.
		this.placeBenches(map, room);
		this.placeBarrels(map, room);
		this.placeCrates(map, room);

		// Wall torches are added only when this roll, called with 0.5, passes.
		if (Utils.roll(0.5)) {
			MapUtil.placeWalltorches(map, room);
		}
		
		// The carpet is tried after the furniture, so it only competes for the Center area once
		// the earlier pieces are in.
		this.placeCarpet(map, room);
		
		// Debris comes last, after every other feature in this room.
		MapUtil.placeDebris(map, room);
	}

	/**
	 * Two of the ten entries are the same single center barrel, which gives that option two slots
	 * out of ten. The other eight are the four barrel patterns, each fitted against a wall with 1
	 * tile of padding on the opposite side.
	 */
	private void placeBarrels(final MapGenContext map, final MapRoom mapRoom) {
		final String lootTable = "crypt_barrel";
		
		final ArrayList<PlacementRequest> Placements = new ArrayList<>();
		Placements.add(PlacementRequest.placeFeature(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable)).atLocation(PlacementLocation.Center).withPadding(1));
		Placements.add(PlacementRequest.placeFeature(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable)).atLocation(PlacementLocation.Center).withPadding(1));
		Placements.add(PlacementRequest.placePattern(new Barrels1_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.EastFitted).withWestPadding(1));
		Placements.add(PlacementRequest.placePattern(new Barrels2_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.NorthFitted).withSouthPadding(1));
		Placements.add(PlacementRequest.placePattern(new Barrels3_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.NorthFitted).withSouthPadding(1));
		Placements.add(PlacementRequest.placePattern(new Barrels4_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.EastFitted).withWestPadding(1));
		Placements.add(PlacementRequest.placePattern(new Barrels1_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.WestFitted).withEastPadding(1));
		Placements.add(PlacementRequest.placePattern(new Barrels2_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.SouthFitted).withNorthPadding(1));
		Placements.add(PlacementRequest.placePattern(new Barrels3_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.SouthFitted).withNorthPadding(1));
		Placements.add(PlacementRequest.placePattern(new Barrels4_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.WestFitted).withEastPadding(1));
		Utils.shuffle(Placements);
		
		// Only index 0 is applied; if that placement fails, no other entry is tried.
		Placements.get(0).applyTo(map.tileReservation, mapRoom);

		// A second barrel group is added when roll(0.25) passes. The whole list is reshuffled, so
		// the second pick can be the same request as the first.
		if (Utils.roll(0.25)) {
			Utils.shuffle(Placements);
			Placements.get(0).applyTo(map.tileReservation, mapRoom);
		}
		
	}

	/**
	 * Uses the same layout as placeBarrels, but with the dark crate patterns and the crypt_crate
	 * loot table, and it always makes two draws instead of one draw plus a chance.
	 */
	private void placeCrates(final MapGenContext map, final MapRoom mapRoom) {
		final String lootTable = "crypt_crate";
		
		final ArrayList<PlacementRequest> Placements = new ArrayList<>();
		Placements.add(PlacementRequest.placeFeature(MapUtil.getPossiblyBrokenDarkwoodCrate(lootTable)).atLocation(PlacementLocation.Center).withPadding(1));
		Placements.add(PlacementRequest.placeFeature(MapUtil.getPossiblyBrokenDarkwoodCrate(lootTable)).atLocation(PlacementLocation.Center).withPadding(1));
		Placements.add(PlacementRequest.placePattern(new Crates1_Dark_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.EastFitted).withWestPadding(1));
		Placements.add(PlacementRequest.placePattern(new Crates2_Dark_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.NorthFitted).withSouthPadding(1));
		Placements.add(PlacementRequest.placePattern(new Crates3_Dark_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.NorthFitted).withSouthPadding(1));
		Placements.add(PlacementRequest.placePattern(new Crates4_Dark_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.EastFitted).withWestPadding(1));
		Placements.add(PlacementRequest.placePattern(new Crates1_Dark_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.WestFitted).withEastPadding(1));
		Placements.add(PlacementRequest.placePattern(new Crates2_Dark_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.SouthFitted).withNorthPadding(1));
		Placements.add(PlacementRequest.placePattern(new Crates3_Dark_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.SouthFitted).withNorthPadding(1));
		Placements.add(PlacementRequest.placePattern(new Crates4_Dark_Placeable_FeaturePattern(lootTable)).atLocation(PlacementLocation.WestFitted).withEastPadding(1));
		Utils.shuffle(Placements);
		
		Placements.get(0).applyTo(map.tileReservation, mapRoom);
		// Reshuffling the full list means both draws may land on the same request.
		Utils.shuffle(Placements);
		Placements.get(0).applyTo(map.tileReservation, mapRoom);
		
	}

	/**
	 * Builds one bench request per edge plus one for the center, then hands all five to
	 * PlacementBatch.placeRandomFeature as options.
	 */
	private void placeBenches(MapGenContext map, MapRoom mapRoom) {
		PlacementRequest east = PlacementRequest.placeFeature("darkwood_bench_west").atLocation(PlacementLocation.EastEdge)
			.withWestPadding(1);
		PlacementRequest west = PlacementRequest.placeFeature("darkwood_bench_west").atLocation(PlacementLocation.WestEdge)
			.withEastPadding(1);
		PlacementRequest north = PlacementRequest.placeFeature("darkwood_bench_north").atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1);
		PlacementRequest south = PlacementRequest.placeFeature("darkwood_bench_south").atLocation(PlacementLocation.SouthEdge)
				.withNorthPadding(1);
		// The center bench is padded by 1 tile on all four sides, unlike the edge benches, which
		// are padded only toward the room.
		PlacementRequest center = PlacementRequest.placeFeature("darkwood_bench_south").atLocation(PlacementLocation.Center)
				.withEastPadding(1).withWestPadding(1).withNorthPadding(1).withSouthPadding(1);
		
		// When the roll passes, the center option is swapped for the north-facing bench, so only
		// the orientation of that one option varies.
		if (Utils.roll(0.5)) {
			center = PlacementRequest.placeFeature("darkwood_bench_north").atLocation(PlacementLocation.Center)
					.withEastPadding(1).withWestPadding(1).withNorthPadding(1).withSouthPadding(1);
		}
		
		PlacementBatch.placeRandomFeature()
			.addOption(west)
			.addOption(east)
			.addOption(south)
			.addOption(north)
			.addOption(center)
			.applyTo(map.tileReservation, mapRoom);
	}

	/**
	 * withChanceToPlace(0.4) leaves it to the request itself whether the carpet appears, so no
	 * separate roll is made here.
	 */
	private void placeCarpet(final MapGenContext map, final MapRoom mapRoom) {
		final PlacementRequest ValuesCarpet = PlacementRequest.placeFeature("desertcrypt_carpet").withPadding(1)
				.withChanceToPlace(0.4).atLocation(PlacementLocation.Center);
		ValuesCarpet.applyTo(map.tileReservation, mapRoom);
	}
	
	@Override
	public void checkRequirements() {
		Feature.checkRequirement("desertcrypt_carpet");
		Feature.checkRequirement("darkwood_bench_north");
		Feature.checkRequirement("darkwood_bench_west");
		
		Feature.checkRequirement("darkwood_crate");
		Feature.checkRequirement("darkwood_crate_Broken");
		Feature.checkRequirement("darkwood_barrel");
		Feature.checkRequirement("darkwood_barrel_Broken");
		
		Feature.checkRequirement("farm_haypatch_05");
		Feature.checkRequirement("farm_haypatch_06");
		Feature.checkRequirement("mountain_bigboulder_01_seethrough");
		Feature.checkRequirement("mountain_bigboulder_02_seethrough");

		LootTableBank.instance.checkRequirement("crypt_crate");
		LootTableBank.instance.checkRequirement("crypt_barrel");
	}
	
}
