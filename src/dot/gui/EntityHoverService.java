/*
 * Tracks which visible entity is under the mouse and brightens its image. updateHoverEntity
 * converts mouse pixels to tile coordinates and picks the first hit, checking monsters before all
 * other hoverable entities. setHoverEntity clears the previous hover, which removes its timer and
 * resets its lightenAmount. It then starts a timer that waits and raises the new entity's
 * lightenAmount to 0.15. The boolean results report whether the hovered entity changed.
 */
package dot.gui;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;
import dot.interaction.TimerService;

import dalrovel.camera.CameraManager;

import java.util.ArrayList;

public class EntityHoverService {
    private final GameContextService service;

    /**
     * Null when nothing is hovered.
     */
    public Entity hoverEntity;

    private int lastMouseX;
    private int lastMouseY;

    /**
     * The timer entity returned by executeTimer; it is removed from EntityManager when hover moves
     * away.
     */
    private Entity hoverEffectTimer;

    public EntityHoverService(GameContextService service) {
        this.service = service;
        this.hoverEntity = null;
    }

    /**
     * Useful when entities move under a still mouse; before any update, the stored position is
     * 0,0.
     */
    public boolean refreshHoverEntity() { // force refresh using the last known mouse position
        return updateHoverEntity(this.lastMouseX, this.lastMouseY);
    }

    // return if changed
    public boolean updateHoverEntity(int mouseX, int mouseY) {
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        ArrayList<Entity> visibleEntities = service.playerVisionService.visibleEntities;

        // With no vision list, returns false and keeps the current hover.
        if (visibleEntities == null) {
            return false;
        }

        CameraManager cameraManager = service.cameraManager;

        double x = cameraManager.convertPixelToTileX(mouseX);
        double y = cameraManager.convertPixelToTileY(mouseY);

        // Monsters get the first pass, so a monster overlapping another hoverable entity wins even
        // if it comes later in the list.
        for (Entity entity : visibleEntities) {
            if (entity.mouseHoverComponent == null) {
                continue;
            }

            if (entity.monsterComponent == null) {
                continue;
            }

            if (entity.mouseHoverComponent.contains(entity.getPosition(), x, y)) {
                return setHoverEntity(entity);
            }
        }

        // The second pass covers only hoverable entities that are not monsters.
        for (Entity entity : visibleEntities) {
            if (entity.mouseHoverComponent == null) {
                continue;
            }

            if (entity.monsterComponent != null) {
                continue;
            }

            if (entity.mouseHoverComponent.contains(entity.getPosition(), x, y)) {
                return setHoverEntity(entity);
            }
        }

        // Reports a change only if something was hovered before the clear.
        boolean changed = this.hoverEntity != null;
        clearHoverEntity();

        return changed;
    }

    public void clearHoverEntity() {
        if (this.hoverEntity == null) {
            return;
        }

        ImageRenderComponent imageRender = this.hoverEntity.imageRenderComponent;

        if (imageRender != null) {
            // A timer exists only for entities with an image render, matching the check in
            // setHoverEntity.
            if (hoverEffectTimer != null) {
                EntityManager.instance.removeEntity(this.hoverEffectTimer);

                hoverEffectTimer = null;
            }

            imageRender.lightenAmount = 0;
        }

        this.hoverEntity = null;
    }

    public boolean setHoverEntity(Entity entity) {
        // Hovering the same entity again neither restarts its effect nor counts as a change.
        if (this.hoverEntity == entity) {
            return false;
        }

        clearHoverEntity();

        this.hoverEntity = entity;

        ImageRenderComponent imageRender = this.hoverEntity.imageRenderComponent;
        if (imageRender != null) {
            TimerService timerService = service.timerService;

            hoverEffectTimer = timerService.executeTimer(new ITimerCommand() {
                // A per-timer delay, counted down in the same units as delta, before brightening
                // begins.
                private double waitAmount = 0.06;

                @Override
                public boolean execute(double delta, Entity parent) {
                    if (waitAmount > 0) {
                        waitAmount -= delta;
                        return false;
                    }

                    // Rises at 1.2 per unit of delta; for example, a delta of 0.05 adds 0.06 per
                    // tick, so 0.15 is passed on the third tick after the wait.
                    entity.imageRenderComponent.lightenAmount += (float) delta * 1.2;

                    if (entity.imageRenderComponent.lightenAmount > 0.15f) {
                        entity.imageRenderComponent.lightenAmount = 0.15f;
                        // Clamped to exactly 0.15; returning true ends the timer.
                        return true;
                    }

                    return false;
                }

                @Override
                public boolean isFinished() {
                    return entity.imageRenderComponent.lightenAmount >= 0.15f;
                }
            });
        }

        return true;
    }

    public boolean hasHoverEntity() {
        return this.hoverEntity != null;
    }
}
