/*
 * Holds a list of target shapes and forwards clearing, highlighting and target collection to
 * whichever one is current, while the caller steps through them with cycle. The current shape
 * starts as the first in the list. With an empty list it stays null, and the forwarding methods
 * log a warning and do nothing or return empty targets. Size and multi-target queries look at all
 * shapes, so their answers don't depend on the cycle position.
 */
package dot.data.abilities.targetting.shapes;

import dot.data.abilities.targetting.AllowedTargets;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTargets;
import dot.tilemap.TileMap;

import dalrovel.Logger;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A {@link TargetShape} that cycles through multiple shapes.
 */
public class CycleTargetShape extends TargetShape
{
    private final ArrayList<TargetShape> targetShapes;
    /**
     * Stays -1, with currentTargetShape null, only when constructed from an empty collection.
     */
    private int currentTargetShapeIndex = -1;
    private TargetShape currentTargetShape;

    /**
     * Cycles through the given shapes.
     */
    public CycleTargetShape(final Collection<? extends TargetShape> targetShapes)
    {
        // Copies the collection, so later changes to the caller's collection don't alter the
        // cycle.
        this.targetShapes = new ArrayList<>(targetShapes);

        if (this.targetShapes.isEmpty())
        {
            Logger.warning("No target shapes to cycle.");
            return;
        }

        this.currentTargetShapeIndex = 0;
        this.currentTargetShape = this.targetShapes.get(this.currentTargetShapeIndex);
    }

    @Override
    public MapSize getContainingRect()
    {
        MapSize containingRect = new MapSize(0, 0);

        // Iterates every shape, not only the current one, so the result is the same at any cycle
        // position.
        for (TargetShape targetShape : targetShapes)
        {
            MapSize shapeRect = targetShape.getContainingRect();
            containingRect.clampUp(shapeRect.width, shapeRect.height);
        }

        return containingRect;
    }

    @Override
    public void clearSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, int padding)
    {
        if (this.currentTargetShape == null)
        {
            Logger.warning("No current target shape.");
            return;
        }

        this.currentTargetShape.clearSelectionArea(map, fov, startPosition, padding);
    }

    @Override
    public SelectionTargets highlightSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, AllowedTargets allowedTargets)
    {
        if (this.currentTargetShape == null)
        {
            Logger.warning("No current target shape.");
            return new SelectionTargets();
        }

        return this.currentTargetShape.highlightSelectionArea(map, fov, startPosition, allowedTargets);
    }

    @Override
    public SelectionTargets getTargetTiles(TileMap map, FieldOfView fov, MapPosition startPosition, MapPosition selectedTile, AllowedTargets allowedTargets)
    {
        if (this.currentTargetShape == null)
        {
            Logger.warning("No current target shape.");
            return new SelectionTargets();
        }

        return this.currentTargetShape.getTargetTiles(map, fov, startPosition, selectedTile, allowedTargets);
    }

    @Override
    public boolean isMultiTarget()
    {
        for (TargetShape targetShape : this.targetShapes)
        {
            if (targetShape.isMultiTarget())
            {
                return true;
            }
        }

        return false;
    }

    public boolean cycle(final int howMany)
    {
        int size = this.targetShapes.size();
        
        // With zero or one shape there is nothing to switch to, so the index is left as is and
        // false is returned.
        if (size <= 1) 
        {
            return false;
        }
        
        // floorMod keeps the index in range for negative steps too: index 0, howMany -1 and 3
        // shapes give 2.
        this.currentTargetShapeIndex = Math.floorMod(this.currentTargetShapeIndex + howMany, size);
        this.currentTargetShape = this.targetShapes.get(this.currentTargetShapeIndex);
        return true;
    }

    public boolean cycle()
    {
        return this.cycle(1);
    }
}
