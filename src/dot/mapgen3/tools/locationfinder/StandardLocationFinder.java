/*
 * Picks a random position that passes a validator, within the map bounds or a narrower area set by
 * restrictArea. The constructors fix the map size and the initial search size. restrictArea
 * rewrites xStart, yStart, width and height, which both getPosition methods read, so it must be
 * called before them to take effect. Each search lists the x and y coordinates, shuffles them,
 * scans row-first or column-first by coin flip, and returns the first match or null. The adjacency
 * variant also requires a number of the eight neighbors to pass adjacentValidator, lowering that
 * number step by step until something matches.
 */
package dot.mapgen3.tools.locationfinder;

import dot.Logger;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Helps narrow selection down to seemingly random valid spots.
 * The valid spots must be within the given width/height, and within
 * the area the restrictor is set to.
 */
public class StandardLocationFinder {

	private final int mapWidth;
	private final int mapHeight;
	private int width;
	private int height;
	
	private final MapPositionValidator tileValidator;
	private final MapPositionValidator adjacentValidator;
	
	private int xStart, yStart;
	
	public StandardLocationFinder(int width, int height, MapPositionValidator tileValidator, MapPositionValidator adjacentValidator) {
		this.width = width;
		this.height = height;
		this.mapWidth = width;
		this.mapHeight = height;
		this.tileValidator = tileValidator;
		this.adjacentValidator = adjacentValidator;
	}
	
	/** Uses tileValidator for the adjacent tiles as well. */
	public StandardLocationFinder(int width, int height, MapPositionValidator tileValidator) {
		this(width, height, tileValidator, tileValidator);
	}
	
	public StandardLocationFinder(int width, int height, boolean[][] validTiles) {
		this.width = width;
		this.height = height;
		mapWidth = width;
		mapHeight = height;
		tileValidator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				// Out-of-range coordinates count as invalid, so neighbor checks near the array
				// edge simply fail.
				if (x < 0 || y < 0 || x >= validTiles.length || y >= validTiles[x].length) {
					return false;
				}
				return validTiles[x][y];
			}
		};
		adjacentValidator = tileValidator;
	}
	
	public StandardLocationFinder(MapGenContext map, MapPositionValidator tileValidator) {
		width = map.width;
		height = map.height;
		mapWidth = width;
		mapHeight = height;
		this.tileValidator = tileValidator;
		adjacentValidator = tileValidator;
	}
	
	public void restrictArea(MapArea restrictedArea) {
		// A null area leaves the previous search area unchanged.
		if (restrictedArea == null) {
			return;
		}
		
		xStart = restrictedArea.position.x;
		if (xStart < 0) {
			xStart = 0;
		}
		yStart = restrictedArea.position.y;
		if (yStart < 0) {
			yStart = 0;
		}
		
		width = restrictedArea.size.width;
		// Clamps the area so it does not run past the right map edge. For example, with a map
		// width of 100 and an area at x 90 that is 20 wide, the width becomes 10.
		int maxWidth = mapWidth - xStart; 
		if (width > maxWidth) {
			width = maxWidth;
		}
		
		height = restrictedArea.size.height;
		int maxHeight = mapHeight - yStart;
		if (height > maxHeight) {
			height = maxHeight;
		}
		
	}

	public MapPosition getPosition() {
		ArrayList<Integer> xOrder = new ArrayList<>();
		ArrayList<Integer> yOrder = new ArrayList<>();

		// A width or height of zero or less gives an empty list, and the method then returns null.
		for (int x = xStart; x < xStart + width; x++) { xOrder.add(x); }
		for (int y = yStart; y < yStart + height; y++) { yOrder.add(y); }

		Utils.shuffle(xOrder);
		Utils.shuffle(yOrder);

		// The coin flip picks which axis forms the outer loop, so the scan does not favor low rows
		// or low columns.
		if (Utils.randBoolean()) {
			for (Integer y : yOrder) {
				for (Integer x : xOrder) {
					if (tileValidator.isValid(x, y)) {
						return new MapPosition(x, y);
					}
				}
			}
		} else {
			for (Integer x : xOrder) {
				for (Integer y : yOrder) {
					if (tileValidator.isValid(x, y)) {
						return new MapPosition(x, y);
					}
				}
			}
		}
		return null;
	}
	
	private MapPosition tryPositionWithAdjacency(int x, int y, int adjacency) {
		if (!tileValidator.isValid(x, y)) {
			return null;
		}
		// An adjacency of zero or less skips the neighbor test entirely. More than 8 can never be
		// met, so it is logged and rejected.
		if (adjacency <= 0) {
			return new MapPosition(x, y);
		}
		if (adjacency > 8) {
			Logger.warning("Unexpected adjacency of "+adjacency+".");
			return null;
		}
		int validAdjacentCount = 0;
		for (int tx = -1; tx <= 1; tx++) {
		    for (int ty = -1; ty <= 1; ty++) {
		        if (tx == 0 && ty == 0) continue;
		        if (adjacentValidator.isValid(x + tx, y + ty)) {
		            validAdjacentCount++;
		            // Returns as soon as the count reaches the target, without checking the
		            // remaining neighbors.
		            if (validAdjacentCount >= adjacency) {
		            	return new MapPosition(x, y);
		            }
		        }
		    }
		}
		return null;
	}
	
	/** Similar to getPosition() but prioritizes positions with open adjacent tiles.
	 * Tries the preferred adjacency first, then one less, etc, down to minimal. */
	public MapPosition getPosition(int preferredAdjacency, int minimalAdjacency) {
		// Clamping guarantees at least one pass of the loop below.
		if (minimalAdjacency > preferredAdjacency) {
			minimalAdjacency = preferredAdjacency;
		}
		
		ArrayList<Integer> xOrder = new ArrayList<>();
		ArrayList<Integer> yOrder = new ArrayList<>();
		
		for (int x = xStart; x < xStart+width; x++) { xOrder.add(x); }
		for (int y = yStart; y < yStart+height; y++) { yOrder.add(y); }
		
		// For example, with preferred 8 and minimal 5 there are up to four full scans, each with a
		// fresh shuffle. The first pass that finds any tile returns it, so the result has the
		// highest adjacency that any tile in the area meets.
		for (int adjacency = preferredAdjacency; adjacency >= minimalAdjacency; adjacency--) {
			Utils.shuffle(xOrder);
			Utils.shuffle(yOrder);
			if (Utils.randBoolean()) {
				for (Integer y : yOrder) {
					for (Integer x : xOrder) {
						MapPosition position = tryPositionWithAdjacency(x, y, adjacency);
						if (position != null) { return position; }
					}
				}
			} else {
				for (Integer x : xOrder) {
					for (Integer y : yOrder) {
						MapPosition position = tryPositionWithAdjacency(x, y, adjacency);
						if (position != null) { return position; }
					}
				}
			}
		}
		
		return null;
	}
}
