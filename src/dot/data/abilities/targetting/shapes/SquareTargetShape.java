/*
 * Describes a rectangle centred on one tile, reaching width tiles left and right and height tiles
 * up and down, each widened by the player's total of an optional stat. The highlight pass marks
 * tiles in the map's selection grid around the cursor tile and gathers valid targets.
 * getTargetTiles gathers the same area around a chosen tile without marking anything, and the
 * clear pass resets a wider area.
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

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class SquareTargetShape extends TargetShape
{
	public final int width;
	public final int height;
	
	/**
	 * When null, no expansion applies and the player is never looked up.
	 */
	private final StatModifierType expandStat;
	
	public SquareTargetShape(int aWidth, int aHeight, StatModifierType expandStatVar)
	{
		this.width = aWidth;
		this.height = aHeight;
		
		this.expandStat = expandStatVar;
	}
	
	public void clearSelectionArea(TileMap map, FieldOfView fov, 
								   MapPosition startPosition, int range)
	{
		final int expansion = getExpansion();
		
		// The cleared area reaches range tiles past the expanded half-extents on each side; with
		// width 1, range 2 and no expansion, x runs from -3 to 3.
		final int paddedWidth = width + range + expansion;
		final int paddedHeight = height + range + expansion;
		
		for (int x = -paddedWidth; x <= paddedWidth; ++x)
		{
			for (int y = -paddedHeight; y <= paddedHeight; ++y)
			{
				final int xCo = startPosition.x + x;
				final int yCo = startPosition.y + y;
				// Tiles off the map are skipped, so an area near an edge is cut short there.
				if (map.isInBounds(xCo, yCo))
				{
					map.selectionMode[xCo][yCo] = 0;
				}
			}
		}
	}

	/**
	 * Re-reads the player's stat total on every call and truncates it toward zero, so a total of
	 * 2.7 adds 2 tiles on each side.
	 */
	private int getExpansion()
	{
		final GameContextService service = GameContextService.serviceLocator;
		final Entity player = service.player;
		
		if (expandStat == null)
		{
			return 0;
		}
		
		return (int)player.statsComponent.getTotal(expandStat);
	}
	
	public MapSize getContainingRect()
	{
		final int expandedWidth = width + getExpansion();
		final int expandedHeight = height + getExpansion();
		// Each half-extent counts on both sides plus the centre tile: width 2 with expansion 1
		// gives 1 + 3*2 = 7 columns.
		return new MapSize(1 + (expandedWidth * 2), 1 + (expandedHeight * 2));
	}
	
	public SelectionTargets highlightSelectionArea(TileMap map, FieldOfView fov,
	        							MapPosition startPosition, AllowedTargets allowedTargets)
	{
		SelectionTargets selectedTargets = new SelectionTargets();
		
		byte[][] selectionMode = map.selectionMode;
		Entity[][] occupied = map.occupied;
		
		final int expansion = getExpansion();
		
		final int expandedWidth = width + expansion;
		final int expandedHeight = height + expansion;
		
		for (int x = -expandedWidth; x <= expandedWidth; ++x)
		{
			for (int y = -expandedHeight; y <= expandedHeight; ++y)
			{
				final int xCo = startPosition.x + x;
				final int yCo = startPosition.y + y;

				// Only highlight a potential tile if we could move the cursor there
				// This shows invalid cursor tiles in a distinct color
				if (TargetModeUtil.isCursorMovementValidTile(map, fov, xCo, yCo))
				{
					// Mode 4 marks a tile the cursor can reach, and it is overwritten with 5 just
					// below if the tile also passes the target check.
					selectionMode[xCo][yCo] = 4;
					
					if (TargetModeUtil.isValidTile(map, fov, xCo, yCo, allowedTargets))
					{
						selectionMode[xCo][yCo] = 5;
						final Entity entity = occupied[xCo][yCo];
						MapPosition position = new MapPosition(xCo, yCo);
						selectedTargets.add(entity, position);
					}
				}
			}
		}
		
		return selectedTargets;
	}
	
	public SelectionTargets getTargetTiles(TileMap map, FieldOfView fov,
			MapPosition startPosition, MapPosition selectedTile, AllowedTargets allowedTargets)	
	{
		SelectionTargets selectedTargets = new SelectionTargets();
		
		final int expansion = getExpansion();
		
		final int expandedWidth = width + expansion;
		final int expandedHeight = height + expansion;

		for (int x = -expandedWidth; x <= expandedWidth; ++x)
		{
			for (int y = -expandedHeight; y <= expandedHeight; ++y)
			{
				// Centred on the chosen tile, not on startPosition.
				final int xCo = selectedTile.x + x;
				final int yCo = selectedTile.y + y;

				if (TargetModeUtil.isValidTile(map, fov, xCo, yCo, allowedTargets))
				{
					final Entity entity = map.occupied[xCo][yCo];
					MapPosition position = new MapPosition(xCo, yCo);
					selectedTargets.add(entity, position);
				}
			}
		}

		return selectedTargets;
	}
	
	/**
	 * True when the expanded area covers more than one tile; with width 0, height 0 and no
	 * expansion, both checks fail and the shape hits a single tile.
	 */
	public boolean isMultiTarget()
	{
		final int expansion = getExpansion();
		
		final int expandedWidth = width + expansion;
		if (expandedWidth > 0)
		{
			return true;
		}
		
		final int expandedHeight = height + expansion;
		if (expandedHeight > 0)
		{
			return true;
		}
		
		return false;
	}
}
