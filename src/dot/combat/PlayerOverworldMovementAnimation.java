/*
 * Animates the player's one-tile move on the overworld. Stage 1 slides the position toward the
 * goal, stage 2 spends a 0.04 hold, and stage 3 fires a completion event, moves the player in the
 * occupancy grid and updates its region. Each tick's delta is scaled by 1.5, and by 1.5 again when
 * both the start and goal tiles are road.
 */
package dot.combat;

import dot.GameContextService;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.events.PlayerMovementAnimationCompleteEvent;
import dot.tilemap.TileMap;

import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;

public class PlayerOverworldMovementAnimation implements ITimerCommand {

    private final Entity entity;
    private final MapPosition goal;
    /**
     * The start tile is captured at construction so its occupancy can be cleared after the move.
     */
    private final MapPosition orignalposition;
    private final GameContextService service;
    private final TileMap map;
    private int stage;
    private double afterHold = 0.04;
    public double speedMultiplier = 1d;

    @Override
    public boolean isFinished() {
        return stage == 3;
    }

    public PlayerOverworldMovementAnimation(Entity entity, GameContextService service, MapPosition goal) {
        this.entity = entity;
        this.service = service;
        this.goal = goal;
        stage = 1;
        map = service.activeMap;
        this.orignalposition = entity.getMapPosition();
        boolean isRoad = service.overworldData.isRoad[orignalposition.x][orignalposition.y];
        boolean isDestinationRoad = service.overworldData.isRoad[goal.x][goal.y];
        if (isRoad) {
            if (isDestinationRoad) {
                // This assigns rather than multiplies, so road to road moves at 1.5 × 1.5 = 2.25
                // times the raw delta.
                speedMultiplier = 1.5d;
            }
        }
    }

    @Override
    public boolean execute(double delta, Entity parent) {
        delta *= 1.5;
        delta *= speedMultiplier;

        if (stage == 1) {
            stage1(delta);
            // Returning here keeps the arrival tick apart from the hold.
            return false;
        }
        if (stage == 2) {
            stage2(delta);
        }
        if (stage == 3) {
            stage3();
            updateMapOccupied();
            return true;
        }
        return false;
    }

    private void updateMapOccupied() {
        // The origin is cleared without checking who holds it, unlike the in-map player animation.
        map.occupied[orignalposition.x][orignalposition.y] = null;
        map.occupied[goal.x][goal.y] = entity;
        service.mapRegionService.updateEntityRegion(entity);
    }

    private void stage3() {
        // The overworld move always reports that the turn ends, and gives no escape position.
        EventBus.fire(new PlayerMovementAnimationCompleteEvent(true));
    }

    private void stage2(double delta) {
        afterHold -= delta;
        if (afterHold <= 0d) {
            stage = 3;
        }
    }

    private void stage1(double delta) {
        double x = entity.mapSpatialComponent.position.x;
        double y = entity.mapSpatialComponent.position.y;

        double diffX = Math.abs(goal.x - x);
        if (x < goal.x) {
            x += delta;
        } else if (x > goal.x) {
            x -= delta;
        }
        double diffY = Math.abs(goal.y - y);
        if (y < goal.y) {
            y += delta;
        } else if (y > goal.y) {
            y -= delta;
        }
        // Snapping within one step plus 0.02 lets the exact equality test below end the slide.
        if (diffX <= delta + 0.02d) x = goal.x;
        if (diffY <= delta + 0.02d) y = goal.y;
        entity.mapSpatialComponent.position.x = x;
        entity.mapSpatialComponent.position.y = y;
        if (x == goal.x && y == goal.y) {
            stage = 2;
        }
    }

}
