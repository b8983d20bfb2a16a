/*
 * Decorates the small gremlin fortress boss room. After reserving the tile in front of the door
 * and insetting the walls, it puts the up stairs in a strip along the room's left edge and adds
 * corner walls. It then picks the spawn tile from the columns to the right of that strip, centres
 * a table ringed by benches, lays a randomly shifted lake, and scatters junk piles and torches.
 * Every placement goes through map.tileReservation, so the order of the steps decides which
 * feature is placed first. checkRequirements lists the effect and monster entries the class
 * declares through IHasRequirements.
 */
package modules.factions.gremlins.decorators;

import dot.GameContextService;
import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.PlacementRequestSimpleResult;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.IHasRequirements;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class GremlinSmallFortressBoss extends RoomDecorator implements IHasRequirements {

	private static final long serialVersionUID = -1384403591413413855L;


	public GremlinSmallFortressBoss() {
		super("gremlin_small_fortress_boss");
	}

	@Override
	public MapSize getPreferredSize() {
		// Width is drawn between 19 and 21 and height between 15 and 18 by separate randInt calls,
		// so both the size and the proportions of the room vary from build to build.
		return new MapSize(Utils.randInt(19, 21), Utils.randInt(15, 18));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
	
		MapArea northArea = room.mapArea();
		northArea.size.height = 8;
		
		MapArea westArea = room.mapArea();
		// westArea keeps the room's origin and height but is cut to seven columns, and the stairs
		// request below is restricted to it, so the stairs land in the room's leftmost seven
		// columns.
		westArea.size.width = 7;
		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();		
		// The door reservation and the wall inset both run before any feature request in this
		// method.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
		MapGenUtil.insetWalls(map, room);

		PlacementRequest.placeFeature("main_stairs_up")
			.withAreaRestriction(westArea)
			.withPadding(1)
			.applyTo(map.tileReservation, room);

		
		/* Force some walls around corners if the room is big enough, to try to make the room look nicer. */
		addCornerWalls(map, room);
		
		final TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;

		/* Pick the spawn tile outside the leftmost columns of the room. */
		final int rightWidthSpace = 8;
		// The spawn area starts eight columns right of the room's left edge and is narrowed by the
		// same eight, so it still ends at the room's right edge. For a 20-wide room it covers
		// local columns 8 to 19, one column clear of the seven-wide stairs strip.
		final MapArea spawnArea = room.mapArea().shift(rightWidthSpace,0);
		spawnArea.size.width -= rightWidthSpace;
		tileSelectionService.selectSpawnTile(
			map,
			spawnArea
		);


		final PlacementRequestSimpleResult result
			= PlacementRequest.placeFeature("gremlin_table")
				.atLocation(PlacementLocation.Center)
				.withPadding(2)
				.applyToWithResult(map.tileReservation, room);

		// The benches are built around the position reported back for the table, so they follow
		// wherever the centred table actually landed.
		final MapPosition tablePosition = result.localPosition;
		GremlinDecoratorUtil.PlaceSurroundingBenches(map, room, tablePosition, 2, 1);

		/* Place lake. */
		MapArea lakeArea = room.mapArea().shrink(2);
		// The lake area is the room shrunk by 2, then its origin is moved by up to two tiles on
		// each axis, for example by (-2, 1), so the lake sits off-centre by a different amount in
		// each build.
		lakeArea.position.shift(Utils.randInt(-2, 2), Utils.randInt(-2, 2));
		byte lakeGreenFloor = 10;	
		MapUtil.makeLake(map, lakeArea, lakeGreenFloor);

		// Junk piles (two to four) and torches (one or two) are requested after the lake, each
		// with one tile of padding.
		PlacementRequest.placeLootableFeature("gremlin_junkpile", "gremlin_junkpile")
			.withPadding(1)
			.placeMany(2, 4)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("gremlin_torch")
			.withPadding(1)
			.placeMany(1, 2)
			.applyTo(map.tileReservation, room);

	}

	
	/*
	* Try to put walls in the corners if we have room.
	*/
	private void addCornerWalls(MapGenContext map, MapRoom mapRoom) {

		/* Require a relatively large room for corner walls. */
		if (mapRoom.size.width < 5)
			return;

		// Only the width is tested above. The four corner tiles are given in room-local
		// coordinates and passed to tryAddWalls together: for a 20x16 room they are (0,0), (0,15),
		// (19,0) and (19,15).
		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();
		wallTiles.add( new MapPosition(0,0) );
		wallTiles.add( new MapPosition(0,mapRoom.size.height - 1) );
		wallTiles.add( new MapPosition(mapRoom.size.width - 1, 0) );
		wallTiles.add( new MapPosition(mapRoom.size.width - 1, mapRoom.size.height - 1) );
		tryAddWalls(map, mapRoom, wallTiles);

	}

	@Override
	public void checkRequirements() {
		// One requirement check per entry: two immediate-effect ids and one monster id, each
		// looked up through the bank's shared instance.
		ImmediateEffectBank.instance.checkRequirement("remove_influence_from_map");
		ImmediateEffectBank.instance.checkRequirement("mark_map_location_defeated");
		MonsterBank.instance.checkRequirement("gremlin_fort_chief");
	}

}
