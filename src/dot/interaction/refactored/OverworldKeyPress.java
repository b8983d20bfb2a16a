package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.events.KeyPressedEvent;
import dot.events.PlayerInputMoveEvent;
import dot.gui.overworld.overworldHud.OverworldHud;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.turnPhases.events.TurnPhasePlayerCleanupCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

/** This class handles key presses on the overworld map. */
public class OverworldKeyPress implements IConsumes<KeyPressedEvent>, ISubscribes {

	private static final long serialVersionUID = 5443638195707508905L;

	private final GameContextService service;

	public OverworldKeyPress(GameContextService service) {
		this.service = service;
	}

	/* ############################## METHODS ############################## */

	/**
	 * Adds the key event listener.
	 */
	@Override
	public void subscribe() {
		EventBus.subscribe(KeyPressedEvent.class, this);
	}

	/**
	 * This method handles key presses on the overworld map.
	 * 
	 * @param k the key event.
	 */
	@Override
	public void consumeEvent(KeyPressedEvent k) {
		// Order matters. The language switch and quick load work in focus mode and in any player
		// state. Every key after them needs focus mode off and the Waiting state.
		var guiCreationService = service.guiCreationService;
		var keyBindings = service.keyBindings;
		var localizationService = service.localizationService;
		var overworldMovementService = service.overworldMovementService;
		var player = service.player;
		var playerStateService = service.playerStateService;

		var code = k.keyEvent.getKeyCode();

		// First check for keys that should be captured while ignoring focus mode:
		// Check for keys that affect localization.
		if (localizationService.developerLanguageSwitch(code)) {
			return;
		}

		// check for quick load key.
		if (keyBindings.isMatch("quickLoad", code)) {
			// Quick load sits above the focus-mode check so it still works while other input is
			// pending.
			service.saveGameService.quickLoad();
			return;
		}

		// Ignore input keys if we are in focus mode (waiting for player input for
		// something else)
		if (GuiManager.Instance.isFocusMode) {
			return;
		}

		// Outside the Waiting state, keys are dropped rather than queued.
		if (!playerStateService.inState(PlayerState.Waiting)) {
			return;
		}

		if (keyBindings.isMatch("passTurn", code)
				|| keyBindings.isMatch("passTurnAlt", code)) {
			// Passing a turn moves the state to cleanup before turnCleanup runs. The completion
			// event fires last, with true marking the action as taken.
			playerStateService.setState(PlayerState.PlayerTurnCleanup);

			// Center camera on player.
			service.cameraManager.recenterCamera();

			overworldMovementService.turnCleanup(true);

			// The player has successfully taken the action.
			EventBus.fire(new TurnPhasePlayerCleanupCompleteEvent(true));
			return;
		}

		if (keyBindings.isMatch("wildernessOverlay", code)) {
			// Trigger the wilderness overlay in the overworld hud.
			OverworldHud overworldHud = (OverworldHud) GuiManager.Instance.items.stream()
					.filter(e -> e instanceof OverworldHud).findFirst()
					.orElse(null);
			// The HUD is found by type among the GUI items. If none is open, the key does nothing
			// but is still consumed.
			if (overworldHud != null) {
				overworldHud.triggerWildernessOverlay();
			}
			return;
		}

		if (keyBindings.isMatch("factionOverlay", code)) {
			// Trigger the faction overlay in the overworld hud.
			OverworldHud overworldHud = (OverworldHud) GuiManager.Instance.items.stream()
					.filter(e -> e instanceof OverworldHud).findFirst()
					.orElse(null);
			if (overworldHud != null) {
				overworldHud.triggerFactionOverlay();
			}
			return;
		}

		// Unlike quickLoad, quickSave comes after the focus and state checks, so saving works only
		// while Waiting.
		if (keyBindings.isMatch("quickSave", code)) {
			service.saveGameService.quickSave();
			return;
		}

		// The location pane opens only when the player's tile holds a location entity with an
		// overworld location component.
		if (keyBindings.isMatch("uiPrimary", code)) {
			MapPosition playerPosition = player.getMapPosition();
			Entity location = overworldMovementService.getLocationAtTile(playerPosition, true);
			if (location == null) {
				return;
			}

			OverworldLocationComponent overworldLocationComponent = location.overworldLocationComponent;
			if (location.overworldLocationComponent == null) {
				return;
			}

			// Otherwise open the location menu.
			guiCreationService.showOverworldLocationPane(location);

			return;
		}

		// Movement keys.
		if (keyBindings.isMatch("moveNorth", code)
				|| keyBindings.isMatch("moveNorthAlt", code)) {
			// Each direction accepts a primary and an alternate binding. Only the first matching
			// direction fires a move event.
			EventBus.fire(new PlayerInputMoveEvent(Direction.North));
		} else if (keyBindings.isMatch("moveNorthEast", code)
				|| keyBindings.isMatch("moveNorthEastAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.NorthEast));
		} else if (keyBindings.isMatch("moveEast", code)
				|| keyBindings.isMatch("moveEastAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.East));
		} else if (keyBindings.isMatch("moveSouthEast", code)
				|| keyBindings.isMatch("moveSouthEastAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.SouthEast));
		} else if (keyBindings.isMatch("moveSouth", code)
				|| keyBindings.isMatch("moveSouthAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.South));
		} else if (keyBindings.isMatch("moveSouthWest", code)
				|| keyBindings.isMatch("moveSouthWestAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.SouthWest));
		} else if (code == keyBindings.getCode("moveWest")
				|| code == keyBindings.getCode("moveWestAlt")) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.West));
		} else if (keyBindings.isMatch("moveNorthWest", code)
				|| keyBindings.isMatch("moveNorthWestAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.NorthWest));
		} else if (GameSettings.displayNameToggle && keyBindings.isMatch("showNames", code)) {
			GameSettings.showNames = !GameSettings.showNames;
		}
	}

}
