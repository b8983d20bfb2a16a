/*
 * Per-frame updater that pans the camera from held pan keys and draws nothing. It does nothing
 * while the GUI is in focus mode, or unless the player is waiting, choosing a target, or map
 * editing. In map edit it also does nothing while any UI arrow key is held. The step is delta ×
 * 0.18 × the configured camera speed, cut to 40% at the deepest zoom level. The vertical and
 * horizontal axes are checked separately, so diagonal panning works. Any move refreshes the set of
 * entities the player can see.
 */
package dot.gui;

import dot.GameContextService;
import dot.camera.ZoomSettings;
import dot.data.debug.GameSettings;
import dot.interaction.MapEditorService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.visibility.PlayerVisionService;

import dalrovel.IUpdater;
import dalrovel.camera.CameraManager;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxAbstractElement;
import dalrovel.input.KeyHandler;

import java.awt.Graphics2D;

public class CameraPanning extends UxAbstractElement implements IUpdater {
    private final GameContextService service;

    public CameraPanning(GameContextService service) {
        this.service = service;
    }

    @Override
    public void update(double delta) {
        var cameraManager = service.cameraManager;
        var keyHandler = service.keyHandler;
        var playerStateService = service.playerStateService;
        var playerVisionService = service.playerVisionService;
        var zoomSettings = service.zoomSettings;
        var mapEditorService = service.mapEditorService;

        if (GuiManager.Instance.isFocusMode) return;

        // Every other player state leaves the camera where it is.
        if (!playerStateService.inState(PlayerState.Waiting, PlayerState.PlayerWaitingForTarget, PlayerState.MapEdit)) return;

        if (playerStateService.inState(PlayerState.MapEdit)) {
            // No panning in map edit while the ui arrow keys are held
            if (keyHandler.isPressed("uiUp")) return;
            if (keyHandler.isPressed("uiDown")) return;
            if (keyHandler.isPressed("uiLeft")) return;
            if (keyHandler.isPressed("uiRight")) return;
        }

        // Example: delta 16 with camera speed 1 gives 2.88 per axis, or about 1.15 at the deepest
        // zoom level.
        double amount = delta * .18 * GameSettings.cameraSpeed;
        boolean didMove = false;

        // Panning
        double zoomInSlow = 0.4;
        double baseAmount = amount;
        // The else-if makes north win when north and south are both held; east is likewise checked
        // before west.
        if (keyHandler.isPressed("panNorth", "panNorthAlt")) {
            // At the last zoom level the speed drops to 40%. The east/west move scales from
            // baseAmount, so with both axes held each move gets 0.4 once.
            if (cameraManager.zoomLevel >= zoomSettings.zoomLevels.length - 1) amount *= zoomInSlow;
            cameraManager.moveCameraUp(amount);
            didMove = true;
        } else if (keyHandler.isPressed("panSouth", "panSouthAlt")) {
            if (cameraManager.zoomLevel >= zoomSettings.zoomLevels.length - 1) amount *= zoomInSlow;
            cameraManager.moveCameraDown(amount);
            didMove = true;
        }
        if (keyHandler.isPressed("panEast", "panEastAlt")) {
            if (cameraManager.zoomLevel >= zoomSettings.zoomLevels.length - 1) amount = baseAmount * zoomInSlow;
            cameraManager.moveCameraRight(amount);
            didMove = true;
        } else if (keyHandler.isPressed("panWest", "panWestAlt")) {
            if (cameraManager.zoomLevel >= zoomSettings.zoomLevels.length - 1) amount = baseAmount * zoomInSlow;
            cameraManager.moveCameraLeft(amount);
            didMove = true;
        }
        // Visibility is recomputed only on frames where the camera actually moved.
        if (didMove) {
            playerVisionService.refreshVisibleEntities();
        }
    }

    /**
     * The element exists for its update hook; it has no visuals.
     */
    @Override
    protected void _draw(Graphics2D g) {}
}
