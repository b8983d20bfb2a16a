/*
 * Builds a fixed 60 by 40 room: a forest, a walled house with a locked front door, a fenced farm
 * plot, one resident NPC, a player spawn point and a door that leads into a cellar dungeon. _apply
 * is the only entry point. It calls the private builders in a fixed order. Props go through
 * PlacementRequest into the shared map.tileReservation, floors and walls go through the
 * MapGenContext table helpers, and the front door goes into map.doors. The entityId field is read
 * during _apply, so a value assigned afterward reaches neither the NPC nor the building owner id.
 */
package modules.dungeon.roomDecorators.sagohai;

import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.deployment.localization.JavaScanner;
import dot.interaction.triggers.conditions.ConditionBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.NpcType;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

/**
 * Room decorator registered under the key "sagohai_house". It reports the NPC it places as the
 * building owner, and it declares a door-key requirement through IHasRequirements.
 */
public class SagohaiHouseRoomDecorator extends RoomDecorator
		implements HasBuildingOwner, IHasRequirements {
	/**
	 * Fixed serialization id. Changing it stops instances serialized under the old value from
	 * being read back, and the public id fields below are part of that serialized state.
	 */
	private static final long serialVersionUID = 1295853366998668157L;

	/**
	 * Stays -1 until addSagohai runs, and then takes the value of entityId. Any caller asking for
	 * the building owner before _apply gets -1.
	 */
	public int npcEntityId = -1;
	/**
	 * Supplied from outside before _apply runs. addSagohai copies it both onto the placed NPC and
	 * into npcEntityId, so both carry the same id. If it is never set, both end up as -1.
	 */
	public int entityId = -1;

	/**
	 * Returns the id that addSagohai copied from entityId. The owner query and the placed NPC
	 * therefore agree only after _apply has run.
	 */
	@Override
	public int getBuildingOwnerEntityId() {
		return npcEntityId;
	}

	/**
	 * Passes the decorator key to RoomDecorator and switches off the inherited enemy-spawn flag,
	 * so no room built from this decorator asks for hostile spawns.
	 */
	public SagohaiHouseRoomDecorator() {
		super("sagohai_house");
		// Set in the constructor so the flag is already false before any _apply call reads it.
		this.allowEnemySpawns = false;
	}

	/**
	 * Matches the extent of the hard-coded layout. The largest offsets used are x 58 and y 39, so
	 * a size of 60 by 40 keeps every placement inside the room.
	 */
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(60, 40);
	}

	/**
	 * Runs the builders in a fixed sequence. All prop placements share one map.tileReservation, so
	 * each later call is made after the earlier ones have already reserved their tiles.
	 */
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// The forest comes first. Its coordinates avoid the house, farm and spawn tiles placed
		// afterward, for example the nearest tree north of the house is at (40,1), outside the
		// floor block that starts at y 3.
		addForest(map, room);
		// Floors go in before walls. The wall table reuses cells that the floor table already
		// filled, such as (40,6) and (50,12), so walls are laid over existing floor.
		placeFloors(map, room);
		placeWalls(map, room);
		// The front door goes in right after the walls. Its tile (40,9) is the single gap in the x
		// 40 wall column, which lists y 6 to 8 and y 10 to 12.
		addSagohaiFrontDoor(map, room);
		addSagohaiHouseFurniture(map, room);
		addFarmPlot(map, room);
		// Placed last among the builders, because it also writes npcEntityId, the value
		// getBuildingOwnerEntityId returns.
		addSagohai(map, room);

		// The spawn point is at (10,28) in the western forest, away from the house. The nearest
		// forest props are a nerine at (6,29) and a shrub at (8,31).
		PlacementRequest.placeFeature("player_spawn")
						.atLocation(10, 28)
						.applyTo(map.tileReservation, room);
		
		// Door to cellar
		Dungeon cellarDungeon = DungeonBank.instance.get("sagohai_cellar");
		
		Params cellarEntryParams = new Params();
		cellarEntryParams.add("key", "sagohai_cellar_key");
		cellarEntryParams.add("removeKey", "true");
		
		// Places the cellar entrance feature with a zone change into the dungeon looked up under
		// "sagohai_cellar". The area restriction keeps it within room.mapArea(). Its tile (41,3)
		// lies north of the house's short wall row at y 6, outside the house floor, which begins
		// at y 6 for x 41.
		PlacementRequest.placeFeature("sagohai_cellar_door")
						.withZoneChange(cellarDungeon, true, null, null)
						.withAreaRestriction(room.mapArea())
						.atLocation(41, 3) // 41 3
						.applyTo(map.tileReservation, room);
	}

	/**
	 * Lays out the farm. Its fences outline the rectangle x 28 to 35, y 3 to 7, the same block the
	 * floor table covers with third value 15. A separate campstove and bench sit east of the house
	 * on the 3 by 3 floor block at x 54 to 56, y 8 to 10.
	 */
	private void addFarmPlot(MapGenContext map, MapRoom room) {
		// The campstove sits at the centre (55,9) of the 3 by 3 floor block x 54 to 56, y 8 to 10,
		// and the bench sits just north of it at (54,7).
		PlacementRequest.placeFeature("farm_campstove")
						.atLocation(55, 9) // 55 9
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("bench_south")
						.atLocation(54, 7) // 54 7
						.applyTo(map.tileReservation, room);

		// Carrots fill row y 6 at x 29 to 31, inside the fenced rectangle.
		PlacementRequest.placeFeature("farm_carrot")
						.atLocation(29, 6) // 29 6
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_carrot")
						.atLocation(30, 6) // 30 6
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_carrot")
						.atLocation(31, 6) // 31 6
						.applyTo(map.tileReservation, room);
	
		// The fence pieces use several feature keys along the rectangle's edges. The key placed at
		// each corner is fixed: farm_fence_9 at (28,3), farm_fence_10 at (35,3), farm_fence_12 at
		// (35,7) and farm_fence_14 at (28,7). The same keys also recur on non-corner edge tiles.
		// Moving a piece means keeping its key with its tile.
		PlacementRequest.placeFeature("farm_fence_1")
						.atLocation(34, 3) // 34 3
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("farm_fence_10")
						.atLocation(35, 3) // 35 3
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_fence_10")
						.atLocation(29, 3) // 29 3
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("farm_fence_12")
						.atLocation(35, 7) // 35 7
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("farm_fence_14")
						.atLocation(28, 7) // 28 7
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("farm_fence_2")
						.atLocation(33, 3) // 33 3
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("farm_fence_3")
						.atLocation(35, 4) // 35 4
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_fence_3")
						.atLocation(35, 5) // 35 5
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_fence_3")
						.atLocation(35, 6) // 35 6
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_fence_3")
						.atLocation(28, 4) // 28 4
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_fence_3")
						.atLocation(28, 6) // 28 6
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("farm_fence_9")
						.atLocation(28, 3) // 28 3
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_fence_9")
						.atLocation(34, 7) // 34 7
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_fence_9")
						.atLocation(32, 3) // 32 3
						.applyTo(map.tileReservation, room);

		// Potatoes go in row y 4 at x 29, 30, 32 and 34. These tiles are interior, one row inside
		// the fence line at y 3.
		PlacementRequest.placeFeature("farm_potato")
						.atLocation(29, 4) // 29 4
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_potato")
						.atLocation(30, 4) // 30 4
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_potato")
						.atLocation(32, 4) // 32 4
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("farm_potato")
						.atLocation(34, 4) // 34 4
						.applyTo(map.tileReservation, room);
	}

	/**
	 * Unlike the PlacementRequest calls, this builds an absolute MapPosition by adding
	 * room.position itself. For a room at (100,50), the door lands at (140,59).
	 */
	private void addSagohaiFrontDoor(MapGenContext map, MapRoom room) {
		MapPosition position = new MapPosition(
				room.position.x + 40.0,
				room.position.y + 9.0);

		PlacedDoor placedDoor = new PlacedDoor(position);
		// The door starts locked and is tied to the key id "sagohai_house_door". checkRequirements
		// declares the "HasDoorKey" condition for this decorator.
		placedDoor.isLocked = true;
		placedDoor.doorKey = "sagohai_house_door";

		// The door is added to the map-wide doors list, not reserved through tileReservation, so
		// it does not take part in the prop reservations above.
		map.doors.add(placedDoor);
	}

	/**
	 * Places the single resident NPC and records its id as the building owner. It reads entityId,
	 * so entityId has to be assigned before _apply.
	 */
	private void addSagohai(MapGenContext map, MapRoom room) {
		MapPosition position = new MapPosition(44, 9);
		Monster monster = MonsterBank.instance.get("sagohai");
		
		// The wander rectangle is offset from room.position. Starting at room-relative (41,7) with
		// a 10 by 5 size, it covers the house interior below the upper wing. The house floor spans
		// x 40 to 50 and y 6 to 12.
		MapArea wanderArea = new MapArea(
				new MapPosition(room.position.x + 41.0, room.position.y + 7.0),
				new MapSize(10, 5));
		
		// The wander area and spawn position built above are passed to PlacedMonster together with
		// the monster loaded under the "sagohai" key.
		PlacedMonster npc = new PlacedMonster(monster, room, wanderArea, position, false);
		npc.dialogKey = "sagohai";
		npc.npcType = NpcType.Sagohai;
		// The same string feeds both the plain entity name and the localizable name text, so the
		// two stay identical.
		String name = JavaScanner.M("Sagohai");
		npc.entityName = name;
		npc.entityNameText = LocalizableText.T(name);
		npc.entityId = this.entityId;
		npc.physique = SpriteBodypartPhysique.HumanMale;
		
		// The NPC is added to the room's own monster list, not to the tile reservation.
		room.monsters.add(npc);
		
		npcEntityId = this.entityId;
	}
	
	/**
	 * Furnishes the house. Every item sits on the floor block with third value 7 (x 40 to 50, y 3
	 * to 12) and clear of the wall cells. For example, the study bench at (45,4) and the brewing
	 * station at (48,4) are in the upper wing, which is walled at y 3.
	 */
	private void addSagohaiHouseFurniture(MapGenContext map, MapRoom room) {
		PlacementRequest.placeFeature("bed_1_north")
						.atLocation(47, 9) // 47 9
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("bench_north")
						.atLocation(43, 11) // 43 11
						.applyTo(map.tileReservation, room);

		// The two bookshelves share a feature key but carry different loot ids,
		// "sagohai_bookshelf_1" and "sagohai_bookshelf_2", so each keeps its own contents.
		PlacementRequest.placeFeature("bookshelf_large_3")
						.atLocation(41, 7) // 41 7
						.withLoot("sagohai_bookshelf_1")
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bookshelf_large_3")
						.atLocation(43, 7) // 43 7
						.withLoot("sagohai_bookshelf_2")
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("brewing_station_north")
						.atLocation(48, 4) // 48 4
						.applyTo(map.tileReservation, room);

		// Unlike the bookshelves, the cupboard attaches its loot id "town_cupboard" through
		// placeLootableFeature, not withLoot.
		PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
						.atLocation(49, 8) // 49 8
						.applyTo(map.tileReservation, room);

		// The carpet tile (41,8) sits just inside the front door at (40,9), one tile up and one
		// in.
		PlacementRequest.placeFeature("desertcrypt_carpet")
						.atLocation(41, 8) // 41 8
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("study_bench_north")
						.atLocation(45, 4) // 45 4
						.applyTo(map.tileReservation, room);
	}

	/**
	 * Scatters decorative plants and trees over the whole 60 by 40 area, in groups by feature key.
	 * It places only scenery, and the tiles it uses are the ones later steps in _apply work
	 * around.
	 */
	private void addForest(MapGenContext map, MapRoom room) {
		PlacementRequest.placeFeature("aloe_vera")
						.atLocation(23, 39) // 23 39
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("aloe_vera")
						.atLocation(24, 39) // 24 39
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("aloe_vera")
						.atLocation(21, 39) // 21 39
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("berry_bush")
						.atLocation(30, 33) // 30 33
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("berry_bush")
						.atLocation(30, 31) // 30 31
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("berry_bush")
						.atLocation(28, 32) // 28 32
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("berry_bush")
						.atLocation(18, 5) // 18 5
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("berry_bush")
						.atLocation(16, 5) // 16 5
						.applyTo(map.tileReservation, room);
	
		// These trees span both edges of the room, from (2,14) to (58,27) and down to y 39. That
		// is why the preferred size cannot shrink without moving them.
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(36, 2) // 36 2
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(55, 2) // 55 2
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(9, 7) // 9 7
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(24, 7) // 24 7
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(14, 10) // 14 10
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(15, 13) // 15 13
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(2, 14) // 2 14
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(26, 14) // 26 14
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(13, 17) // 13 17
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(18, 22) // 18 22
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(22, 25) // 22 25
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(54, 26) // 54 26
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(58, 27) // 58 27
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(54, 29) // 54 29
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(46, 32) // 46 32
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(32, 34) // 32 34
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(46, 35) // 46 35
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_01")
						.atLocation(46, 39) // 46 39
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("bigtree_02")
						.atLocation(35, 0) // 35 0
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_02")
						.atLocation(10, 14) // 10 14
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_02")
						.atLocation(15, 16) // 15 16
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_02")
						.atLocation(30, 18) // 30 18
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_02")
						.atLocation(2, 23) // 2 23
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_02")
						.atLocation(34, 31) // 34 31
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_02")
						.atLocation(10, 32) // 10 32
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bigtree_02")
						.atLocation(10, 35) // 10 35
						.applyTo(map.tileReservation, room);
	
		// Several dead trees sit just north of the house and farm, at (40,1), (51,0) and (53,2),
		// all above the y 3 floor rows.
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(51, 0) // 51 0
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(19, 1) // 19 1
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(40, 1) // 40 1
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(53, 2) // 53 2
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(7, 4) // 7 4
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(11, 4) // 11 4
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(21, 5) // 21 5
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(18, 6) // 18 6
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(4, 7) // 4 7
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(36, 17) // 36 17
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(11, 19) // 11 19
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(34, 20) // 34 20
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(37, 20) // 37 20
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(34, 22) // 34 22
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(43, 22) // 43 22
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(47, 24) // 47 24
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(49, 25) // 49 25
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(29, 27) // 29 27
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(2, 29) // 2 29
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(27, 29) // 27 29
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(25, 32) // 25 32
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(41, 34) // 41 34
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(27, 36) // 27 36
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("deadtree_01")
						.atLocation(9, 38) // 9 38
						.applyTo(map.tileReservation, room);
	
		PlacementRequest.placeFeature("nerine")
						.atLocation(6, 29) // 6 29
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("nerine")
						.atLocation(34, 18) // 34 18
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("nerine")
						.atLocation(34, 21) // 34 21
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("nerine")
						.atLocation(35, 20) // 35 20
						.applyTo(map.tileReservation, room);
	
		PlacementRequest.placeFeature("smalltree_01")
						.atLocation(58, 2) // 58 2
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("smalltree_01")
						.atLocation(22, 9) // 22 9
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("smalltree_01")
						.atLocation(2, 17) // 2 17
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("smalltree_01")
						.atLocation(28, 19) // 28 19
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("smalltree_01")
						.atLocation(41, 23) // 41 23
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("smalltree_01")
						.atLocation(18, 27) // 18 27
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("smalltree_01")
						.atLocation(51, 34) // 51 34
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(22, 0) // 22 0
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(30, 1) // 30 1
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(33, 14) // 33 14
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(45, 16) // 45 16
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(40, 20) // 40 20
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(12, 21) // 12 21
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(28, 22) // 28 22
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(46, 22) // 46 22
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(56, 24) // 56 24
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(9, 25) // 9 25
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(27, 25) // 27 25
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(14, 27) // 14 27
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(16, 28) // 16 28
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(37, 29) // 37 29
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(8, 31) // 8 31
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(39, 31) // 39 31
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(37, 34) // 37 34
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("squatshrub_01")
						.atLocation(4, 38) // 4 38
						.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("daisy")
						.atLocation(23, 4) // 23 4
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("daisy")
						.atLocation(15, 3) // 15 3
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("daisy")
						.atLocation(7, 14) // 7 14
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("daisy")
						.atLocation(21, 31) // 21 31
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("daisy")
						.atLocation(33, 37) // 33 37
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("daisy")
						.atLocation(36, 36) // 36 36
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("daisy")
						.atLocation(51, 22) // 51 22
						.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("daisy")
						.atLocation(6, 16) // 6 16
						.applyTo(map.tileReservation, room);
	}

	/**
	 * Builds the floor table and hands it to MapGenContext.addRoomFloors in one call. It is
	 * public, so it can be run apart from _apply, but _apply calls it before placeWalls.
	 */
	public void placeFloors(MapGenContext map, MapRoom room) {
		// Each row is {x, y, value}, using the room-relative coordinates of the placements. Rows
		// with value 15 cover the farm rectangle and the campstove block. Value 8 traces a path
		// from (30,11) to (39,9), ending beside the door gap at (40,9). Value 7 fills the house, x
		// 40 to 50 and y 3 to 12.
		int[][] floors = new int[][] {
				{ 28, 3, 15 },
				{ 28, 4, 15 },
				{ 28, 5, 15 },
				{ 28, 6, 15 },
				{ 28, 7, 15 },
				{ 29, 3, 15 },
				{ 29, 4, 15 },
				{ 29, 5, 15 },
				{ 29, 6, 15 },
				{ 29, 7, 15 },
				{ 30, 3, 15 },
				{ 30, 4, 15 },
				{ 30, 5, 15 },
				{ 30, 6, 15 },
				{ 30, 7, 15 },
				{ 30, 11, 8 },
				{ 31, 3, 15 },
				{ 31, 4, 15 },
				{ 31, 5, 15 },
				{ 31, 6, 15 },
				{ 31, 7, 15 },
				{ 31, 11, 8 },
				{ 32, 3, 15 },
				{ 32, 4, 15 },
				{ 32, 5, 15 },
				{ 32, 6, 15 },
				{ 32, 7, 15 },
				{ 32, 11, 8 },
				{ 33, 3, 15 },
				{ 33, 4, 15 },
				{ 33, 5, 15 },
				{ 33, 6, 15 },
				{ 33, 7, 15 },
				{ 33, 10, 8 },
				{ 33, 11, 8 },
				{ 34, 3, 15 },
				{ 34, 4, 15 },
				{ 34, 5, 15 },
				{ 34, 6, 15 },
				{ 34, 7, 15 },
				{ 34, 10, 8 },
				{ 35, 3, 15 },
				{ 35, 4, 15 },
				{ 35, 5, 15 },
				{ 35, 6, 15 },
				{ 35, 7, 15 },
				{ 35, 9, 8 },
				{ 35, 10, 8 },
				{ 36, 9, 8 },
				{ 37, 9, 8 },
				{ 38, 9, 8 },
				{ 39, 9, 8 },
				{ 40, 6, 7 },
				{ 40, 7, 7 },
				{ 40, 8, 7 },
				{ 40, 9, 7 },
				{ 40, 10, 7 },
				{ 40, 11, 7 },
				{ 40, 12, 7 },
				{ 41, 6, 7 },
				{ 41, 7, 7 },
				{ 41, 8, 7 },
				{ 41, 9, 7 },
				{ 41, 10, 7 },
				{ 41, 11, 7 },
				{ 41, 12, 7 },
				{ 42, 6, 7 },
				{ 42, 7, 7 },
				{ 42, 8, 7 },
				{ 42, 9, 7 },
				{ 42, 10, 7 },
				{ 42, 11, 7 },
				{ 42, 12, 7 },
				{ 43, 6, 7 },
				{ 43, 7, 7 },
				{ 43, 8, 7 },
				{ 43, 9, 7 },
				{ 43, 10, 7 },
				{ 43, 11, 7 },
				{ 43, 12, 7 },
				{ 44, 4, 7 },
				{ 44, 5, 7 },
				{ 44, 6, 7 },
				{ 44, 7, 7 },
				{ 44, 8, 7 },
				{ 44, 9, 7 },
				{ 44, 10, 7 },
				{ 44, 11, 7 },
				{ 44, 12, 7 },
				{ 45, 3, 7 },
				{ 45, 4, 7 },
				{ 45, 5, 7 },
				{ 45, 6, 7 },
				{ 45, 7, 7 },
				{ 45, 8, 7 },
				{ 45, 9, 7 },
				{ 45, 10, 7 },
				{ 45, 11, 7 },
				{ 45, 12, 7 },
				{ 46, 3, 7 },
				{ 46, 4, 7 },
				{ 46, 5, 7 },
				{ 46, 6, 7 },
				{ 46, 7, 7 },
				{ 46, 8, 7 },
				{ 46, 9, 7 },
				{ 46, 10, 7 },
				{ 46, 11, 7 },
				{ 46, 12, 7 },
				{ 47, 3, 7 },
				{ 47, 4, 7 },
				{ 47, 5, 7 },
				{ 47, 6, 7 },
				{ 47, 7, 7 },
				{ 47, 8, 7 },
				{ 47, 9, 7 },
				{ 47, 10, 7 },
				{ 47, 11, 7 },
				{ 47, 12, 7 },
				{ 48, 3, 7 },
				{ 48, 4, 7 },
				{ 48, 5, 7 },
				{ 48, 6, 7 },
				{ 48, 7, 7 },
				{ 48, 8, 7 },
				{ 48, 9, 7 },
				{ 48, 10, 7 },
				{ 48, 11, 7 },
				{ 48, 12, 7 },
				{ 49, 3, 7 },
				{ 49, 4, 7 },
				{ 49, 5, 7 },
				{ 49, 6, 7 },
				{ 49, 7, 7 },
				{ 49, 8, 7 },
				{ 49, 9, 7 },
				{ 49, 10, 7 },
				{ 49, 11, 7 },
				{ 49, 12, 7 },
				{ 50, 4, 7 },
				{ 50, 5, 7 },
				{ 50, 6, 7 },
				{ 50, 7, 7 },
				{ 50, 8, 7 },
				{ 50, 9, 7 },
				{ 50, 10, 7 },
				{ 50, 11, 7 },
				{ 50, 12, 7 },
				{ 54, 8, 15 },
				{ 54, 9, 15 },
				{ 54, 10, 15 },
				{ 55, 8, 15 },
				{ 55, 9, 15 },
				{ 55, 10, 15 },
				{ 56, 8, 15 },
				{ 56, 9, 15 },
				{ 56, 10, 15 }
			};

		// The whole table goes to the map in one call. Its order in the list does not have to
		// match the placement order.
		map.addRoomFloors(room, floors);
	}

	/**
	 * Lays the house outline after the floors, through MapGenContext.addRoomWalls. Every row
	 * carries the same third value, 16.
	 */
	public void placeWalls(MapGenContext map, MapRoom room) {
		// Rows are {x, y, value}. The outline runs down columns x 40 and x 50, along row y 12,
		// along y 6 for x 40 to 44, and along y 3 for x 44 to 50, with (44,4), (44,5) and (47,4)
		// closing off the upper wing. (40,9) is left out so the front door has an opening.
		int[][] walls = new int[][] {
				{ 40, 6, 16 },
				{ 40, 7, 16 },
				{ 40, 8, 16 },
				{ 40, 10, 16 },
				{ 40, 11, 16 },
				{ 40, 12, 16 },
				{ 41, 6, 16 },
				{ 41, 12, 16 },
				{ 42, 6, 16 },
				{ 42, 12, 16 },
				{ 43, 6, 16 },
				{ 43, 12, 16 },
				{ 44, 3, 16 },
				{ 44, 4, 16 },
				{ 44, 5, 16 },
				{ 44, 6, 16 },
				{ 44, 12, 16 },
				{ 45, 3, 16 },
				{ 45, 12, 16 },
				{ 46, 3, 16 },
				{ 46, 12, 16 },
				{ 47, 3, 16 },
				{ 47, 4, 16 },
				{ 47, 12, 16 },
				{ 48, 3, 16 },
				{ 48, 12, 16 },
				{ 49, 3, 16 },
				{ 49, 12, 16 },
				{ 50, 3, 16 },
				{ 50, 4, 16 },
				{ 50, 5, 16 },
				{ 50, 6, 16 },
				{ 50, 7, 16 },
				{ 50, 8, 16 },
				{ 50, 9, 16 },
				{ 50, 10, 16 },
				{ 50, 11, 16 },
				{ 50, 12, 16 }
			};

		// It reuses the same MapGenContext and room as placeFloors, and runs after it, so each
		// wall cell falls on a tile the floor table already set.
		map.addRoomWalls(room, walls);
	}

	/**
	 * Declares the requirement that goes with the locked front door built in addSagohaiFrontDoor.
	 */
	@Override
	public void checkRequirements() {
		// Checks the single named condition "HasDoorKey" through the shared ConditionBank
		// instance. The key id itself is not passed here.
		ConditionBank.instance.checkRequirement("HasDoorKey");
	}
}
