/*
 * Static factories that build TileValidator lambdas over a TileMap, a MapGenContext or a plain
 * boolean grid. Each lambda runs a fixed chain of checks, such as bounds, wall, door, trap,
 * occupant, exploration and field of view, and returns at the first one that decides. Most of them
 * treat out-of-bounds coordinates as blocked, so callers can probe neighbours past the map edge
 * without guarding. BlockedGrid and MapCreationValidTilesGrid index their arrays directly instead.
 * The lambdas hold the map reference and read its arrays on each call, so they see changes made
 * after they were built.
 */
package dot.pathfinding.updated;

import dot.fieldofview.FieldOfView;
import dot.mapgen3.events.MapGenContext;
import dot.tilemap.TileMap;

public class TileValidators
{
	public static TileValidator BlockedOrDoors(final TileMap map)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			// A blocked tile that is also a door stays passable; only blocked non-door tiles stop
			// here.
			if (map.isBlocked[x][y] && !map.isDoor[x][y])
			{
				return true;
			}

			return false;
		};
	}

	public static TileValidator BlockedOrDoorsOrTraps(final TileMap map)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y] && !map.isDoor[x][y])
			{
				return true;
			}
			
			// The trap check runs after the door exemption, so a trapped door still blocks.
			if (map.isTrap[x][y])
			{
				return true;
			}

			return false;
		};
	}
	
	public static TileValidator BlockedOrFovOccupiedMap(final TileMap map,
			final FieldOfView fieldOfView)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y])
			{
				return true;
			}

			// Occupancy only counts on visible tiles: an occupied tile out of view is reported
			// open.
			if (!fieldOfView.isVisible(x, y))
			{
				return false;
			}

			return map.occupied[x][y] != null;
		};
	}

	public static TileValidator BlockedOrOccupied(final TileMap map)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y])
			{
				return true;
			}
			
			if (map.occupied[x][y] != null)
			{
				return true;
			}

			return false;
		};
	}

	public static TileValidator BlockedOrOccupiedOrDoors(final TileMap map)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y] && !map.isDoor[x][y])
			{
				return true;
			}
			
			if (map.occupied[x][y] != null)
			{
				return true;
			}

			return false;
		};
	}
	
	/**
	 * No bounds check: coordinates outside the array throw ArrayIndexOutOfBoundsException.
	 */
	public static TileValidator BlockedGrid(boolean[][] isBlocked)
	{
		return (x, y) ->
		{
			return isBlocked[x][y];
		};
	}
	
	public static TileValidator Blocked(final TileMap map)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y])
			{
				return true;
			}

			return false;
		};
	}
	
	/**
	 * Same rule as the TileMap overload, applied to the generation context's own isBlocked grid.
	 */
	public static TileValidator Blocked(final MapGenContext map)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y])
			{
				return true;
			}

			return false;
		};
	}

	public static TileValidator BlockedOrOccupiedOrDoorsOrTraps(
			final TileMap map)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y] && !map.isDoor[x][y])
			{
				return true;
			}

			if (map.isTrap[x][y])
			{
				return true;
			}

			if (map.occupied[x][y] != null)
			{
				return true;
			}

			return false;
		};
	}

	public static TileValidator BlockedOrOccupiedOrTraps(final TileMap map)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			// No door exemption here, so a blocked door blocks; a trap blocks before walls are
			// even checked.
			if (map.isTrap[x][y])
			{
				return true;
			}
			
			if (map.isBlocked[x][y])
			{
				return true;
			}
			
			if (map.occupied[x][y] != null)
			{
				return true;
			}

			return false;
		};
	}
	
	public static TileValidator BlockedOrTraps(final TileMap map)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y])
			{
				return true;
			}
			
			if (map.isTrap[x][y])
			{
				return true;
			}			

			return false;
		};
	}	

	public static TileValidator BlockedOrUnexploredOverworldMap(final TileMap map,
			final FieldOfView fieldOfView)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y])
			{
				return true;
			}

			if (!map.isExplored[x][y])
			{
				return true;
			}

			// Both this branch and the line after it return false, so occupants never block on
			// this validator.
			if (!fieldOfView.isVisible(x, y))
			{
				return false;
			}

			// allow overworld player to path through occupied tiles
			return false;
		};
	}
	
	public static TileValidator BlockedOrUnexploredMap(final TileMap map,
			final FieldOfView fieldOfView, boolean allowOutsideEdge)
	{
		return (x, y) ->
		{
			// Outside-edge tiles are judged before the bounds check, so they never reach the
			// out-of-bounds rule. One counts as open when no adjacent tile is explored or when it
			// is out of view, and as blocked only when both hold.
			if (allowOutsideEdge && map.isOutsideEdge(x, y))
			{
				if (!map.isExploredAdjacentTo(x, y))
				{
					return false;
				}
				
				if (!fieldOfView.isVisible(x, y))
				{
					return false;
				}
				
				// explored
				return true;
			}
			
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y])
			{
				return true;
			}

			if (!map.isExplored[x][y])
			{
				return true;
			}

			if (!fieldOfView.isVisible(x, y))
			{
				return false;
			}

			return map.occupied[x][y] != null;
		};
	}
	
	public static TileValidator BlockedOrUnexploredRoadsOnlyMap(final TileMap map, boolean[][] isRoad,
			final FieldOfView fieldOfView)
	{
		return (x, y) ->
		{
			if (!map.isInBounds(x, y))
			{
				return true;
			}

			if (map.isBlocked[x][y])
			{
				return true;
			}

			if (!map.isExplored[x][y])
			{
				return true;
			}
			
			// Only road tiles pass; any explored, unblocked tile off the isRoad grid is blocked.
			if (!isRoad[x][y])
			{
				return true;
			}

			if (!fieldOfView.isVisible(x, y))
			{
				return false;
			}

			return map.occupied[x][y] != null;
		};
	}
	
	public static TileValidator IgnoreWallsPath(final TileMap map)
	{
		return (x, y) -> {
			return map.isOccupied(x, y);
		};
	}
	
	public static TileValidator MapCreationValidTilesGrid(final MapGenContext context)
	{
		return (x, y) ->
		{
			if (context.isBlocked[x][y])
			{
				return true;
			}
			
			var map = context.tileReservation;
			// A reservation count of 0 or 1 passes and 2 or more blocks; for example, a value of 2
			// marks the tile invalid.
			if (map[x][y] > 1)
			{
				return true;
			}
			
			return false;
		};
	}
}
