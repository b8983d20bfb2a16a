/*
 * Picks map positions for spawning and placement. Most methods build MapPositionValidator
 * predicates and hand them, with the map dimensions and a restricted area, to
 * StandardLocationFinder. Spawn validators test isValidSpawn on every tile of a footprint, buffer
 * validators pass an extra byte argument of 1, and walkable validators test isWalkable, sometimes
 * with a floor style. Other methods search by hand: a bounded random scatter, an outward square
 * spiral, a scored sweep of overworld tiles weighed against faction influence, and collections of
 * free nearby tiles from which one is drawn at random. The only state held is the shared
 * GameContextService.
 */
package dot.services.tileSelection;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.map.ZoneCache;
import dot.factions.FactionInfluenceService;
import dot.factions.FactionTile;
import dot.mapgen3.MapRoom;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.tilemap.FloorStyle;
import dot.tilemap.SpawnableMap;
import dot.tilemap.TileMap;
import dot.tilemap.WalkableMap;
import dot.visibility.PlayerVisionService;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class TileSelectionService {

    /**
     * Supplies the player vision service, the faction influence service and the overworld data
     * used below.
     */
    private final GameContextService service;

    public TileSelectionService(GameContextService service){
        this.service = service;
    }

    /**
     * Combines the size-aware spawn validator with PlayerVisionService. A position passes only
     * when its whole footprint is spawnable and the anchor tile (x, y) itself is not visible to
     * the player.
     */
    public MapPositionValidator selectSpawnNotInVisionTileValidator(final SpawnableMap map, final MapArea area, final MapSize monsterSize){
        final PlayerVisionService playerVisionService = service.playerVisionService;

        final MapPositionValidator basicValidator = this.selectSpawnTileValidator(map, monsterSize);

        MapPositionValidator visionValidator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                // Spawnability is checked first, so the vision service is asked only about tiles
                // that already pass.
                if (!basicValidator.isValid(x, y))
                    return false;
                return !playerVisionService.isTileVisibleToPlayer(x, y);
            }
        };

        return visionValidator;
    }

    public MapPosition selectSpawnTile(SpawnableMap map, MapArea area){
        // A 1x1 size means the validator makes a single isValidSpawn call per candidate.
        MapPositionValidator validator = this.selectSpawnTileValidator(map, new MapSize(1, 1));
        StandardLocationFinder locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), validator);
        locationFinder.restrictArea(area);
        return locationFinder.getPosition();
    }

    public MapPosition selectSpawnTile(SpawnableMap map, MapArea area, int preferredAdjacency){
        // Routes to the sized overload, which adds the buffer validator and the fallback second
        // search.
        return selectSpawnTile(map, area, new MapSize(1, 1), preferredAdjacency);
    }

    public MapPosition selectSpawnTile(SpawnableMap map, MapRoom room, int preferredAdjacency){
        return selectSpawnTile(map, room.mapArea(), preferredAdjacency);
    }

    public MapPosition selectSpawnTile(SpawnableMap map, MapArea area, MapPositionValidator validator){
        StandardLocationFinder locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), validator);
        locationFinder.restrictArea(area);
        return locationFinder.getPosition();
    }

    public MapPosition selectSpawnTile(SpawnableMap map, MapArea area, MapSize size, MapPositionValidator validator) {
        StandardLocationFinder locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), validator);
        locationFinder.restrictArea(area);
        return locationFinder.getPosition();
    }

    public MapPosition selectSpawnTile(SpawnableMap map, MapArea area, MapSize size) {
        MapPositionValidator validator = this.selectSpawnTileValidator(map, size);
        StandardLocationFinder locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), validator);
        locationFinder.restrictArea(area);
        return locationFinder.getPosition();
    }

    /**
     * Builds the strict and buffer validators for the same footprint and hands both to the
     * two-pass search below.
     */
    public MapPosition selectSpawnTile(SpawnableMap map, MapArea area, MapSize size, int preferredAdjacency) {
        MapPositionValidator validator = this.selectSpawnTileValidator(map, size);
        MapPositionValidator bufferValidator = this.spawnBufferTileValidator(map, size);
        return selectSpawnTile(map, area, validator, bufferValidator, preferredAdjacency);
    }

    public MapPosition selectSpawnTile(SpawnableMap map, MapArea area, MapPositionValidator validator,
                                       MapPositionValidator bufferValidator, int preferredAdjacency){
        // The first pass uses the strict spawn validator together with the buffer validator, and
        // passes 2 as the second getPosition argument.
        StandardLocationFinder locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), validator, bufferValidator);
        locationFinder.restrictArea(area);
        MapPosition position = locationFinder.getPosition(preferredAdjacency, 2);

        // When the first pass finds nothing, a new finder uses the buffer validator in both roles
        // and passes 1 instead of 2. The result is still null if this pass also fails.
        if (position == null) {
            locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), bufferValidator, bufferValidator);
            locationFinder.restrictArea(area);
            position = locationFinder.getPosition(preferredAdjacency, 1);
        }
        
        return position;
    }

    /**
     * For a footprint of at most 1x1, one isValidSpawn call decides. Otherwise every tile from (x,
     * y) to (x+width-1, y+height-1) must pass; a 2x3 size, for example, checks six tiles.
     */
    public MapPositionValidator selectSpawnTileValidator(final SpawnableMap map, MapSize size){
        final int width = size.width;
        final int height = size.height;
        if (width <= 1 && height <= 1){
            return new MapPositionValidator() {
                @Override
                public boolean isValid(int x, int y) {
                    return map.isValidSpawn(x, y);
                }
            };
        }

        return new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                for (int xAdd = 0; xAdd < width; xAdd++) {
                    for (int yAdd = 0; yAdd < height; yAdd++) {
                        if (!map.isValidSpawn(x + xAdd, y + yAdd))
                            return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Same footprint logic as selectSpawnTileValidator, but each tile is tested with
     * isValidSpawn(x, y, (byte)1).
     */
    public MapPositionValidator spawnBufferTileValidator(final SpawnableMap map, MapSize size) {
        final int width = size.width;
        final int height = size.height;
        if (width <= 1 && height <= 1) {
            return new MapPositionValidator() {
                @Override
                public boolean isValid(int x, int y) {
                    return map.isValidSpawn(x, y, (byte)1);
                }
            };
        }

        return new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                for (int xAdd = 0; xAdd < width; xAdd++) {
                    for (int yAdd = 0; yAdd < height; yAdd++) {
                        if (!map.isValidSpawn(x + xAdd, y + yAdd, (byte)1))
                            return false;
                    }
                }
                return true;
            }
        };
    }

    public MapPosition selectWalkableTile(TileMap map, MapArea area, byte floorStyle) {
        MapPositionValidator validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                // isWalkable is evaluated first, so floorStyle is read only for walkable tiles;
                // the style must match the given id exactly.
                return (map.isWalkable(x, y) && map.floorStyle[x][y] == floorStyle);
            }
        };

        StandardLocationFinder locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), validator);
        locationFinder.restrictArea(area);
        return locationFinder.getPosition();
    }

    public MapPosition selectWalkableTile(WalkableMap map, MapArea area, TileSelectionMode mode) {
        // A null mode matches neither branch and falls through to return null.
        if (mode == TileSelectionMode.Thorough){
            return selectWalkableTileScannerMethod(map, area);
        }
        else if (mode == TileSelectionMode.Fast){
            return selectWalkableTileScatterMethod(map, area);
        }

        return null;
    }

    public MapPosition selectWalkableTile(TileMap map, MapArea area, MapSize size, TileSelectionMode tileSelectionMode) {
        final int width = size.width;
        final int height = size.height;

        MapPositionValidator validator = null;
        // A single walkable tile suffices for a 1x1 size; larger sizes require every tile in the
        // footprint from (x, y) to be walkable.
        if (width <= 1 && height <= 1) {
            validator = new MapPositionValidator() {
                @Override
                public boolean isValid(int x, int y) {
                    return map.isWalkable(x, y);
                }
            };
        }
        else {
            validator = new MapPositionValidator() {
                @Override
                public boolean isValid(int x, int y) {
                    for (int xAdd = 0; xAdd < width; xAdd++) {
                        for (int yAdd = 0; yAdd < height; yAdd++) {
                            if (!map.isWalkable(x + xAdd, y + yAdd))
                                return false;
                        }
                    }
                    return true;
                }
            };
        }

        StandardLocationFinder locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), validator);
        locationFinder.restrictArea(area);
        return locationFinder.getPosition();
    }

    /**
     * The caller's validator alone decides which tiles qualify within the area.
     */
    public MapPosition selectWalkableTileCustom(WalkableMap map, MapArea area, MapPositionValidator validator) {
        StandardLocationFinder locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), validator);
        locationFinder.restrictArea(area);
        return locationFinder.getPosition();
    }

    //method to use when we want to be guaranteed to find an open spot (thorough search).
    private MapPosition selectWalkableTileScannerMethod(WalkableMap map, MapArea area){
        MapPositionValidator validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                return map.isWalkable(x, y);
            }
        };

        // The result is whatever StandardLocationFinder.getPosition returns for walkable tiles in
        // the area.
        StandardLocationFinder locationFinder = new StandardLocationFinder(map.getWidth(), map.getHeight(), validator);
        locationFinder.restrictArea(area);
        return locationFinder.getPosition();
    }

    //method to use when we want to get a walkable spot cheaply (but not guaranteed!). Uses scatter method.
    private MapPosition selectWalkableTileScatterMethod(WalkableMap map, MapArea area){
        // At most 11 positions are tested: the first draw plus ten redraws. On the eleventh
        // redraw, attempts reaches 11 and null is returned without testing that draw.
        MapPosition newPosition = area.randomPositionCorrect();
        int attempts = 0;
        while (!map.isWalkable(newPosition.x, newPosition.y)){
            attempts++;
            newPosition = area.randomPositionCorrect();

            if (attempts > 10)
                return null;
        }
        return newPosition;
    }

    public MapPosition selectNearbyOverworldTileAvoidFactionTiles(MapPosition centerPosition, int searchRange) {
        ArrayList<Tuple<MapPosition, Integer>> rankedPositions = new ArrayList<>();
        FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
        OverworldData overworldData = this.service.overworldData;
        MapZone overworldZone = ZoneCache.instance.get(overworldData.overworldZoneId);
        TileMap overworldMap = overworldZone.map;
        // Tiles flagged as roads are skipped along with unwalkable ones, so they never enter the
        // ranking.
        boolean[][] isRoad = overworldData.isRoad;
        byte[][] floorStyle = overworldMap.floorStyle;

        // The range is inclusive, so offsets run from -searchRange to searchRange. For example,
        // a range of 3 covers offsets -3..3, which is 49 tiles, centered on the position.
        for (int xAdd = -searchRange; xAdd <= searchRange; xAdd++) {
            for (int yAdd = -searchRange; yAdd <= searchRange; yAdd++) {
                int x = centerPosition.x + xAdd;
                int y = centerPosition.y + yAdd;
                if (!overworldMap.isWalkable(x, y)) {
                    continue;
                }
                if (isRoad[x][y]) {
                    continue;
                }

                int score = 0;

                //prefer forests and plains!
                byte style = floorStyle[x][y];
                // Any tile that is neither forest nor plains starts one point lower.
                if (style != FloorStyle.OverworldForest.value &&
                        style != FloorStyle.OverworldPlains.value){
                    score -= 1;
                }

                //lower score the stronger the leading faction's influence on the tile
                FactionTile influence = factionInfluenceService.getFactionInfluence(x, y);
                if (influence != null) {
                    // getLeading returns -1 when there is no leading faction, and such tiles keep
                    // their score.
                    int bestInfluence = influence.getLeading();
                    if (bestInfluence > -1) {
                        // The compound assignment truncates the double result toward zero into the
                        // int score. For example, 0 - 2.4 becomes -2, and -1 - 0.6 becomes -1, so
                        // an influence below 50 does not lower the score at all.
                        double scoreReduce = influence.factionInfluence[bestInfluence] / 50d;
                        score -= scoreReduce;
                    }
                }

                MapPosition position = new MapPosition(x, y);
                Tuple<MapPosition, Integer> tuple = new Tuple<>(position, score);
                // In each tuple, x holds the position and y holds the score.
                rankedPositions.add(tuple);
            }
        }

        // Shuffling first and then using a stable descending sort by score means findFirst picks a
        // random tile among those sharing the highest score. An empty list, for example one where
        // every tile is road or unwalkable, yields null.
        Utils.shuffle(rankedPositions);
        Tuple<MapPosition, Integer> selected = rankedPositions.stream().sorted((p1, p2) -> {
            return -p1.y.compareTo(p2.y);
        }).findFirst().orElse(null);
        if (selected == null) {
            return null;
        }

        return selected.x;
    }

    /**
     * Walks a square spiral outward from the position, starting one step in +x. Each turn rotates
     * (dx, dy) to (-dy, dx), and segment lengths run 1, 1, 2, 2, 3, 3 because a segment grows
     * after every turn that ends in horizontal movement. The centre itself is never tested. With
     * distance 1 there are 9 steps: the eight neighbours, then the offset (2, -1).
     */
    public MapPosition selectNearbySpotSpiral(TileMap map, MapPosition position, int distance, byte floorStyleId) {
        int x = position.x, y = position.y;
        int dx = 1, dy = 0;
        int segment_length = 1;
        int segment_passed = 0;

        // The step count is (2*distance+1) squared; for example, distance 2 allows 25 steps.
        for(int i = 1; i <= (2 * distance + 1) * (2 * distance + 1); i++) {
            x += dx;
            y += dy;
            segment_passed++;

            // isInBounds comes first, so the short-circuit keeps the array lookups inside the map.
            if (   map.isInBounds(x, y)
                && !map.isBlocked[x][y]
                && map.occupied[x][y] == null
                && !map.isTrap[x][y]
                && map.floorStyle[x][y] == floorStyleId) {
                return new MapPosition(x, y);
            }

            if(segment_passed == segment_length) {
                int tmp = dx;    
                dx = -dy;
                dy = tmp;

                segment_passed = 0;
                if(dy == 0) {
                    segment_length +=1;
                }
            }
        }

        return null;
    }

    /**
     * Gathers every in-bounds tile of the (2*distance+1)-wide square, centre included, that is
     * unblocked, unoccupied, not a trap and of the given floor style. It returns a random one, or
     * null when none qualify.
     */
    public MapPosition selectNearbySpotFast(TileMap map, MapPosition position, int distance, byte floorStyleId) {
        ArrayList<MapPosition> possibleSpots = new ArrayList<>();
        for (int x = -distance; x <= distance; x++){
            for (int y = -distance; y <= distance; y++){
                int xLoc = position.x + x;
                int yLoc = position.y + y;
                if (map.isInBounds(xLoc, yLoc)) {
                    if (!map.isBlocked[xLoc][yLoc] && map.occupied[xLoc][yLoc] == null && !map.isTrap[xLoc][yLoc]) {
                        if (map.floorStyle[xLoc][yLoc] == floorStyleId) {
                            possibleSpots.add(new MapPosition(xLoc, yLoc));
                        }
                    }
                }
            }
        }

        if (possibleSpots.isEmpty())
            return null;

        return Utils.randomItem(possibleSpots);
    }

    /**
     * Like selectNearbySpotFast but without a floor style test. It skips offsets whose Manhattan
     * distance is below twice minDistance; for example, minDistance 2 excludes every offset with
     * |x|+|y| under 4.
     */
    private MapPosition selectRandomNearbySpot(TileMap map, MapPosition position, int minDistance, int maxDistance) {
        ArrayList<MapPosition> possibleSpots = new ArrayList<>();
        for (int x = -maxDistance; x <= maxDistance; x++){
            for (int y = -maxDistance; y <= maxDistance; y++){
                if (Math.abs(x) + Math.abs(y) < minDistance * 2)
                    continue;

                int xLoc = position.x + x;
                int yLoc = position.y + y;
                if (map.isInBounds(xLoc, yLoc)) {
                    if (!map.isBlocked[xLoc][yLoc] && map.occupied[xLoc][yLoc] == null && !map.isTrap[xLoc][yLoc]){
                        possibleSpots.add(new MapPosition(xLoc, yLoc));
                    }
                }
            }
        }

        if (possibleSpots.isEmpty())
            return null;

        return Utils.randomItem(possibleSpots);
    }


}
