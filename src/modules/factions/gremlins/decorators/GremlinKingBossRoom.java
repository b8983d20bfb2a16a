/*
 * Builds the gremlin king boss room on a fixed 70 by 31 layout. Two wall blocks along the east
 * side form a hallway, a gate at the hallway's west end opens toward a circular arena, and the
 * king waits inside that arena. _apply calls the helpers in a fixed order: it writes walls and
 * reserves the gate opening first, then places features, gremlins and gate triggers. The
 * blockWidth and blockHeight fields are shared by the wall, gate, stairs and skull helpers, so
 * their hallway coordinates line up. A player-only trigger zone places a closed gate and plays a
 * sound, and the king's death runs a DuudahlPlacement effect and writes a log line.
 */
package modules.factions.gremlins.decorators;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.TriggerComponent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.UUID;

public class GremlinKingBossRoom extends RoomDecorator {
	private static final long serialVersionUID = 8953127417803002256L;

	@Override
	public MapSize getPreferredSize() {
		// Fixed size, and every helper offset below assumes it: the hallway blocks are 32 wide,
		// and the two 11-row blocks fill rows 0–10 and 20–30 of the 31 rows.
		return new MapSize(70, 31);
	}

	public GremlinKingBossRoom() {
		super("gremlin_king_boss");
	}

	/**
	 * Hallway width in tiles: the hallway occupies the eastmost 32 columns, and the gate sits at
	 * local column 70 - 32 = 38.
	 */
	private int blockWidth = 32;
	/**
	 * Height of each hallway wall block: the open corridor starts at row 11, and the gate and
	 * stairs sit at row blockHeight + 3 = 14.
	 */
	private int blockHeight = 11;

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		// Structure comes first: walls and the reserved gate opening are written to the map before
		// any feature request runs against map.tileReservation.
		placeHallwayWalls(map, room);
		placeGate(map, room);
		placeCircleArenaWalls(map, room);

		placeStairs(map, room);

		placeHallwaySkulls(map, room);

		placeBarricades(map, room);
		placeTorches(map, room);
		placeGremlins(map, room);

		placeGateTriggers(map, room);

		// place the king himself
		MapArea kingWanderArea = new MapArea(34, 24, 4, 11);
		MapPosition startPosition = new MapPosition(37, 30);

		Monster type;
		type = MonsterBank.instance.get("gremlin_king");
		PlacedMonster p;
		p = new PlacedMonster(type, room, kingWanderArea, startPosition, true);

		ImmediateEffect e;
		ImmediateEffectReference er;

		// when the king sees the player, play his music
		{
			e = ImmediateEffectBank.instance.get("play_music");
			er = new ImmediateEffectReference(e);
			er.params.add("music_package", "king_grimjaw");
			p.onSightEffects.add(er);
		}

		// when king is killed, place duudahl
		{
			// The king is added to the room before his death effects are attached; the list holds
			// this same PlacedMonster object, so the effects added afterwards are still on it.
			room.monsters.add(p);
			e = ImmediateEffectBank.instance.get("DuudahlPlacement");
			er = new ImmediateEffectReference(e);
			p.onDeathEffects.add(er);
			
			e = ImmediateEffectBank.instance.get("write_log");
			er = new ImmediateEffectReference(e);
			// This replaces the params object outright with a single text entry, unlike the music
			// effect above, which adds to the existing params.
			er.params = new Params("text", JavaScanner.M("With the King's fall, a sinister form emerges."));
			p.onDeathEffects.add(er);
		}
	}

	/**
	 * Builds a player-only trigger zone of 5 by 10 tiles covering x 47–51 and y 25–34, with one
	 * Entity per tile, so stepping on any tile of the zone fires the same two effects.
	 */
	private void placeGateTriggers(MapGenContext map, MapRoom room) {
		// create area trigger to close the door when the player
		// enters the room
		MapArea closeDoorArea = new MapArea();
		closeDoorArea.position.x = 47;
		closeDoorArea.position.y = 25;
		closeDoorArea.size.width = 5;
		closeDoorArea.size.height = 10;
		// One UUID is shared by all 50 tiles as their eventRemoveReference, which ties the whole
		// zone to a single event key rather than one key per tile.
		UUID uuid = UUID.randomUUID();
		String eventReference = uuid.toString();
		// x2 and y2 are exclusive bounds here: 47 + 5 gives columns 47 to 51.
		for (int x = closeDoorArea.x1(); x < closeDoorArea.x2(); ++x) {
			for (int y = closeDoorArea.y1(); y < closeDoorArea.y2(); ++y) {
				Entity entity = new Entity();
				entity.mapSpatialComponent = new MapSpatialComponent();
				entity.mapSpatialComponent.position = new Vector2D(x, y);
				entity.triggerComponent = new TriggerComponent();
				entity.triggerComponent.eventRemoveReference = eventReference;
				entity.triggerComponent.isPlayerOnly = true;

				// place the closed gate
				ImmediateEffect effect = ImmediateEffectBank.instance.get("PlaceFeature");
				ImmediateEffectReference placeDoor = new ImmediateEffectReference(effect);
				placeDoor.params = new Params();
				// The closed gate goes at (53,29), and its coordinates are passed as string
				// parameters.
				placeDoor.params.add("x", "53");
				placeDoor.params.add("y", "29");
				placeDoor.params.add("key", "gremlin_king_loot_door_vertical_closed");
				ConditionalImmediateEffect conditional = new ConditionalImmediateEffect(placeDoor);

				entity.triggerComponent.conditionalEffects.add(conditional);

				// play the gate close sound
				effect = ImmediateEffectBank.instance.get("PlaySound");
				ImmediateEffectReference playSound = new ImmediateEffectReference(effect);
				playSound.params = new Params();
				playSound.params.add("key", "gate_close");
				conditional = new ConditionalImmediateEffect(playSound);

				entity.triggerComponent.conditionalEffects.add(conditional);

				// Each trigger entity is queued on map.placedEntities at its own tile.
				map.placedEntities.add(new PlacedEntity(entity, x, y));
			}
		}

	}

	/**
	 * Places gremlins at 14 fixed spots and draws each one's type at random from a pool filled by
	 * Utils.buildList with 5 grunt, 7 flinger, 2 brute and 2 experimenter keys.
	 */
	private void placeGremlins(MapGenContext map, MapRoom room) {

		ArrayList<MapPosition> positions = new ArrayList<MapPosition>();
		positions.add(new MapPosition(34, 21));
		positions.add(new MapPosition(35, 19));

		positions.add(new MapPosition(38, 20));
		positions.add(new MapPosition(40, 19));
		positions.add(new MapPosition(42, 20));

		positions.add(new MapPosition(31, 24));
		positions.add(new MapPosition(29, 26));
		positions.add(new MapPosition(30, 27));

		positions.add(new MapPosition(30, 31));
		positions.add(new MapPosition(30, 34));

		positions.add(new MapPosition(34, 39));
		positions.add(new MapPosition(36, 40));
		positions.add(new MapPosition(41, 41));

		positions.add(new MapPosition(44, 39));

		ArrayList<String> monsterTypes = new ArrayList<String>();

		Utils.buildList(monsterTypes, "gremlin_grunt", 5);
		Utils.buildList(monsterTypes, "gremlin_flinger", 7);
		Utils.buildList(monsterTypes, "gremlin_brute", 2);
		Utils.buildList(monsterTypes, "gremlin_experimenter", 2);

		Monster type;
		for (MapPosition position : positions) {
			String typeKey = Utils.randomItemAndRemove(monsterTypes);
			// A null key skips the spot, which guards the case where the pool runs out before the
			// positions do.
			if (typeKey != null) {
				type = MonsterBank.instance.get(typeKey);
				PlacedMonster p;
				p = new PlacedMonster(type, room, position, true);
				// Every gremlin placed here gets the gremlin_cheering status effect key.
				p.statusEffectKey = "gremlin_cheering";
				room.monsters.add(p);
			}
		}
	}

	/**
	 * Places five torches at fixed local spots: (21,3) and (28,3) on top, (14,9) and (13,17) on
	 * the left, and (29,27) in the center row.
	 */
	private void placeTorches(MapGenContext map, MapRoom room) {
		int xCo = 21;
		int yCo = 3;

		// top row
		PlacementRequest.placeFeature("gremlin_torch").atLocation(xCo, yCo).applyTo(map.tileReservation, room);
		xCo += 7;
		PlacementRequest.placeFeature("gremlin_torch").atLocation(xCo, yCo).applyTo(map.tileReservation, room);

		// left row
		xCo = 14;
		yCo = 9;
		PlacementRequest.placeFeature("gremlin_torch").atLocation(xCo, yCo).applyTo(map.tileReservation, room);
		yCo += 8;
		xCo -= 1;
		PlacementRequest.placeFeature("gremlin_torch").atLocation(xCo, yCo).applyTo(map.tileReservation, room);

		// center row
		xCo = 29;
		yCo = 27;
		PlacementRequest.placeFeature("gremlin_torch").atLocation(xCo, yCo).applyTo(map.tileReservation, room);

	}

	/**
	 * Places twelve spike barriers in three arcs of four, using literal local coordinates offset
	 * from a base of (8,8); in each arc the middle two barriers are pushed one tile outward.
	 */
	private void placeBarricades(MapGenContext map, MapRoom room) {

		int x1 = 8;
		int y1 = 8;

		int xCo = x1 + 7;
		int yCo = y1 - 1;

		// top row
		xCo += 4;
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(xCo, yCo).applyTo(map.tileReservation, room);
		xCo += 3;
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(xCo, yCo - 1).applyTo(map.tileReservation, room);
		xCo += 4;
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(xCo, yCo - 1).applyTo(map.tileReservation, room);
		xCo += 3;
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(xCo, yCo).applyTo(map.tileReservation, room);

		// bottom row
		xCo = x1 + 7;
		yCo = y1 + 15;
		xCo += 4;
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(xCo, yCo).applyTo(map.tileReservation, room);
		xCo += 3;
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(xCo, yCo + 1).applyTo(map.tileReservation, room);
		xCo += 4;
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(xCo, yCo + 1).applyTo(map.tileReservation, room);
		xCo += 3;
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(xCo, yCo).applyTo(map.tileReservation, room);

		// vertical column
		xCo = x1 + 9;
		yCo = y1 + 1;

		PlacementRequest.placeFeature("gremlin_spikebarrier_vertical").atLocation(xCo, yCo).applyTo(map.tileReservation, room);
		yCo += 3;
		PlacementRequest.placeFeature("gremlin_spikebarrier_vertical").atLocation(xCo - 1, yCo).applyTo(map.tileReservation, room);
		yCo += 4;
		PlacementRequest.placeFeature("gremlin_spikebarrier_vertical").atLocation(xCo - 1, yCo).applyTo(map.tileReservation, room);
		yCo += 3;
		PlacementRequest.placeFeature("gremlin_spikebarrier_vertical").atLocation(xCo, yCo).applyTo(map.tileReservation, room);

	}

	private void placeCircleArenaWalls(MapGenContext map, MapRoom room) {

		int x1 = (int) room.x1();
		int x2 = (int) room.x2();
		int y1 = (int) room.y1();
		int y2 = (int) room.y2();

		// The arena is a 30 by 30 area that starts 9 columns in from the room's west edge at its
		// top row, handed to MapUtil.circleRoom2 with 30 as the last argument.
		MapArea battleArena = new MapArea(x1 + 9, y1, 30, 30);
		MapUtil.circleRoom2(map, battleArena, 30);

	}

	/**
	 * Places the open gate at local (roomWidth - 32, 14), frames it with walls and reserves the
	 * doorway, then walls the west strip and the top and bottom rows of the room.
	 */
	private void placeGate(MapGenContext map, MapRoom room) {
		int roomWidth = room.size.width;
		int doorPaddingFromTopOfHallway = 3;

		PlacementRequest.placeFeature("gremlin_loot_door_vertical_open")
				.atLocation(roomWidth - blockWidth, blockHeight + doorPaddingFromTopOfHallway).applyTo(map.tileReservation, room);

		int x1 = (int) room.x1();
		int y1 = (int) room.y1();
		int x2 = (int) room.x2();
		int y2 = (int) room.y2();

		// put hallway walls around the hole
		int doorWallWidth = 2;
		// Two wall columns, x2 - 31 and x2 - 32, each get rows 11–13 and 17–19, which leaves rows
		// 14–16 open as the three-tile doorway.
		for (int x = 0; x < doorWallWidth; ++x) {
			int xOffSet = blockWidth + x - 1;
			map.setWall(x2 - (xOffSet), y1 + 11);
			map.setWall(x2 - (xOffSet), y1 + 12);
			map.setWall(x2 - (xOffSet), y1 + 13);

			map.setWall(x2 - (xOffSet), y1 + 17);
			map.setWall(x2 - (xOffSet), y1 + 18);
			map.setWall(x2 - (xOffSet), y1 + 19);
		}

		byte[][] tileReservation = map.tileReservation;
		// clear the opening
		for (int x = 2; x < 5; ++x) {
			int xOffSet = blockWidth + x - 2;
			tileReservation[x2 - (xOffSet)][y1 + 14] = ReserveTileType.Reserved;
			tileReservation[x2 - (xOffSet)][y1 + 15] = ReserveTileType.Reserved;
			tileReservation[x2 - (xOffSet)][y1 + 16] = ReserveTileType.Reserved;
		}

		// Requests walls over the westmost 10 columns at full height, then over the first and last
		// rows across the full width.
		map.tryAddWalls(new MapArea(x1, y1, 10, room.size.height));
		map.tryAddWalls(new MapArea(x1, y1, room.size.width, 1));
		map.tryAddWalls(new MapArea(x1, y2 - 1, room.size.width, 1));

	}

	private void placeHallwayWalls(MapGenContext map, MapRoom room) {

		int x1 = (int) room.x1();
		int y1 = (int) room.y1();
		int x2 = (int) room.x2();
		int y2 = (int) room.y2();

		// place the two walls that make the hallway

		{
			// Two 32 by 11 blocks sit against the east edge: the top block covers rows 0–10 and
			// the bottom block starts at 11 + 11 - 2 = 20 (rows 20–30), so the open hallway is
			// rows 11–19.
			MapArea topBlock = new MapArea(x2 - blockWidth, y1, blockWidth, blockHeight);
			map.tryAddWalls(topBlock);
		}

		{
			MapArea bottomBlock = new MapArea(x2 - blockWidth, y1 + blockHeight + blockHeight - 2, blockWidth, blockHeight);
			map.tryAddWalls(bottomBlock);
		}

	}

	private void placeStairs(MapGenContext map, MapRoom room) {
		int roomWidth = room.size.width;

		// The stairs up sit 6 columns from the east edge at row 14, one of the doorway rows, with
		// one tile of padding.
		PlacementRequest.placeFeature("main_stairs_up").atLocation(roomWidth - 6, blockHeight + 3).withPadding(1).applyTo(map.tileReservation,
				room);

	}

	private void placeHallwaySkulls(MapGenContext map, MapRoom room) {
		int x1 = (int) room.x1();
		int y1 = (int) room.y1();
		int x2 = (int) room.x2();
		int y2 = (int) room.y2();

		// This area has the same 32 by 11 footprint as a hallway block but starts at row 11, which
		// confines the skull piles to the hallway.
		MapArea hallwayArea = new MapArea(x2 - blockWidth, y1 + blockHeight, blockWidth, blockHeight);

		// Places three to five small piles and then three to four large ones, each kept one tile
		// clear to the east and south.
		PlacementRequest.placeFeature("gremlin_skullpile_small").placeMany(3, 5).withEastPadding(1).withSouthPadding(1).withAreaRestriction(
				hallwayArea).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("gremlin_skullpile_large").placeMany(3, 4).withEastPadding(1).withSouthPadding(1).withAreaRestriction(
				hallwayArea).applyTo(map.tileReservation, room);

	}

}
