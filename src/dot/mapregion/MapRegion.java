/*
 * Grid cell of the region index: tile origin, tile size and the entities overlapping it.
 */
package dot.mapregion;

import dot.engine.component.Entity;

import java.util.ArrayList;

public class MapRegion {
    public int x;
    public int y;
    public int width;
    public int height;
    public ArrayList<Entity> entities = new ArrayList<>();
}
