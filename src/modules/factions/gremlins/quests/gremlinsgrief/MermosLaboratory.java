/*
 * Room decorator that furnishes Mermo's laboratory. When a spawn tile is free, it adds Mermo as a
 * gremlin NPC with the "mermo" dialog and the entity id it was given. It then places carpet, a
 * torch, three work stations, a table with a stool, barrels and a bed, each through
 * PlacementRequest against the map's tile reservation grid.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.deployment.localization.JavaScanner;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.PlacementRequestSimpleResult;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class MermosLaboratory extends RoomDecorator {
	private static final long serialVersionUID = 4184611205365381799L;

	/**
	 * Set by MermosLaboratoryEntrance before the room is generated, and copied onto the placed
	 * monster's entityId.
	 */
	public int mermoEntityId = -1;

	public MermosLaboratory() {
		super("mermos_laboratory");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		TileSelectionService tileSelector = GameContextService.serviceLocator.tileSelectionService;
		MapPosition localSpawn = tileSelector.selectSpawnTile(map, room.mapArea());
		// Mermo is added only if a spawn tile is found, but the furniture below is placed either
		// way.
		if (localSpawn != null) {
			Monster mermo = MonsterBank.instance.get("mermo");
			PlacedMonster entity = new PlacedMonster(mermo, room, room.mapArea(), localSpawn, true);

			entity.dialogKey = "mermo";
			entity.npcType = NpcType.Gremlin;
			// The description string explains the name to translators; the scanned name feeds both
			// entityName and entityNameText.
			String mermoName = JavaScanner.M("Mermo",
					GameContextService.LocalizationDescription.__description__("Proper personal name of the gremlin player interacts with during Gremlin's Grief\nquest.\n"));
			entity.entityName = mermoName;
			entity.entityNameText = LocalizableText.T(mermoName);
			entity.entityId = mermoEntityId;
			room.monsters.add(entity);
		}

		// Requests run in order against the same reservation grid. Earlier ones, such as the
		// carpet at the exact center with padding 1, take their tiles before later ones run.
		PlacementRequest.placeFeature("temple_carpet")
		.atLocation(PlacementLocation.ExactCenter)
		.withPadding(1)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("walltorch_north")
		.atLocation(PlacementLocation.NorthEdge)
		.placeMany(1)
		.applyTo(map.tileReservation, room);

		// The three stations all target the north edge, and each keeps one free tile to its south.
		PlacementRequest.placeFeature("gremlin_workbench")
		.atLocation(PlacementLocation.NorthEdge)
		.withSouthPadding(1)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("gremlin_brewing_station")
		.atLocation(PlacementLocation.NorthEdge)
		.withSouthPadding(1)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("gremlin_enchanting_table")
		.atLocation(PlacementLocation.NorthEdge)
		.withSouthPadding(1)
		.applyTo(map.tileReservation, room);


		PlacementRequestSimpleResult r = PlacementRequest.placeFeature("gremlin_table")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyToWithResult(map.tileReservation, room);

		// Placement can fail, so the stool is placed only when the table received a position.
		MapPosition pos = r.localPosition;
		if (pos != null) {
			// Place stool on one side of table.
			PlacementRequest.placeFeature("gremlin_stool_01")
			.atLocation(pos.x + 1, pos.y + 1)
			.applyTo(map.tileReservation, room);
		}

		// Two lootable barrels go on the west edge with one tile of padding to the east. One more
		// goes on the east edge with padding to the west.
		PlacementRequest.placeLootableFeature("barrel", "mermo_barrel")
				.atLocation(PlacementLocation.WestEdge)
				.withEastPadding(1)
				.placeMany(2)
				.applyTo(map.tileReservation, room);

		PlacementRequest.placeLootableFeature("barrel", "mermo_barrel")
				.atLocation(PlacementLocation.EastEdge)
				.withWestPadding(1)
				.placeMany(1)
				.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("bed_1_north")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
	}

	@Override
	public MapSize getPreferredSize() {
		// Preferred room size is 8 by 10.
		return new MapSize(8, 10);
	}
}
