/*
 * Makes a zone the active one and runs the ordered zone-preparation steps on it. A start room or a
 * start position is fixed at construction, while public fields such as passTime, refreshMusic,
 * overrideMusic and the one-time entry and exit actions may be set by the caller before start.
 * start copies all of this into one PrepareZoneContext, points the service at the zone, its map
 * and location, runs every step in list order against that shared service and context, then copies
 * the time passed back to the loading context.
 */
package dot.gamestate.preparezone;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.gamestate.preparezone.steps.AddStatusEffectAnimations;
import dot.gamestate.preparezone.steps.ApplyLocationPlacements;
import dot.gamestate.preparezone.steps.CenterCamera;
import dot.gamestate.preparezone.steps.ClearBattleSummary;
import dot.gamestate.preparezone.steps.EnablePlayerMovement;
import dot.gamestate.preparezone.steps.ExecuteEntryEvents;
import dot.gamestate.preparezone.steps.ExecuteLocationEntryCommands;
import dot.gamestate.preparezone.steps.ExecuteOverworldEntryCommands;
import dot.gamestate.preparezone.steps.ExecuteZoneEntryCommands;
import dot.gamestate.preparezone.steps.HandleNpcSpawningAndDespawning;
import dot.gamestate.preparezone.steps.HandleProsperityMapChanges;
import dot.gamestate.preparezone.steps.IdentifyPlants;
import dot.gamestate.preparezone.steps.LoadInfluenceGrid;
import dot.gamestate.preparezone.steps.LoadReputation;
import dot.gamestate.preparezone.steps.LoadTriggers;
import dot.gamestate.preparezone.steps.PassTime;
import dot.gamestate.preparezone.steps.PlacePlayer;
import dot.gamestate.preparezone.steps.PlaceZoneEntities;
import dot.gamestate.preparezone.steps.PrepareMusic;
import dot.gamestate.preparezone.steps.PreparePathFinding;
import dot.gamestate.preparezone.steps.PrepareRenderEffects;
import dot.gamestate.preparezone.steps.QueueZoneExitCommands;
import dot.gamestate.preparezone.steps.RefreshGraphicsWorldScale;
import dot.gamestate.preparezone.steps.RefreshPlayerInventory;
import dot.gamestate.preparezone.steps.RefreshPlayerStats;
import dot.gamestate.preparezone.steps.RefreshPlayerVision;
import dot.gamestate.preparezone.steps.RefreshQuests;
import dot.gamestate.preparezone.steps.ResetMapRegions;
import dot.gamestate.preparezone.steps.RevealStairs;
import dot.gamestate.preparezone.steps.SaveOverworldExitTime;
import dot.gamestate.preparezone.steps.SelectStartLocation;
import dot.gamestate.preparezone.steps.SetPlayerLightLevel;
import dot.gamestate.preparezone.steps.SetPlayerRender;
import dot.gamestate.preparezone.steps.ShowBattleSummaryUI;
import dot.gamestate.preparezone.steps.UpdateWallJunctions;
import dot.gamestate.preparezone.steps.compatability.MakeHouseFurniturePickupable;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;

import dalrovel.ICommand;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

import modules.core.interaction.ConsoleCommands;

public class PrepareZone implements Loadable {

	private final MapZone zone;
	private final MapArea starterRoom;
	private final MapPosition startingPosition;
	private final boolean isFromSave;
	private final OverworldLocation location;

	/**
	 * Both constructors set refreshMusic and passTime to true; overrideMusic and both action lists
	 * stay null unless assigned before start.
	 */
	public boolean refreshMusic;
	public String overrideMusic;
	public boolean passTime;
	public ArrayList<ICommand> oneTimeExitActions;
	public ArrayList<ICommand> oneTimeEntryActions;

	/**
	 * Room-based entry: startingPosition is left null.
	 */
	public PrepareZone(OverworldLocation location, MapZone zone, MapArea starterRoom, boolean isFromSave) {
		this.location = location;
		this.zone = zone;
		this.starterRoom = starterRoom;
		this.startingPosition = null;
		this.isFromSave = isFromSave;
		this.refreshMusic = true;
		this.passTime = true;
	}

	/**
	 * Position-based entry, the form SelectZoneLoader uses; starterRoom is left null.
	 */
	public PrepareZone(OverworldLocation location, MapZone zone, MapPosition startingPosition, boolean isFromSave) {
		this.location = location;
		this.zone = zone;
		this.starterRoom = null;
		this.isFromSave = isFromSave;
		this.startingPosition = startingPosition;
		this.refreshMusic = true;
		this.passTime = true;
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("Loading Map");
	}

	@Override
	public void start(LoadingContext context) {
		// The context snapshots the public fields at this moment, so later changes to them are not
		// seen by the steps.
		PrepareZoneContext pzContext = new PrepareZoneContext(zone, location, isFromSave, passTime, starterRoom, startingPosition, refreshMusic, overrideMusic, oneTimeEntryActions, oneTimeExitActions);
		GameContextService service = context.service;
		// The service is updated before any step runs, so steps can read the current zone, active
		// map and last entered location from it.
		service.lastEnteredLocation = location;
		service.currentZone = zone;
		service.activeMap = zone.map;

		// Steps run strictly in this order against one shared context, so moving a step changes
		// what later steps see; for example the faction step edits location.factionHabitats and
		// removeablePlacements before the step that applies location placements.
		ArrayList<PrepareZoneStep> steps = new ArrayList<>();
		steps.add(new LoadInfluenceGrid());
		steps.add(new ResetMapRegions());
		steps.add(new AddOrRemoveFactionLocationPlacements());
		steps.add(new ApplyLocationPlacements());
		steps.add(new PassTime());
		steps.add(new PlaceZoneEntities());
		steps.add(new MakeHouseFurniturePickupable());
		steps.add(new RefreshGraphicsWorldScale());
		steps.add(new UpdateWallJunctions());
		steps.add(new LoadReputation());
		steps.add(new SelectStartLocation());
		steps.add(new ExecuteEntryEvents());
		steps.add(new PreparePathFinding());
		steps.add(new SetPlayerLightLevel());
		steps.add(new PlacePlayer());
		steps.add(new RevealStairs());
		steps.add(new AddStatusEffectAnimations());
		steps.add(new HandleProsperityMapChanges());
		steps.add(new HandleNpcSpawningAndDespawning());
		steps.add(new RefreshQuests());
		steps.add(new ExecuteLocationEntryCommands());
		steps.add(new ExecuteZoneEntryCommands());
		steps.add(new QueueZoneExitCommands());
		steps.add(new ExecuteOverworldEntryCommands());
		steps.add(new SetPlayerRender());
		steps.add(new LoadTriggers());
		steps.add(new CenterCamera());
		steps.add(new SaveOverworldExitTime());
		steps.add(new RefreshPlayerInventory());
		steps.add(new ClearBattleSummary());
		steps.add(new ShowBattleSummaryUI());
		steps.add(new RefreshPlayerStats());
		steps.add(new RefreshPlayerVision());
		steps.add(new IdentifyPlants());
		steps.add(new PrepareMusic());
		steps.add(new PrepareRenderEffects());
		steps.add(new EnablePlayerMovement());

		for (var step: steps) {
			step.execute(service, pzContext);
		}

		// timePassed is filled in by steps on the shared context and handed back only after every
		// step has run.
		context.timePassed = pzContext.timePassed;

		// When the map_explore debug setting is on, the explore console command runs after the
		// zone is fully prepared.
		if (GameSettings.map_explore) {
			ConsoleCommands.exploreMap(service);
		}
	}

}
