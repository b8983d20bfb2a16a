/*
 * Lays out a guarded treasure chamber inside the room in one pass: walled-off corners lined with
 * pits, torch stands between wall ends and pits, a central moat whose island holds a silver chest,
 * four moated pillars, four pit lines and six null bouncers, one kept on the island, three loose
 * in the room and two held to the east strip. Sizes come from the room's actual dimensions, so the
 * numbers below assume the preferred 26 by 23.
 */
package modules.factions.durankirefugees.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class TempleNullBouncerChamber extends RoomDecorator {

	private static final long serialVersionUID = 7456886405113586227L;

	public TempleNullBouncerChamber() {
		super("temple_bouncer_chamber");
		this.allowEnemySpawns = false;
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(26, 23);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		int x1 = room.mapArea().x1();
		int y1 = room.mapArea().y1();
		int x2 = room.mapArea().x2();
		int y2 = room.mapArea().y2();
		// Integer division: at 26x23 these are 8 and 7, the lengths of each corner's wall strips
		// along the top or bottom and down the side.
		int oneThirdWidth = room.size.width / 3;
		int oneThirdHeight = room.size.height / 3;
		// wall off the corners
		// upper left
		map.setWall(x1, y1, oneThirdWidth, 1);
		map.setWall(x1, y1, 1, oneThirdHeight);
		map.setWall(x1 + 1, y1 + 1);
		// upper right
		map.setWall(x2 - oneThirdWidth, y1, oneThirdWidth, 1);
		// The code treats x2 - 1 and y2 - 1 as the outer column and row, so the right and bottom
		// strips end on those.
		map.setWall(x2 - 1, y1, 1, oneThirdHeight);
		map.setWall(x2 - 2, y1 + 1);
		// lower left
		map.setWall(x1, y2 - 1, oneThirdWidth, 1);
		map.setWall(x1, y2 - oneThirdHeight, 1, oneThirdHeight);
		map.setWall(x1 + 1, y2 - 2);
		// lower right
		map.setWall(x2 - oneThirdWidth, y2 - 1, oneThirdWidth, 1);
		map.setWall(x2 - 1, y2 - oneThirdHeight, 1, oneThirdHeight);
		map.setWall(x2 - 2, y2 - 2);
		// place pits around the corners of the room
		// top left
		MapUtil.placePit(map, new MapArea(x1 + 2, y1 + 1, oneThirdWidth, 1), TemplePitFloorStyle.value);
		// Pits run one tile inside each wall strip, starting two tiles from the corner to step
		// past the diagonal wall tile.
		MapUtil.placePit(map, new MapArea(x1 + 1, y1 + 2, 1, oneThirdHeight), TemplePitFloorStyle.value);
		// upper right
		MapUtil.placePit(map, new MapArea(x2 - (oneThirdWidth + 2), y1 + 1, oneThirdWidth, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(x2 - 2, y1 + 2, 1, oneThirdHeight), TemplePitFloorStyle.value);
		// lower left
		MapUtil.placePit(map, new MapArea(x1 + 1, y2 - (oneThirdHeight + 2), 1, oneThirdHeight), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(x1 + 2, y2 - 2, oneThirdWidth, 1), TemplePitFloorStyle.value);
		// lower right
		MapUtil.placePit(map, new MapArea(x2 - 2, y2 - (oneThirdHeight + 2), 1, oneThirdHeight), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(x2 - (oneThirdWidth + 2), y2 - 2, oneThirdWidth, 1), TemplePitFloorStyle.value);
		// place the static pits around the room
		int[] pitX = { x1 + 2, x2 - 3, x2 - 3, x1 + 2 };
		int[] pitY = { y1 + 2, y1 + 2, y2 - 3, y2 - 3 };
		// placeArrayOfPits takes parallel x and y arrays; these four single pits sit one step
		// diagonally inward from each corner's diagonal wall tile.
		TempleDurankiUtilities.placeArrayOfPits(map, pitX, pitY);
		// place the pits around the walls
		int[] pitX1 = { x1 + (oneThirdWidth + 1), x2 - (oneThirdWidth + 2), x2 - 1, x2 - 1,  x2 - (oneThirdWidth + 2),  x1 + (oneThirdWidth + 1), x1, x1 };
		// Clockwise from the top left, each pit sits two tiles past the end of a corner wall
		// strip: the first at x1 + 9, where the top-left wall stops at x1 + 7.
		int[] pitY1 = { y1, y1, y1 + (oneThirdHeight + 1), y2 - (oneThirdHeight + 2), y2 - 1, y2 - 1,  y2 - (oneThirdHeight + 2), y1 + (oneThirdHeight + 1) };
		TempleDurankiUtilities.placeArrayOfPits(map, pitX1, pitY1);
		// place torches around the edge
		int width = room.size.width;
		int height = room.size.height;
		// Torch positions are room-relative (0 to width - 1), unlike the absolute wall and pit
		// coordinates; each fills the one-tile gap between a wall's end and its pit, e.g. relative
		// x 8.
		int[] torchX = { oneThirdWidth, width - (oneThirdWidth + 1), width - 1, width - 1,  width - (oneThirdWidth + 1),  oneThirdWidth, 0, 0 };
		int[] torchY = { 0, 0, oneThirdHeight, height - (oneThirdHeight + 1), height - 1, height - 1,  height - (oneThirdHeight + 1), oneThirdHeight };
		for (int i = 0; i < torchX.length; i++) {
			PlacementRequest.placeFeature("torchstand").atLocation(torchX[i], torchY[i]).applyTo(map.tileReservation, room);
		}
		// place the moat with a moat island in the center
		int halfWidth = room.size.width / 2;
		int halfHeight = room.size.height / 2;
		// Half sizes 13 and 11 put the 6x5 moat at room-relative (10, 9) and the chest at (12,
		// 11), inside it.
		TempleDurankiUtilities.placeMoat(map, room, (halfWidth - 3), (halfHeight - 2), 6, 5);
		PlacementRequest.placeLootableFeature("chest_silver", "chest_silver").atLocation(halfWidth - 1, halfHeight).applyTo(map.tileReservation, room);
		// Absolute x1 + 11..14 by y1 + 10..12 is the 4x3 inside of the moat, so the bouncer
		// restricted to it is placed on the chest's island.
		MapArea treasureIslandArea = new MapArea((x1 + halfWidth - 2), (y1 + halfHeight - 1), 4, 3);
		PlacementRequest.placeCreature("null_bouncer").withAreaRestriction(treasureIslandArea).withWanderArea(room).applyTo(map, room);
		// place the moat with pillars
		TempleDurankiUtilities.placePillarWithMoat(map, room, 5, 5, 2, 2);
		TempleDurankiUtilities.placePillarWithMoat(map, room, (width - 7), 5, 2, 2);
		TempleDurankiUtilities.placePillarWithMoat(map, room, 5, (height - 7), 2, 2);
		TempleDurankiUtilities.placePillarWithMoat(map, room, (width - 7), (height - 7), 2, 2);
		// add some pits around the exterior
		MapUtil.placePit(map, new MapArea(x1 + 9, y1 + 5, width - 18, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(x1 + 9, y2 - 6, width - 18, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(x1 + 5, y1 + 9, 1, height - 18), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(x2 - 6, y1 + 9, 1, height - 18), TemplePitFloorStyle.value);
		// add null bouncers to guard the place
		PlacementRequest.placeCreature("null_bouncer").withAreaRestriction(room).withWanderArea(room).applyTo(map, room);
		PlacementRequest.placeCreature("null_bouncer").withAreaRestriction(room).withWanderArea(room).applyTo(map, room);
		PlacementRequest.placeCreature("null_bouncer").withAreaRestriction(room).withWanderArea(room).applyTo(map, room);
		// create a restricted area for placing some null bouncers
		int eastSideWidth = 8;
		// The east strip is the 8 columns from room.x2() - 8, at full height; both bouncers here
		// are placed in it and wander only inside it.
		MapArea eastSide = room.mapArea();
		eastSide.position.x = (int)room.x2() - eastSideWidth;
		eastSide.size.width = eastSideWidth;
		PlacementRequest.placeCreature("null_bouncer").withAreaRestriction(eastSide).withWanderArea(eastSide).applyTo(map, room);
		PlacementRequest.placeCreature("null_bouncer").withAreaRestriction(eastSide).withWanderArea(eastSide).applyTo(map, room);
	}
	
}
