/*
 * Supplier-style interface whose get call returns a Placeable.
 */
package dot.mapgen3;

public interface IPlaceableGetter {
    Placeable get();
}
