/*
 * Loading step that subscribes the overworld's interaction handlers to game events. Each handler
 * is built with the shared GameContextService and subscribed in start(); none is kept in a field
 * here. Two ability-selection text alert handlers are subscribed only in developer mode. Finally,
 * every interaction registered in the OverworldInteractions map is subscribed, so system and
 * module handlers join the built-in ones. The handlers react to events that OverworldGameState
 * fires, such as KeyPressedEvent, WindowResizedEvent and OverworldEnteredEvent.
 */
package dot.gamestate.state.overworld.loading;

import dot.GameContextService;
import dot.data.OverworldInteractions;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.interaction.playerworld.GroundFloorRedrawHandler;
import dot.interaction.playerworld.HideAbilitySelectionTextAlert;
import dot.interaction.playerworld.MouseExitsWindow;
import dot.interaction.playerworld.PlayerCancelsMovement;
import dot.interaction.playerworld.PlayerClicksOverworld;
import dot.interaction.playerworld.PlayerMovement;
import dot.interaction.playerworld.PlayerSelectsAbilityTarget;
import dot.interaction.playerworld.PlayerSelectsFeature;
import dot.interaction.playerworld.PlayerSelectsMonster;
import dot.interaction.playerworld.RefreshMouseHoverItem;
import dot.interaction.playerworld.ShowAbilitySelectionTextAlert;
import dot.interaction.processEnemyTurns.interactions.ProcessNextCreature;
import dot.interaction.refactored.GuiEscapeKeyPressed;
import dot.interaction.refactored.OpenConsoleOnKeyPress;
import dot.interaction.refactored.OverworldKeyPress;
import dot.interaction.refactored.OverworldTravelExperience;
import dot.interaction.refactored.PlayerDied;
import dot.interaction.refactored.PlayerEndTurnOnMovementComplete;
import dot.interaction.refactored.PlayerRefreshOverworldMovementDetails;
import dot.interaction.refactored.RefreshVisibleTilesOnCameraZoomed;
import dot.interaction.refactored.ResizeGuiWindowsOnWindowResized;
import dot.interaction.refactored.SaveLastWindowSize;
import dot.interaction.refactored.ZoomCameraInOrOut;
import dot.interaction.statuseffects.MovementAdvantageInteraction;
import dot.interaction.turnPhases.interactions.EnterTurnPhasePlayerCleanup;
import dot.interaction.turnPhases.interactions.EnterTurnPhaseWorld;
import dot.interaction.turnPhases.interactions.EnterTurnPhaseWorldCleanup;
import dot.interaction.turnPhases.interactions.TurnPhaseWorldContinue;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.overworld.interactions.MouseMovesOverworld;

import dalrovel.ISubscribes;

import java.util.Collection;

import modules.core.interaction.PlayerGainsExperienceFromOverworldTravel;

public class PrepareOverworldInteraction implements Loadable {

	private final GameContextService service;

	public PrepareOverworldInteraction(GameContextService service) {
		this.service = service;
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("Loading");
	}

	@Override
	public void start(LoadingContext context) {

		// Each line builds a handler around the shared service and subscribes it at once. Handlers
		// read and change state through that service rather than through this class.
		new ProcessNextCreature(service).subscribe();
		new PlayerEndTurnOnMovementComplete(service).subscribe();
		new MouseMovesOverworld(service).subscribe();
		new PlayerMovement(service).subscribe();
		new PlayerClicksOverworld(service).subscribe();
		new RefreshMouseHoverItem(service).subscribe();
		new MouseExitsWindow(service).subscribe();
		new PlayerCancelsMovement(service).subscribe();
		new PlayerSelectsAbilityTarget(service).subscribe();
		new PlayerSelectsMonster(service).subscribe();
		new PlayerSelectsFeature(service).subscribe();
		new OpenConsoleOnKeyPress(service).subscribe();
		new ResizeGuiWindowsOnWindowResized(service).subscribe();
		new SaveLastWindowSize(service).subscribe();
		new ZoomCameraInOrOut(service).subscribe();
		new EnterTurnPhasePlayerCleanup(service).subscribe();
		new EnterTurnPhaseWorld(service).subscribe();
		new EnterTurnPhaseWorldCleanup(service).subscribe();
		new TurnPhaseWorldContinue(service).subscribe();
		new PlayerDied(service).subscribe();
		new OverworldKeyPress(service).subscribe();
		new RefreshVisibleTilesOnCameraZoomed(service).subscribe();
		new OverworldTravelExperience(service).subscribe();
		// This handler comes from the modules package but is subscribed directly here rather than
		// through the OverworldInteractions map.
		new PlayerGainsExperienceFromOverworldTravel(service).subscribe();
		new GroundFloorRedrawHandler(service).subscribe();

		new MovementAdvantageInteraction(service).subscribe();

		new GuiEscapeKeyPressed(service, true).subscribe();
		new PlayerRefreshOverworldMovementDetails(service).subscribe();

		// These two alert handlers exist only when developer mode is on at load time; turning the
		// mode on later does not add them.
		if (GameSettings.developerMode) {
			new HideAbilitySelectionTextAlert(service).subscribe();
			new ShowAbilitySelectionTextAlert(service).subscribe();
		}

		// System and module interactions
		Collection<ISubscribes> interactions = OverworldInteractions.instance.map.values();
		for (ISubscribes interaction : interactions) {
			interaction.subscribe();
		}
	}
}
