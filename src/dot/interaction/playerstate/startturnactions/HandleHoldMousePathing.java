package dot.interaction.playerstate.startturnactions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.events.WorldMouseLeftClickEvent;
import dot.gui.EntityHoverService;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;

import dalrovel.eventbus.EventBus;
import dalrovel.input.MouseStatus;

/**
 * This handles the "hold left mouse to do path-attack-path-attack..." behavior.
 *
 * We fire another left click if:
 *   - The left mouse button is still held down and the click wasn't used by the UI.
 *   - The last turn ended with an attack.
 *   - The hovered entity is a valid combat target.
 */
public class HandleHoldMousePathing implements StartTurnAction {

    private final GameContextService service;

    public HandleHoldMousePathing(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(StartTurnContext context) {
        var playerStateService = service.playerStateService;
        var entityHoverService = service.entityHoverService;
        var isOverworld = service.isOverworld;

        // Hold-to-repeat only applies off the overworld, so holding the button on the world map
        // never re-fires clicks.
        if (isOverworld) return;

        var currentState = playerStateService.getState();
        var isWaiting = currentState == PlayerState.Waiting;
        if (!isWaiting) return;

        var mouseStatus = service.mouseStatus;
        // The null check must come before reading left_isDown.
        if (mouseStatus == null) return;
        if (mouseStatus.left_isDown == false) return;

        var lastEndTurnReason = playerStateService.lastEndTurnReason;
        // Only a turn that ended in an attack repeats, so holding the button after a plain move
        // does not chain another click.
        if (lastEndTurnReason != EndTurnReason.Attack) return;

        var lastClickedUsedByUI = mouseStatus.isConsumed;
        if (lastClickedUsedByUI) return;

        var hoverEntity = entityHoverService.hoverEntity;
        if (hoverEntity == null) return;
        if (hoverEntity.isValidCombatTarget() == false) return;

        // Re-fires a click at the current cursor position with the same modifier flag, so it goes
        // through the normal click handling.
        EventBus.fire(new WorldMouseLeftClickEvent(mouseStatus.mouse_x, mouseStatus.mouse_y, mouseStatus.isModified));
    }
}
