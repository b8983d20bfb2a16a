/*
 * Teleports a creature away from the target given by the trigger params. It samples points along
 * rays fanning within angleVariation of the direction from target to entity, for every distance
 * from minDistance to maxDistance, and keeps those whose whole footprint is walkable. When no
 * sampled point works, it scans the square around the entity for any walkable tile at least
 * minDistance away and keeps only the five farthest from the target. A random candidate is chosen,
 * the creature is moved there and turned to face the target, and a teleported player gets a camera
 * and vision refresh.
 */
package modules.core.immediateEffects;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.camera.CameraManager;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class MonsterTeleportAway implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("monster_teleport_away", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params p) {
        TileMap map = service.activeMap;
        CameraManager cameraManager = service.cameraManager;
        EntityMovementService movementService = service.movementService;
        PlayerVisionService visionService = service.playerVisionService;

        // Only entities with a monster component can use this; others make the effect fail.
        CreatureComponent creatureComponent = entity.monsterComponent;
        if (creatureComponent == null) {
            return false;
        }

        Entity target = TriggerUtil.getTarget(service, entity, p);
        if (target == null) {
            // No target to escape from
            return true;
        }

        MapPosition currentPos = entity.getMapPosition();
        MapPosition targetPos = target.getMapPosition();
        MapSize size = entity.getMapSize();

        // Parameters for teleportation
        int minDistance = p.getInt("minDistance", 2);
        int maxDistance = p.getInt("maxDistance", 6);
        int angleVariation = p.getInt("angleVariation", 30); // degrees

        // Calculate direction away from target
        Vector2D awayVector = new Vector2D(currentPos.x - targetPos.x, currentPos.y - targetPos.y);

        // If very close to target, use a fixed direction
        if (awayVector.distance() < 0.1f) {
            // When the two positions coincide there is no direction to flee, so positive x is
            // used.
            awayVector.x = 1.0;
            awayVector.y = 0.0;
        }

        awayVector = awayVector.normalize();

        // Find all valid teleportation locations
        ArrayList<Vector2D> candidateTiles = new ArrayList<>();

        // Base angle pointing away from target
        double baseAngle = Math.atan2(awayVector.y, awayVector.x);
        double angleVariationRad = Math.toRadians(angleVariation);

        // Search in expanding rings, preferring directions away from target
        for (int distance = minDistance; distance <= maxDistance; distance++) {
            // Angles step by 15 degrees, so the default 30 gives five rays at -30, -15, 0, 15 and
            // 30 degrees; with distances 2 to 6 that is up to 25 samples. Rounding can map nearby
            // samples to the same tile, which then appears more than once and is more likely to be
            // picked.
            for (double angleDelta = -angleVariationRad; angleDelta <= angleVariationRad; angleDelta += Math.toRadians(15)) {
                double angle = baseAngle + angleDelta;

                // For an entity at (10,10) fleeing a target at (7,10) the base angle is 0; at
                // distance 2 and 30 degrees, 10 + 1.73 rounds to 12 and 10 + 1 gives 11, so the
                // tile (12,11) is tested.
                int testX = (int) Math.round(currentPos.x + Math.cos(angle) * distance);
                int testY = (int) Math.round(currentPos.y + Math.sin(angle) * distance);

                if (isValidTeleportLocation(map, entity, testX, testY, size)) {
                    candidateTiles.add(new Vector2D(testX, testY));
                }
            }
        }

        // If no tiles found in preferred directions, look for any valid tile at
        // minimum distance
        if (candidateTiles.isEmpty()) {
            // The fallback ignores direction and takes any walkable tile in the square at line
            // distance of at least minDistance.
            MapArea area = currentPos.createArea(maxDistance);
            for (int x = area.x1(); x <= area.x2(); x++) {
                for (int y = area.y1(); y <= area.y2(); y++) {
                    if (currentPos.lineDistanceTo(x, y) >= minDistance) {
                        if (isValidTeleportLocation(map, entity, x, y, size)) {
                            candidateTiles.add(new Vector2D(x, y));
                        }
                    }
                }
            }

            // Sort by distance from target (prefer farther away)
            candidateTiles.sort((a, b) -> {
                int distA = targetPos.lineDistanceTo((int) a.x, (int) a.y);
                int distB = targetPos.lineDistanceTo((int) b.x, (int) b.y);
                return Integer.compare(distB, distA); // Descending order (farther first)
            });

            // Keep only the farthest candidates
            int topCandidates = Math.min(5, candidateTiles.size());
            candidateTiles = new ArrayList<>(candidateTiles.subList(0, topCandidates));
        }

        if (candidateTiles.isEmpty()) {
            return false;
        }

        // Choose random tile from candidates
        int selectedIndex = Utils.rand.nextInt(candidateTiles.size());
        Vector2D chosenTile = candidateTiles.get(selectedIndex);

        movementService.moveEntity(map, entity, (int) chosenTile.x, (int) chosenTile.y);

        // Facing is set after the move, so the creature looks back toward the spot it fled from.
        movementService.faceEntity(entity, targetPos, true, true);
        if (entity.isPlayer()) {
            cameraManager.centerCamera((int) chosenTile.x, (int) chosenTile.y);
            visionService.refreshFieldOfView();
            visionService.refreshVisibleEntities();
        }


        return true;
    }

    /**
     * Treats (x, y) as the top-left of the footprint and requires every cell across its width and
     * height to be walkable for this entity.
     */
    private boolean isValidTeleportLocation(TileMap map, Entity entity, int x, int y, MapSize size) {
        for (int xAdd = 0; xAdd < size.width; xAdd++) {
            for (int yAdd = 0; yAdd < size.height; yAdd++) {
                if (!map.isWalkable(x + xAdd, y + yAdd, entity)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params p) {
        return JavaScanner.M("Teleport away from target");
    }

}
