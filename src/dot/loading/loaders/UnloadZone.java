/*
 * Tears down the current zone before another one is loaded. With a zone active, it clears the
 * music override, lets the zone's time-based processes exit, runs its one-time exit actions, and
 * saves its entities back into the MapZone. It then removes dead NPCs, records the overworld
 * player position, frees the player's tile, resets GUI hover and selection, and drops tracked and
 * cached entities. Last, it nulls currentZone and activeMap. The order matters because most steps
 * read currentZone, activeMap or the live entity list, and those are cleared at the end.
 */
package dot.loading.loaders;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.ZoneLoadHelperService;
import dot.loading.Loadable;
import dot.mapprocess.CustomTimeBasedProcess;
import dot.services.npcslot.NpcSlotService;
import dot.services.trackedentities.TrackedEntitiesService;
import dot.tilemap.TileMap;

import dalrovel.ICommand;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class UnloadZone implements Loadable {

	public String getDescription() {
		return JavaScanner.M("Loading Map");
	}

	public void start(LoadingContext context) {

		GameContextService service = context.service;

		// ----
		// Done as preperation for loading the new map

		MapZone currentZone = service.currentZone;
		// This guard also lets runTimeBasedProcesses and saveCurrentZone dereference currentZone
		// without their own null checks.
		if (currentZone==null) {
			return; // nothing to save
		}

		service.musicService.clearMusicOverride();

		runTimeBasedProcesses(service);
		executeExitActions(service);
		// Must run before clearEntities, because it reads the live entity list from EntityManager,
		// which clearEntities empties.
		saveCurrentZone(service);
		refreshNpcSlots(service);
		// Runs while currentZone is still set and before the player's tile is freed.
		saveOverworldPosition(service);
		// Reads activeMap, so it has to come before activeMap is set to null below.
		clearPlayerFromMap(service);
		clearGuiInteraction(service);
		clearTrackedEntities(service);
		clearEntities(service);

		// reset current zone
		service.currentZone = null;
		service.activeMap = null;

		// Open side panes are saved only when the service is not flagged as overworld.
		if (!service.isOverworld) {
			service.guiSidePanelsService.saveOpenPanes();
		}
	}

	private void clearTrackedEntities(GameContextService service) {
		TrackedEntitiesService trackedEntityService = service.trackedEntitiesService;
		trackedEntityService.clearAllTrackedEntityReferences();
	}

	private void refreshNpcSlots(GameContextService service) {
		NpcSlotService npcSlotService = service.npcSlotService;
		npcSlotService.processLocationRemoveDeadNpcs();
	}

	private void executeExitActions(GameContextService service) {
		MapZone currentZone = service.currentZone;
		if (currentZone == null) {
			return;
		}

		ArrayList<ICommand> exitActions = currentZone.oneTimeExitActions;
		if (exitActions == null) {
			return; // no exit one time actions
		}

		for (ICommand action : exitActions) {
			action.execute();
		}

		// Dropping the list makes the one-time actions run only on the first exit from this zone.
		currentZone.oneTimeExitActions = null;
	}

	private void runTimeBasedProcesses(GameContextService service) {
		MapZone zone = service.currentZone;
		// Unlike the exit actions, this list is kept, so its processes get exit called on every
		// unload of the zone.
		ArrayList<CustomTimeBasedProcess> timeBasedProcesses = zone.timeBasedProcesses;
		if (timeBasedProcesses == null) {
			return;
		}

		for (CustomTimeBasedProcess process : timeBasedProcesses) {
			process.exit(service, zone);
		}
	}

	private void saveCurrentZone(GameContextService service) {

		// Stamps the zone with the current world time in ticks as its lastVisited value.
		service.currentZone.lastVisited = service.worldTime.getTimeInTicks();

		ZoneLoadHelperService zoneLoadHelperService = service.zoneLoadHelperService;
		ArrayList<Entity> entityList = EntityManager.instance.getEntities();
		MapZone currentZone = service.currentZone;
		if (currentZone != null) {
			// Graphics are cleared from the entities before they are saved into the zone.
			zoneLoadHelperService.clearGraphics(entityList);
			zoneLoadHelperService.saveEntitiesToZone(currentZone, entityList);
		}
	}

	private void clearGuiInteraction(GameContextService service) {
		service.cursorService.setAsNormal();
		service.tileHoverService.clearHover();
		service.tileInputRequestService.finishSelection();
		service.entityHoverService.clearHoverEntity();
		service.highlightPathService.clearHighlightPath();
	}

	private void clearEntities(GameContextService service) {
		service.clearCachedEntities();
		// Cached references on the service are dropped first, then every entity in EntityManager.
		EntityManager.instance.clearAll(); // clears all entities
	}

	private void saveOverworldPosition(GameContextService service) {

		MapZone currentZone = service.currentZone;
		OverworldData overworldData = service.overworldData;
		Entity player = service.player;

		// The position is recorded only when the zone being left is an overworld zone and a player
		// exists; leaving any other zone leaves overworldData untouched.
		if (currentZone == null) {
			return;
		}
		if (!currentZone.isOverworld) {
			return;
		}
		if (player == null) {
			return;
		}

		MapPosition playerPosition = player.getMapPosition();
		overworldData.setPlayerPosition(playerPosition);
	}

	private void clearPlayerFromMap(GameContextService service) {

		TileMap activeMap = service.activeMap;
		Entity player = service.player;

		if (activeMap == null || player == null) {
			return;
		}

		// ** remove player (safe) from current tile map
		MapPosition position = player.getMapPosition();
		// Positions outside the map are skipped, which avoids an array index exception on
		// occupied.
		if (activeMap.isInBounds(position)) {
			activeMap.occupied[position.x][position.y] = null;
		}
	}

}
