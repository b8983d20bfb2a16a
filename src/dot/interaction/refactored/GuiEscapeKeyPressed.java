/*
 * Handles the escape binding by undoing only the innermost active mode per key press, checked in a
 * fixed order: map edit placement, tile selection, hotbar keyboard focus, click-to-move path, and
 * finally closing the GUI. Each branch returns, so a later step runs only when every earlier check
 * did not match. All state comes from the shared GameContextService; the handler keeps none of its
 * own beyond the allowMenu flag.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.events.KeyPressedEvent;
import dot.interaction.playerstate.PlayerState;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class GuiEscapeKeyPressed implements IConsumes<KeyPressedEvent>, ISubscribes {
	private static final long serialVersionUID = 2794472515582017804L;
	private GameContextService service;
	/**
	 * Fixed at construction and forwarded unchanged to triggerClose, so each instance always
	 * closes the same way.
	 */
	private final boolean allowMenu;

	public GuiEscapeKeyPressed(GameContextService service, boolean allowMenu) {
		this.service = service;
		this.allowMenu = allowMenu;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(KeyPressedEvent.class, this);
	}

	@Override
	public void consumeEvent(KeyPressedEvent event) {
		var keyBindings = service.keyBindings;
		var guiCreationService = service.guiCreationService;
		var hotbarService = service.hotbarService;
		var playerMovementService = service.playerMovementService;
		var tileInputRequestService = service.tileInputRequestService;
		var mapEditorService = service.mapEditorService;
		var playerStateService = service.playerStateService;

		var keyCode = event.keyEvent.getKeyCode();

		// Every key code not bound to "uiEscape" is ignored here, before any service is touched.
		boolean match = keyBindings.isMatch("uiEscape", keyCode);
		if (!match) {
			return;
		}

		// Check if we are in map edit state. If so, leave placement mode.
		if (playerMovementService != null && playerStateService.inState(PlayerState.MapEdit)) {
			mapEditorService.exitPlacementMode();
			return;
		}

		// Finishing the selection takes precedence over hotbar focus and movement, so one press
		// ends only the selection.
		if (tileInputRequestService != null && tileInputRequestService.isSelecting()) {
			tileInputRequestService.finishSelection();
			return;
		}

		// Check if hotbar has focus and cancel hotbar focus if it does.
		if (hotbarService != null && hotbarService.isKeyboardControlEnabled()) {
			hotbarService.cancelKeyboardControl();
			return;
		}

		// Player is moving by clicking so stop them and recenter camera.
		if (playerMovementService != null && playerMovementService.isPlayerMoving()) {
			playerMovementService.clearPathWithCameraReset();
			return;
		}

		// Reached only when none of the modes above was active.
		guiCreationService.triggerClose(allowMenu);
	}

}
