/*
 * Runs one tile-targeting session at a time. A select call builds a TargetMode from an ability's
 * target description, or from a list of entities for keyboard selection. It stores the success,
 * cancel and after callbacks, shows a prompt TextAlert and fires TileInputRequestEnabledEvent.
 * Hover, click and key input are then forwarded to the active mode until finishSelection runs the
 * success or cancel callback, then the after callback, then clears the mode and fires
 * TileInputRequestClearedEvent. The targetMode field also serves as the "is selecting" flag, and
 * the input methods return early while it is null.
 */
package dot.gui.tileselection;

import dot.GameContextService;
import dot.Logger;
import dot.controls.HighlightPathService;
import dot.controls.KeyBindings;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.TileSelectionTarget;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.LungeTargeting;
import dot.data.abilities.targetting.RotationTargeting;
import dot.engine.component.Entity;
import dot.gui.textalert.TextAlert;
import dot.gui.tileselection.targetmodes.AoeTargetMode;
import dot.gui.tileselection.targetmodes.KeyboardCustomTargetMode;
import dot.gui.tileselection.targetmodes.LungeTargetMode2;
import dot.gui.tileselection.targetmodes.RotationTargetMode;
import dot.gui.tileselection.targetmodes.TargetMode;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.tilemap.TileMap;

import dalrovel.ICommand;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class TileInputRequestService {

    private final GameContextService service;
    /**
     * Called with the origin position and the result when a valid selection finishes.
     */
    public ITileSelectAction action;
    /**
     * Called when a session finishes without a valid selection.
     */
    public ICommand noSelectionAction;
    /**
     * Runs after either outcome.
     */
    private ICommand afterAction;
    /**
     * The active mode; null when no session is running.
     */
    private TargetMode targetMode;
    /**
     * An extra binding name that also confirms. It is set only by keyboard custom selection and
     * cleared when selectTile starts or a session finishes.
     */
    private String customConfirmKey;

    public TileInputRequestService(GameContextService service) {
        this.service = service;
    }

    /**
     * Moves the player from waiting-for-target back to Waiting and leaves any other state
     * unchanged.
     */
    public void defaultAfterAction() {
        PlayerStateService playerStateService = service.playerStateService;
        if (playerStateService.inState(PlayerState.PlayerWaitingForTarget)) {
            playerStateService.setState(PlayerState.Waiting);
        }
    }

    /**
     * Starts a selection among the given entities.
     */
    public void selectKeyboardCustomTile(final ITileSelectAction action, ICommand noSelectionAction, ICommand afterAction, final ArrayList<Entity> targets, String customConfirmKey) {


        // Clears the previous mode's highlights but runs none of its callbacks; that mode is then
        // replaced.
        clearSelection();

        this.customConfirmKey = customConfirmKey;
        this.targetMode = new KeyboardCustomTargetMode(service, targets);
        this.action = action;
        this.noSelectionAction = noSelectionAction;
        this.afterAction = afterAction;

        // Notify services that player is about to do some selection.
        EventBus.fire(new TileInputRequestEnabledEvent());
    }


    /**
     * Starts a selection among the given entities.
     */
    public void selectKeyboardCustomTile(final ITileSelectAction action, final ArrayList<Entity> targets, String customConfirmKey) {
        // Uses no cancel callback and the default after callback.
        selectKeyboardCustomTile(action, null, this::defaultAfterAction, targets, customConfirmKey);
    }


    /**
     * Main method for targeting tiles in range.
     */
    public void selectTile(ITileSelectAction action, ICommand noSelectionAction, ICommand afterAction, TileSelectionTarget target, String selectionText) {
        HighlightPathService highlightPathService = service.highlightPathService;

        clearSelection();
        highlightPathService.clearHighlightPath();

        // Remembered so that a cleared event is fired if an earlier session is dropped and no new
        // mode replaces it.
        boolean wasSelecting = targetMode != null;
        targetMode = null;
        customConfirmKey = null;

        // Each of the three supported types builds its mode from its own targeting data. Missing
        // data logs a warning and leaves targetMode null, and any other type throws.
        if (target.type == AbilityTargetType.RotationSelection) {
            RotationTargeting rotationTargeting = target.rotationTargeting;
            if (rotationTargeting != null) {
                targetMode = new RotationTargetMode(service, rotationTargeting);
            } else {
                Logger.warning("Undefined RotationSelection targeting.");
            }
        } else if (target.type == AbilityTargetType.TileSelection) {
            AoeTargeting aoeTargeting = target.aoeTargeting;
            if (aoeTargeting != null) {
                targetMode = new AoeTargetMode(service, aoeTargeting);
            } else {
                Logger.warning("Undefined TileSelection targeting.");
            }
        } else if (target.type == AbilityTargetType.Lunge) {
            LungeTargeting lungeTargeting = target.lungeTargeting;
            if (lungeTargeting != null) {
                targetMode = new LungeTargetMode2(service, lungeTargeting);
            } else {
                Logger.warning("Undefined Lunge targeting.");
            }
        } else {
            throw new RuntimeException("Not supported ability");
        }

        // When no mode could be built, the request is treated as cancelled at once. The prompt is
        // hidden, a cleared event fires if a session was dropped, then noSelectionAction and
        // afterAction run in that order. Neither callback is stored.
        if (targetMode == null) {
            hideSelectionText();
            if (wasSelecting) {
                EventBus.fire(new TileInputRequestClearedEvent());
            }
            if (noSelectionAction != null) {
                noSelectionAction.execute();
            }
            if (afterAction != null) {
                afterAction.execute();
            }
            return;
        }


        // Callbacks are stored only once a mode exists.
        this.action = action;
        this.noSelectionAction = noSelectionAction;
        this.afterAction = afterAction;


        // A null prompt falls back to the localized default text.
        if (selectionText == null) {
            selectionText = GameContextService.L("Select a target");
        }

        // Removes any earlier prompt first, so only one TextAlert is registered with GuiManager
        // and kept in service.textAlert.
        hideSelectionText();


        TextAlert text = new TextAlert(service.gameStateManager, selectionText);
        service.textAlert = text;
        GuiManager.Instance.addItem(text);

        EventBus.fire(new TileInputRequestEnabledEvent());
    }


    public void selectTile(ITileSelectAction action, ICommand noSelectionAction, TileSelectionTarget target, String selectionText) {
        selectTile(action, noSelectionAction, this::defaultAfterAction, target, selectionText);
    }


    public void selectTile(ITileSelectAction action, TileSelectionTarget target, String selectionText) {
        selectTile(action, null, this::defaultAfterAction, target, selectionText);
    }


    /**
     * A null tile is passed on to the mode. A non-null tile off the map is dropped, so the mode
     * keeps its last hover.
     */
    public void hoverTile(MapPosition tile) {
        if (targetMode == null) {
            return;
        }

        if (tile != null) {
            TileMap activeMap = service.activeMap;
            // Check whether mouse was moved outside.
            if (!activeMap.isInBounds(tile.x, tile.y)) {
                return;
            }
        }

        targetMode.hoverTile(tile);
    }


    public void clickTile(MapPosition tile) {
        if (targetMode == null) {
            return;
        }

        // A null click is ignored, while a click off the map cancels the session.
        if (tile == null) {
            return;
        }

        TileMap activeMap = service.activeMap;
        // Check whether mouse was moved outside.
        if (!activeMap.isInBounds(tile.x, tile.y)) {
            // Cancels, so noSelectionAction and afterAction both run.
            finishSelection();
            return;
        }

        // Regular targets
        TargetSelectionResult result = targetMode.clickTile(tile);
        // The result may be invalid, in which case finishSelection treats it as a cancel.
        finishSelection(result);
    }


    /**
     * Confirm selection via button.
     */
    private void confirmSelection() {
        if (targetMode == null) {
            customConfirmKey = null;
            return;
        }


        // Uses whatever the mode currently holds from hovering or key movement.
        TargetSelectionResult result = targetMode.getCurrentSelection();
        finishSelection(result);
    }

    /**
     * The success action runs only for a non-null result flagged validSelection; otherwise the
     * cancel callback runs. The after callback runs in both cases.
     */
    public void finishSelection(TargetSelectionResult result) {
        if (targetMode == null) {
            return;
        }

        // These snapshots let callbacks start a new selection safely. The after callback captured
        // here is the finishing session's own, and the comparison below detects a newer session so
        // it is not cleared.
        TargetMode current = targetMode;
        ICommand currentAfterAction = afterAction;

        // Remove selection text as if target is selected, the method,
        // called before will reset the selection situation to continue the game.
        hideSelectionText();

        boolean hasSelection = result != null && result.validSelection;

        // Do action if any target was chosen
        if (hasSelection) {
            // Execute action
            if (action != null) {
                // The origin is the explicit originPosition if set, otherwise the first target's
                // position, and null when there are no targets.
                MapPosition originPosition = result.getOriginPosition();
                action.execute(originPosition, result);
            }
        }
        // If no target was selected
        else {
            // Execute alternative action (cancel)
            if (noSelectionAction != null) {
                noSelectionAction.execute();
            }
        }


        // This is called after action's execution
        if (currentAfterAction != null) {
            currentAfterAction.execute();
        }

        // A selection started from inside the callbacks is kept.
        if (targetMode != current) {
            return;
        }

        // Clear current selection, it does not do anything if there is no selection.
        clearSelection();

        // Results are active only when targeting,
        // so from game services point of view, it only makes sense to say that operation is allowed when selecting.
        EventBus.fire(new TileInputRequestClearedEvent());

        // cleanup
        customConfirmKey = null;
        // Reset last. A selection started from inside the callbacks returned above and is kept.
        targetMode = null;
    }


    /**
     * Method for canceling selection without any action.
     * This effectively cancels.
     */
    public void finishSelection() {
        // Passing null makes the session end as a cancel.
        finishSelection(null);
    }


    private void hideSelectionText() {
        TextAlert textAlert = service.textAlert;
        if (textAlert == null) {
            return;
        }
        GuiManager.Instance.removeItem(textAlert);
        // Clearing the reference makes a second call do nothing.
        service.textAlert = null;
    }


    /**
     * Only clears the mode's visual selection; it leaves targetMode and the callbacks unchanged.
     */
    private void clearSelection() {
        if (targetMode == null) {
            return;
        }

        targetMode.clearSelection();
    }

    public boolean isSelecting() {
        return targetMode != null;
    }


    /**
     * Keys are checked in order: the standard confirm bindings, then the custom confirm key, then
     * the mode's own direction handling, which may itself report a confirmation.
     */
    public void keyPressed(int keyCode) {
        if (targetMode == null) {
            return;
        }

        KeyBindings keyBindings = service.keyBindings;

        // Confirm
        if (keyBindings.isMatch("uiPrimary", "uiConfirm", keyCode)) {
            confirmSelection();
            return;
        }

        if (keyBindings.isMatch("uiConfirmAlt", keyCode)) {
            confirmSelection();
            return;
        }

        if (customConfirmKey != null && keyBindings.isMatch(customConfirmKey, keyCode)) {
            confirmSelection();
            return;
        }

        // The mode moves the selection on direction keys and returns true only when the key should
        // confirm.
        boolean didConfirm = targetMode.processDirectionAndConfirmSelection(keyCode);
        if (didConfirm) {
            confirmSelection();
        }
    }


    /**
     * Returns false when no session is running; otherwise returns the mode's answer.
     */
    public boolean cycleTargetShape() {
        if (targetMode == null) {
            return false;
        }

        return targetMode.cycleTargetShape();
    }

}
