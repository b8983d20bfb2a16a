/*
 * Buckets entities for drawing. Those marked overTop go in their own list; the rest are grouped by
 * integer map row, then by z-index in ascending TreeMap order, then by insertion order. refresh
 * rebuilds everything, while add and remove maintain the buckets incrementally. remove finds an
 * entity only if its row and zindex are the same as when it was added.
 */
package dot.gui;

import dot.GameContextService;
import dot.engine.component.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class EntityRenderGroupingService {
    private final GameContextService service;

    // 1. group by map Y
    // 2. within each Y, group by z-index (TreeMap sorted by z-index)
    // 3. within each z-index, entities in insertion order
    private final HashMap<Integer, TreeMap<Integer, List<Entity>>> groupedEntities;
    private final List<Entity> overTopEntities;

    public EntityRenderGroupingService(GameContextService service) {
        this.service = service;
        groupedEntities = new HashMap<>();
        overTopEntities = new ArrayList<>();
    }

    public HashMap<Integer, TreeMap<Integer, List<Entity>>> getRenderTreeMap() {
        return groupedEntities;
    }

    public List<Entity> getOverTopEntities() {
        return overTopEntities;
    }

    public void refresh(List<Entity> entities) {
        groupedEntities.clear();
        overTopEntities.clear();

        for (Entity entity : entities) {
            add(entity);
        }
    }

    public void add(Entity entity) {
        // Entities without a spatial component are never stored.
        if (entity.mapSpatialComponent == null) return;

        if (entity.mapSpatialComponent.overTop) {
            overTopEntities.add(entity);
            return;
        }

        // The cast truncates toward zero: y 3.7 goes to row 3, and -0.5 to row 0.
        int mapY = (int) entity.mapSpatialComponent.position.y;
        int zIndex = entity.imageRenderComponent != null
                ? entity.imageRenderComponent.zindex
                : 1;

        // Rows and z-index buckets are created on first use.
        TreeMap<Integer, List<Entity>> zIndexMap = groupedEntities.computeIfAbsent(mapY, k -> new TreeMap<>());

        List<Entity> entityList = zIndexMap.computeIfAbsent(zIndex, k -> new LinkedList<>());
        entityList.add(entity);
    }

    public void clear() {
        // Empties only the row map; overTopEntities is left as it is.
        groupedEntities.clear();
    }

    public void remove(Entity entity) {
        // Removed from the over-top list first, whatever its spatial state.
        this.overTopEntities.remove(entity);
        if (entity.mapSpatialComponent == null) {
            return;
        }
        int mapY = (int) entity.mapSpatialComponent.position.y;
        int zIndex = entity.imageRenderComponent != null
                ? entity.imageRenderComponent.zindex
                : 1;

        TreeMap<Integer, List<Entity>> zMap = groupedEntities.get(mapY);
        if (zMap == null) return;

        List<Entity> entityList = zMap.get(zIndex);
        if (entityList == null) return;

        entityList.remove(entity);

        // Empty buckets are pruned so that a row key present in the map always holds at least one
        // entity.
        if (entityList.isEmpty()) {
            zMap.remove(zIndex);
        }

        if (zMap.isEmpty()) {
            groupedEntities.remove(mapY);
        }
    }
}
