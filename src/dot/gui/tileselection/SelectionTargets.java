package dot.gui.tileselection;

import dot.engine.component.Entity;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Collected targets of one selection, in insertion order. When originPosition is null, the first
 * target's position serves as the origin.
 */
public class SelectionTargets {

    public ArrayList<SelectionTarget> targets = new ArrayList<>();
    /**
     * Origin position of the selection.
     * If null, it defaults back to first targeted position.
     */
    public MapPosition originPosition;
    /**
     * Any additional information to allow passing of some data to the ability execution.
     */
    public Object additionalData;

    public SelectionTargets() {

    }

    public SelectionTargets(Object additionalData) {
        this();
        this.additionalData = additionalData;
    }

    public void add(Entity entity, MapPosition position) {
        SelectionTarget newTarget = new SelectionTarget(entity, position);
        targets.add(newTarget);
    }

    /**
     * @param entity          Target.
     * @param position        Position to do stuff on.
     * @param highlightEntity Entity from which it was selected from.
     */
    public void add(Entity entity, MapPosition position, Entity highlightEntity) {
        SelectionTarget newTarget = new SelectionTarget(entity, position);
        newTarget.highlightEntity = highlightEntity;
        targets.add(newTarget);
    }

    public void add(MapPosition position) {
        // Position-only target: its entity is null.
        SelectionTarget newTarget = new SelectionTarget(null, position);
        targets.add(newTarget);
    }


    public void add(SelectionTarget target) {
        targets.add(target);
    }


    public boolean contains(Entity entity) {
        // Compares by reference. contains(null) is true once any position-only target was added.
        return targets.stream().anyMatch(x -> x.entity == entity);
    }
}
