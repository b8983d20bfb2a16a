package dot.pathfinding;

import dot.tilemap.TileMap;

import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.TileBasedMap;

/**
 * Map for entities moving under the ground. Only blocked tiles and the map border stop them;
 * occupants above ground, doors and traps are ignored.
 */
public class UndergroundMap implements TileBasedMap {

    private final TileMap map;

    public UndergroundMap(TileMap map) {
        this.map = map;
    }

    @Override
    public boolean blocked(Mover mover, int x, int y) {
        return map.isBlocked(x, y);
    }

    @Override
    public float getCost(Mover mover, int sx, int sy, int tx, int ty) {
        // Diagonal steps cost 1.1, straight steps 1.0.
        if ((sx != tx) && (sy != ty)) {
            return 1.1f;
        } else {
            return 1.0f;
        }
    }

    @Override
    public int getHeightInTiles() {
        return map.height;
    }

    @Override
    public int getWidthInTiles() {
        return map.width;
    }
}
