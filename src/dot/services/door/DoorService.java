/*
 * Opens and closes door entities and keeps the active map's movement, vision and door grids, the
 * door sprite and its mouse hover box in step with the door's open flag. openDoor and closeDoor
 * each change the door component's isOpen flag, write the blocking grids and swap the sprite
 * through setDoorImage. They refresh the player's field of view and fire DoorOpenCloseEvent only
 * when the player currently sees the door, and then recompute map islands from the player's
 * position. openDoor derives the grid values through refreshDoorBlockingState, while closeDoor
 * writes them directly.
 */
package dot.services.door;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.engine.component.DoorType;
import dot.engine.component.Entity;
import dot.engine.component.RenderSaveContextComponent;
import dot.events.DoorOpenCloseEvent;
import dot.interaction.notification.NotificationType;
import dot.tilemap.TileMap;

import dalrovel.eventbus.EventBus;
import dalrovel.graphics.SpriteImage;
import dalrovel.map.MapPosition;

public class DoorService {
    private final GameContextService service;

    public DoorService(GameContextService gameContextService) {
        this.service = gameContextService;
    }

    /**
     * Both refusals are checked before any state changes, so a failed close leaves the door, the
     * grids and the sprite untouched and returns false. The notice is added only when
     * shouldMakeMessages is true.
     */
    public boolean closeDoor(Entity door, boolean shouldMakeMessages) {
        MapPosition doorPos = door.getMapPosition();
        MapPosition playerPos = service.player.getMapPosition();

        // any entity on the tile would prevent the door from closing
        if (service.activeMap.occupied[doorPos.x][doorPos.y] != null) {
            if (shouldMakeMessages) {
                service.notificationService.addMessage(GameContextService.L("Unable to close door."), NotificationType.Standard);
            }
            return false;
        }

        // prevent door from closing on top of player.
        if (playerPos.equals(doorPos)) {
            if (shouldMakeMessages) {
                service.notificationService.addMessage(GameContextService.L("Unable to close door."), NotificationType.Standard);
            }
            return false;
        }

        var doorComponent = door.doorComponent;
        doorComponent.isOpen = false;

        // if door is closed, it blocks movement and vision.
        service.activeMap.isBlocked[doorPos.x][doorPos.y] = true;
        service.activeMap.blocksVision[doorPos.x][doorPos.y] = true;
        setDoorImage(door);

        var visionService = service.playerVisionService;

        // The field of view is recomputed first, then the visible entity list, and the event fires
        // only for a door the player could see before the change.
        if (visionService.visibleEntities.contains(door)) {
            visionService.refreshFieldOfView();
            visionService.refreshVisibleEntities();
            EventBus.fire(new DoorOpenCloseEvent(door));
        }

        // Closing can split the walkable map into separate regions, so islands are recomputed from
        // the player's position after every successful close.
        service.tileMapService.setIslands(service.activeMap, service.player.getMapPosition());

        return true;
    }

    /**
     * isDoor is written on the given map, true only for unlocked doors, but isBlocked and
     * blocksVision are always written on the active map, so all three describe one map only when
     * map is the active map. A missing door component leaves every grid unchanged.
     */
    public void refreshDoorBlockingState(Entity door, TileMap map) {
        var doorComponent = door.doorComponent;
        if (doorComponent == null) { return; }
        MapPosition pos = door.getMapPosition();
        if (doorComponent.isLocked) {
            map.isDoor[pos.x][pos.y] = false;
        } else {
            map.isDoor[pos.x][pos.y] = true;
        }

        if (doorComponent.isOpen) {
            service.activeMap.isBlocked[pos.x][pos.y] = false;
            service.activeMap.blocksVision[pos.x][pos.y] = false;
        } else {
            service.activeMap.isBlocked[pos.x][pos.y] = true;
            service.activeMap.blocksVision[pos.x][pos.y] = true;
        }
    }

    /**
     * Returns false and changes nothing for an entity without a door component or for a locked
     * door. Unlike closeDoor, it makes no occupancy or player position check and sends no notice.
     */
    public boolean openDoor(Entity doorEntity) {
        var tileMapService = service.tileMapService;

        var doorComponent = doorEntity.doorComponent;
        if (doorComponent == null) {
            return false;
        }

        if (doorComponent.isLocked) {
            return false;
        }

        doorComponent.isOpen = true;
        // Passing the active map keeps isDoor on the same map as the blocking grids.
        refreshDoorBlockingState(doorEntity, service.activeMap);
        setDoorImage(doorEntity);

        var playerVisionService = service.playerVisionService;

        // a visible door changing state refreshes the player's vision.
        if (playerVisionService.visibleEntities.contains(doorEntity)) {
            playerVisionService.refreshFieldOfView();
            playerVisionService.refreshVisibleEntities();
            EventBus.fire(new DoorOpenCloseEvent(doorEntity));
        }

        // recompute the connected map regions from the player's position.
        tileMapService.setIslands(service.activeMap, service.player.getMapPosition());
        return true;
    }

    // update door image to open or closed variant.
    public void setDoorImage(Entity door) {
        var doorComponent = door.doorComponent;

        // Every call replaces any existing render save context with a new one whose recreateOnLoad
        // is off.
        door.renderSaveContextComponent = new RenderSaveContextComponent();
        door.renderSaveContextComponent.recreateOnLoad = false;

        var doorType = doorComponent.doorType;
        // For a door type other than Normal or BoardedUp, doorSprite stays null and that null is
        // still assigned as the draw image.
        SpriteImage doorSprite = null;

        if (doorComponent.isOpen) {
            // set image for open
            if (doorComponent.isHorizontal) {
                if (doorType == DoorType.Normal) {
                    doorSprite = ImageBank.instance.getSpriteImage("door_horizontal_open");
                } else if (doorType == DoorType.BoardedUp) {
                    doorSprite = ImageBank.instance.getSpriteImage("door_horizontal_open_boarded");
                }
                door.imageRenderComponent.drawImage = doorSprite;
                // The open horizontal door gets a narrow box, 0.4 wide and 3 high, raised by 1.85.
                // hoverOffsetX is not set in either horizontal branch, so it keeps its earlier
                // value.
                door.mouseHoverComponent.hoverWidth = 0.4;
                door.mouseHoverComponent.hoverHeight = 3;
                door.mouseHoverComponent.hoverOffsetY = -1.85;
            } else {
                if (doorType == DoorType.Normal) {
                    doorSprite = ImageBank.instance.getSpriteImage("door_vertical_open");
                } else if (doorType == DoorType.BoardedUp) {
                    doorSprite = ImageBank.instance.getSpriteImage("door_vertical_open_boarded");
                }
                door.imageRenderComponent.drawImage = doorSprite;
                // Vertical doors set hoverOffsetX in both states, 0.35 when open and 0 when
                // closed, so the box shifts sideways only while open.
                door.mouseHoverComponent.hoverOffsetY = -2;
                door.mouseHoverComponent.hoverOffsetX = 0.35;
                door.mouseHoverComponent.hoverHeight = 2.25;
                door.mouseHoverComponent.hoverWidth = 1;
            }
        } else {
            // set image for closed
            if (doorComponent.isHorizontal) {
                if (doorType == DoorType.Normal) {
                    doorSprite = ImageBank.instance.getSpriteImage("door_horizontal_closed");
                } else if (doorType == DoorType.BoardedUp) {
                    doorSprite = ImageBank.instance.getSpriteImage("door_horizontal_closed_boarded");
                }
                door.imageRenderComponent.drawImage = doorSprite;
                // The closed horizontal door gets a box 1 wide and 2 high, raised by 1.5.
                door.mouseHoverComponent.hoverWidth = 1;
                door.mouseHoverComponent.hoverHeight = 2;
                door.mouseHoverComponent.hoverOffsetY = -1.5;
            } else {
                if (doorType == DoorType.Normal) {
                    doorSprite = ImageBank.instance.getSpriteImage("door_vertical_closed");
                } else if (doorType == DoorType.BoardedUp) {
                    doorSprite = ImageBank.instance.getSpriteImage("door_vertical_closed_boarded");
                }
                door.imageRenderComponent.drawImage = doorSprite;
                door.mouseHoverComponent.hoverOffsetY = -2;
                door.mouseHoverComponent.hoverOffsetX = 0;
                door.mouseHoverComponent.hoverHeight = 3;
                door.mouseHoverComponent.hoverWidth = 1;
            }
        }
    }

    // opens the door at the given position, if there is one.
    public void openDoor(int x, int y) {
        var doorEntities = service.mapRegionService.getEntitiesAtPosition(new MapPosition(x, y));
        if (doorEntities.isEmpty()) {
            return;
        }

        // Only the first entity at the position is tried, so if another entity is listed ahead of
        // the door, nothing opens.
        var entityToOpen = doorEntities.get(0);
        if (entityToOpen.doorComponent == null) {
            return;
        }

        // The boolean result is dropped, so a locked door is ignored here without any notice.
        openDoor(entityToOpen);
    }

    /**
     * Plays a sound and shows overhead text only; it does not touch any door's isLocked flag.
     */
    public void notifyUnlocked() {
        service.soundService.playSound("locker_7");
        service.overheadTextService.createOverheadText(GameContextService.L("Unlocked"));
    }

    public void notifyLocked() {
        service.soundService.playSound("locker_1");
        service.overheadTextService.createOverheadText(GameContextService.L("Locked"));
    }
}
