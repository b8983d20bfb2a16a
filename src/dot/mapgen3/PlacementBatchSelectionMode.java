/*
 * Chooses whether a placement batch tries its requests in list order or hands them over together.
 */
package dot.mapgen3;

public enum PlacementBatchSelectionMode {
	Random,
	Ordered
}
