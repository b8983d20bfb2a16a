/*
 * Builds a fixed cellar room with a laboratory in its upper part. _apply lays hard-coded floor and
 * wall tables, then places the up stairs and a long run of furniture and loot containers through
 * map.tileReservation. It then adds a locked door keyed to sagohai_basement and puts the Sagohai
 * NPC and one sacred creature into room.monsters. The sacred creature is picked by hashing the
 * player name into the static sacredBeasts list, with random fallbacks when the monster bank lacks
 * an entry, and it gets an on-death effect when that effect exists. The public entityId field is
 * read while the NPC is built, so it must be set before _apply runs.
 */
package modules.dungeon.roomDecorators.sagohai;

import dot.GameContextService;
import dot.Logger;
import dot.data.loottable.LootTableBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.NpcType;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SagohaiCellarRoomDecorator extends RoomDecorator implements IHasRequirements {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts at -1 and is copied onto the Sagohai NPC inside addSagohai. A caller that wants a
	 * specific id has to assign it before the decorator is applied; since the int is copied,
	 * changing it afterwards does not touch an NPC already placed.
	 */
	public int entityId = -1;
	
	public SagohaiCellarRoomDecorator() {
		// Registers this decorator under the key sagohai_cellar and clears the inherited
		// allowEnemySpawns flag. The monsters this class adds are the two put directly into
		// room.monsters during _apply.
		super("sagohai_cellar");
		allowEnemySpawns = false;
	}
	
	
	/**
	 * The floor and wall tables reach 21 on their first coordinate and 31 on their second, the
	 * last indices of a 22 by 32 area. Shrinking this size would leave table entries outside the
	 * preferred bounds.
	 */
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(22, 32);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		// Floors and walls are laid before any feature is placed through map.tileReservation.
		placeFloors(map, room);
		placeWalls(map, room);
		
		// atLocation takes bare numbers and the room is handed to applyTo, whereas the door below
		// adds room.position itself.
		PlacementRequest.placeFeature("stairs_up_cave").atLocation(10, 27).applyTo(map.tileReservation, room);
		
		addFurniture(map, room);
		
		// The door lands at room.position plus (11, 17), from 4 + 7 across and 3 + 14 down. The
		// wall table leaves x 11 open at y 16 and 17, between its walls at x 10 and x 12.
		final PlacedDoor placedDoor = new PlacedDoor(
			new MapPosition(room.position.x + 4 + 7,
			room.position.y + 3 + 14));
		// The door is locked and tied to the key sagohai_basement, and it goes into the map-wide
		// map.doors list rather than onto room.
		placedDoor.doorKey = "sagohai_basement";
		placedDoor.isLocked = true;
		map.doors.add(placedDoor);
		
		addSagohai(map, room);
		
		placeSacredCreature(map, room);
	}
	
	/**
	 * Looks up sagohai_with_staff with MonsterBank.get, not getSafe as the sacred creature does.
	 * It builds an NPC with the sagohai dialog key, the Sagohai NPC type, a human male physique
	 * and the current entityId. Its wander area starts at room.position plus (8, 11) and is 4 by
	 * 2, so it covers x 8..11 and y 11..12 of the room.
	 */
	private void addSagohai(MapGenContext map, MapRoom room) {
		
		MapPosition position = new MapPosition(9, 12);
		
		Monster monster = MonsterBank.instance.get("sagohai_with_staff");
		
		MapArea wanderArea = new MapArea(new MapPosition(room.position.x + 8, room.position.y + 11), new MapSize(4, 2));
		PlacedMonster npc = new PlacedMonster(monster, room, wanderArea, position, false);
		npc.dialogKey = "sagohai";
		npc.npcType = NpcType.Sagohai;
		npc.entityName = "Sagohai";
		npc.entityId = entityId;
		
		npc.physique = SpriteBodypartPhysique.HumanMale;
		
		room.monsters.add(npc);
		
	}
	
	/**
	 * Every feature goes through the same chain: pick a feature key, set a location, optionally
	 * attach a loot table key, and apply it to map.tileReservation for this room. The loot table
	 * keys used here are the same eight that checkRequirements checks, with sagohai_barrel shared
	 * by two barrels.
	 */
	private void addFurniture(MapGenContext map, MapRoom room) {

		PlacementRequest.
		placeFeature("storage_cluster_2x2").
		atLocation(13, 18).
		withLoot("sagohai_large_crate").
		applyTo(map.tileReservation, room);		

		PlacementRequest.
		placeFeature("barrel").
		atLocation(7, 24).
		withLoot("sagohai_barrel").
		applyTo(map.tileReservation, room);		
		
		PlacementRequest.
		placeFeature("barrel").
		atLocation(7, 25).
		withLoot("sagohai_barrel").
		applyTo(map.tileReservation, room);		
		
		PlacementRequest.
		placeFeature("crate").
		atLocation(14, 27).
		withLoot("sagohai_crate").
		applyTo(map.tileReservation, room);		
		
		PlacementRequest.
		placeFeature("blood_stage2").
		atLocation(8, 23).
		applyTo(map.tileReservation, room);		
		PlacementRequest.
		placeFeature("blood_stage2").
		atLocation(10, 25).
		applyTo(map.tileReservation, room);		
		PlacementRequest.
		placeFeature("bones_medium").
		atLocation(8, 23).
		applyTo(map.tileReservation, room);		
		
		PlacementRequest.
		placeFeature("farm_haypatch_06").
		atLocation(9, 19).
		applyTo(map.tileReservation, room);		
		PlacementRequest.
		placeFeature("farm_haypatch_06").
		atLocation(12, 20).
		applyTo(map.tileReservation, room);		
		PlacementRequest.
		placeFeature("farm_haypatch_06").
		atLocation(13, 26).
		applyTo(map.tileReservation, room);		
		PlacementRequest.
		placeFeature("farm_haypatch_06").
		atLocation(13, 28).
		applyTo(map.tileReservation, room);		
		PlacementRequest.
		placeFeature("farm_haypatch_06").
		atLocation(7, 25).
		applyTo(map.tileReservation, room);		
		

		
		// laboratory stuff
		
		PlacementRequest.
		placeFeature("floorbooks_type1").
		atLocation(9, 2).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("floorbooks_type2").
		atLocation(17, 2).
		applyTo(map.tileReservation, room);
		
		// The four corner walls sit at x 6 and 14 and y 7 and 11. They frame an area inside the
		// block coded 44 in placeFloors, which spans x 5 to 16 and y 5 to 12 (starting at y 7 for
		// x 9 to 12).
		PlacementRequest.
		placeFeature("laboratory_cornerwall_ne").
		atLocation(14, 7).
		applyTo(map.tileReservation, room);

		PlacementRequest.
		placeFeature("laboratory_cornerwall_nw").
		atLocation(6, 7).
		applyTo(map.tileReservation, room);

		PlacementRequest.
		placeFeature("laboratory_cornerwall_se").
		atLocation(14, 11).
		applyTo(map.tileReservation, room);

		PlacementRequest.
		placeFeature("laboratory_cornerwall_sw").
		atLocation(6, 11).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("laboratory_floortorch_short").
		atLocation(14, 8).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("laboratory_floortorch_short").
		atLocation(7, 8).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("laboratory_floortorch_short").
		atLocation(7, 10).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("laboratory_floortorch_short").
		atLocation(14, 10).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("laboratory_floortorch_tall").
		atLocation(3, 9).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("laboratory_floortorch_tall").
		atLocation(18, 9).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("laboratory_hologram_platform").
		atLocation(9, 4).
		applyTo(map.tileReservation, room);

		PlacementRequest.
		placeFeature("laboratory_oraculum_inactive").
		atLocation(9, 8).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("table1x3_1").
		atLocation(2, 3).
		applyTo(map.tileReservation, room);

		PlacementRequest.
		placeFeature("workbench_station_north").
		atLocation(18, 2).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("shortbench").
		atLocation(3, 4).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("candle").
		atLocation(2, 3).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("candle").
		atLocation(2, 3).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("laboratory_wallrecess").
		atLocation(15, 3).
		applyTo(map.tileReservation, room);
		
		// From here on the laboratory containers carry their own loot tables, each one listed in
		// checkRequirements.
		PlacementRequest.
		placeFeature("barrelstack").
		atLocation(19, 11).
		withLoot("sagohai_laboratory_barrel_01").
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("barrel").
		atLocation(19, 12).
		withLoot("sagohai_laboratory_barrel_02").
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("chest_1_west").
		atLocation(2, 11).
		withLoot("sagohai_laboratory_chest").
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("bookshelf_large_2").
		atLocation(7, 2).
		withLoot("sagohai_laboratory_bookshelf").
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("cupboard_1_north").
		atLocation(4, 2).
		withLoot("sagohai_laboratory_cupboard").
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("laboratory_sheetmetal").
		atLocation(2, 4).
		applyTo(map.tileReservation, room);
		
		PlacementRequest.
		placeFeature("forge").
		atLocation(19, 3).
		applyTo(map.tileReservation, room);
		
	}
	
	/**
	 * The final keyword fixes only the reference; getSacredMonster copies the list before removing
	 * entries, so the shared list keeps all six names. Order matters because the hashed index
	 * picks by position, so reordering or adding names changes which beast a given player name
	 * gets.
	 */
	public final static ArrayList<String> sacredBeasts = Utils.arrayListOf(
			"sacred_wolf"
			, "sacred_hawk"
			, "sacred_viper"
			, "sacred_goat"
			, "sacred_dune_flyer"
			, "sacred_infused_darkling"
			);
	
	/**
	 * Adds the creature to room.monsters before looking up the death effect. A missing effect
	 * therefore only logs a warning and leaves the creature without it, instead of dropping the
	 * creature. Unlike the NPC, it is built with a null room and true as the last constructor
	 * argument.
	 */
	private void placeSacredCreature(MapGenContext map, MapRoom room) {
		Monster selectedMonster = getSacredMonster();
		
		// Both the spawn point and the wander origin are offset by room.position. The wander area
		// spans x 7..14 and y 18..22 of the room.
		MapPosition position = new MapPosition(room.position.x + 11, room.position.y + 20);
		
		MapArea wanderArea = new MapArea(new MapPosition(room.position.x + 7, room.position.y + 18), new MapSize(8, 5));
		PlacedMonster monster = new PlacedMonster(selectedMonster, null, wanderArea, position, true);
		room.monsters.add(monster);
		
		// add the monster death effect
		
		final ImmediateEffect immediateEffect = ImmediateEffectBank.instance.getSafe("ArtifactQuestSacredCreatureKilled");
		if (immediateEffect == null) {
			Logger.warning("Failed to find immediate effect ArtifactQuestSacredCreatureKilled");
			return;
		}
		
		monster.onDeathEffects.add(new ImmediateEffectReference(immediateEffect, null));
		
	}
	
	/**
	 * Chooses the beast deterministically: String.hashCode depends only on the characters, so the
	 * same player name always maps to the same list position. For example, a name whose hash is
	 * -20 gives abs 20, and 20 % 6 = 2, which selects sacred_viper.
	 */
	public static Monster getSacredMonster() {
		String playerName = GameContextService.serviceLocator.playerName;
		
		// The copy is what randomItemAndRemove shrinks during fallbacks, leaving the static list
		// intact.
		ArrayList<String> possibleMonsters = new ArrayList<String>(sacredBeasts);
		
		// the creature is chosen from the player name, falling back to random ones if it is missing
		final int index = Math.abs(playerName.hashCode()) % possibleMonsters.size();
		String selected = possibleMonsters.get(index);
		
		Monster selectedMonster = MonsterBank.instance.getSafe(selected);
		
		// Each retry takes a random name out of the copy, so the loop runs at most once per listed
		// beast. It gives up with null once the copy is empty and the last lookup failed, and that null is what
		// placeSacredCreature receives.
		while (selectedMonster == null) {
			Logger.warning("Failed to find creature " + selected);
			// The hashed pick is never removed from the copy, so a random retry can draw the same
			// missing name again.
			selected = Utils.randomItemAndRemove(possibleMonsters);
			selectedMonster = MonsterBank.instance.getSafe(selected);
			// Both conditions are needed: if the final draw succeeds, the loop ends normally even
			// though the copy is now empty.
			if (selectedMonster == null && possibleMonsters.size() == 0) {
				Logger.warning("Failed to find any creatures");
				return null;
			}
		}
		
		return selectedMonster;
	}
	
	/**
	 * Hands a fixed table to map.addRoomFloors. Each triple gives two coordinates and a tile code.
	 * The first coordinate runs 2 to 19 and the second 1 to 16, which with the 22 by 32 preferred
	 * size makes the first the x value. Codes are 16 everywhere except a block of 44 at x 5..8 and
	 * 13..16 for y 5..12, and at x 9..12 for y 7..12. The rows for x 7 to 14 stop at y 15 instead
	 * of 16.
	 */
	public void placeFloors(MapGenContext map, MapRoom room) {
		
		int[][] floors = {
			{2, 1, 16}, {2, 2, 16}, {2, 3, 16}, { 2, 4, 16}, { 2, 5, 16}, { 2, 6, 16}, { 2, 7, 16}, { 2, 8, 16}, { 2, 9, 16}, { 2, 10, 16}, { 2, 11, 16}, { 2, 12, 16}, { 2, 13, 16}, { 2, 14, 16}, { 2, 15, 16}, { 2, 16, 16},
			{3, 1, 16}, {3, 2, 16}, {3, 3, 16}, { 3, 4, 16}, { 3, 5, 16}, { 3, 6, 16}, { 3, 7, 16}, { 3, 8, 16}, { 3, 9, 16}, { 3, 10, 16}, { 3, 11, 16}, { 3, 12, 16}, { 3, 13, 16}, { 3, 14, 16}, { 3, 15, 16}, { 3, 16, 16},
			{4, 1, 16}, {4, 2, 16}, {4, 3, 16}, { 4, 4, 16}, { 4, 5, 16}, { 4, 6, 16}, { 4, 7, 16}, { 4, 8, 16}, { 4, 9, 16}, { 4, 10, 16}, { 4, 11, 16}, { 4, 12, 16}, { 4, 13, 16}, { 4, 14, 16}, { 4, 15, 16}, { 4, 16, 16},
			{5, 1, 16}, {5, 2, 16}, {5, 3, 16}, { 5, 4, 16}, { 5, 5, 44}, { 5, 6, 44}, { 5, 7, 44}, { 5, 8, 44}, { 5, 9, 44}, { 5, 10, 44}, { 5, 11, 44}, { 5, 12, 44}, { 5, 13, 16}, { 5, 14, 16}, { 5, 15, 16}, { 5, 16, 16},
			{6, 1, 16}, {6, 2, 16}, {6, 3, 16}, { 6, 4, 16}, { 6, 5, 44}, { 6, 6, 44}, { 6, 7, 44}, { 6, 8, 44}, { 6, 9, 44}, { 6, 10, 44}, { 6, 11, 44}, { 6, 12, 44}, { 6, 13, 16}, { 6, 14, 16}, { 6, 15, 16}, { 6, 16, 16},
			{7, 1, 16}, {7, 2, 16}, {7, 3, 16}, { 7, 4, 16}, { 7, 5, 44}, { 7, 6, 44}, { 7, 7, 44}, { 7, 8, 44}, { 7, 9, 44}, { 7, 10, 44}, { 7, 11, 44}, { 7, 12, 44}, { 7, 13, 16}, { 7, 14, 16}, { 7, 15, 16},
			{8, 1, 16}, {8, 2, 16}, {8, 3, 16}, { 8, 4, 16}, { 8, 5, 44}, { 8, 6, 44}, { 8, 7, 44}, { 8, 8, 44}, { 8, 9, 44}, { 8, 10, 44}, { 8, 11, 44}, { 8, 12, 44}, { 8, 13, 16}, { 8, 14, 16}, { 8, 15, 16},
			{9, 1, 16}, {9, 2, 16}, {9, 3, 16}, { 9, 4, 16}, { 9, 5, 16}, { 9, 6, 16}, { 9, 7, 44}, { 9, 8, 44}, { 9, 9, 44}, { 9, 10, 44}, { 9, 11, 44}, { 9, 12, 44}, { 9, 13, 16}, { 9, 14, 16}, { 9, 15, 16},
			{10, 1, 16}, {10, 2, 16}, {10, 3, 16}, { 10, 4, 16}, { 10, 5, 16}, { 10, 6, 16}, { 10, 7, 44}, { 10, 8, 44}, { 10, 9, 44}, { 10, 10, 44}, { 10, 11, 44}, { 10, 12, 44}, { 10, 13, 16}, { 10, 14, 16}, { 10, 15, 16},
			{11, 1, 16}, {11, 2, 16}, {11, 3, 16}, { 11, 4, 16}, { 11, 5, 16}, { 11, 6, 16}, { 11, 7, 44}, { 11, 8, 44}, { 11, 9, 44}, { 11, 10, 44}, { 11, 11, 44}, { 11, 12, 44}, { 11, 13, 16}, { 11, 14, 16}, { 11, 15, 16},
			{12, 1, 16}, {12, 2, 16}, {12, 3, 16}, { 12, 4, 16}, { 12, 5, 16}, { 12, 6, 16}, { 12, 7, 44}, { 12, 8, 44}, { 12, 9, 44}, { 12, 10, 44}, { 12, 11, 44}, { 12, 12, 44}, { 12, 13, 16}, { 12, 14, 16}, { 12, 15, 16},
			{13, 1, 16}, {13, 2, 16}, {13, 3, 16}, { 13, 4, 16}, { 13, 5, 44}, { 13, 6, 44}, { 13, 7, 44}, { 13, 8, 44}, { 13, 9, 44}, { 13, 10, 44}, { 13, 11, 44}, { 13, 12, 44}, { 13, 13, 16}, { 13, 14, 16}, { 13, 15, 16},
			{14, 1, 16}, {14, 2, 16}, {14, 3, 16}, { 14, 4, 16}, { 14, 5, 44}, { 14, 6, 44}, { 14, 7, 44}, { 14, 8, 44}, { 14, 9, 44}, { 14, 10, 44}, { 14, 11, 44}, { 14, 12, 44}, { 14, 13, 16}, { 14, 14, 16}, { 14, 15, 16},
			{15, 1, 16}, {15, 2, 16}, {15, 3, 16}, { 15, 4, 16}, { 15, 5, 44}, { 15, 6, 44}, { 15, 7, 44}, { 15, 8, 44}, { 15, 9, 44}, { 15, 10, 44}, { 15, 11, 44}, { 15, 12, 44}, { 15, 13, 16}, { 15, 14, 16}, { 15, 15, 16}, { 15, 16, 16},
			{16, 1, 16}, {16, 2, 16}, {16, 3, 16}, { 16, 4, 16}, { 16, 5, 44}, { 16, 6, 44}, { 16, 7, 44}, { 16, 8, 44}, { 16, 9, 44}, { 16, 10, 44}, { 16, 11, 44}, { 16, 12, 44}, { 16, 13, 16}, { 16, 14, 16}, { 16, 15, 16}, { 16, 16, 16},
			{17, 1, 16}, {17, 2, 16}, {17, 3, 16}, { 17, 4, 16}, { 17, 5, 16}, { 17, 6, 16}, { 17, 7, 16}, { 17, 8, 16}, { 17, 9, 16}, { 17, 10, 16}, { 17, 11, 16}, { 17, 12, 16}, { 17, 13, 16}, { 17, 14, 16}, { 17, 15, 16}, { 17, 16, 16},
			{18, 1, 16}, {18, 2, 16}, {18, 3, 16}, { 18, 4, 16}, { 18, 5, 16}, { 18, 6, 16}, { 18, 7, 16}, { 18, 8, 16}, { 18, 9, 16}, { 18, 10, 16}, { 18, 11, 16}, { 18, 12, 16}, { 18, 13, 16}, { 18, 14, 16}, { 18, 15, 16}, { 18, 16, 16},
			{19, 1, 16}, {19, 2, 16}, {19, 3, 16}, { 19, 4, 16}, { 19, 5, 16}, { 19, 6, 16}, { 19, 7, 16}, { 19, 8, 16}, { 19, 9, 16}, { 19, 10, 16}, { 19, 11, 16}, { 19, 12, 16}, { 19, 13, 16}, { 19, 14, 16}, { 19, 15, 16}, { 19, 16, 16},
		};
		map.addRoomFloors(room, floors);
		return;
	}
	
	public void placeWalls(MapGenContext map, MapRoom room) {
		// Uses the same triple layout as placeFloors. Code 10 lines the top, the left and right
		// edges and most of the y 16 row, while code 3 fills x 1..6 and x 15..21 from about y 17
		// down to 31. Below y 17, x 7 to 14 therefore stays free of wall entries, which is the
		// strip where the stairs, crates, barrels and sacred creature are placed.
		int[][] walls = {
			{1, 1, 10}, {1, 2, 10}, {1, 3, 10}, { 1, 4, 10}, { 1, 5, 10}, { 1, 6, 10}, { 1, 7, 10}, { 1, 8, 10}, { 1, 9, 10}, { 1, 10, 10}, { 1, 11, 10}, { 1, 12, 10}, { 1, 13, 10}, { 1, 14, 10}, { 1, 15, 10}, { 1, 16, 10}, { 1, 17, 10}, { 1, 18, 3}, { 1, 19, 3}, { 1, 20, 3}, { 1, 21, 3}, { 1, 22, 3}, { 1, 23, 3}, { 1, 24, 3}, { 1, 25, 3}, { 1, 26, 3}, { 1, 27, 3}, { 1, 28, 3}, { 1, 29, 3}, { 1, 30, 3}, { 1, 31, 3},
			{2, 1, 10}, {2, 2, 10}, {2, 14, 10}, { 2, 15, 10}, { 2, 16, 10}, { 2, 17, 3}, { 2, 18, 3}, { 2, 19, 3}, { 2, 20, 3}, { 2, 21, 3}, { 2, 22, 3}, { 2, 23, 3}, { 2, 24, 3}, { 2, 25, 3}, { 2, 26, 3}, { 2, 27, 3}, { 2, 28, 3}, { 2, 29, 3}, { 2, 30, 3}, { 2, 31, 3},
			{3, 1, 10}, {3, 16, 10}, {3, 17, 3}, { 3, 18, 3}, { 3, 19, 3}, { 3, 20, 3}, { 3, 21, 3}, { 3, 22, 3}, { 3, 23, 3}, { 3, 24, 3}, { 3, 25, 3}, { 3, 26, 3}, { 3, 27, 3}, { 3, 28, 3}, { 3, 29, 3}, { 3, 30, 3}, { 3, 31, 3},
			{4, 1, 10}, {4, 16, 10}, {4, 17, 3}, { 4, 18, 3}, { 4, 19, 3}, { 4, 20, 3}, { 4, 21, 3}, { 4, 22, 3}, { 4, 23, 3}, { 4, 24, 3}, { 4, 25, 3}, { 4, 26, 3}, { 4, 27, 3}, { 4, 28, 3}, { 4, 29, 3}, { 4, 30, 3}, { 4, 31, 3},
			{5, 1, 10}, {5, 16, 10}, {5, 17, 10}, { 5, 18, 3}, { 5, 19, 3}, { 5, 20, 3}, { 5, 21, 3}, { 5, 22, 3}, { 5, 23, 3}, { 5, 24, 3}, { 5, 25, 3}, { 5, 26, 3}, { 5, 27, 3}, { 5, 28, 3}, { 5, 29, 3}, { 5, 30, 3}, { 5, 31, 3},
			{6, 1, 10}, {6, 16, 10}, {6, 17, 3}, { 6, 18, 3}, { 6, 19, 3}, { 6, 20, 3}, { 6, 21, 3}, { 6, 22, 3}, { 6, 23, 3}, { 6, 24, 3}, { 6, 25, 3}, { 6, 26, 3}, { 6, 27, 3}, { 6, 28, 3}, { 6, 29, 3}, { 6, 30, 3}, { 6, 31, 3},
			{7, 1, 10}, {7, 16, 10}, {7, 17, 3},
			{8, 1, 10}, {8, 16, 10}, {8, 17, 3},
			{9, 1, 10}, {9, 16, 10}, {9, 17, 3},
			{10, 1, 10}, {10, 16, 10}, {10, 17, 3},
			{11, 1, 10}, {11, 2, 10},
			{12, 1, 10}, {12, 2, 10}, {12, 16, 10}, { 12, 17, 3},
			{13, 1, 10}, {13, 2, 10}, {13, 16, 10}, { 13, 17, 3},
			{14, 1, 10}, {14, 2, 10}, {14, 16, 10}, { 14, 17, 3},
			{15, 1, 10}, {15, 2, 10}, {15, 16, 10}, { 15, 17, 3}, { 15, 18, 3}, { 15, 19, 3}, { 15, 20, 3}, { 15, 21, 3}, { 15, 22, 3}, { 15, 23, 3}, { 15, 24, 3}, { 15, 25, 3}, { 15, 26, 3}, { 15, 27, 3}, { 15, 28, 3}, { 15, 29, 3}, { 15, 30, 3}, { 15, 31, 3},
			{16, 1, 10}, {16, 2, 10}, {16, 16, 10}, { 16, 17, 3}, { 16, 18, 3}, { 16, 19, 3}, { 16, 20, 3}, { 16, 21, 3}, { 16, 22, 3}, { 16, 23, 3}, { 16, 24, 3}, { 16, 25, 3}, { 16, 26, 3}, { 16, 27, 3}, { 16, 28, 3}, { 16, 29, 3}, { 16, 30, 3}, { 16, 31, 3},
			{17, 1, 10}, {17, 16, 10}, {17, 17, 3}, { 17, 18, 3}, { 17, 19, 3}, { 17, 20, 3}, { 17, 21, 3}, { 17, 22, 3}, { 17, 23, 3}, { 17, 24, 3}, { 17, 25, 3}, { 17, 26, 3}, { 17, 27, 3}, { 17, 28, 3}, { 17, 29, 3}, { 17, 30, 3}, { 17, 31, 3},
			{18, 1, 10}, {18, 16, 10}, {18, 17, 3}, { 18, 18, 3}, { 18, 19, 3}, { 18, 20, 3}, { 18, 21, 3}, { 18, 22, 3}, { 18, 23, 3}, { 18, 24, 3}, { 18, 25, 3}, { 18, 26, 3}, { 18, 27, 3}, { 18, 28, 3}, { 18, 29, 3}, { 18, 30, 3}, { 18, 31, 3},
			{19, 1, 10}, {19, 8, 10}, {19, 9, 10}, { 19, 10, 10}, { 19, 16, 10}, { 19, 17, 3}, { 19, 18, 3}, { 19, 19, 3}, { 19, 20, 3}, { 19, 21, 3}, { 19, 22, 3}, { 19, 23, 3}, { 19, 24, 3}, { 19, 25, 3}, { 19, 26, 3}, { 19, 27, 3}, { 19, 28, 3}, { 19, 29, 3}, { 19, 30, 3}, { 19, 31, 3},
			{20, 1, 10}, {20, 2, 10}, {20, 3, 10}, { 20, 4, 10}, { 20, 5, 10}, { 20, 6, 10}, { 20, 7, 10}, { 20, 8, 10}, { 20, 9, 10}, { 20, 10, 10}, { 20, 11, 10}, { 20, 12, 10}, { 20, 13, 10}, { 20, 14, 10}, { 20, 15, 10}, { 20, 16, 10}, { 20, 17, 10}, { 20, 18, 3}, { 20, 19, 3}, { 20, 20, 3}, { 20, 21, 3}, { 20, 22, 3}, { 20, 23, 3}, { 20, 24, 3}, { 20, 25, 3}, { 20, 26, 3}, { 20, 27, 3}, { 20, 28, 3}, { 20, 29, 3}, { 20, 30, 3}, { 20, 31, 3},
			{21, 1, 10}, {21, 2, 10}, {21, 3, 10}, { 21, 4, 10}, { 21, 5, 10}, { 21, 6, 10}, { 21, 7, 10}, { 21, 8, 10}, { 21, 9, 10}, { 21, 10, 10}, { 21, 11, 10}, { 21, 12, 10}, { 21, 13, 10}, { 21, 14, 10}, { 21, 15, 10}, { 21, 16, 10}, { 21, 17, 10}, { 21, 18, 10}, { 21, 19, 3}, { 21, 20, 3}, { 21, 21, 3}, { 21, 22, 3}, { 21, 23, 3}, { 21, 24, 3}, { 21, 25, 3}, { 21, 26, 3}, { 21, 27, 3}, { 21, 28, 3}, { 21, 29, 3}, { 21, 30, 3}, { 21, 31, 3},
		};
		map.addRoomWalls(room, walls);
		// The table starts at index 1, so these two calls request walls along the room's first
		// column (full height) and first row (full width), both starting from room.x1(),
		// room.y1().
		map.tryAddWalls(new MapArea(room.x1(), room.y1(), 1, room.size.height));
		map.tryAddWalls(new MapArea(room.x1(), room.y1(), room.size.width, 1));
		return;
	}
	
	/**
	 * Covers the eight loot tables passed to withLoot and the NPC monster fetched with
	 * MonsterBank.get. The sacred beasts and the death effect are not listed here; they are looked
	 * up with getSafe at apply time and logged when missing.
	 */
	@Override
	public void checkRequirements() {
		LootTableBank.instance.checkRequirement("sagohai_large_crate");
		LootTableBank.instance.checkRequirement("sagohai_crate");
		LootTableBank.instance.checkRequirement("sagohai_barrel");
		LootTableBank.instance.checkRequirement("sagohai_laboratory_barrel_01");
		LootTableBank.instance.checkRequirement("sagohai_laboratory_barrel_02");
		LootTableBank.instance.checkRequirement("sagohai_laboratory_chest");
		LootTableBank.instance.checkRequirement("sagohai_laboratory_bookshelf");
		LootTableBank.instance.checkRequirement("sagohai_laboratory_cupboard");

		MonsterBank.instance.checkRequirement("sagohai_with_staff");
		
	}
}
