/*
 * Builds a plus-shaped set of tiles: four arms around a centre tile, widened by thickness and
 * reaching length tiles out, plus the player's total in an optional stat. getCrossTiles produces
 * the tile list. highlightSelectionArea centres it on startPosition and getTargetTiles centres it
 * on selectedTile. getExpansion is read again on every sizing call, so the area follows the
 * player's current stats. When requiresAdjacentWall is set, each arm is kept only if the tile next
 * to the centre on the opposite side is a real wall.
 */
package dot.data.abilities.targetting.shapes;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.abilities.targetting.AllowedTargets;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTargets;
import dot.gui.tileselection.TargetModeUtil;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class CrossTargetShape extends TargetShape
{
    public final int thickness, length;
    public final boolean requiresAdjacentWall;
    private final StatModifierType expandStat;

    public CrossTargetShape(int thickness, int length, boolean requiresAdjacentWall, StatModifierType expandStat)
    {
        this.thickness = thickness;
        this.length = length;
        this.requiresAdjacentWall = requiresAdjacentWall;
        this.expandStat = expandStat;
    }
    
    /**
     * Reads the active player's total for expandStat, truncated to int by the cast, or returns 0
     * when no stat is set.
     */
    private int getExpansion()
    {
        final GameContextService service = GameContextService.serviceLocator;
        final Entity player = service.player;
        
        if (this.expandStat == null) return 0;
        
        return (int)player.statsComponent.getTotal(this.expandStat);
    }
    
    @Override
    public void clearSelectionArea(final TileMap map, final FieldOfView fov, final MapPosition startPosition,  int padding) 
    {
        int expansion = this.getExpansion();
        // Clears a square whose half-side is the larger of length and thickness, plus padding and
        // expansion. For example, length 3, thickness 1, padding 1 and expansion 0 give 4, so a
        // 9x9 square around startPosition is reset to 0, skipping off-map tiles.
        int paddedWidth = Math.max(length, thickness) + padding + expansion;
        for (int x = -paddedWidth; x <= paddedWidth; x++)
        {
            for (int y = -paddedWidth; y <= paddedWidth; y++)
            {
                int xCo = startPosition.x + x;
                int yCo = startPosition.y + y;
                if (map.isInBounds(xCo, yCo))
                {
                    map.selectionMode[xCo][yCo] = 0;
                }
            }
        }
    }

    @Override
    public MapSize getContainingRect()
    {
        int expansion = this.getExpansion();
        // This uses the same half-side without padding, doubled plus the centre tile: length 3,
        // thickness 1 and expansion 2 give maxEdge 5 and an 11x11 size.
        int maxEdge = Math.max(this.length, this.thickness) + expansion;
        int size = (maxEdge * 2) + 1;
        return new MapSize(size, size);
    }

    @Override
    public SelectionTargets highlightSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, 
            AllowedTargets allowedTargets)
    {
        final SelectionTargets selectedTargets = new SelectionTargets();
        final byte[][] selectionMode = map.selectionMode;
        final Entity[][] occupied = map.occupied;
        final ArrayList<MapPosition> tiles = this.getCrossTiles(startPosition);
        for (MapPosition tile : tiles)
        {
            final int xCo = tile.x;
            final int yCo = tile.y;

            // Tiles failing the cursor check stay unmarked; the rest get mode 4, and only those
            // also allowed for the ability are raised to 5 and collected with their occupant,
            // which may be null.
            if (!TargetModeUtil.isCursorMovementValidTile(map, fov, xCo, yCo))
            {
                continue;
            }
            
            selectionMode[xCo][yCo] = 4;

            if (!TargetModeUtil.isValidTile(map, fov, xCo, yCo, allowedTargets))
            {
                continue;
            }
            
            selectionMode[xCo][yCo] = 5;

            final Entity entity = occupied[xCo][yCo];
            final MapPosition position = new MapPosition(xCo, yCo);
            selectedTargets.add(entity, position);
        }
        
        return selectedTargets;
    }

    @Override
    public SelectionTargets getTargetTiles(TileMap map, FieldOfView fov, MapPosition startPosition, 
            MapPosition selectedTile, AllowedTargets allowedTargets)
    {
        final ArrayList<MapPosition> tiles = this.getCrossTiles(selectedTile);
        final SelectionTargets selectedTargets = TargetShape.getSelectionTargets(map, fov, allowedTargets, tiles);
        return selectedTargets;
    }
    
    public ArrayList<MapPosition> getCrossTiles(MapPosition startPosition)
    {
        final GameContextService service = GameContextService.serviceLocator;
        // The wall test reads the service's active map, not a map passed in by a caller.
        final TileMap activeMap = service.activeMap;
        
        int expansion = this.getExpansion();
        int expandedLength = this.length + expansion;
                
        final ArrayList<MapPosition> tiles = new ArrayList<>();
        // Shifts the vertical arms' columns left by Utils.half(thickness - 1), matching the row
        // range the horizontal arms use, so both lie around the centre line.
        int offsetX = -Utils.half(this.thickness - 1);

        boolean southValid = true, northValid = true, eastValid = true, westValid = true;

        if (this.requiresAdjacentWall)
        {
            // Each arm is gated by the tile on its opposite side. The arm toward smaller y needs a
            // real wall at y + 1, and the arm toward larger x needs one at x - 1, so arms always
            // point away from the wall.
            southValid = activeMap.isRealWall(startPosition.x, startPosition.y - 1);
            northValid = activeMap.isRealWall(startPosition.x, startPosition.y + 1);
            eastValid = activeMap.isRealWall(startPosition.x - 1, startPosition.y);
            westValid = activeMap.isRealWall(startPosition.x + 1, startPosition.y);
        }
        
        if (northValid)
        {
            // Arms start one tile out from the centre; with expandedLength 0 none of these loops
            // run.
            for (int y = 0; y < expandedLength; y++)
            {
                for (int x = 0; x < this.thickness; x++)
                {
                    int xCo = startPosition.x + x + offsetX;
                    int yCo = startPosition.y - y - 1;
                    tiles.add(new MapPosition(xCo, yCo));
                }
            }
        }
        if (southValid)
        {
            for (int y = 0; y < expandedLength; y++)
            {
                for (int x = 0; x < this.thickness; x++)
                {
                    int xCo = startPosition.x + x + offsetX;
                    int yCo = startPosition.y + y + 1;
                    tiles.add(new MapPosition(xCo, yCo));
                }
            }
        }
        if (westValid)
        {
            for (int y = -Utils.half(this.thickness - 1); y <= Utils.half(this.thickness - 1); y++)
            {
                for (int x = -expandedLength; x < 0; x++)
                {
                    int xCo = startPosition.x + x;
                    int yCo = startPosition.y + y;
                    tiles.add(new MapPosition(xCo, yCo));
                }
            }
        }
        if (eastValid)
        {
            for (int y = -Utils.half(this.thickness - 1); y <= Utils.half(this.thickness - 1); y++)
            {
                for (int x = 1; x <= expandedLength; x++)
                {
                    int xCo = startPosition.x + x;
                    int yCo = startPosition.y + y;
                    tiles.add(new MapPosition(xCo, yCo));
                }
            }
        }
        
        // The centre is added last and never gated by the wall test. No tile here is
        // bounds-checked, so positions may lie off the map.
        tiles.add(startPosition);
        
        return tiles;
    }

    @Override
    public boolean isMultiTarget()
    {
        int expansion = this.getExpansion();
        int expandedLength = this.length + expansion;
        // Only arm length matters: length 0 with no expansion yields just the centre tile, so the
        // shape is single-target whatever the thickness.
        boolean isMultiTarget = expandedLength > 0;
        return isMultiTarget;
    }
}
