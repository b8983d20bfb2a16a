/*
 * Tracks which map tile the mouse is over and fires a TileHoverEvent on the event bus whenever
 * that tile changes or the hover is cleared. updateHoverTile turns a screen pixel into a tile
 * through the camera. Explored open tiles and explored-adjacent edge tiles are taken directly. Any
 * other tile is replaced by stepping back along the line toward the player until explored,
 * unblocked ground is reached. The last on-screen mouse position is kept, so refreshHoverTile can
 * redo the lookup without a new mouse event.
 */
package dot.gui;

import dot.GameContextService;
import dot.Main;
import dot.events.TileHoverEvent;
import dot.tilemap.TileMap;

import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

public class TileHoverService {
    private final GameContextService service;
    /**
     * Null when no tile is hovered; replaced by a new object on each change.
     */
    public MapPosition hoverTile;
    private int lastMouseX;
    private int lastMouseY;
    private int lastTileX;
    private int lastTileY;
    
    public void clearHover() {
        this.hoverTile = null;
        // Fires a null hover event even when nothing was hovered before.
        EventBus.fire(new TileHoverEvent(null));
    }

    public TileHoverService(final GameContextService service) {
        this.service = service;
    }

    private void setHover(final int tileX, final int tileY) {
        if (this.hoverTile != null) {
            // The same tile as before creates no new object and fires no duplicate event.
            if ((this.hoverTile.x == tileX) && (this.hoverTile.y == tileY)) {
                return;
            }
        }
        this.hoverTile = new MapPosition(tileX, tileY);
        EventBus.fire(new TileHoverEvent(this.hoverTile));
    }

    public void refreshHoverTile() {
        // Intentionally make it look like the mouse moved
        this.updateHoverTile(this.lastMouseX, this.lastMouseY);
    }
    
    public boolean updateHoverTile(final int mouseX, final int mouseY) {
        final CameraManager cameraManager   = this.service.cameraManager;
        final Main gameStateManager = this.service.gameStateManager;
        TileMap map             = this.service.activeMap;
        if (map == null) {
            throw new RuntimeException("No tilemap set for TileHoverService");
        }
        
        int screenWidth   = gameStateManager.getScreenWidth();
        int screenHeight  = gameStateManager.getScreenHeight();

        // Off-screen positions clear the hover and are not stored, so refreshHoverTile keeps using
        // the last on-screen position, which is (0,0) before any.
        if ((mouseX < 0) || (mouseX >= screenWidth) || (mouseY < 0) || (mouseY >= screenHeight)) {
            this.clearHover();
            return false;
        }
        
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        
        final double mouseTileX = cameraManager.convertPixelToTileX(mouseX);
        final double mouseTileY = cameraManager.convertPixelToTileY(mouseY);

        // Floor rather than a cast, so negative tile coordinates round down: -0.5 maps to tile -1,
        // not 0.
        final int tileX = (int) Math.floor(mouseTileX);
        final int tileY = (int) Math.floor(mouseTileY);
        
        var isExplored = map.isExplored(tileX, tileY);
        var isWall     = map.isWall(tileX, tileY);
        
        if (isExplored && !isWall) {
            this.setHover(tileX, tileY);
            return true;
        }
        else if (map.isOutsideEdge(tileX, tileY) && map.isExploredAdjacentTo(tileX, tileY)) {
            this.setHover(tileX, tileY);
            return true;
        }
        
        return this.setBlockedHover(tileX, tileY);
    }

    /**
     * Walks from the target back toward the player in steps of a fifth of a tile; a target 10
     * tiles away needs up to 50 steps to reach the player. Both loops share the 1000-step budget,
     * and running out returns false without changing the hover.
     */
    private boolean setBlockedHover(final int tileX, final int tileY) {
        var playerPosition = this.service.player.getMapPosition();
        var lineVec = new Vector2D(tileX, tileY);
        var playerVec = playerPosition.toVector();
        var unit = lineVec.sub(playerVec).normalize();
        
        unit.divMe(5.0); // Each step should be small
        
        var tileMap = this.service.activeMap;
        int count = 0;
        int max = 1000; // To catch unpredictable errors
        while (!tileMap.isExplored((int)Math.floor(lineVec.x), (int)Math.floor(lineVec.y), true)) {
            lineVec.subMe(unit);
            
            count++;
            if (count > max) {
                return false;
            }
            
            var distance = lineVec.sub(playerVec).distanceSq();
            // Within one tile of the player the walk stops, so the hover then lands on or next to
            // the player's tile.
            if (distance <= 1) {
                break;
            }
        }

        // The second phase keeps stepping until the tile is also not blocked.
        while (tileMap.isBlocked((int)Math.floor(lineVec.x), (int)Math.floor(lineVec.y), true)) {
            lineVec.subMe(unit);
            
            count++;
            if (count > max) {
                return false;
            }

            var distance = lineVec.sub(playerVec).distanceSq();
            if (distance <= 1) {
                break;
            }
        }
        
        this.setHover((int)Math.floor(lineVec.x), (int)Math.floor(lineVec.y));
        
        return true;
    }


    public boolean hasHoverTile() {
        return this.hoverTile != null;
    }
}
