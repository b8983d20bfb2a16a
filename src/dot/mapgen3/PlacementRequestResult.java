/*
 * Collects the items a placement request produced. getFirst returns null when nothing was placed.
 */
package dot.mapgen3;

import java.util.ArrayList;

public class PlacementRequestResult {

	public ArrayList<PlacedItem> placedItems;
	
	public PlacementRequestResult() {
		placedItems = new ArrayList<PlacedItem>();
	}

	public PlacedItem getFirst() {
		if (placedItems.isEmpty()) return null;
		return placedItems.get(0);
	}
}
