/*
 * Generates the floors of one dungeon location as a loading step and points the dungeon setup
 * context at the floor to enter. start copies the location's NPC references, quest rooms and map
 * events into DungeonModifiers and seeds the shared random generator from the location's map seed.
 * It then runs MapGenerator2 and records the resulting floor ids on the location.
 */
package dot.loading.loaders.worldmap;

import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.data.dungeons.Dungeon;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.gamestate.transition.enterdungeon.DungeonSetupContext;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.mapgen3.maps.DungeonModifiers;
import dot.mapgen3.maps.MapGenerator2;
import dot.mapgen3.maps.MapGeneratorResult;

import dalrovel.Timer;
import dalrovel.Utils;

public class GenerateMapLoader implements Loadable {

	private final OverworldLocation location;
	private final DungeonSetupContext dungeonSetupContext;
	private final DungeonEntryDetails dungeonEntryDetails;

	public GenerateMapLoader(DungeonSetupContext dungeonSetupContext, OverworldLocation location, DungeonEntryDetails dungeonEntryDetails) {
		this.location = location;
		this.dungeonSetupContext = dungeonSetupContext;
		this.dungeonEntryDetails = dungeonEntryDetails;
	}

	/**
	 * Without entry details, the setup context always receives the starter floor.
	 */
	public GenerateMapLoader(DungeonSetupContext dungeonSetupContext, OverworldLocation location) {
		this(dungeonSetupContext, location, null);
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("Generating Map");
	}

	@Override
	public void start(LoadingContext context) {
		Dungeon dungeon = location.dungeon;
		MapGenerator2 mapGenerator = new MapGenerator2(context.service);
		DungeonModifiers dungeonModifiers = new DungeonModifiers();

		dungeonModifiers.npcReferences = location.npcReferences;
		dungeonModifiers.questRooms = location.questRooms;
		dungeonModifiers.mapEvents = location.mapgenEvents;

		// A seed of 0 is treated as unset, so a fresh seed is stored on the location once and
		// reused by later generations.
		if (location.mapSeed == 0) {
			location.setMapSeed();
		}

		Utils.setSeed(location.mapSeed);

		boolean debugDeveloperMode = GameSettings.debugMode && GameSettings.developerMode;
		Timer timer = null;

		if (debugDeveloperMode) {
			timer = new Timer();
			timer.start();
		}

		MapGeneratorResult result = mapGenerator.execute(dungeon, dungeonModifiers, location.owner.Id);

		if (debugDeveloperMode) {
			timer.end();
			double elapsed = timer.getLastMs();
			Utils.fmlPrintln("%.3f ms", elapsed);
		}

		MapZone starterFloor = result.starterFloor;

		// Floor ids are appended to whatever the list already holds, not replaced.
		for (MapZone floor : result.floors) {
			location.floorZoneIds.add(floor.Id);
		}

		location.starterFloorZoneId = starterFloor.Id;

		dungeonSetupContext.zone = result.starterFloor;
		if (dungeonEntryDetails != null) {
			// Entry floors count from 1. With three floors, floor 2 selects floors.get(1), while
			// floor 0 or floor 4 leaves the starter floor in place.
			int floor = dungeonEntryDetails.floor;
			if (floor > 0 && floor <= result.floors.size()) {
				dungeonSetupContext.zone = result.floors.get(floor - 1);
			}
		}
	}
}
