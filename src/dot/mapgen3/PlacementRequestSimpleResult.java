/*
 * Holds the outcome of one placement attempt, with fields left at their defaults until set.
 */
package dot.mapgen3;

import dalrovel.map.MapPosition;

public class PlacementRequestSimpleResult {
	public boolean isSuccess;
	public PlacedItem placedItem;
	
	public MapPosition position;
	public MapPosition localPosition;
}
