package dot.gui.tileselection;

import dot.engine.component.Entity;
import dot.loading.loaders.worldmap.IHasPosition;

import dalrovel.map.MapPosition;

import java.util.Objects;

/**
 * One selected target: an entity and the tile it was picked on. The entity is null for a tile-only
 * target. Two targets are equal when both entity and position match.
 */
public class SelectionTarget implements IHasPosition {

    public Entity entity;
    public MapPosition position;
    /**
     * Entity the target was selected from, used for highlighting; may be null.
     */
    public Entity highlightEntity;

    public SelectionTarget(Entity entity, MapPosition position) {
        this.entity = entity;
        this.position = position;
    }

    @Override
    public MapPosition getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectionTarget other)) {
            return false;
        }
        return Objects.equals(entity, other.entity) && Objects.equals(position, other.position);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entity, position);
    }

    @Override
    public String toString() {
        return entity + " at " + position;
    }
}
