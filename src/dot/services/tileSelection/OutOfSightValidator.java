/*
 * Accepts map positions for spawning only when they are valid spawn tiles and out of the player's
 * sight. The constructor captures the active map, the player's field of view, the player position
 * and a view distance from the player's stats. isValid then checks either a single tile or every
 * tile of a width-by-height footprint that extends right and down from the given position.
 */
package dot.services.tileSelection;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.fieldofview.FieldOfView;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class OutOfSightValidator extends MapPositionValidator {

    private final TileMap activeMap;
    private final FieldOfView playerFov;
    private final MapPosition playerPosition;
    /**
     * The lower of the floored Vision and Light totals. For example, Vision 20.7 and Light 12.2
     * give 12.
     */
    private final int viewDistance;

    private final int width;
    private final int height;

    public OutOfSightValidator(GameContextService service, MapSize size) {
        this.activeMap = service.activeMap;
        this.playerFov = service.playerFov;

        Entity player = service.player;
        this.playerPosition = player.getMapPosition();

        StatsComponent stats = service.player.statsComponent;
        int visionStat = (int)Math.floor(stats.getTotal(DefinedStatModifiers.Vision));
        int lightStat = (int)Math.floor(stats.getTotal(DefinedStatModifiers.Light));

        this.viewDistance = Math.min(visionStat, lightStat);

        width = size.width;
        height = size.height;
    }


    @Override
    public boolean isValid(int x, int y) {
        // A size of 1x1 or smaller is tested as one tile without the loop.
        if (width <= 1 && height <= 1){
            return _isValid(x, y);
        }

        //Check entire rect if it is out of sight
        for (int xAdd = 0; xAdd < width; xAdd++) {
            for (int yAdd = 0; yAdd < height; yAdd++) {
                // Any failing tile rejects the whole footprint, which covers offsets 0..width-1 by
                // 0..height-1.
                if (!_isValid(x + xAdd, y + yAdd)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean _isValid(int x, int y){
        if (!activeMap.isValidSpawn(x, y)){
            return false;
        }
        // Below a view distance of 14 the field of view decides. At 14 or more, visibility is not
        // consulted, and a tile is rejected only when its line distance from the player is under
        // 10.
        if (viewDistance < 14){
            if (playerFov.isVisible(x, y)) {
                return false;
            }
        }
        else {
            if (playerPosition.lineDistanceTo(x, y) < 10){
                return false;
            }
        }

        return true;
    }

}
