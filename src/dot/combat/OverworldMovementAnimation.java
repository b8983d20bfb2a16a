/*
 * Animates a non-player entity's one-tile move on the overworld in three stages. Stage 1 slides
 * the spatial position toward the goal on both axes. Stage 2 waits out a short hold. Stage 3 moves
 * the entity in the occupancy grid, updates its region and makes execute return true. Each tick's
 * delta is scaled by 1.5 and then by speedMultiplier, which is 1.5, or 2.25 when both tiles are
 * road.
 */
package dot.combat;

import dot.GameContextService;
import dot.Logger;
import dot.data.OverworldData;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.mapregion.MapRegionService;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

public class OverworldMovementAnimation implements ITimerCommand {

    private final GameContextService service;
    private final Entity entity;
    private final TileMap map;
    private final MapPosition goal;
    private final MapPosition originalPosition;
    private int stage;
    /**
     * Hold time after arrival, spent from the same scaled delta as the slide.
     */
    private double afterHold = 0.04;
    public double speedMultiplier = 1.5;

    @Override
    public boolean isFinished() {
        return stage == 3;
    }

    public OverworldMovementAnimation(GameContextService service, Entity entity, MapPosition goal) {
        OverworldData overworldData = service.overworldData;
        this.service = service;
        this.entity = entity;
        this.map = service.activeMap;
        this.originalPosition = entity.getMapPosition();
        this.goal = goal;
        stage = 1;
        // The original and goal coordinates index the road grid directly, so both must lie inside
        // it.
        boolean isRoad = overworldData.isRoad[originalPosition.x][originalPosition.y];
        boolean isDestinationRoad = overworldData.isRoad[goal.x][goal.y];
        if (isRoad) {
            if (isDestinationRoad) {
                // Road to road gives 1.5 × 1.5 = 2.25.
                speedMultiplier *= 1.5;
            }
        }
    }

    @Override
    public boolean execute(double delta, Entity parent) {
        // For example, a delta of 0.016 on road becomes 0.016 × 1.5 × 2.25 = 0.054 tiles per tick.
        delta *= 1.5;

        switch (stage) {
            case 1:
                delta *= speedMultiplier;
                stage1(delta);
                break;
            case 2:
                delta *= speedMultiplier;
                stage2(delta);
                break;
            case 3:
                // The occupancy grid changes only here, so the entity keeps holding its original
                // tile for the whole slide and hold.
                updateMapOccupied();
                return true;
            default:
                Logger.warning("Unexpected animation stage " + stage + ".");
                break;
        }
        return false;
    }

    private void updateMapOccupied() {
        MapRegionService mapRegionService = service.mapRegionService;
        Entity[][] occupied = map.occupied;
        occupied[originalPosition.x][originalPosition.y] = null;
        occupied[goal.x][goal.y] = entity;
        mapRegionService.updateEntityRegion(entity);
    }

    private void stage2(double delta) {
        afterHold -= delta;
        if (afterHold <= 0d) {
            stage = 3;
        }
    }

    private void stage1(double delta) {
        MapSpatialComponent mapSpatialComponent = entity.mapSpatialComponent;
        // Without a spatial component there is nothing to slide, so the animation goes straight to
        // the hold.
        if (mapSpatialComponent == null) {
            stage = 2;
            return;
        }

        Vector2D position = mapSpatialComponent.position;
        double x = position.x;
        double y = position.y;


        int targetX = goal.x;
        int targetY = goal.y;

        double diffX = Math.abs(targetX - x);
        if (x < targetX) {
            x += delta;
        } else if (x > targetX) {
            x -= delta;
        }

        double diffY = Math.abs(targetY - y);
        if (y < targetY) {
            y += delta;
        } else if (y > targetY) {
            y -= delta;
        }

        // Snapping once the remaining gap is within one step plus 0.02 lets the exact equality
        // test below succeed. For example, x = 4.97, target 5 and delta 0.054 give a gap of 0.03,
        // which is at most 0.074, so x becomes 5.
        if (diffX <= delta + 0.02d) x = targetX;
        if (diffY <= delta + 0.02d) y = targetY;

        position.x = x;
        position.y = y;

        if (x == targetX && y == targetY) stage = 2;
    }

}
