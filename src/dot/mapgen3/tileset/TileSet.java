package dot.mapgen3.tileset;

import dot.Logger;
import dot.mapgen3.events.MapGenContext;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents a set of tile positions on a map.
 * Provides utility methods for combining sets, masking,
 * and mirroring across map areas.
 */
public class TileSet {

    /**
     * Internal set of unique tile positions within this TileSet.
     */
    private final Set<MapPosition> points = new LinkedHashSet<>();

    // --------------------------------------------------------------------------------------------
    // Basic Operations
    // --------------------------------------------------------------------------------------------

    /**
     * Adds a single tile at the specified (x, y) location.
     */
    public void add(final int x, final int y) {
        // Duplicates, as judged by MapPosition equality, are dropped, and iteration keeps
        // first-insertion order.
        this.points.add(new MapPosition(x, y));
    }

    /**
     * Merges another TileSet into this one.
     */
    public void merge(final TileSet other) {
        // other must be non-null here; addAll is the variant that accepts null.
        this.points.addAll(other.points);
    }

    /**
     * Adds all tiles from another TileSet. Null-safe.
     */
    public void addAll(final TileSet other) {
        // A null set is treated as empty.
        if (other == null) {
            return;
        }
        this.points.addAll(other.getPoints());
    }

    /**
     * Removes all tiles in this set that are also present in another TileSet.
     */
    public void removeAll(final TileSet other) {
        if (other != null) {
            // Removes by MapPosition equality; positions not present here are ignored.
            this.points.removeAll(other.getPoints());
        }
    }

    /**
     * Marks all points in this TileSet as walls on the given MapGenContext.
     */
    public void setAsWall(final MapGenContext map) {
        // Walls are set in insertion order.
        for (final MapPosition p : this.points) {
            map.setWall(p.x, p.y);
        }
    }

    /**
     * Returns the number of tiles in this TileSet.
     */
    public int size() {
        return this.points.size();
    }

    /**
     * Returns the full set of map positions for this TileSet.
     */
    public Set<MapPosition> getPoints() {
        // This is the backing set, not a copy, so changes made through it alter this TileSet.
        return points;
    }

    // --------------------------------------------------------------------------------------------
    // MapArea Operations
    // --------------------------------------------------------------------------------------------

    /**
     * Returns a new TileSet representing all tiles in the given area
     * that are not part of this TileSet and are not reserved on the map.
     */
    public TileSet reverseOver(final MapGenContext map, final MapArea area) {
        final TileSet result = new TileSet();

        // Area bounds are inclusive on both ends, e.g. x 0..2 by y 0..1 scans 6 tiles.
        for (int x = area.x1(); x <= area.x2(); x++) {
            for (int y = area.y1(); y <= area.y2(); y++) {

                // 1. Check if coordinates are within absolute map bounds
                if (!map.isInBounds(x, y)) {
                    // Bounds are tested first, so isReserved is only asked about in-map
                    // coordinates.
                    continue;
                }

                // 2. Skip reserved tiles
                if (map.isReserved(x, y)) {
                    continue;
                }

                result.add(x, y);
            }
        }

        // Remove all tiles that already belong to this TileSet
        result.removeAll(this);
        // This TileSet itself is left unchanged.
        return result;
    }

    /**
     * Horizontally mirrors the TileSet across the given MapArea.
     * Skips mirroring if disabled.
     */
    public TileSet mirrorHorizontally(final MapArea area, final boolean doMirror) {
        if (area == null) {
            Logger.warning("Non-existent location mirroring area.");
            // Returns this instance itself, unmirrored.
            return this;
        }

        if (!doMirror) {
            // Returns this instance, not a copy, so changes to the result change this set.
            return this;
        }

        // A fresh set leaves this one untouched; points that mirror to the same position collapse
        // into one.
        TileSet result = new TileSet();
        for (final MapPosition point : this.points) {
            final int mirroredX = area.mirrorHorizontally(point.x);
            result.add(mirroredX, point.y);
        }
        return result;
    }
}
