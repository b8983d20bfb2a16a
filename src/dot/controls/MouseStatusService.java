/*
 * Once per frame, reads the mouse state and lets the GUI act on it first; if the GUI does not
 * consume it, the state becomes world mouse events on the EventBus. A change in a modifier key
 * counts as a mouse move, so hover and path displays are recomputed even while the pointer is
 * still. When the GUI consumes the mouse, the world hover state of the overworld or dungeon
 * service is cleared, depending on where the player is.
 */
package dot.controls;

import dot.GameContextService;
import dot.events.WorldMouseLeftClickEvent;
import dot.events.WorldMouseMovedEvent;
import dot.events.WorldMouseRightClickEvent;
import dot.events.WorldMouseWheelMovedEvent;
import dot.gui.CursorService;
import dot.overworld.input.MouseOverWorldService;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.input.KeyHandler;
import dalrovel.input.KeyboardInputService;
import dalrovel.input.MouseHandler;
import dalrovel.input.MouseStatus;

public class MouseStatusService {

    private final GameContextService service;

    public MouseStatusService(GameContextService service) {
        this.service = service;
    }

    public void frameUpdate(boolean forceMoved) {
        CursorService cursorService = service.cursorService;
        MouseOverWorldService mouseOverWorldService = service.mouseOverWorldService;
        MouseDungeonService mouseDungeonService = service.mouseDungeonService;
        MouseHandler mouseHandler = service.mouseHandler;
        KeyboardInputService keyboardInputService = service.keyboardInputService;
        KeyHandler keyHandler = service.keyHandler;

        // The status is stored on the shared context so other code can read this frame's mouse
        // state.
        MouseStatus mouseStatus = mouseHandler.getInitialStatus();
        service.mouseStatus = mouseStatus;

        if (forceMoved) { mouseStatus.isMoved = true; }

        boolean modifyKeyPressed = false;

        // Shift is the modifier. A change from the value the status held, or a change reported by
        // the compare-items or force-move refresh, marks the mouse as moved.
        boolean isMouseModified = keyHandler.shift;

        if (mouseStatus.isModified != isMouseModified) {
            mouseStatus.isModified = isMouseModified;
            modifyKeyPressed = true;
        }

        boolean didChangeCompareItemKey = keyboardInputService.refreshCompareItems();

        if (didChangeCompareItemKey) { modifyKeyPressed = true; }

        boolean didChangeForceMoveKey = keyboardInputService.refreshForceMove();

        if (didChangeForceMoveKey) { modifyKeyPressed = true; }

        if (modifyKeyPressed) { mouseStatus.isMoved = true; }

        mouseStatus.isModified = keyHandler.shift;

        // The GUI sees the status before any world event fires and can mark it consumed.
        GuiManager.Instance.mouseUpdate(mouseStatus);

        boolean isConsumed = mouseStatus.isConsumed;
        boolean isConsumedChanged = mouseStatus.isConsumed != mouseStatus.isConsumedLastTurn;

        if (isConsumed) {
            if (service.isOverworld) {
                mouseOverWorldService.clearAll();
            } else {
                mouseDungeonService.clearAll();
            }
        }

        // The cursor is reset whenever consumption has flipped since the last turn, in either
        // direction.
        if (isConsumedChanged) {
            cursorService.setAsNormal();
        }

        if (!isConsumed) {
            if (mouseStatus.isMoved) {
                EventBus.fire(new WorldMouseMovedEvent(mouseStatus.mouse_x, mouseStatus.mouse_y));
            }

            // Left click takes precedence: a right press in the same frame fires no event.
            if (mouseStatus.left_isFirstDown) {
                EventBus.fire(new WorldMouseLeftClickEvent(mouseStatus.mouse_x, mouseStatus.mouse_y,
                        mouseStatus.isModified));
            } else {
                if (mouseStatus.right_isFirstDown) {
                    EventBus.fire(new WorldMouseRightClickEvent(mouseStatus.mouse_x, mouseStatus.mouse_y));
                }
            }

            // The wheel event is passed isConsumed, which is always false at this point.
            if (mouseStatus.wheel_rotation != 0) {
                EventBus.fire(new WorldMouseWheelMovedEvent(mouseStatus.mouse_x, mouseStatus.mouse_y,
                        mouseStatus.wheel_rotation, mouseStatus.isConsumed));
            }
        }
    }

    /**
     * Regular per-frame entry with no forced move.
     */
    public void frameUpdate() { frameUpdate(false); }

}
