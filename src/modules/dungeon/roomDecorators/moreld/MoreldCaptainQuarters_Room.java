/*
 * Furnishes a captain's quarters. After computing walkways, it places a lootable chest, a lootable
 * weapon rack and a bookshelf on the north edge, then a bed and a study bench toward the center.
 * All placements go through the shared map.tileReservation, so earlier pieces take space ahead of
 * later ones. The weapon rack and the bookshelf fall back to a padded center spot if the north
 * edge fails, and the bed retries without padding.
 */
package modules.dungeon.roomDecorators.moreld;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;

public class MoreldCaptainQuarters_Room extends RoomDecorator
{
	private static final long serialVersionUID = -5489471739629551417L;
	
	public MoreldCaptainQuarters_Room()
	{
		super("moreld_captain_quarters");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea(), true);
		
		// Place loot-able chest
		PlacementRequest.placeLootableFeature("chest_1_north", "ulreths_chest")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1) // don't make it right against the wall
			.applyTo(map.tileReservation, room);
		
		// The rack tries the north edge first, like the chest; only if that returns false is it
		// requested at the center with padding 1.
		boolean success = PlacementRequest.placeLootableFeature("weaponrack_1_north", "crimson_weaponrack")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1) // don't make it right against the wall
			.applyTo(map.tileReservation, room);
		if (!success)
		{
			PlacementRequest.placeLootableFeature("weaponrack_1_north", "crimson_weaponrack")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		}
		
		// The same edge-then-center fallback as the rack, for a non-lootable bookshelf.
		success = PlacementRequest.placeFeature("bookshelf_small_empty")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1) // don't make it right against the wall
			.applyTo(map.tileReservation, room);
		if (!success)
		{
			PlacementRequest.placeFeature("bookshelf_small_empty")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		}
		
		// The bed is first tried at the center with padding 1, then at the center without padding,
		// so a crowded room still gets a bed if any spot fits.
		success = PlacementRequest.placeFeature("bed_1_north")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
			if (!success)
			{
				PlacementRequest.placeFeature("bed_1_north")
					.atLocation(PlacementLocation.Center)
					.applyTo(map.tileReservation, room);
			}
		
		// The study bench gets one attempt and its result is ignored, so it may be missing when
		// earlier pieces used up the center.
		PlacementRequest.placeFeature("study_bench_north")
			.atLocation(PlacementLocation.Center)
			.withPadding(1)
			.applyTo(map.tileReservation, room);
	}
}
