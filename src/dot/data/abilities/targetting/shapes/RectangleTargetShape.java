/*
 * Selects a width-by-height block of tiles. calcOffsets places it so odd sizes are centred on the
 * anchor tile and even sizes extend right and down from it. Highlighting anchors the block at the
 * caster's position and marks the map's selection layer, while getTargetTiles anchors it at the
 * chosen tile and only collects. When allTileMustBeValid is set, a tile failing the allowed-target
 * check makes either method return an empty result carrying the inherited additionalData.
 */
package dot.data.abilities.targetting.shapes;

import dot.data.abilities.targetting.AllowedTargets;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTargets;
import dot.gui.tileselection.TargetModeUtil;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class RectangleTargetShape extends TargetShape
{
    private final int width, height;
    /** Is true if the entire rectangle must only contain targetable tiles. False means invalid tiles are just skipped. */
    private final boolean allTileMustBeValid;

    public RectangleTargetShape(int width, int height, final boolean allTileMustBeValid)
    {
        this.width = width;
        this.height = height;
        this.allTileMustBeValid = allTileMustBeValid;
    }

    @Override
    public MapSize getContainingRect()
    {
        return new MapSize(width, height);
    }
            
    @Override
    public void clearSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, int padding)
    {
        // Padding is added on both sides before computing offsets, so odd sizes stay centred:
        // width 3 with padding 1 clears x offsets -2 to 2.
        int w = width + 2 * padding;
        int h = height + 2 * padding;
        
        final Offsets offsets = this.calcOffsets(w, h);
        
        for (int x = offsets.leftX; x <= offsets.rightX; x++) {
            for (int y = offsets.topY; y <= offsets.bottomY; y++)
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
    public SelectionTargets highlightSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, 
            AllowedTargets allowedTargets)
    {
        final SelectionTargets selectedTargets = new SelectionTargets(this.additionalData);
        
        final Offsets offsets = this.calcOffsets(width, height);
        
        for (int x = offsets.leftX; x <= offsets.rightX; x++) 
        {
            for (int y = offsets.topY; y <= offsets.bottomY; y++) 
            {
                int xCo = startPosition.x + x;
                int yCo = startPosition.y + y;

                if (!TargetModeUtil.isCursorMovementValidTile(map, fov, xCo, yCo)) continue;
                
                // Tiles passing the cursor check get mode 4, raised to 5 only if they are also
                // allowed targets.
                map.selectionMode[xCo][yCo] = 4;

                if (!TargetModeUtil.isValidTile(map, fov, xCo, yCo, allowedTargets)) 
                {
                    // The early return discards the collected targets, but modes already written
                    // to earlier tiles remain on the map.
                    if (this.allTileMustBeValid) return new SelectionTargets(this.additionalData);
                    continue;
                }
                
                map.selectionMode[xCo][yCo] = 5;

                final Entity entity = map.occupied[xCo][yCo];
                final MapPosition position = new MapPosition(xCo, yCo);
                selectedTargets.add(entity, position);
            }
        }
        
        return selectedTargets;
    }

    @Override
    public SelectionTargets getTargetTiles(TileMap map, FieldOfView fov, MapPosition startPosition, 
            MapPosition selectedTile, AllowedTargets allowedTargets)
    {
        final SelectionTargets selectedTargets = new SelectionTargets(this.additionalData);

        final Offsets offsets = this.calcOffsets(width, height);
        
        final int xFrom = offsets.leftX;
        final int xTo = offsets.rightX;
        final int yFrom = offsets.topY;
        final int yTo = offsets.bottomY;

        for (int x = xFrom; x <= xTo; x++) 
        {
            for (int y = yFrom; y <= yTo; y++) 
            {
                // Offsets apply around the selected tile, and unlike highlighting there is no
                // cursor check before the allowed-target test.
                int xCo = selectedTile.x + x;
                int yCo = selectedTile.y + y;

                if (!TargetModeUtil.isValidTile(map, fov, xCo, yCo, allowedTargets))
                {
                    if (this.allTileMustBeValid) return new SelectionTargets(this.additionalData);
                    continue;
                }

                final Entity entity = map.occupied[xCo][yCo];
                final MapPosition position = new MapPosition(xCo, yCo);
                
                // Only the first tile in iteration order, the top-left corner at (leftX, topY),
                // gets the inherited highlightEntity, and only if that tile passed validation.
                if (x == xFrom && y == yFrom && this.highlightEntity != null)
                {
                    selectedTargets.add(entity, position, this.highlightEntity);
                    continue;
                }
                
                selectedTargets.add(entity, position);
            }
        }
        
        return selectedTargets;
    }

    private static class Offsets
    {
        int leftX;
        int rightX;
        int topY;
        int bottomY;
    }
    
    /**
     * Calculates the x and y offsets for a given width and height. Odd sizes are centered on the origin,
     * even sizes start at the origin.
     */
    private Offsets calcOffsets(int w, int h) {
        Offsets off = new Offsets();
        // For w 3 this gives leftX -1 and rightX 1; for w 4 it gives 0 and 3, so the anchor is the
        // left edge.
        if (w % 2 == 0) 
        {
            off.leftX = 0;              // left edge
            off.rightX = w - 1;         // right edge
        } 
        else 
        {
            off.leftX = -(w / 2);       // centered on the origin
            off.rightX = w / 2;
        }
        
        if (h % 2 == 0) 
        {
            off.topY = 0;
            off.bottomY = h - 1;
        } 
        else 
        {
            off.topY = -(h / 2);
            off.bottomY = h / 2;
        }
        
        return off;
    }

    @Override
    public boolean isMultiTarget()
    {
        // Any area above one tile, such as 1x2, counts as multi-target.
        final boolean isMultiTarget = this.width * this.height > 1;
        return isMultiTarget;
    }
}
