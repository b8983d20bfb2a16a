/*
 * Animates the player's one-tile step. Stage 0 turns the player toward the goal. Stage 1 slides
 * the position through the movement service and fades the sprite when the goal lies outside the
 * map edge. Stage 2 holds briefly, or ends at once on a final step. Stage 3 fires a
 * PlayerMovementAnimationCompleteEvent and updates occupancy, region and move count. Completion is
 * signalled only by execute returning true.
 */
package dot.combat;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;
import dot.engine.component.MapBehaviorComponent;
import dot.events.PlayerMovementAnimationCompleteEvent;
import dot.mapregion.MapRegionService;
import dot.tilemap.TileMap;

import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

public class PlayerMovementAnimation implements ITimerCommand {
    private final Entity entity;
    private final TileMap map;
    private final MapPosition goal;
    private final boolean finalStep;
    private final MapPosition originalPosition;
    private final GameContextService service;
    private final boolean endTurn;
    private int stage;
    private double afterHold = 0.03;
    /**
     * The alpha is captured at construction so the edge fade scales down from it; it is 1 when
     * there is no render component.
     */
    private final float originalAlpha;

    @Override
    public boolean isFinished() {
        return false;
    }

    public PlayerMovementAnimation(Entity entity, GameContextService service, MapPosition goal, TileMap map, boolean finalStep, boolean endTurn) {
        this.entity = entity;
        this.map = map;
        this.service = service;
        this.goal = goal;
        this.finalStep = finalStep;
        stage = 0;
        this.endTurn = endTurn;
        this.originalPosition = entity.getMapPosition();
        ImageRenderComponent imageRenderComponent = entity.imageRenderComponent;
        if (imageRenderComponent != null) {
            originalAlpha = imageRenderComponent.alpha;
        } else {
            originalAlpha = 1f;
        }
    }

    @Override
    public boolean execute(double delta, Entity parent) {
        EntityMovementService movementService = service.movementService;
        if (stage == 0) {
            // Facing happens once, on the first tick, and that same tick goes on into the slide.
            movementService.faceEntity(entity, goal, true);
            stage = 1;
        }
        if (stage == 1) {
            stage1(delta);
            // Returning here keeps the last slide tick apart from the hold, while the hold and
            // completion can run in the same tick.
            return false;
        }
        if (stage == 2) stage2(delta);
        if (stage == 3) {
            stage3();
            updateMapOccupied();
            return true;
        }
        return false;
    }

    private void updateMapOccupied() {
        MapRegionService mapRegionService = service.mapRegionService;
        int xFrom = originalPosition.x;
        int yFrom = originalPosition.y;
        if (map.isInBounds(xFrom, yFrom)) {
            // The origin is cleared only if it still holds this entity, so another occupant placed
            // there is left alone.
            if (map.occupied[xFrom][yFrom] == entity) {
                map.occupied[xFrom][yFrom] = null;
            }
        }
        int xTo = goal.x;
        int yTo = goal.y;
        if (map.isInBounds(xTo, yTo)) {
            map.occupied[xTo][yTo] = entity;
        }
        // The move count rises only for a real change of tile.
        if (xTo != xFrom || yTo != yFrom) {
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if (mapBehaviorComponent != null) {
                mapBehaviorComponent.moveCount++;
            }
        }
        mapRegionService.updateEntityRegion(entity);
    }

    private void stage3() {
        int xTo = goal.x;
        int yTo = goal.y;
        MapPosition escapePosition = null;
        // A goal outside the map edge is passed in the event as an escape position; otherwise the
        // position is null.
        if (map.isOutsideEdge(xTo, yTo)) {
            escapePosition = goal;
        }
        EventBus.fire(new PlayerMovementAnimationCompleteEvent(endTurn, escapePosition));
    }

    private void stage2(double delta) {
        afterHold -= delta * 1.5;
        // On a final step the hold is skipped and completion runs in the same tick.
        if (afterHold <= 0d || finalStep) {
            stage = 3;
        }
    }

    private void stage1(double delta) {
        EntityMovementService movementService = service.movementService;
        // The speed is 6 × 1.5 = 9 tiles per second, so a delta of 0.016 moves 0.144 per tick and
        // a one-tile step takes about seven ticks.
        delta = delta * 6d * 1.5;
        Vector2D position = entity.mapSpatialComponent.position;
        double x = position.x;
        double y = position.y;
        int xTo = goal.x;
        int yTo = goal.y;
        double diffX = Math.abs(xTo - x);
        if (x < xTo)
            x += delta;
        else if (x > xTo) x -= delta;
        double diffY = Math.abs(yTo - y);
        if (y < yTo)
            y += delta;
        else if (y > yTo) y -= delta;
        if (diffX <= delta + 0.02d) x = xTo;
        if (diffY <= delta + 0.02d) y = yTo;
        movementService.moveEntityPartial(entity, x, y);
        ImageRenderComponent imageRenderComponent = entity.imageRenderComponent;
        if (map.isOutsideEdge(xTo, yTo) && imageRenderComponent != null) {
            int xFrom = originalPosition.x;
            int yFrom = originalPosition.y;
            // Measure progress along the y axis when the step is purely vertical
            double traversedDistanceRatio = xTo != xFrom ? (x - xFrom) / (xTo - xFrom) : (y - yFrom) / (yTo - yFrom);
            // For example, halfway across with an original alpha of 1, the ratio is 0.5 and the
            // alpha 0.5; the clamp keeps overshoot inside 0 to 1.
            double currentAlpha = originalAlpha * (1d - traversedDistanceRatio);
            imageRenderComponent.alpha = Math.min(1f, Math.max(0f, (float) currentAlpha));
        }
        if (x == xTo && y == yTo) stage = 2;
    }

}
