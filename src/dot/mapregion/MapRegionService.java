/*
 * Keeps a coarse spatial index by cutting the map into a grid of 12 by 12 tile regions, each
 * listing the entities whose footprint touches it. Each entity's MapSpatialComponent.regions
 * records the regions it was added to, and addEntity, removeEntity and updateEntityRegion keep
 * both sides in step. Queries turn a tile rectangle into a clamped range of region indices, merge
 * those regions' lists and remove duplicates. Area queries also filter by exact intersection. The
 * two feature lookups ignore the grid and scan every entity in EntityManager.
 */
package dot.mapregion;

import dot.Logger;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

//Service used to more easily grab entities with a position

public class MapRegionService {
    /**
     * Region size in tiles; changing it after reset(width, height) would make the index math
     * disagree with the grid already built.
     */
    public int regionWidth = 12;
    public int regionHeight = 12;
    /**
     * Indexed [column][row]; reset(width, height) fills every cell.
     */
    public MapRegion[][] regions;

    public MapRegionService(int width, int height) {
        reset(width, height);
    }

    /**
     * Empties every region's entity list but keeps the grid; entities' own recorded region lists
     * are not touched.
     */
    public void reset() {
        if (regions == null) return;
        for (int x = 0; x < regions.length; x++) {
            for (int y = 0; y < regions[0].length; y++) {
                var region = regions[x][y];
                if (region == null) continue;
                if (region.entities != null) region.entities.clear();
            }
        }
    }

    public void reset(int width, int height) {
        // One spare column: width 100 gives ceil(100/12) = 9 plus 1 = 10, so tiles up to 119 still
        // map to a region.
        int regionArrayWidth = 1 + (int) Math.ceil((double) width / regionWidth);
        int regionArrayHeight = 1 + (int) Math.ceil((double) height / regionHeight);
        regions = new MapRegion[regionArrayWidth][regionArrayHeight];
        for (int x = 0; x < regionArrayWidth; x++) {
            for (int y = 0; y < regionArrayHeight; y++) {
                MapRegion region = new MapRegion();
                region.x = x * regionWidth;
                region.y = y * regionHeight;
                region.width = regionWidth;
                region.height = regionHeight;
                regions[x][y] = region;
            }
        }
    }

    public int tileToRegionX(int tile_x) {
        // The +0.1 pushes exact multiples into the next region, so a tile t of 0 or more lands in
        // floor(t / 12): tile 11 gives ceil(0.925) - 1 = 0, tile 12 gives ceil(1.008) - 1 = 1.
        // Negative tiles clamp to region 0.
        int region = (int) Math.ceil((tile_x + 0.1) / regionWidth) - 1;
        if (region < 0) region = 0;
        return region;
    }

    public int tileToRegionY(int tile_y) {
        int region = (int) Math.ceil((tile_y + 0.1) / regionHeight) - 1;
        if (region < 0) region = 0;
        return region;
    }

    public MapRegion getRegion(int tile_x, int tile_y) {
        int m = tileToRegionX(tile_x);
        int n = tileToRegionY(tile_y);
        // Only the upper bound can fail, since the index helpers clamp at 0; a tile past the grid
        // yields null after a console message.
        if (m >= regions.length || n >= regions[0].length) {
            System.out.println("Debug Point");
            return null;
        }
        return regions[m][n];
    }

    public void updateEntityRegion(final Entity entity) {
        // Removal must come first: addEntity clears the entity's region list without touching the
        // regions, so adding alone would leave the entity listed in its old regions.
        removeEntity(entity);
        addEntity(entity);
    }

    public void removeEntity(final Entity entity) {
        MapSpatialComponent spatialComponent = entity.mapSpatialComponent;
        if (spatialComponent == null) return;
        // First drops the entity from every region it recorded, then also from each region under
        // its current footprint, in case the two sets differ.
        for (var region : spatialComponent.regions) region.entities.remove(entity);
        spatialComponent.regions.clear();
        Vector2D size = spatialComponent.size;
        for (int m = 0; m < size.x; m++) {
            // Positions are cast to int, truncating any fraction.
            int newM = m + (int) spatialComponent.position.x;
            for (int n = 0; n < size.y; n++) {
                int newN = n + (int) spatialComponent.position.y;
                var region = getRegion(newM, newN);
                if (region != null) {
                    region.entities.remove(entity);
                }
            }
        }
    }

    public void addEntity(final Entity entity) {
        if (entity.mapSpatialComponent == null) return;
        Vector2D size = entity.mapSpatialComponent.size;
        Vector2D position = entity.mapSpatialComponent.position;
        var entityRegions = entity.mapSpatialComponent.regions;
        entityRegions.clear();
        // Every footprint tile is visited, but tiles share regions: a 3 by 3 entity at (10,10)
        // covers tiles 10 to 12, which are regions 0 and 1 on each axis, so it is recorded in 4
        // regions.
        for (int m = 0; m < size.x; m++) {
            int newM = m + (int) position.x;
            for (int n = 0; n < size.y; n++) {
                int newN = n + (int) position.y;
                MapRegion region = getRegion(newM, newN);
                // Stops at the first tile outside the grid, leaving the regions added so far
                // registered.
                if (region == null) {
                    Logger.information("Error - failed to find region");
                    return;
                }
                if (!entityRegions.contains(region)) {
                    entityRegions.add(region);
                    // A duplicate in the region's list is reported and not added again, though the
                    // region is still recorded on the entity.
                    if (!region.entities.contains(entity)) region.entities.add(entity);
                    else System.out.println("WARNING - attempt to double add entity");
                }
            }
        }
    }

    //get the list of map regions contained in the range given
    public ArrayList<MapRegion> getRegions(final int pos_x, final int pos_y,
                                           final int width, final int height) {
        // width and height act as radii, so the range runs from pos minus to pos plus each.
        return getRegions(pos_x, pos_y, width, height, 0, 0);
    }

    public ArrayList<MapRegion> getRegions(final int pos_x, final int pos_y,
                                           final int width, final int height, final int regionCount_w, final int regionCount_h) {
        return this.getRegionsBase(
                pos_x - width,
                pos_y - height,
                pos_x + width,
                pos_y + height,
                regionCount_w,
                regionCount_h);
    }

    public ArrayList<MapRegion> getRegionsBase(final int tile_x1, final int tile_y1,
                                               final int tile_x2, final int tile_y2) {
        return getRegionsBase(tile_x1, tile_y1, tile_x2, tile_y2, 0, 0);
    }

    public ArrayList<MapRegion> getRegionsBase(final int tile_x1, final int tile_y1,
                                               final int tile_x2, final int tile_y2, final int regionCount_w, final int regionCount_h) {
        // Tile coordinates are divided and truncated into region indices, then widened by
        // regionCount_w and regionCount_h whole regions; for example, tiles (5,5) to (30,30) give
        // indices 0 to 2 on each axis, which is 9 regions.
        int startRegIndex_x = -regionCount_w + (int) ((double) tile_x1 / regionWidth);
        int startRegIndex_y = -regionCount_h + (int) ((double) tile_y1 / regionHeight);
        int endRegIndex_x = regionCount_w + (int) ((double) tile_x2 / regionWidth);
        int endRegIndex_y = regionCount_h + (int) ((double) tile_y2 / regionHeight);
        // Indices are clamped to the grid; a range wholly outside it leaves start above end, so
        // the loops return an empty list.
        if (startRegIndex_x < 0) startRegIndex_x = 0;
        if (startRegIndex_y < 0) startRegIndex_y = 0;
        if (endRegIndex_x >= regions.length) endRegIndex_x = regions.length - 1;
        if (endRegIndex_y >= regions[0].length) endRegIndex_y = regions[0].length - 1;
        ArrayList<MapRegion> regionList = new ArrayList<>();
        for (int m = startRegIndex_x; m <= endRegIndex_x; m++)
            for (int n = startRegIndex_y; n <= endRegIndex_y; n++)
                regionList.add(regions[m][n]);
        return regionList;
    }

    public Stream<Entity> streamEntities(ArrayList<MapRegion> searchRegions) {
        // An entity spanning several regions sits in each of their lists, so distinct removes the
        // repeats.
        Stream<Entity> entityStream = searchRegions.stream()
                .flatMap(region -> region.entities.stream())
                .distinct();
        return entityStream;
    }

    public List<Entity> getEntities(ArrayList<MapRegion> searchRegions) {
        return streamEntities(searchRegions).toList();
    }

    public Stream<Entity> streamNearbyEntities(final MapPosition position, final int dst) {
        // Returns every entity in the covered regions without any distance filter, so entities
        // somewhat beyond dst can be included.
        ArrayList<MapRegion> searchRegions = getRegions(position.x, position.y, dst, dst);
        return streamEntities(searchRegions);
    }

    public List<Entity> getNearbyEntities(final MapPosition position, final int dst) {
        return streamNearbyEntities(position, dst).toList();
    }

    public List<Entity> getNearbyEntities(final Vector2D position, final int dst) {
        ArrayList<MapRegion> searchRegions = getRegions((int) position.x, (int) position.y, dst, dst);
        return getEntities(searchRegions);
    }

    public List<Entity> getEntitiesAtArea(int x, int y, int width, int height) {
        // The region lookup is coarse; the intersects filter keeps only entities whose footprint
        // overlaps the exact rectangle.
        ArrayList<MapRegion> searchRegions = getRegionsBase(x, y, x + width, y + height);
        List<Entity> matchedEntities = streamEntities(searchRegions)
                .filter(e -> e != null
                        && e.mapSpatialComponent != null
                        && e.mapSpatialComponent.intersects(x, y, width, height))
                .toList();
        return matchedEntities;
    }

    public List<Entity> getEntitiesAtArea(MapPosition position, MapSize size) {
        return getEntitiesAtArea(position.x, position.y, size.width, size.height);
    }

    public List<Entity> getEntitiesAtArea(MapArea area) {
        return getEntitiesAtArea(area.position, area.size);
    }

    public List<Entity> getEntitiesAtPosition(int x, int y) {
        return getEntitiesAtArea(x, y, 1, 1);
    }

    public List<Entity> getEntitiesAtPosition(MapPosition position) {
        return getEntitiesAtPosition(position.x, position.y);
    }

    /**
     * Cross-checks the query methods against every registered entity. The asserts run only when
     * assertions are enabled. An entity is checked once for each region it sits in.
     */
    public void testEntityGetting() {
        List<Entity> entities = Arrays.stream(regions)
                .flatMap(Arrays::stream)
                .flatMap(region -> region.entities.stream())
                .toList();
        for (Entity e : entities) {
            var area = e.getMapArea();
            assert (getEntitiesAtArea(area).contains(e));
            assert (getNearbyEntities(area.position, area.size.width).contains(e));
            assert (getNearbyEntities(area.position, area.size.height).contains(e));
            for (int x = area.x1(); x < area.x2(); x++) {
                for (int y = area.y1(); y < area.y2(); y++) {
                    assert (getEntitiesAtPosition(x, y).contains(e));
                    assert (getNearbyEntities(new MapPosition(x, y), 1).contains(e));
                }
            }
        }
    }

    public Entity findClosestFeatureStartsWithKey(MapArea area, String key) {
        if (key == null) return null;
        if (area == null) return null;
        var center = area.getCenter();
        // Keeps features whose key starts with the prefix and whose position lies in the area,
        // then takes the one nearest the area's centre. Squared distance gives the same order as
        // true distance. Returns null when nothing matches.
        Entity feature = EntityManager.instance.getEntities()
                .stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.key.startsWith(key))
                .filter(x -> area.contains(x.getMapPosition()))
                .sorted(Comparator.comparingDouble(x -> x.getMapPosition().distanceToSq(center)))
                .findFirst()
                .orElse(null);
        return feature;
    }

    public ArrayList<Entity> findClosestFeaturesStartsWithKey(MapArea area, String key) {
        if (key == null) return new ArrayList<>();
        if (area == null) return new ArrayList<>();
        // Same filters as the single lookup but without sorting, so matches come back in
        // EntityManager's iteration order.
        ArrayList<Entity> features = EntityManager.instance.getEntities()
                .stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.key.startsWith(key))
                .filter(x -> area.contains(x.getMapPosition()))
                .collect(Collectors.toCollection(ArrayList::new));
        return features;
    }
}
