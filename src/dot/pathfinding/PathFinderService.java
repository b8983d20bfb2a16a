/*
 * Builds tile paths on a TileMap by configuring the map's own AStarPathFinder and running one
 * search. Each create method rejects null endpoints, sets the search depth, picks a map view
 * (usually a TileValidator wrapped in PathFinderAlgorithm or PathFinderAlgorithmNoSize) and calls
 * findPath; null means no path or a rejected request. Because the pathfinder belongs to the map,
 * its map view, depth and diagonal settings persist between calls. A method that does not set one
 * inherits the last value.
 */
package dot.pathfinding;

import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.pathfinding.updated.TileValidator;
import dot.pathfinding.updated.TileValidators;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.Path;

public class PathFinderService {

    /**
     * Closed and open list sizes after the latest createPath or createPathIncludeOccupied search.
     * Both are zero after an early return there, and the other create methods leave them as they
     * were.
     */
    public int closedSize;
    public int openSize;

    public PathFinderService() {
    }

    /**
     * Finds a path for a creature of the given size, with doors and traps handled through the two
     * flags; maxDepth bounds the search.
     */
    public Path createPath(final TileMap map, final MapPosition if_from,
                           final MapPosition wantTo, final MapSize creatureSize,
                           final boolean canOpenDoors, final boolean seeTraps,
                           int maxDepth) {
        // The counters are reset first so that an early return reports zero.
        openSize = 0;
        closedSize = 0;
        final AStarPathFinder pathfinder = map.pathfinder;
        final byte[][] islandId = map.islandId;
        if (wantTo == null) {
            return null;
        }

        if (if_from == null) {
            return null;
        }

        // Only the target tile is checked directly; the origin is left to the pathfinder.
        if (map.isBlocked(wantTo.x, wantTo.y)) {
            return null;
        }

        pathfinder.maxSearchDistance = maxDepth;
        pathfinder.allowDiagMovement = true;

        // The island pre-check applies only to movers that cannot open doors. From island 2 to
        // island 3 the call returns null without searching, but with canOpenDoors true the search
        // runs.
        if ((!canOpenDoors) && islandFail(islandId, if_from, wantTo)) {
            return null;
        }

        TileValidator validator = null;

        // Each of the four flag combinations selects one validator.
        if (seeTraps && canOpenDoors) {
            validator = TileValidators.BlockedOrDoorsOrTraps(map);
        }

        if (seeTraps && !canOpenDoors) {
            validator = TileValidators.BlockedOrTraps(map);
        }

        if (!seeTraps && canOpenDoors) {
            validator = TileValidators.BlockedOrDoors(map);
        }

        if ((!seeTraps) && (!canOpenDoors)) {
            validator = TileValidators.Blocked(map);
        }

        if (validator == null) {
            return null;
        }

        int width = map.width;
        int height = map.height;
        pathfinder.map = new PathFinderAlgorithm(validator, creatureSize, width, height);
        // The mover argument is null, which the map views in this package do not read.
        final Path result = pathfinder.findPath(null, if_from.x, if_from.y, wantTo.x, wantTo.y);
        closedSize = pathfinder.closed.size();
        openSize = pathfinder.open.size();
        return result;
    }

    /**
     * Same flow as createPath, but with the Occupied variants of the validators. A creature larger
     * than 1 by 1 has its own footprint emptied for the duration of the search.
     */
    public Path createPathIncludeOccupied(final TileMap map, final MapPosition if_from,
                                          final MapPosition wantTo, final MapSize creatureSize,
                                          final boolean canOpenDoors, final boolean seeTraps,
                                          int maxDepth) {
        openSize = 0;
        closedSize = 0;
        final AStarPathFinder pathfinder = map.pathfinder;
        final byte[][] islandId = map.islandId;
        if (wantTo == null) {
            return null;
        }

        if (if_from == null) {
            return null;
        }

        if (map.isBlocked(wantTo.x, wantTo.y)) {
            return null;
        }

        pathfinder.maxSearchDistance = maxDepth;
        pathfinder.allowDiagMovement = true;

        if ((!canOpenDoors) && islandFail(islandId, if_from, wantTo)) {
            return null;
        }

        TileValidator validator = null;

        if (seeTraps && canOpenDoors) {
            validator = TileValidators.BlockedOrOccupiedOrDoorsOrTraps(map);
        }

        if (seeTraps && !canOpenDoors) {
            validator = TileValidators.BlockedOrOccupiedOrTraps(map);
        }

        if (!seeTraps && canOpenDoors) {
            validator = TileValidators.BlockedOrOccupiedOrDoors(map);
        }

        if ((!seeTraps) && (!canOpenDoors)) {
            validator = TileValidators.BlockedOrOccupied(map);
        }

        if (validator == null) {
            return null;
        }

        int width = map.width;
        int height = map.height;
        Entity occupied = null;
        boolean isBig = (creatureSize.width > 1) || (creatureSize.height > 1);

        // A big creature would otherwise block its own path, so its tiles are freed during the search.
        if (isBig) {
            // Only the entity on the origin tile is remembered; restoring writes that one entity
            // into every tile of the footprint.
            occupied = map.occupied[if_from.x][if_from.y];
            clearOccupied(map, if_from, creatureSize);
        }

        pathfinder.map = new PathFinderAlgorithm(validator, creatureSize, width, height);
        final Path result = pathfinder.findPath(null, if_from.x, if_from.y, wantTo.x, wantTo.y);

        if (isBig) {
            setOccupied(map, if_from, creatureSize, occupied);
        }

        closedSize = pathfinder.closed.size();
        openSize = pathfinder.open.size();
        return result;
    }

    /**
     * Empties occupancy over the footprint clamped to the map; for example, a 3 by 3 creature at
     * (9,9) on a 10 by 10 map clears only (9,9).
     */
    private void clearOccupied(final TileMap map, final MapPosition if_from,
                               final MapSize creatureSize) {
        int xFrom = Math.max(if_from.x, 0);
        int yFrom = Math.max(if_from.y, 0);
        int xTo = Math.min(if_from.x + creatureSize.width, map.width);
        int yTo = Math.min(if_from.y + creatureSize.height, map.height);

        for (int x = xFrom; x < xTo; x++) {
            for (int y = yFrom; y < yTo; y++) {
                map.occupied[x][y] = null;
            }
        }
    }

    /**
     * Writes entity over the same clamped footprint that clearOccupied uses, so the two calls
     * cover identical tiles.
     */
    private void setOccupied(final TileMap map, final MapPosition if_from,
                             final MapSize creatureSize, final Entity entity) {
        int xFrom = Math.max(if_from.x, 0);
        int yFrom = Math.max(if_from.y, 0);
        int xTo = Math.min(if_from.x + creatureSize.width, map.width);
        int yTo = Math.min(if_from.y + creatureSize.height, map.height);
        for (int x = xFrom; x < xTo; x++) {
            for (int y = yFrom; y < yTo; y++) {
                map.occupied[x][y] = entity;
            }
        }
    }

    /**
     * True only when both island ids are nonzero and differ: ids 2 and 3 give true, while 2 and 0
     * or 4 and 4 give false.
     */
    private boolean islandFail(final byte[][] islandId, final MapPosition if_from,
                               final MapPosition wantTo) {
        byte island1 = islandId[if_from.x][if_from.y];
        byte island2 = islandId[wantTo.x][wantTo.y];

        if ((island1 == island2) || (island1 == 0) || (island2 == 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Search gated by isRoad and fov through BlockedOrUnexploredRoadsOnlyMap. It ignores creature
     * size and does not set diagonal movement, so it uses whatever the pathfinder last had.
     */
    public Path createFovRoadPath(final TileMap map, final FieldOfView fov,
                                  final MapPosition if_from, final MapPosition wantTo,
                                  int searchDistance, final boolean[][] isRoad) {
        final AStarPathFinder pathfinder = map.pathfinder;
        final byte[][] islandId = map.islandId;
        int width = map.width;
        int height = map.height;

        if (wantTo == null) {
            return null;
        }

        if (if_from == null) {
            return null;
        }

        if (map.isBlocked(wantTo.x, wantTo.y)) {
            return null;
        }

        final TileValidator validator =
                TileValidators.BlockedOrUnexploredRoadsOnlyMap(map, isRoad, fov);
        pathfinder.map = new PathFinderAlgorithmNoSize(validator, width, height);
        pathfinder.maxSearchDistance = searchDistance;
        return pathfinder.findPath(null, if_from.x, if_from.y, wantTo.x, wantTo.y);
    }

    /**
     * Same pattern with the overworld field-of-view validator; like createFovRoadPath, it leaves
     * the counters and the diagonal setting untouched.
     */
    public Path createOverworldFovPath(final TileMap map, final FieldOfView fov,
                                       final MapPosition if_from, final MapPosition wantTo,
                                       int searchDistance) {
        final AStarPathFinder pathfinder = map.pathfinder;
        int width = map.width;
        int height = map.height;

        if (wantTo == null) {
            return null;
        }

        if (if_from == null) {
            return null;
        }

        if (map.isBlocked(wantTo.x, wantTo.y)) {
            return null;
        }

        final TileValidator validator = TileValidators.BlockedOrUnexploredOverworldMap(map, fov);
        pathfinder.map = new PathFinderAlgorithmNoSize(validator, width, height);
        pathfinder.maxSearchDistance = searchDistance;
        return pathfinder.findPath(null, if_from.x, if_from.y, wantTo.x, wantTo.y);
    }

    /**
     * allowOutsideEdge is derived from the target and passed both to the target check and to the
     * validator, so an outside-edge target is judged the same way at both steps.
     */
    public Path createFovPath(final TileMap map, final FieldOfView fov,
                              final MapPosition if_from, final MapPosition wantTo,
                              int searchDistance) {
        final AStarPathFinder pathfinder = map.pathfinder;
        final byte[][] islandId = map.islandId;
        int width = map.width;
        int height = map.height;

        if (wantTo == null) {
            return null;
        }

        if (if_from == null) {
            return null;
        }

        final boolean allowOutsideEdge = map.isOutsideEdge(wantTo.x, wantTo.y);

        if (map.isBlocked(wantTo.x, wantTo.y, allowOutsideEdge)) {
            return null;
        }

        final TileValidator validator =
                TileValidators.BlockedOrUnexploredMap(map, fov, allowOutsideEdge);
        pathfinder.map = new PathFinderAlgorithmNoSize(validator, width, height);
        pathfinder.maxSearchDistance = searchDistance;
        return pathfinder.findPath(null, if_from.x, if_from.y, wantTo.x, wantTo.y);
    }

    /**
     * Fixed depth of 50 and no target-blocked check; blocking comes from the IgnoreWallsPath
     * validator combined with creature size.
     */
    public Path createIgnoreWallsPath(final TileMap map, final MapPosition if_from,
                                      final MapPosition wantTo, final MapSize creatureSize) {
        final AStarPathFinder pathfinder = map.pathfinder;
        final byte[][] islandId = map.islandId;
        int width = map.width;
        int height = map.height;

        if (wantTo == null) {
            return null;
        }

        if (if_from == null) {
            return null;
        }

        pathfinder.maxSearchDistance = 50;
        final TileValidator validator = TileValidators.IgnoreWallsPath(map);
        pathfinder.map = new PathFinderAlgorithm(validator, creatureSize, width, height);
        return pathfinder.findPath(null, if_from.x, if_from.y, wantTo.x, wantTo.y);
    }

    /**
     * Uses UndergroundMap as the map view with a depth of 50, without any TileValidator.
     */
    public Path createUnderGroundPath(final TileMap map, final MapPosition if_from,
                                      final MapPosition wantTo) {
        final AStarPathFinder pathfinder = map.pathfinder;
        final byte[][] islandId = map.islandId;
        int width = map.width;
        int height = map.height;

        if (wantTo == null) {
            return null;
        }

        if (if_from == null) {
            return null;
        }

        pathfinder.maxSearchDistance = 50;
        pathfinder.map = new UndergroundMap(map);
        return pathfinder.findPath(null, if_from.x, if_from.y, wantTo.x, wantTo.y);
    }

    /**
     * Uses only the Blocked validator with a caller-chosen depth. It skips the target check and
     * island pre-check that createPath performs.
     */
    public Path createPathCustomDistance(final TileMap map, final MapPosition if_from,
                                         final MapPosition wantTo, final MapSize creatureSize,
                                         int distance) {
        final AStarPathFinder pathfinder = map.pathfinder;
        final byte[][] islandId = map.islandId;
        int width = map.width;
        int height = map.height;

        if (wantTo == null) {
            return null;
        }

        if (if_from == null) {
            return null;
        }

        pathfinder.maxSearchDistance = distance;

        final TileValidator validator = TileValidators.Blocked(map);
        pathfinder.map = new PathFinderAlgorithm(validator, creatureSize, width, height);
        return pathfinder.findPath(null, if_from.x, if_from.y, wantTo.x, wantTo.y);
    }
}
