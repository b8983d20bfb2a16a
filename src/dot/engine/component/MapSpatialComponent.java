package dot.engine.component;

import dot.mapregion.MapRegion;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * position and size are in tiles. The bounds are half-open: x covers position.x up to, but not
 * including, position.x + size.x.
 */
public class MapSpatialComponent implements Serializable {

    private static final long serialVersionUID = -3639153993305499078L;
    public boolean overTop = false;
    /**
     * regions is transient and rebuilt empty in every constructor and in readObject, so it is
     * never null. trackingEntities is also transient and is null after loading.
     */
    public transient ArrayList<MapRegion> regions;

    public MapSpatialComponent() {
        size = new Vector2D(1, 1);
        position = new Vector2D();
        this.regions = new ArrayList<MapRegion>();
    }

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        input.defaultReadObject();
        this.regions = new ArrayList<MapRegion>();
    }

    public MapSpatialComponent(MapPosition position) {
        size = new Vector2D(1, 1);
        this.position = new Vector2D(position.x, position.y);
        this.regions = new ArrayList<MapRegion>();
    }

    public Vector2D position;
    public Vector2D size;

    //For implementation of stealth tags
    public boolean isStealth = false;
    public boolean isWaiting = false;

    //When player is standing over this entity and moving away from it can discover it 
    public int playerVisionMinimumDiscoverDistance;

    public boolean isDiscovered;

    public boolean isUnderGround = false;

    public boolean cannotBurrow = false;

    public Boolean tileBlockedBeforeUnblock = null;

    //Exclude this from alpha reset
    public boolean disableAlphaReset = false;

    //Always show if discovered
    public boolean showAlwaysOnceDiscovered = false;

    //Tracking entities (can be used for cleanup)
    public transient ArrayList<Entity> trackingEntities = null;

    /**
     * Rectangles that only touch at an edge do not intersect. A 1x1 at (2,3) does not intersect a
     * rectangle starting at x = 3.
     */
    public boolean intersects(double x, double y, double w, double h) {
        if (x + w <= position.x ||
                x >= position.x + size.x)
            return false;

        if (y + h <= position.y ||
                y >= position.y + size.y)
            return false;

        return true;
    }

    public boolean intersects(MapPosition position, MapSize size) {
        return intersects(position.x, position.y, size.width, size.height);
    }

    public boolean intersects(MapArea area) {
        return intersects(area.position, area.size);
    }


    /**
     * Checks if position x,y is inside the spatial bounds
     */
    public boolean contains(double x, double y) {
        // A 2x2 at (2,3) contains x from 2 up to, but not including, 4.
        if (x < this.position.x || x >= this.position.x + this.size.x)
            return false;
        if (y < this.position.y || y >= this.position.y + this.size.y)
            return false;

        return true;
    }

    /**
     * Checks adjacency using the distance where diagonal movement costs 1
     * @param x
     * @param y
     * @return
     */
    public boolean adjacentTo(int x, int y) {
        // A distance of at most 1 counts as adjacent, so tiles inside the bounds (distance 0) also
        // count.
        int lineDistance = this.lineDistanceTo(x, y);

        if (lineDistance <= 1)
            return true;
        return false;
    }

    public boolean adjacentDiagonalTo(int x, int y) {
        // True only for adjacent tiles that lie outside both the column span and the row span,
        // which means the corner tiles.
        if (!this.adjacentTo(x, y))
            return false;

        double xFrom = this.position.x;
        double xTo = xFrom + this.size.x;

        if (x >= xFrom && x < xTo)
            return false;

        double yFrom = this.position.y;
        double yTo = yFrom + this.size.y;

        if (y >= yFrom && y < yTo)
            return false;

        return true;
    }

    /**
     * Coordinates are truncated to int. The result is the larger axis gap and 0 inside the bounds.
     * For a 2x2 at (4,4), the point (7,4) has an x gap of 2 and a y gap of 0, so the result is 2.
     */
    public int lineDistanceTo(int x, int y) {
        int left = (int) this.position.x;
        int right = (int) this.position.x + (int) this.size.x - 1;
        int top = (int) this.position.y;
        int bottom = (int) this.position.y + (int) this.size.y - 1;

        //Coordinate is left of the object
        int xDistance = 0;
        if (x < left)
            xDistance = left - x;
        else if (x > right) //Coordinate is right of the object
            xDistance = x - right;

        //Coordinate is upper of the object
        int yDistance = 0;
        if (y < top)
            yDistance = top - y;
        else if (y > bottom) //Coordinate is below the object
            yDistance = y - bottom;

        //Line distance takes the larger of the two axises
        int distance = Math.max(xDistance, yDistance);

        return distance;
    }

    /**
     * The result is 0 when the two rectangles overlap and 1 when they share an edge or a corner.
     */
    public int lineDistanceTo(MapSpatialComponent otherSpatial) {
        int thisLeft = (int) this.position.x;
        int thisRight = (int) this.position.x + (int) this.size.x - 1;
        int thisTop = (int) this.position.y;
        int thisBottom = (int) this.position.y + (int) this.size.y - 1;

        int otherLeft = (int) otherSpatial.position.x;
        int otherRight = (int) otherSpatial.position.x + (int) otherSpatial.size.x - 1;
        int otherTop = (int) otherSpatial.position.y;
        int otherBottom = (int) otherSpatial.position.y + (int) otherSpatial.size.y - 1;

        //Coordinate is left of the object
        int xDistance = 0;
        if (otherRight < thisLeft)
            xDistance = thisLeft - otherRight;
        else if (otherLeft > thisRight) //Coordinate is right of the object
            xDistance = otherLeft - thisRight;

        //Coordinate is upper of the object
        int yDistance = 0;
        if (otherBottom < thisTop)
            yDistance = thisTop - otherBottom;
        else if (otherTop > thisBottom) //Coordinate is below the object
            yDistance = otherTop - thisBottom;

        //Line distance takes the larger of the two axises
        int distance = Math.max(xDistance, yDistance);

        return distance;
    }

    public boolean isLarge() {
        return this.size.x > 1 || this.size.y > 1;
    }

    /**
     * Returns a new MapPosition built from the vector, or null when there is no position.
     */
    public MapPosition getMapPosition() {
        if (this.position == null)
            return null;

        return new MapPosition(this.position);
    }

    public MapSize getMapSize() {
        if (this.size == null)
            return null;

        return new MapSize(this.size);
    }
}
