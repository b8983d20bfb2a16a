/*
 * Abstract base for ability targeting areas: subclasses mark tiles in the map's selection grid,
 * gather targets around a chosen tile, clear their markings and report the size of their bounding
 * rectangle. The static helper turns an explicit collection of positions into selection targets,
 * keeping only positions that pass the target check and pairing each with its occupant.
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

import java.util.Collection;

public abstract class TargetShape
{
	public Object additionalData;
	public Entity highlightEntity;
	
	public abstract SelectionTargets highlightSelectionArea(TileMap map, FieldOfView fov,
			MapPosition mouseTile, AllowedTargets allowedTargets);
	
	public abstract SelectionTargets getTargetTiles(TileMap map, FieldOfView fov,
			MapPosition startPoint, MapPosition destination, AllowedTargets allowedTargets);
	
	/**
	 * The range lets a subclass clear beyond its own area, as the square shape pads its loops by
	 * it.
	 */
	public abstract void clearSelectionArea(TileMap map, FieldOfView fov, MapPosition mapPosition,
			int range);
	
	public abstract MapSize getContainingRect();
	
	public static SelectionTargets getSelectionTargets(TileMap map, FieldOfView fov,
			AllowedTargets allowedTargets, Collection<MapPosition> positions)
	{
				SelectionTargets selectedTargets = new SelectionTargets();
				
		       	for (MapPosition basePosition : positions)
		     	{
		       	    final int xCo = basePosition.x;
		       	    final int yCo = basePosition.y;
		       	    if (!TargetModeUtil.isValidTile(map, fov, xCo, yCo, allowedTargets))
		       	    {
		       	    	continue;
		       	    }
		       	 
		       	    final Entity entity = map.occupied[xCo][yCo];
		       		MapPosition selectedPosition = new MapPosition(xCo, yCo);
		       		selectedTargets.add(entity, selectedPosition);
		     	}
		       	
		return selectedTargets;
	}

	/**
	 * Single-target by default; the square shape overrides this.
	 */
	public boolean isMultiTarget() { return false; }
}
