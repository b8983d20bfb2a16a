/*
 * Static helpers shared by sanctum decorators. Two of them build candidate pattern placements for
 * bedroom and hallway slots and append them to the caller's list without applying them. One picks
 * a weighted workstation feature name, and one centres the void eye effect area on a given point.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.SanctumBedroomFeatures_FeaturePattern;
import dot.mapgen3.patterns.SanctumHallwayFeatures_FeaturePattern;

import dalrovel.map.Direction;
import dalrovel.rand.ChancePicker;

import java.util.ArrayList;
import java.util.List;

public class SanctumMapUtil
{

	/**
	 * The padding goes on the side opposite the facing, so a North slot keeps one tile clear to
	 * its south. A direction matching none of the four branches gets no padding. The request is
	 * only collected, and the caller decides whether to apply it.
	 */
	protected static void addBedroomSlot(List<PlacementRequest> possiblePlacements, Direction direction, int x, int y)
	{
		PlacementRequest p = PlacementRequest.placePattern(new SanctumBedroomFeatures_FeaturePattern(direction)).atLocation(x, y, true);
		if(direction == Direction.North)
		{
			p.withSouthPadding(1);
		}
		else if(direction == Direction.South)
		{
			p.withNorthPadding(1);
		}
		else if(direction == Direction.East)
		{
			p.withWestPadding(1);
		}
		else if(direction == Direction.West)
		{
			p.withEastPadding(1);
		}
		possiblePlacements.add(p);
	}

	public static String getBarracksWorkStation(String direction)
	{
		// The weights sum to 1.0, and or() falls back to the cooking station. For "north",
		// cooking_station_north comes up with chance 0.45 and brewing_station_north with chance
		// 0.08.
		return (String) ChancePicker.begin()
				.chance(0.45, "cooking_station_" + direction)
				.chance(0.3, "study_bench_" + direction)
				.chance(0.17, "workbench_station_" + direction)
				.chance(0.08, "brewing_station_" + direction)
				.or("cooking_station_" + direction);
	}

	/**
	 * Follows the same padding rule as addBedroomSlot, but uses the hallway pattern.
	 */
	public static void addHallwaySlot(ArrayList<PlacementRequest> possiblePlacements, Direction direction, int x, int y)
	{
		PlacementRequest p = PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(direction)).atLocation(x, y, true);
		if(direction == Direction.North)
		{
			p.withSouthPadding(1);
		}
		else if(direction == Direction.South)
		{
			p.withNorthPadding(1);
		}
		else if(direction == Direction.East)
		{
			p.withWestPadding(1);
		}
		else if(direction == Direction.West)
		{
			p.withEastPadding(1);
		}
		possiblePlacements.add(p);
	}

	public static void placeVoidEyeEffectArea(int xCo, int yCo, MapGenContext map, MapRoom room)
	{
		Feature effectArea = FeatureBank.instance.getSafeWithWarning("void_eye_effect_area");
		if(effectArea == null)
		return;
		// Math.round rounds half up, so a width of 5 gives an offset of 3 and an xCo of 10 anchors
		// the area at 7. A width of 4 gives an offset of 2.
		int xOffset = (int) Math.round((double) effectArea.width / 2);
		int yOffset = (int) Math.round((double) effectArea.height / 2);
		PlacementRequest.placeFeature("void_eye_effect_area").withTileReservation(false).atLocation(xCo - xOffset, yCo - yOffset, false).applyTo(map.tileReservation, room);
	}

}
