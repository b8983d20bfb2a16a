/*
 * Turns raw key presses into player-intent events fired on the EventBus, passing each key through
 * gates in a fixed order. First come developer hooks, then modal GUI focus, then the
 * target-selection and map-edit states, each of which takes the key and stops. After that, only
 * the Waiting state goes on, to the hotbar, a movement-disabled check and finally the key
 * bindings. At most one binding event fires per press. Key releases only matter while hotbar
 * keyboard control is on. The consumer factories wrap these handlers so they can be subscribed as
 * event listeners.
 */
package dot.interaction.playermovement;

import dot.GameContextService;
import dot.camera.CameraSlideService;
import dot.combat.CombatService;
import dot.controls.HighlightPathService;
import dot.controls.KeyBindings;
import dot.controls.PlayerMovementService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.events.PlayerInputInteractEvent;
import dot.events.PlayerInputMoveEvent;
import dot.events.PlayerInputOpenCloseAdjacentDoorsEvent;
import dot.events.PlayerInputPickupItemsEvent;
import dot.events.PlayerInputSelectDirectionTargetEvent;
import dot.events.PlayerInputTalkNearbyEvent;
import dot.events.WorldMouseLeftClickEvent;
import dot.gui.TileHoverService;
import dot.interaction.MapEditorService;
import dot.interaction.abilities.HotbarService;
import dot.interaction.events.PlayerInputBasicAttackEvent;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.input.KeyHandler;
import dalrovel.localization.LocalizationService;
import dalrovel.map.Direction;

import java.awt.event.KeyEvent;

import modules.core.interaction.ConsoleCommands;

public class PlayerMovement_Interaction {

	@SuppressWarnings("unused")
	private final CombatService combatService;

	/**
	 * For saving last used target location (and pathing information)
	 */
	@SuppressWarnings("unused")
	private HighlightPathService highlightPathService;

	private GameContextService service;

	private PlayerMovementService playerMovementService;
	private CameraSlideService cameraSlideService;

	@SuppressWarnings("unused")
	private TileHoverService tileHoverService;

	private PlayerStateService playerStateService;

	/**
	 * Keeps the state and movement services given here; the hotbar, bindings, key handler and
	 * player are read from the shared context on every key instead.
	 */
	public PlayerMovement_Interaction(GameContextService service,
	                                  HighlightPathService highlightPathService,
	                                  TileHoverService tileHoverService,
	                                  CameraSlideService cameraSlideService,
	                                  PlayerMovementService playerMovementService,
	                                  PlayerStateService playerStateService,
	                                  CombatService combatService) {
		this.playerMovementService = playerMovementService;
		this.service = service;
		this.cameraSlideService = cameraSlideService;
		this.tileHoverService = tileHoverService;
		this.highlightPathService = highlightPathService;
		this.playerStateService = playerStateService;
		this.combatService = combatService;
	}

	/**
	 * The returned consumer takes the AWT KeyEvent out of the wrapper and hands it to keyPressed.
	 */
	public IConsumes<KeyPressedEvent> keyPressedEvent() {
		return event -> keyPressed(event.keyEvent);
	}

	public IConsumes<KeyReleasedEvent> keyReleasedEvent() {
		return event -> keyReleased(event.keyEvent);
	}

	/**
	 * An anonymous consumer that captures this instance and forwards every world left click to
	 * handleInteraction.
	 */
	public IConsumes<WorldMouseLeftClickEvent> mouseLeftClick() {
		final PlayerMovement_Interaction parent = this;
		return new IConsumes<WorldMouseLeftClickEvent>() {
			@Override
			public void consumeEvent(WorldMouseLeftClickEvent event) {
				parent.handleInteraction(event);
			}
		};
	}

	private void handleInteraction(WorldMouseLeftClickEvent event) {
	}

	protected void keyPressed(KeyEvent e) {
		// Looked up from the context on each call, so any replacement on the context is used by
		// the very next key.
		HotbarService hotbarService = service.hotbarService;
		KeyBindings keyBindings = service.keyBindings;
		KeyHandler keyHandler = service.keyHandler;
		LocalizationService localizationService = service.localizationService;
		Entity player = service.player;
		MapEditorService mapEditorService = service.mapEditorService;

		int code = e.getKeyCode();

		// The developer language switch gets the key first and, when it uses it, no game handling
		// runs.
		if (localizationService.developerLanguageSwitch(code)) return;

		// Both flags must be set; Ctrl+Tab then rebuilds the dungeon from a fresh random seed and
		// takes the key.
		if (GameSettings.debugMode && GameSettings.developerMode) {
			if (keyHandler.isPressed(KeyEvent.VK_CONTROL) && code == KeyEvent.VK_TAB) {
				ConsoleCommands.regenerate_dungeon(service, Utils.randSeed(), -1);
				return;
			}
		}

		// focus mode for modal dialogs
		if (GuiManager.Instance.isFocusMode) {
			// A focused modal dialog blocks every check below, including the state-specific input.
			return;
		}

		// While a target is awaited, the raw key code goes out for the listener to read as a
		// direction, and nothing else runs.
		if (playerStateService.inState(PlayerState.PlayerWaitingForTarget)) {
			// special input waiting for point/direction
			EventBus.fire(new PlayerInputSelectDirectionTargetEvent(e.getKeyCode()));
			return;
		}
		if (playerStateService.inState(PlayerState.MapEdit)) {
			// Reads which ui direction key is held at that moment rather than the event code. The
			// first match in up, down, left, right order shifts the sprite by one step.
			if (keyHandler.isPressed("uiUp")) {
				mapEditorService.shiftSpriteAlignment(0, -1);
			} else if (keyHandler.isPressed("uiDown")) {
				mapEditorService.shiftSpriteAlignment(0, 1);
			} else if (keyHandler.isPressed("uiLeft")) {
				mapEditorService.shiftSpriteAlignment(-1, 0);
			} else if (keyHandler.isPressed("uiRight")) {
				mapEditorService.shiftSpriteAlignment(1, 0);
			}
			// Always returns, so gameplay bindings never fire during map editing.
			return;
		}
		// Every check below needs the plain Waiting state.
		if (!playerStateService.inState(PlayerState.Waiting)) {
			// not in normal input state, disallow directly triggering some actions.
			return;
		}

		// The activation key reaches the hotbar even when its keyboard control is off; while that
		// control is on, the next check sends every key there.
		if (keyBindings.isMatch("hotBarActivate", code)) {
			hotbarService.keyboardControl(code);
			return;
		}

		if (hotbarService.isKeyboardControlEnabled()) {
			hotbarService.keyboardControl(code);
			return;
		}
		// Ignore keyboard input if the player is disallowed to move
		if (playerMovementService.isMovementDisabled()) {
			return;
		}
		// Each action has a primary and an Alt binding. The first match fires one event and
		// returns, so a code bound to two actions only triggers the one tested earlier.
		if (keyBindings.isMatch("passTurn", code) || keyBindings.isMatch("passTurnAlt", code)) {
			EventBus.fire(new PlayerInputRestEvent());
			return;
		}
		if (keyBindings.isMatch("moveNorth", code) || keyBindings.isMatch("moveNorthAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.North));
			return;
		} else if (keyBindings.isMatch("moveNorthEast", code) || keyBindings.isMatch("moveNorthEastAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.NorthEast));
			return;
		} else if (keyBindings.isMatch("moveEast", code) || keyBindings.isMatch("moveEastAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.East));
			return;
		} else if (keyBindings.isMatch("moveSouthEast", code) || keyBindings.isMatch("moveSouthEastAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.SouthEast));
			return;
		} else if (keyBindings.isMatch("moveSouth", code) || keyBindings.isMatch("moveSouthAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.South));
			return;
		} else if (keyBindings.isMatch("moveSouthWest", code) || keyBindings.isMatch("moveSouthWestAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.SouthWest));
			return;
		} else if (code == keyBindings.getCode("moveWest") || code == keyBindings.getCode("moveWestAlt")) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.West));
			return;
		} else if (keyBindings.isMatch("moveNorthWest", code) || keyBindings.isMatch("moveNorthWestAlt", code)) {
			EventBus.fire(new PlayerInputMoveEvent(Direction.NorthWest));
			return;
		}

		if (keyBindings.isMatch("openCloseDoor", code)) {
			EventBus.fire(new PlayerInputOpenCloseAdjacentDoorsEvent());
			return;
		}

		// Only works when the displayNameToggle setting is on. It does not return, so the same key
		// can also fire a later binding.
		if (GameSettings.displayNameToggle) {
			if (keyBindings.isMatch("showNames", code)) {
				GameSettings.showNames = !GameSettings.showNames;
			}
		}

		if (keyBindings.isMatch("pickup", code)) {
			EventBus.fire(new PlayerInputPickupItemsEvent());
			return;
		}

		if (keyBindings.isMatch("talk", code)) {
			EventBus.fire(new PlayerInputTalkNearbyEvent());
			return;
		}

		if (keyBindings.isMatch("interact", code)) {
			EventBus.fire(new PlayerInputInteractEvent());
			return;
		}

		// The false flag targets normally; basicAttackNearest below passes true.
		if (keyBindings.isMatch("basicAttack", code)) {
			EventBus.fire(new PlayerInputBasicAttackEvent(false));
			return;
		}

		// Skipped while Alt is held, so an Alt combination falls through to the later bindings.
		if (!keyHandler.alt && keyBindings.isMatch("basicAttackNearest", code)) {
			EventBus.fire(new PlayerInputBasicAttackEvent(true));
			return;
		}

		if (keyBindings.isMatch("quaff", code)) {
			EventBus.fire(new PlayerInputQuaffEvent());
			return;
		}

		if (keyBindings.isMatch("feed", code)) {
			EventBus.fire(new PlayerInputFeedEvent());
			return;
		}
		if (keyBindings.isMatch("medicine", code)) {
			// The target is the player entity read from the context at the start of this call.
			EventBus.fire(new PlayerInputMedicineMenuEvent(player));
			return;
		}
	}

	/**
	 * Releases only reach the hotbar while its keyboard control is on; otherwise they are ignored.
	 */
	protected void keyReleased(KeyEvent e) {
		int code = e.getKeyCode();
		HotbarService hotbarService = service.hotbarService;
		if (hotbarService.isKeyboardControlEnabled()) {
			hotbarService.keyboardControlKeyReleased(code);
			return;
		}
	}

}
