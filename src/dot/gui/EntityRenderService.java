/*
 * Computes vertical sprite measures for an entity from whichever render component it has, and
 * rebuilds a monster's renderer while keeping its facing. An image render component takes
 * precedence over an animation render component in both height getters. An entity with neither
 * yields 0.
 */
package dot.gui;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;

import dalrovel.camera.CameraManager;

public class EntityRenderService {

    private final GameContextService service;

    public EntityRenderService(GameContextService service) {
        this.service = service;
    }

    /**
     * Returns the image offset's y if there is an image render, else the animation's pixel offset,
     * else 0.
     */
    public double getSpriteHeightOffsetPixel(Entity monsterEntity) {
        int zoomLevel = service.cameraManager.zoomLevel;

        int offSet = 0;

        if (monsterEntity.imageRenderComponent != null) {
            return monsterEntity.imageRenderComponent.imageOffset.y;
        } else if (monsterEntity.animationRenderComponent != null) {
            return monsterEntity.animationRenderComponent.getPixelOffset();
        }

        return offSet;
    }

    /**
     * Returns the pixel height at the camera's current zoom level from the image or animation
     * render, or 0 when the entity has neither.
     */
    public int getSpriteHeightPixel(Entity monsterEntity) {
        int zoomLevel = service.cameraManager.zoomLevel;

        int offSet = 0;


        if (monsterEntity.imageRenderComponent != null) {
            return monsterEntity.imageRenderComponent.getPixelHeight(zoomLevel);
        } else if (monsterEntity.animationRenderComponent != null) {
            return monsterEntity.animationRenderComponent.getPixelHeight(zoomLevel);
        } else if(monsterEntity.equipmentComponent != null){

        }

        return offSet;
    }

    // this should be the height above the tile (in scaled pixels)
    public int getSpriteOverheadOffset(Entity entity) {
        CameraManager cameraManager = service.cameraManager;

        ImageRenderComponent imageRenderComponent = entity.imageRenderComponent;
        if(imageRenderComponent == null){
            return 0;
        }

        int y_pixel = 0;

        // Sums the image and animation offsets in unscaled pixels and converts the total to screen
        // scale; an entity with equipment gets 10 more unscaled pixels.
        y_pixel += cameraManager.convertPixelToScale(imageRenderComponent.imageOffset.y + imageRenderComponent.animationOffset.y);
        if (entity.equipmentComponent != null) {
            y_pixel += cameraManager.convertPixelToScale(10.0);
        }

        return y_pixel;
    }

    /**
     * Requires mapSpatialComponent to be non-null. If the sprite is taller than its tile
     * footprint, the excess is subtracted. For example, with tileSize 32, size.y 1 and sprite
     * height 48, the offset is -16; equipment adds 0.15 * 32 = 4.8, and the compound assignment
     * truncates -11.2 to -11.
     */
    public int getSpriteOverheadOffset_old(Entity entity) {
        CameraManager cameraManager = service.cameraManager;

        int tileSize = cameraManager.tileSize;
        int offSet = 0;
        final double monsterTileHeight = entity.mapSpatialComponent.size.y * tileSize;

        int spriteHeight = getSpriteHeightPixel(entity);

        double remainder = spriteHeight - monsterTileHeight;
        if (remainder > 0) {
            offSet -= remainder;
        }

        if (entity.equipmentComponent != null) {
            offSet += (0.15 * tileSize);
        }

        return offSet;
    }

    public void refreshMonsterRenderer(Entity entity) {
        EntityCreationService entityCreationService = this.service.entityCreationService;
        EntityMovementService movementService = this.service.movementService;

        // Facing is read before clearRenders and applied again after addMonsterRenderer, so the
        // rebuilt renderer keeps the direction the entity last faced.
        boolean hasDirection = false;
        boolean lastDirectionRight = false;

        if (entity.spriteDirectionComponent != null) {
            hasDirection = true;
            lastDirectionRight = entity.spriteDirectionComponent.lastDirectionRight;
        }

        entity.clearRenders();

        entityCreationService.addMonsterRenderer(entity);

        if (hasDirection) {
            if (lastDirectionRight) {
                movementService.faceRight(entity);
            } else {
                movementService.faceLeft(entity);
            }
        }
    }
}
