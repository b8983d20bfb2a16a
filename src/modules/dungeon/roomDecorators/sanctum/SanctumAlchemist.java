/*
 * Decorates "sanctum_alchemist" rooms. It picks a random room size, then builds the layout in one
 * fixed pass: straight walkways, a jagged inset wall border and a plus-shaped wall block at the
 * centre. Only after that does it place up to two loot shelves and a brewing station against
 * north-facing walls, then one to three garden plots, possibly barrels and an item. The walls must
 * exist before the shelves and the station are placed, because their validator only accepts tiles
 * that have a wall directly above them (y - 1).
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.GameContextService;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.SanctumLargeGardenPlot_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tileset.mapselector.JaggedInsetLegacySelector;
import dot.mapgen3.tileset.mapselector.PlusWallSelector;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SanctumAlchemist extends RoomDecorator
{
	private static final long serialVersionUID = 20260603L;

	public SanctumAlchemist()
	{
		super("sanctum_alchemist");
	}

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(12,16);
		int height = Utils.randInt(10,14);

		// Height is capped at width minus 2. With width 12 and height 13, height becomes 10. With
		// width 16 and height 14, the size is left unchanged.
		if (height > width - 2)
			height = width - 2;

		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkwayStraight(map, room.mapArea());

		new JaggedInsetLegacySelector(12, 0.1, true)
			.over(room.mapArea())
			.select(map, room.mapArea())
			.setAsWall(map);

		MapPosition center = room.getCenterMapPosition();

		new PlusWallSelector(4, 2)
			.at(center.x, center.y)
			.select(map, room.mapArea())
			.setAsWall(map);

		// Shelves are placed before the plots and the brewing station, so they get first pick of
		// the wall-backed tiles.
		placeAlchemistCupboard(map, room);
	
		addPlantAreas(map, room);
		placeBrewingStation(map, room);
		placeBarrels(map.tileReservation, room);
		MapUtil.addItem(map, room, params);
	}

	private void addPlantAreas(MapGenContext map, MapRoom room)
	{
		int plantCount = Utils.randInt(1, 3);

		for(int i = 0; i < plantCount; i++){
			PlacementRequest
					.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
					.withPadding(1)
					.applyTo(map.tileReservation, room);
		}
	}

	private void placeBrewingStation(MapGenContext map, MapRoom room)
	{
		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = service.tileSelectionService;

		MapArea roomArea = room.mapArea();
		// A width of 2 means both the chosen tile and the one east of it must be spawnable and
		// have a wall directly above.
		MapPositionValidator validator = getWallValidator(map, 2);
		MapPosition position = tileSelectionService.selectSpawnTile(map, roomArea, validator);

		if (position != null)
		{
			// The selected position is shifted by minus the room's position before it is used as a
			// feature location. For example, a room at (20, 8) and a tile at (25, 9) give (5, 1).
			position = position.shift(-(int) room.position.x, -(int) room.position.y);

			boolean success = PlacementRequest.placeFeature("brewing_station_north")
					.atLocation(position.x, position.y)
					.applyTo(map.tileReservation, room);

			if (success) {
				return;
			}
		}
		
		// Fallback when no wall spot is found or placement there fails: the centre is tried with
		// one tile of padding on all sides.
		boolean success = PlacementRequest.placeFeature("brewing_station_north")
			.atLocation(PlacementLocation.Center)
			.withPadding(1)
			.applyTo(map.tileReservation, room);

		if (!success) {
			// This last try pads only north and south. If it fails too, the room gets no brewing
			// station.
			PlacementRequest.placeFeature("brewing_station_north")
				.atLocation(PlacementLocation.Center)
				.withNorthPadding(1)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		}
	}
	
	private void placeBarrels(byte[][] tileReservation, MapRoom decoratedRoom)
	{
		// Half of all rooms get no barrels.
		if (Utils.roll(0.5))
			return;

		// The candidates are one barrel request for each of the north, east, west and south sides.
		ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenBarrel());
		FeaturePlacement.tryPlace(tileReservation, decoratedRoom, placements, 1);
	}

	private void placeAlchemistCupboard(MapGenContext map, MapRoom room)
	{
		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = service.tileSelectionService;

		MapArea roomArea = room.mapArea();
		int toPlace = 2;
		MapPositionValidator validator = getWallValidator(map, toPlace);

		// Two attempts are made. A null tile or a failed placement is simply skipped, so a room
		// ends up with zero to two shelves.
		for(int x = 0; x < toPlace; x++)
		{
			MapPosition position = tileSelectionService.selectSpawnTile(map, roomArea, validator);

			if (position != null)
			{
				position = position.shift(-(int) room.position.x, -(int) room.position.y);

				PlacementRequest.placeFeature("alchemy_shelf_north")
					.withLoot("sanctum_alchemy_shelf")
					.atLocation(position.x, position.y)				
					.applyTo(map.tileReservation, room);
			}
		}
	}

	/**
	 * Builds a validator for a run of width tiles going east from (x, y). Every tile in the run
	 * must be a valid spawn and have a wall at y - 1. For example, width 2 at (5, 3) checks (5, 3)
	 * and (6, 3) and needs walls at (5, 2) and (6, 2). A width of 1 or less checks only (x, y).
	 */
	private MapPositionValidator getWallValidator(MapGenContext map, int width)
	{
		return new MapPositionValidator()
		{
			@Override
			public boolean isValid(int x, int y)
			{
				if (!map.isValidSpawn(x, y))
				{
					return false;
				}
				
				if (!map.isWall(x, y - 1))
				{
					return false;
				}

				for(int i = 1; i < width; i++)
				{
					if (!map.isValidSpawn(x + i, y))
						return false;

					if (!map.isWall(x + i, y - 1))
						return false;
				}

				return true;
			}
		};
	}
}
