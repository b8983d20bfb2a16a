/*
 * Keeps the live set of entities in one shared instance: a master list, an id lookup map, and two
 * sub-lists for entities that carry a behavior or timer component. addEntity files an entity into
 * every matching collection, and both remove methods take it out of all four, so the collections
 * stay in step. The getters hand out copies of the lists, so callers can iterate while entities
 * are added or removed.
 */
package dot.engine;

import dot.engine.component.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class EntityManager {
    /**
     * This is the only instance, because the constructor is private.
     */
    public static EntityManager instance = new EntityManager();
    private final ArrayList<Entity> entities = new ArrayList<>();
    private final ArrayList<Entity> behaviorEntities = new ArrayList<>();
    private final ArrayList<Entity> timerEntities = new ArrayList<>();

    private final HashMap<Integer, Entity> entityMap = new HashMap<>();

    private EntityManager() {

    }

    public void addEntity(Entity entity) {
        entities.add(entity);
        entityMap.put(entity.Id, entity);

        // The sub-list membership is decided once, when the entity is added, so a behavior or
        // timer component attached later is not picked up until the entity is added again.
        if (entity.mapBehaviorComponent != null) {
            // The contains checks stop a repeated add from listing the entity twice in these
            // sub-lists; entities has no such check, and entityMap simply overwrites the slot for
            // that id.
            if (!behaviorEntities.contains(entity)) {
                behaviorEntities.add(entity);
            }
        }
        if (entity.timerComponent != null) {
            if (!timerEntities.contains(entity)) {
                timerEntities.add(entity);
            }
        }
    }

    public void clearAll() {
        entities.clear();
        behaviorEntities.clear();
        timerEntities.clear();
        entityMap.clear();
    }

    public void clearSystems() {
    }

    public ArrayList<Entity> getTimerEntities() {
        return new ArrayList<>(timerEntities);
    }

    public ArrayList<Entity> getBehaviorEntities() {
        return new ArrayList<>(behaviorEntities);
    }

    public ArrayList<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public int getEntityCount() {
        return entities.size();
    }

    /**
     * Marks the entity removed and sets its life to 0 before dropping it from every collection;
     * removeEntityNoKill drops it the same way but leaves its state untouched.
     */
    public void removeEntity(Entity entity) {
        entity.isRemoved = true;
        if (entity.lifeComponent != null) {
            entity.lifeComponent.setLife(0);
        }
        entities.remove(entity);
        entityMap.remove(entity.Id);
        timerEntities.remove(entity);
        behaviorEntities.remove(entity);
    }

    public void removeEntityNoKill(final Entity entity) {
        entities.remove(entity);
        entityMap.remove(entity.Id);
        timerEntities.remove(entity);
        behaviorEntities.remove(entity);
    }

    public Entity getEntity(int entityId) {
        return entityMap.get(entityId);
    }

    /**
     * Keeps only entities that have a feature component whose key is in featureKeys, and works on
     * a copy of the list.
     */
    public List<Entity> getFeatureEntities(final ArrayList<String> featureKeys) {
        return getEntities().stream()
                .filter(x -> (x.featureComponent != null))
                .filter(x -> featureKeys.contains(x.featureComponent.feature.key))
                .collect(Collectors.toList());
    }

    /**
     * Returns the first match in insertion order, or null when nothing matches.
     */
    public Entity getFeatureEntity(String featureKey) {
        return instance.getEntities().stream().filter(x -> x.featureComponent != null).filter(x -> x.featureComponent.feature.is(featureKey)).findFirst().orElse(null);
    }
}
