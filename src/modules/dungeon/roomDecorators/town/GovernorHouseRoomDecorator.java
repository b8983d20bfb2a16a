/*
 * Furnishes a town governor's house during map generation and spawns the governor NPC inside it.
 * getPreferredSize picks the room dimensions, and _apply computes walkways, reserves furniture
 * tiles in a fixed order with the bed placed first, then calls addPerson. The identity passed to
 * setNpcIdentity is kept in fields and copied onto the spawned monster, so it has to be set before
 * _apply runs to take effect. getBuildingOwnerEntityId reports that same stored entity id, and
 * readObject rebuilds the localized name after deserialization.
 */
package modules.dungeon.roomDecorators.town;

import dot.GameContextService;
import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasBuildingOwner;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GovernorHouseRoomDecorator extends RoomDecorator implements HasBuildingOwner, HasNpcIdentity {

	private static final long serialVersionUID = 1324957621005514395L;

	public GovernorHouseRoomDecorator() {
		super("governor_house");
	}

	/**
	 * Identity fields stay null until setNpcIdentity is called; addPerson copies whatever they
	 * hold at that moment.
	 */
	private Integer npcEntityId = null;
	private String npcName = null;
	private SpriteBodypartPhysique physique = null;
	/**
	 * Public keys default to "governor" and can be changed before _apply to use another dialog or
	 * monster type.
	 */
	public String governorDialogKey = "governor";
	public String governorTypeKey = "governor";
	private LocalizableText npcNameText = null;


	@Override
	public MapSize getPreferredSize() {
		// allow for large governor house.
		if (Utils.roll(.08)) {
			// An 8% roll gives a large house of 7 to 9 tiles per side; otherwise width is 5 to 7
			// and height 4 to 7.
			return new MapSize(Utils.randInt(7, 9), Utils.randInt(7, 9));
		}
		return new MapSize(Utils.randInt(5, 7), Utils.randInt(4, 7));
	}


	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Walkways are determined before any placement so that later requests can avoid blocking
		// paths through the room.
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		
		// bed
		PlacementRequest.placeFeature("bed_1_north")
			.atLocation(PlacementLocation.Center)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);	
		
		// A small bookshelf appears half the time; only when that fails does a 40% roll try a
		// large one, so large is 0.5 × 0.4 = 20% overall and no shelf 30%.
		if (Utils.roll(.50)) {
			// small bookshelf
			PlacementRequest.placeLootableFeature(MapUtil.getRandomSmallBookshelf(), "town_bookshelf")
				.setLootAsOwned()
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);			
		} else if (Utils.roll(.40)) {
			// large bookshelf
			PlacementRequest.placeLootableFeature(MapUtil.getRandomLargeBookshelf(), "town_bookshelf")
				.setLootAsOwned()
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);	
		}
		
		// The second crate is only tried after the first, giving one or more crates 30% of the
		// time and two crates 0.3 × 0.5 = 15%.
		if (Utils.roll(.30)) {
			// crate
			PlacementRequest.placeLootableFeature("crate", "town_crate")
				.setLootAsOwned()
				.atLocation(PlacementLocation.SouthEdge)
				.applyTo(map.tileReservation, room);	
			if (Utils.roll(.50)) {
				// crate
				PlacementRequest.placeLootableFeature("crate", "town_crate")
					.setLootAsOwned()
					.atLocation(PlacementLocation.SouthEdge)
					.applyTo(map.tileReservation, room);				
			}
		}
		
		if (Utils.roll(.75)) {
			PlacementRequest option1 = PlacementRequest.placeLootableFeature("cupboard_1_east", "town_cupboard")
					.atLocation(PlacementLocation.EastEdge)
					.setLootAsOwned()
					.withWestPadding(1);
			PlacementRequest option2 = PlacementRequest.placeLootableFeature("cupboard_1_west", "town_cupboard")
					.atLocation(PlacementLocation.WestEdge)
					.setLootAsOwned()
					.withEastPadding(1);
			PlacementRequest option3 = PlacementRequest.placeLootableFeature("cupboard_1_north", "town_cupboard")
					.atLocation(PlacementLocation.NorthEdge)
					.setLootAsOwned()
					.withSouthPadding(1);
			
			// The batch chooses one of the three cupboard facings at random, each padded on the
			// side facing into the room.
			PlacementBatch.placeRandomFeature()
				.addOption(option1)
				.addOption(option2)
				.addOption(option3)
				.applyTo(map.tileReservation, room);	
		}
		
		// table
		if (Utils.roll(.40)) {
			PlacementRequest.placeFeatureFull("table1x3_1")
				.atLocation(PlacementLocation.WestEdge)
				.applyTo(map.tileReservation, room);	
		}
		
		// add 1 random object/station, or none.
		double roll = Utils.randDouble();
		// Thresholds are cumulative: 0.12, 0.17, 0.22 and 0.32, so a roll of 0.15 is past study
		// but within cooking and places a cooking station, while any roll above 0.32 adds nothing.
		double study = .12;
		double cooking = study + .05;
		double workbench = cooking + .05;
		double brewing = workbench + .10;
		
		if (roll <= study) {
			PlacementRequest.placeFeature("study_bench_north")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		} else if (roll <= cooking) {
			PlacementRequest.placeFeature("cooking_station_north")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);	
		} else if (roll <= workbench) {
			PlacementRequest.placeFeature("workbench_station_north")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);	
		} else if (roll <= brewing) {
			PlacementRequest.placeFeature("brewing_station_north")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);	
		}	
		
		addPerson(map, room);
	}
	
	/**
	 * Spawns the governor on a tile chosen by the tile selection service and records it in the
	 * room's monster list and as occupied on the map.
	 */
	private void addPerson(MapGenContext map, MapRoom room) {
		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = service.tileSelectionService;

		// add governor to the room.
		Monster npcType = MonsterBank.instance.getSafe(this.governorTypeKey);
		// An unknown type key stops the spawn with a warning instead of placing a null monster.
		if (npcType == null) {
			Logger.warning("Failed to find governor type '" + this.governorTypeKey + "'.");
			return;
		}
		MapPosition position = tileSelectionService.selectSpawnTile(map, room, 4);
		// If no spawn tile is found the room is left without a governor; only a warning is logged.
		if (position == null) {
			Logger.warning("Failed to find governor spawn location.");
			return;
		}
		// The governor is given dialog, NPC type and the stored identity, so fields left null by a
		// missing setNpcIdentity call are carried over as null.
		PlacedMonster npc = new PlacedMonster(npcType, room, position, true);
		npc.dialogKey = this.governorDialogKey;
		npc.npcType = NpcType.Governor;
		npc.entityId = this.npcEntityId;
		npc.entityName = this.npcName;
		npc.entityNameText = this.npcNameText;
		npc.physique = this.physique;
		room.monsters.add(npc);
		// Marking the tile occupied keeps later spawns in the same map from landing on the
		// governor.
		map.markOccupied(npcType, position);
	}


	@Override
	public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique) {
		this.npcEntityId = entityId;
		this.npcName = name;
		this.npcNameText = nameText;
		this.physique = physique;
	}


	@Override
	public int getBuildingOwnerEntityId() {
		return this.npcEntityId;
	}


	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
		//always perform the default de-serialization first
		aInputStream.defaultReadObject();

		// When the deserialized state has no npcNameText, one is built from npcName so addPerson
		// still has localized text to assign.
		if (npcNameText == null) {
			npcNameText = LocalizableText.getCompatible(npcName);
		}
	}
}
