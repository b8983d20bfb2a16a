/*
 * Turns left and right mouse clicks on the overworld map into player actions. After subscribe
 * registers both handlers on the event bus, each handler converts the click's pixel position to a
 * tile and clears the stored end-of-path entity. It then runs a chain of early-return checks on
 * player state and settings. Left clicks pick an ability target, cancel movement, activate the
 * player's own tile or fire a move event. Right clicks cancel movement or open info boxes, with
 * debug and developer branches for stats, tile inspection, location activation and teleporting.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.engine.component.StatsComponent;
import dot.events.PlayerInputCancelMoveEvent;
import dot.events.PlayerInputMoveEvent;
import dot.events.PlayerInputSelectAbilityTargetEvent;
import dot.events.WorldMouseLeftClickEvent;
import dot.events.WorldMouseRightClickEvent;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.awt.event.KeyEvent;

/**
 * Handles mouse clicks on the overworld map.
 */
public class PlayerClicksOverworld implements ISubscribes {

    private static final long serialVersionUID = 7546266805841502954L;

    /**
     * Every service and the player are read from this shared context at the start of each handler
     * call.
     */
    final private GameContextService service;

    public PlayerClicksOverworld(GameContextService service) {
        super();
        this.service = service;
    }

    /**
     * Clicks reach the handlers only after this registration.
     */
    public void subscribe() {
        EventBus.subscribe(WorldMouseLeftClickEvent.class, this::leftClick);
        EventBus.subscribe(WorldMouseRightClickEvent.class, this::rightClick);
    }

    public void rightClick(WorldMouseRightClickEvent event) {

        var activeMap = service.activeMap;
        var cameraManager = service.cameraManager;
        var cursorService = service.cursorService;
        var entityHoverService = service.entityHoverService;
        var guiCreationService = service.guiCreationService;
        var keyHandler = service.keyHandler;
        var notificationService = service.notificationService;
        var overworldMovementService = service.overworldMovementService;
        var playerMovementService = service.playerMovementService;
        var playerStateService = service.playerStateService;
        var soundService = service.soundService;

        // Convert mouse position to cell
        int tileX = (int) cameraManager.convertPixelToTileX(event.x);
        int tileY = (int) cameraManager.convertPixelToTileY(event.y);

        // Any click drops the entity stored for use at the path's end, even when the handler then
        // returns early.
        playerMovementService.endPathUseEntity = null;

        // If busy, stop moving
        if (playerStateService.inState(PlayerState.PlayerMoving)) {
            EventBus.fire(new PlayerInputCancelMoveEvent());
            return;
        }

        if (playerMovementService.isMovementDisabled()) {
            return;
        }

        // If player is waiting ...
        if (!playerStateService.inState(PlayerState.Waiting)) {
            return;
        }

        // If the tile is blocked, do nothing
        if (activeMap.isBlocked(tileX, tileY)) {
            return;
        }

        // With map_reveal off, clicks on unexplored tiles are ignored and show no information
        // about them.
        if (!GameSettings.map_reveal) {
            if (!activeMap.isExplored(tileX, tileY)) {
                return;
            }
        }

        // Click on a creature gives details in debug mode
        var hoverEntity = entityHoverService.hoverEntity;
        // The debug stats view for a creature is checked before the tile inspection below, so Alt
        // on a hovered creature shows its stats instead of the tile's.
        if (hoverEntity != null && hoverEntity.isCreature() && GameSettings.debugMode && keyHandler.alt) {
            cursorService.setAsNormal();
            guiCreationService.showEntityStats(hoverEntity);
            return;
        }

        // Click with Alt down gives tile properties
        if (GameSettings.debugMode && keyHandler.alt) {
            // Reached with Alt held in debug mode and no hovered creature; a tile outside the map
            // gives a warning instead of a stats view.
            MapPosition position = new MapPosition(tileX, tileY);
            if (activeMap.isInBounds(position)) {
                guiCreationService.showTileStats(position);
            } else {
                notificationService.addMessage("Tile " + position.x + ", " + position.y + " is out of bounds.",
                        NotificationType.Warning);
            }
            return;
        }

        // Developer mode includes teleports
        if (GameSettings.debugMode && GameSettings.developerMode && keyHandler.shift) {
            // Shift with Ctrl activates the hovered location, and Shift alone teleports; when
            // either returns false, handling falls through to the normal creature and location
            // info below.
            if (keyHandler.isPressed(KeyEvent.VK_CONTROL)) {
                if (activateLocation(hoverEntity)) {
                    return;
                }
            } else {
                if (teleportToClickedLocation()) {
                    return;
                }
            }
        }

        // Click on a creature gives details
        if (hoverEntity != null && hoverEntity.isCreature()) {
            guiCreationService.showCreatureInfoBox(hoverEntity);
            return;
        }

        soundService.playSound("ui_tight_04");
        // A click not handled above plays a sound and shows the info box for whatever location the
        // movement service finds at the clicked tile.
        var location = overworldMovementService.getLocationAtTile(new MapPosition(tileX, tileY), true);
        guiCreationService.showOverworldLocationInfoBox(location);
    }

    public void leftClick(WorldMouseLeftClickEvent event) {
        var cameraManager = service.cameraManager;
        var entityHoverService = service.entityHoverService;
        var notificationService = service.notificationService;
        var player = service.player;
        var playerMovementService = service.playerMovementService;
        var playerStateService = service.playerStateService;

        // Convert mouse position to tile
        int tileX = (int) cameraManager.convertPixelToTileX(event.x);
        int tileY = (int) cameraManager.convertPixelToTileY(event.y);

        playerMovementService.endPathUseEntity = null;

        // Special cases if player has an active ability
        if (GameSettings.developerMode && playerStateService.inState(PlayerState.PlayerWaitingForTarget)) {
            // Fire event to notify player clicked on a target
            MapPosition selectedTile = new MapPosition(tileX, tileY);
            // The target check comes before the moving check and only in developer mode, so there
            // a target click is never treated as a cancel.
            EventBus.fire(new PlayerInputSelectAbilityTargetEvent(selectedTile));
            return;
        }

        // If player is moving, override it to stop moving
        if (playerStateService.inState(PlayerState.PlayerMoving)) {
            EventBus.fire(new PlayerInputCancelMoveEvent());
            return;
        }

        if (playerMovementService.isMovementDisabled()) {
            return;
        }

        // If player is waiting normally ...
        if (!playerStateService.inState(PlayerState.Waiting)) {
            return;
        }

        // Stop if movement is disabled by a stat modifier
        StatsComponent statsComponent = player.statsComponent;
        // A MovementDisabled total above zero blocks the move. The message fills %1$s with the
        // modifier's source text, or with "movement is disabled" when no source is given.
        if (statsComponent.getTotal(DefinedStatModifiers.MovementDisabled) > 0d) {
            LocalizableText source = statsComponent.getSourceText(DefinedStatModifiers.MovementDisabled);
            if (source == null) {
                source = LocalizableText.T("movement is disabled");
            }
            notificationService.notifyInvalidAction(GameContextService.L(
                    "Cannot move while %1$s. Pass your turn or perform a different action.", source));
            return;
        }

        // If clicked on player's space, activate any entity in that space
        MapPosition playerPosition = player.getMapPosition();
        var hoverEntity = entityHoverService.hoverEntity;
        // A click on the player's own tile tries to activate it and then returns whatever the
        // result, so it never fires a move event. Any other tile passes the checks above and fires
        // a PlayerInputMoveEvent.
        if (playerPosition.x == tileX && playerPosition.y == tileY) {
            activateLocation(hoverEntity);
            return;
        }

        // Fire event to notify that player moved
        EventBus.fire(new PlayerInputMoveEvent());

    }

    /**
     * Returns false only when there is no hovered entity or it has no OverworldLocationComponent.
     * Any location returns true even when it has no dungeon and nothing is shown, so callers stop
     * handling the click.
     */
    private boolean activateLocation(Entity hoverEntity) {
        var guiCreationService = service.guiCreationService;
        // Look for location
        if (hoverEntity == null) {
            return false;
        }
        OverworldLocationComponent overworldLocationComponent = hoverEntity.overworldLocationComponent;
        if (overworldLocationComponent == null) {
            return false;
        }
        if (overworldLocationComponent.hasDungeon()) {
            guiCreationService.showOverworldLocationPane(hoverEntity);
        }
        return true;
    }

    /**
     * Moves the player at once to the tile under the current mouse status position, not the
     * event's position, provided that tile is walkable. It returns false otherwise, so rightClick
     * continues with its normal handling.
     */
    private boolean teleportToClickedLocation() {
        var activeMap = service.activeMap;
        var cameraManager = service.cameraManager;
        var cursorService = service.cursorService;
        var mapRegionService = service.mapRegionService;
        var mouseStatus = service.mouseStatus;
        var player = service.player;
        var playerVisionService = service.playerVisionService;
        // Attempt to teleport Player to clicked location
        // Convert mouse position to cell
        int tileX = (int) cameraManager.convertPixelToTileX(mouseStatus.mouse_x);
        int tileY = (int) cameraManager.convertPixelToTileY(mouseStatus.mouse_y);

        if (activeMap.isWalkable(tileX, tileY)) {
            cursorService.setAsNormal();

            MapPosition currentPosition = player.getMapPosition();
            // The old cell is cleared before the new one is set. When the target is the player's
            // own tile, the player therefore stays in the occupancy grid instead of being erased.
            activeMap.occupied[currentPosition.x][currentPosition.y] = null;
            activeMap.occupied[tileX][tileY] = player;

            // The position is changed directly, so the region update and the vision refresh below
            // must come after it to use the new tile.
            player.mapSpatialComponent.position.x = tileX;
            player.mapSpatialComponent.position.y = tileY;
            cameraManager.lastCenterX = tileX;
            cameraManager.lastCenterY = tileY;

            mapRegionService.updateEntityRegion(player);

            // The field of view is refreshed before the visible entities, which are then checked
            // against the updated view.
            playerVisionService.refreshFieldOfView();
            playerVisionService.refreshVisibleEntities();

            return true;
        }
        return false;
    }
}
